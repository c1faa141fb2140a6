/*
 * Shows one order. It reads orderId and entityId from the intent, requests the details once, and
 * fills the contact, service request, feedback, fee and payment views from the response. Which
 * action buttons appear, and whether they get click listeners, is decided by the server's
 * btnFlags, so onClick only ever receives clicks from buttons that were shown. Delete and cancel
 * go through a confirmation dialog before their POST. The three request codes let the single
 * onTextSuccess callback tell the detail load apart from the delete and cancel replies. Paying and
 * commenting hand orderId, and for comments entityId, on to other activities.
 */
package com.quanotra.community.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanotra.community.R;
import com.quanotra.community.adapter.MyGridViewAdapter;
import com.quanotra.community.entity.OrderDetails;
import com.quanotra.community.entity.OrderPay;
import com.quanotra.community.entity.ResultEntity;
import com.quanotra.community.framework.httpclient.RequestParams;
import com.quanotra.community.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.community.framework.httpclient.plus.TextHandler;
import com.quanotra.community.framework.view.GridViewViewForScrollView;
import com.quanotra.community.framework.view.ListViewForScrollView;
import com.quanotra.community.util.APPCache;
import com.quanotra.community.util.APPUtils;
import com.quanotra.community.util.BusinessUtils;
import com.quanotra.community.util.DensityUtils;

import cz.msebera.android.httpclient.Header;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@SuppressLint({ "InflateParams", "HandlerLeak" })
public class OrderDetailsActivity extends BaseActivity implements View.OnClickListener {

	private String orderId;
	private String entityId;
	private Button but_revoke, but_delete, but_evaluate, but_payment, btn_chakanjilu;
	private LinearLayout ll_fankui;
	// Starts as an empty list so the fee adapter can count rows before the response arrives. It is
	// later replaced wholesale by the server's fee list, when the reply has one.
	private List<OrderDetails.FeeInfo> feeInfoList = new ArrayList<OrderDetails.FeeInfo>();
	private GridViewViewForScrollView serviceGV;
	private LinearLayout ll_service;

	private ListViewForScrollView lv_detailed_fees;

	private TextView tv_totalAmount;
	private TextView tv_discountActivity;
	private TextView tv_discountVoucher;
	private TextView tv_actualPayment;
	private TextView tv_orderNumber;
	private TextView tv_createTime;
	private TextView tv_paymentTime;
	private TextView tv_paymentMode;
	private TextView tv_service_name;
	private TextView tv_address;
	private TextView tv_phone;
	private TextView tv_reqMsg;
	private TextView tv_firstRespon;

	// Each request passes its own code to its TextHandler. onTextSuccess compares against these
	// values to decide how to parse the reply, so the three must stay distinct.
	private int getCode = 888;
	private int deleteCode = 889;
	private int revokeCode = 890;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_details);

		orderId = getIntent().getStringExtra("orderId");
		entityId = getIntent().getStringExtra("entityId");
		initViews();

		httpGetData();
	}

	private void initViews() {
		$TextView(R.id.id_title_center).setText("订单详情");
		$RelativeLayout(R.id.id_title_left).setOnClickListener(this);

		tv_phone = $TextView(R.id.tv_phone);
		tv_address = $TextView(R.id.tv_address);

		ll_service = $LinearLayout(R.id.ll_service);
		tv_service_name = $TextView(R.id.tv_service_name);
		tv_reqMsg = $TextView(R.id.tv_reqMsg);
		serviceGV = findViewById(R.id.gv_imagelist);

		ll_fankui = $LinearLayout(R.id.ll_fankui);
		tv_firstRespon = $TextView(R.id.tv_firstRespon);
		btn_chakanjilu = $Button(R.id.btn_chakanjilu);

		lv_detailed_fees = (ListViewForScrollView) $(R.id.lv_detailed_fees);
		// The adapter field is set by its initializer when the activity object is built, before
		// onCreate runs, so it is already non-null here even though it is declared further down.
		lv_detailed_fees.setAdapter(adapter);

		// 费用
		tv_totalAmount = $TextView(R.id.tv_totalAmount);
		tv_discountActivity = $TextView(R.id.tv_discountActivity);
		tv_discountVoucher = $TextView(R.id.tv_discountVoucher);
		tv_actualPayment = $TextView(R.id.tv_actualPayment);
		tv_paymentMode = $TextView(R.id.tv_paymentMode);
		// 单号
		tv_orderNumber = $TextView(R.id.tv_orderNumber);
		tv_createTime = $TextView(R.id.tv_createTime);
		tv_paymentTime = $TextView(R.id.tv_paymentTime);
		// 按钮
		but_evaluate = $Button(R.id.but_evaluate);
		but_delete = $Button(R.id.but_delete);
		but_payment = $Button(R.id.but_payment);
		but_revoke = $Button(R.id.but_revoke);
	}

	// Every call reads the feeInfoList field directly rather than a captured list. That is why
	// replacing the field and then calling notifyDataSetChanged is enough to show the new rows.
	private BaseAdapter adapter = new BaseAdapter() {

		@Override
		public int getCount() {
			return feeInfoList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			CacheView cache = null;

			// Uses the ViewHolder pattern: a new row is inflated only when there is no recycled
			// view, and the three TextViews are kept in the tag so recycled rows skip
			// findViewById.
			if (convertView == null) {
				cache = new CacheView();
				convertView = LayoutInflater.from(OrderDetailsActivity.this).inflate(R.layout.item_detailed_fees, null);
				cache.name = convertView.findViewById(R.id.tv_name);
				cache.number = convertView.findViewById(R.id.tv_number);
				cache.fees = convertView.findViewById(R.id.tv_fees);
				convertView.setTag(cache);
			} else {
				cache = (CacheView) convertView.getTag();
			}

			cache.name.setText(feeInfoList.get(position).getItemName());
			cache.number.setText("X " + feeInfoList.get(position).getItemNum());
			// Shows each fee as its amount's toString() after a yuan sign, with the item count
			// shown as "X n".
			cache.fees.setText("¥" + feeInfoList.get(position).getItemAmount().toString());

			return convertView;
		}
	};

	// Static, so holders do not keep a reference to the activity. It only caches one row's
	// TextViews.
	private static class CacheView {
		TextView name;
		TextView number;
		TextView fees;
	}

	private void httpGetData() {
		RequestParams params = HttpClientUtils.getBaseRequestParams(this);
		params.put("tokenId", APPCache.user.getTokenId());
		params.put("simpleParam", orderId);
		// Sends orderId as simpleParam. The reply is parsed in onTextSuccess under getCode.
		HttpClientUtils.newClient().post("https://api.example/rest/order/getOrderDetailInfo2", params, new TextHandler(getCode, this));
	}

	// The POST is sent only when the user confirms. The cancel button has an empty listener, so
	// choosing it just closes the dialog. The code passed in routes the reply to the delete/cancel
	// branch of onTextSuccess.
	private void httpPostData(final String url, final int code, final String message) {
		new AlertDialog.Builder(this).setTitle("系统提示").setMessage(message).setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		}).setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				RequestParams params = HttpClientUtils.getBaseRequestParams(OrderDetailsActivity.this);
				params.put("tokenId", APPCache.user.getTokenId());
				params.put("simpleParam", orderId);
				HttpClientUtils.newClient().post(url, params, new TextHandler(code, OrderDetailsActivity.this));
			}
		}).show();
	}

	@Override
	public void onTextSuccess(int requestCode, Header[] headers, String resString) {
		super.onTextSuccess(requestCode, headers, resString);

		if (requestCode == getCode) {
			ResultEntity<OrderDetails> resultEntity = new Gson().fromJson(resString, new TypeToken<ResultEntity<OrderDetails>>() {
			}.getType());
			if (resultEntity.getResultCode() == 1) {

				OrderDetails.BaseInfo baseInfo = resultEntity.getResultEntity().getBaseInfo();
				tv_phone.setText(baseInfo.getMobile());
				tv_address.setText(baseInfo.getOrderAddress());

				// The list object itself is replaced, so the adapter sees it on its next getCount
				// and getView; an order without fee items keeps the empty list.
				if (resultEntity.getResultEntity().getFeeInfo() != null) {
					feeInfoList = resultEntity.getResultEntity().getFeeInfo();
				}
				adapter.notifyDataSetChanged();

				tv_totalAmount.setText("¥" + resultEntity.getResultEntity().getPayInfo().getOrderAmount().toString());
				tv_discountActivity.setText("¥" + resultEntity.getResultEntity().getPayInfo().getPromAmount().toString());
				tv_discountVoucher.setText("¥" + resultEntity.getResultEntity().getPayInfo().getRecordsAmount().toString());
				tv_actualPayment.setText("¥" + resultEntity.getResultEntity().getPayInfo().getPayAmount().toString());
				tv_orderNumber.setText(resultEntity.getResultEntity().getBaseInfo().getOrderId());
				tv_createTime.setText(resultEntity.getResultEntity().getBaseInfo().getOrderTime());
				tv_paymentTime.setText(resultEntity.getResultEntity().getPayInfo().getPayTime());
				tv_paymentMode.setText(resultEntity.getResultEntity().getPayInfo().getPayChannel());
				// The service section is shown only when there is a request message. Its title is
				// the first fee item's name, if any fee items exist.
				if (resultEntity.getResultEntity().getReqInfo() != null && !TextUtils.isEmpty(resultEntity.getResultEntity().getReqInfo().getReqMsg())) {
					if (resultEntity.getResultEntity().getFeeInfo() != null && !resultEntity.getResultEntity().getFeeInfo().isEmpty()) {
						tv_service_name.setText(resultEntity.getResultEntity().getFeeInfo().get(0).getItemName());
					}
					tv_reqMsg.setText(resultEntity.getResultEntity().getReqInfo().getReqMsg());
					if (resultEntity.getResultEntity().getReqInfo().getPics().size() > 0) {
						// Each grid cell is a third of the screen width after subtracting 110dp.
						// If 110dp converts to 330 pixels, a 1080-pixel screen gives (1080 - 330)
						// / 3 = 250 pixels.
						serviceGV.setAdapter(new MyGridViewAdapter(resultEntity.getResultEntity().getReqInfo().getPics(), OrderDetailsActivity.this, (APPUtils.getWidth(OrderDetailsActivity.this) - DensityUtils.dip2px(OrderDetailsActivity.this, 110.0F)) / 3));
					}
					ll_service.setVisibility(View.VISIBLE);
					// The feedback block needs a first response. The button that opens the
					// tracking screen also needs the showReqButton flag.
					if (!TextUtils.isEmpty(resultEntity.getResultEntity().getReqInfo().getFirstRespon())) {
						tv_firstRespon.setText(resultEntity.getResultEntity().getReqInfo().getFirstRespon());
						if (resultEntity.getResultEntity().getBtnFlags().isShowReqButton()) {
							btn_chakanjilu.setVisibility(View.VISIBLE);
							btn_chakanjilu.setOnClickListener(OrderDetailsActivity.this);
						}
						ll_fankui.setVisibility(View.VISIBLE);
					}
				}

				if (resultEntity.getResultEntity().getBtnFlags().isShowPayButton()) {
					// This runs after the payment mode was set at the line above, so an order that
					// can still be paid shows the online payment text instead of the server's
					// channel.
					tv_paymentMode.setText("在线支付");
					but_payment.setVisibility(View.VISIBLE);
					but_payment.setOnClickListener(this);
				}

				if (resultEntity.getResultEntity().getBtnFlags().isShowRevokeButton()) {
					but_revoke.setVisibility(View.VISIBLE);
					but_revoke.setOnClickListener(this);
				}

				if (resultEntity.getResultEntity().getBtnFlags().isShowAppraiseButton()) {
					but_evaluate.setVisibility(View.VISIBLE);
					but_evaluate.setOnClickListener(this);
				}
				if (resultEntity.getResultEntity().getBtnFlags().isShowRemoveButton()) {
					but_delete.setVisibility(View.VISIBLE);
					but_delete.setOnClickListener(this);
				}
				adapter.notifyDataSetChanged();
			} else if (-3 == resultEntity.getResultCode()) {
				BusinessUtils.userOut();
				Intent i = new Intent(OrderDetailsActivity.this, LoginActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(i);
				finish();
			} else {
				showShortToast(resultEntity.getResultMsg());
			}
		} else if (requestCode == deleteCode || requestCode == revokeCode) {
			// Delete and cancel replies are parsed without a typed body because only the result
			// code and message are used. On success the screen closes.
			ResultEntity<?> resultEntity = new Gson().fromJson(resString, new TypeToken<ResultEntity<?>>() {
			}.getType());
			if (resultEntity.getResultCode() == 1) {
				finish();
			} else if (-3 == resultEntity.getResultCode()) {
				BusinessUtils.userOut();
				Intent i = new Intent(OrderDetailsActivity.this, LoginActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(i);
				finish();
			} else {
				showShortToast(resultEntity.getResultMsg());
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.id_title_left) {
			finish();
		} else if (v.getId() == R.id.but_delete) {
			httpPostData("https://api.example/rest/order/removeOrder", deleteCode, "确定要删除该订单?");
		} else if (v.getId() == R.id.but_revoke) {
			httpPostData("https://api.example/rest/order/cancelOrder", revokeCode, "确定要撤销该订单?");
		} else if (v.getId() == R.id.btn_chakanjilu) {
			Intent i = new Intent(this, OrderTrackActivity.class);
			i.putExtra("orderId", orderId);
			startActivity(i);
		} else if (v.getId() == R.id.but_payment) {
			gotoPay();
		} else if (v.getId() == R.id.but_evaluate) {
			Intent i = new Intent(this, OrderCommentActivity.class);
			i.putExtra("orderId", orderId);
			i.putExtra("entityId", entityId);
			startActivity(i);
		}
	}

	// Turns each fee item into an OrderPay by parsing the amount's string form as a double. A
	// string that is not a number would throw NumberFormatException here.
	private void gotoPay() {
		List<OrderPay> dataList = new ArrayList<OrderPay>();
		for (OrderDetails.FeeInfo f : feeInfoList) {
			dataList.add(new OrderPay(f.getItemName(), Double.parseDouble(f.getItemAmount().toString())));
		}
		Intent i = new Intent(this, OrderPayActivity.class);
		// The cast to Serializable selects the putExtra overload that takes a Serializable. The
		// ArrayList created above is serializable.
		i.putExtra("data", (Serializable) dataList);
		i.putExtra("orderId", orderId);
		i.putExtra("type", 4);
		startActivity(i);
	}

}
