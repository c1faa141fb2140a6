/*
 * Shows the order confirmation screen for online payment: it lists the fee items passed in the
 * intent, asks the server which promotions apply and what the amounts are, and then commits the
 * order. init reads the intent extras, fills the contact fields from APPCache and calls
 * getPreferential, which posts initOrderInfo under request code 1. A code-1 success keeps the raw
 * resultEntity JSON, shows the amounts and rebuilds the promotion list. Choosing a promotion there
 * sets proms and calls getPreferential again. The pay button adds the address and mobile to the
 * stored resultEntity and posts commitOrder under code 2, and success opens OnlinePaymentActivity.
 */
package com.quanotra.community.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanotra.community.R;
import com.quanotra.community.entity.ArRecodes;
import com.quanotra.community.entity.OrderCommit;
import com.quanotra.community.entity.OrderPay;
import com.quanotra.community.entity.OrderPreferential;
import com.quanotra.community.entity.OrderProms;
import com.quanotra.community.entity.ResultEntity;
import com.quanotra.community.entity.ShipAddress;
import com.quanotra.community.framework.httpclient.RequestParams;
import com.quanotra.community.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.community.framework.httpclient.plus.TextHandler;
import com.quanotra.community.framework.view.ListViewForScrollView;
import com.quanotra.community.util.APPCache;
import com.quanotra.community.util.BusinessUtils;
import com.quanotra.community.util.JsonList;
import com.quanotra.community.util.JsonParam;
import com.quanotra.community.util.L;

import cz.msebera.android.httpclient.Header;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 确认订单（在线支付）
 */
@SuppressLint({ "ViewHolder", "InflateParams" }) public class OrderPayActivity extends BaseActivity
		implements View.OnClickListener {
	// Created in init and shared by both adapters to inflate their rows.
	private LayoutInflater mInflaer;
	private ListViewForScrollView list_preferential;

	private TextView tv_address, tv_name, tv_totalamount, tv_discountamount, tv_actualamount;

	// Promotions from the latest initOrderInfo response, replaced on every code-1 success; each
	// item's che flag holds the on-screen selection.
	private List<OrderProms> orderProms_list;

	private MyPreferentialAdapter adapter;

	private List<OrderPay> order_data;// 费用项目

	// Promotion ids the server reports as applied; replaced on each code-1 success and used in
	// getView to force those rows checked.
	private List<String> useProms = new ArrayList<>();// 已选优惠id

	// Sent as useProms in each request; it is null on the first call, then holds either one
	// promotion id or nothing.
	private JsonList proms;// 向服务器传递的

	// Raw resultEntity object from the last successful initOrderInfo; the pay button adds
	// orderAddress and mobile to it and sends it back unchanged otherwise.
	private JSONObject resultEntity;// 生成订单用的

	private String orderId, orderDetails;// 向服务器传递的

	// Set false the first time a promotion row is drawn, so the automatic selection of a promotion
	// happens only once per activity instance.
	private boolean isFirstLoad = true;// 默认选中第一项优惠

	// Taken from the intent (-1 if absent): 1 is goods, 2 is prepay, 3 and 5 are payment. It also
	// chooses where the contact fields come from and is forwarded to OnlinePaymentActivity.
	private int type;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gopay);
		init();
	}

	@Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Switches on the result code, not the request code; only a result of 200 carrying a
		// ShipAddress under "address" updates the contact fields.
		switch (resultCode) {
		case 200:
			Bundle b = data.getExtras();
			ShipAddress address = (ShipAddress) b.getSerializable("address");
			// tv_name holds the mobile number here, the same way init and the server response fill
			// it.
			$TextView(R.id.tv_name).setText(address.getMobile());
			$TextView(R.id.tv_address).setText(address.getAddress());// 修改收货人信息
			break;
		}
	}

	private void init() {
		mInflaer = LayoutInflater.from(this);
		((TextView) $(R.id.id_title_center)).setText("支付");
		$RelativeLayout(R.id.id_title_left).setOnClickListener(this);
		list_preferential = (ListViewForScrollView) $(R.id.list_preferential);

		$Button(R.id.btn_gopay).setOnClickListener(this);
		tv_name = $TextView(R.id.tv_name);
		tv_address = $TextView(R.id.tv_address);
		Intent intent = getIntent();
		// Null when the extra is missing, in which case the fee list is never given an adapter.
		order_data = (List<OrderPay>) intent.getSerializableExtra("data");
		type = intent.getIntExtra("type", -1);
		String request = intent.getStringExtra("request");
		// Only a "waterBuy" request makes the address row clickable; for other requests it has no
		// listener.
		if (!TextUtils.isEmpty(request) && "waterBuy".equals(request)) {
			// 桶装水采购才可以修改地址
			$RelativeLayout(R.id.rl_my_address).setOnClickListener(this);
		}

		orderId = intent.getStringExtra("orderId");
		orderDetails = intent.getStringExtra("orderDetails");

		// MyAdapter calls order_data.size() without a null check, so it is attached only when
		// there are items.
		if (order_data != null && !order_data.isEmpty()) {
			ListViewForScrollView list_orderpay = (ListViewForScrollView) $(R.id.list_orderpay);
			list_orderpay.setAdapter(new MyAdapter());
		}
		// Goods orders show the cached shipping address, and every other type shows the community
		// and asset names; a code-1 response may overwrite both later.
		if (type == 1) {
			if (APPCache.shipAddress != null) {
				tv_name.setText(APPCache.shipAddress.getMobile());
				tv_address.setText(APPCache.shipAddress.getAddress());
			}
		} else {
			if (APPCache.assets != null) {
				tv_name.setText(APPCache.assets.getXqName());
				tv_address.setText(APPCache.assets.getAssetName());
			}
		}

		// 获取优惠项目
		getPreferential();

		tv_totalamount = $TextView(R.id.tv_totalamount);
		tv_discountamount = $TextView(R.id.tv_discountamount);
		tv_actualamount = $TextView(R.id.tv_actualamount);
	}

	/**
	 * 获取优惠
	 */
	private void getPreferential() {
		showProgressDialog("计算中...");
		RequestParams params = HttpClientUtils.getBaseRequestParams(this);
		params.put("tokenId", APPCache.user.getTokenId());
		// On the first call useProms is put as null, because proms has not been set yet.
		JsonParam orderValue = new JsonParam();
		orderValue.put("orderId", orderId);
		orderValue.put("useProms", proms);
		if (type == 1) {
			// 商品
			orderValue.put("busiType", "SP");
			orderValue.put("sceneType", "goods");
			// Every type sends the asset only when one is cached.
			if (APPCache.assets != null) {
				orderValue.put("assetId", APPCache.assets.getAssetId());
				orderValue.put("assetType", APPCache.assets.getAssetKind());
			}
			// If orderDetails is null or not JSON array text, the exception is printed and
			// orderDetails is sent as null.
			JSONArray jsOrderDetails = null;
			try {
				jsOrderDetails = new JSONArray(orderDetails);
			} catch (Exception e) {
				e.printStackTrace();
			}
			orderValue.put("orderDetails", jsOrderDetails);
		} else if (type == 2) {
			// 预存
			orderValue.put("busiType", "WY");
			orderValue.put("sceneType", "Prepay");
			if (APPCache.assets != null) {
				orderValue.put("assetId", APPCache.assets.getAssetId());
				orderValue.put("assetType", APPCache.assets.getAssetKind());
			}
			JSONArray jsOrderDetails = null;
			try {
				jsOrderDetails = new JSONArray(orderDetails);
			} catch (Exception e) {
				e.printStackTrace();
			}
			orderValue.put("orderDetails", jsOrderDetails);
		}
		else if (type == 5 || type ==3) {
			orderValue.put("busiType", "WY");
			orderValue.put("sceneType", "Payment");
			if (APPCache.assets != null) {
				orderValue.put("assetId", APPCache.assets.getAssetId());
				orderValue.put("assetType", APPCache.assets.getAssetKind());
			}
			JSONArray jsOrderDetails = null;
			try {
				jsOrderDetails = new JSONArray(orderDetails);
			} catch (Exception e) {
				e.printStackTrace();
			}
			orderValue.put("orderDetails", jsOrderDetails);
		}

		// For a type outside 1, 2, 3 and 5, orderValue carries only orderId and useProms.
		params.put("orderValue", orderValue);
		// TextHandler with code 1 routes the reply to onTextSuccess or onTextFailure with
		// requestCode 1.
		HttpClientUtils.newClient().post("https://vip.community.example/rest/order/initOrderInfo", params,
				new TextHandler(1, this));
	}

	@Override public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_title_left:
			finish();
			break;
		case R.id.btn_gopay:// 在线支付

			// The order is built from the last successful initOrderInfo; without one it is not sent.
			// Both fields must be non-empty. They can be filled by init, by the address picker or
			// by the server response.
			if (resultEntity == null) {
				showShortToast("网络异常");
			} else if (!TextUtils.isEmpty(tv_name.getText().toString()) && !TextUtils
					.isEmpty(tv_address.getText().toString())) {
				showProgressDialog(v, "订单提交中");

				RequestParams params = HttpClientUtils.getBaseRequestParams(this);
				params.put("tokenId", APPCache.user.getTokenId());
				try {
					// Writes into the stored resultEntity itself, so each tap sends the same
					// object with the address and mobile currently shown.
					resultEntity.put("orderAddress", tv_address.getText().toString());
					resultEntity.put("mobile", tv_name.getText().toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				params.put("orderValue", resultEntity);
				HttpClientUtils.newClient().post("https://vip.community.example/rest/order/commitOrder", params,
						new TextHandler(2, this));
			} else {
				showShortToast("请在我的地址设置收货地址");
			}
			break;
		case R.id.rl_my_address:
			// Request code 400 is not checked in onActivityResult, which reacts only to result
			// code 200.
			startActivityForResult(new Intent(this, ChangeMyAddress.class), 400);// 获取地址
			break;
		}
	}

	@Override public void onTextSuccess(int requestCode, Header[] headers, String responseString) {
		super.onTextSuccess(requestCode, headers, responseString);

		if (requestCode == 1) {// 获取优惠成功
			dismissProgressDialog();
			Gson mGson = new Gson();
			// The reply is parsed twice: into typed objects to read the fields, and into a raw
			// JSONObject to keep resultEntity for commitOrder.
			ResultEntity<OrderPreferential> result = mGson.fromJson(responseString,
					new TypeToken<ResultEntity<OrderPreferential>>() {
					}.getType());
			if (1 == result.getResultCode()) {// 优惠请求成功
				try {
					JSONObject jsonObject = new JSONObject(responseString);
					resultEntity = jsonObject.getJSONObject("resultEntity");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				OrderPreferential orderPreferential_data = result.getResultEntity();
				orderProms_list = orderPreferential_data.getOrderProms();
				// If either value is non-empty, both fields are overwritten, even when the other
				// value is empty.
				if (!TextUtils.isEmpty(orderPreferential_data.getMobile()) || !TextUtils
						.isEmpty(orderPreferential_data.getOrderAddress())) {
					$TextView(R.id.tv_name).setText(orderPreferential_data.getMobile());
					$TextView(R.id.tv_address).setText(orderPreferential_data.getOrderAddress());// 修改收货人信息
				}

				useProms = orderPreferential_data.getUseProms();

				// A new adapter is built from the fresh promotion list on every response, so the
				// checkbox states are rebuilt from che and useProms.
				adapter = new MyPreferentialAdapter();
				list_preferential.setAdapter(adapter);

				tv_totalamount.setText("￥" + result.getResultEntity().getOrderAmount());
				tv_discountamount.setText("￥" + result.getResultEntity().getDeduntionAmount());
				tv_actualamount.setText("￥" + result.getResultEntity().getPayAmount());
			} else if (-3 == result.getResultCode()) {
				//  无效TOKEN
				BusinessUtils.userOut();
				// On -3 the user is logged out and LoginActivity starts with CLEAR_TASK and
				// NEW_TASK, which drops this task's back stack.
				Intent intent = new Intent(this, LoginActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				finish();
			} else {
				showShortToast(result.getResultMsg());
			}
		} else if (requestCode == 2) {// 生成订单
			dismissProgressDialog();
			Gson mGson = new Gson();
			ResultEntity<OrderCommit> result = mGson.fromJson(responseString, new TypeToken<ResultEntity<OrderCommit>>() {
			}.getType());

			if (result.getResultCode() == 1) {
				List<ArRecodes> arRecodes_data = result.getResultEntity().getArRecodes();
				Intent intent = new Intent(this, OnlinePaymentActivity.class);
				// Passes the receivable records, order id, pay amount as a string and the order
				// type on, then finishes so Back does not return here.
				intent.putExtra("arRecodes", (Serializable) arRecodes_data);
				intent.putExtra("orderId", result.getResultEntity().getOrderId());
				intent.putExtra("payAmount", String.valueOf(result.getResultEntity().getPayAmount()));
				intent.putExtra("type", type);
				startActivity(intent);
				finish();
			} else if (-3 == result.getResultCode()) {
				//  无效TOKEN
				BusinessUtils.userOut();
				Intent intent = new Intent(this, LoginActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				finish();
			} else {
				showShortToast(result.getResultMsg());
			}
		}
	}

	@Override
	public void onTextFailure(int requestCode, Header[] headers, String responseString, Throwable throwable) {
		super.onTextFailure(requestCode, headers, responseString, throwable);
		// Runs for both request codes, closing whichever progress dialog is open; the user sees no
		// message.
		dismissProgressDialog();// 关闭计算进度
		L.e("OrderPayActivity", "请求失败");
	}


	// A read-only list of the fee items from the intent; every call inflates a fresh row instead
	// of reusing convertView.
	private class MyAdapter extends BaseAdapter {

		@Override public int getCount() {
			return order_data.size();
		}

		@Override public Object getItem(int position) {
			return order_data.get(position);
		}

		@Override public long getItemId(int position) {
			return position;
		}

		@Override public View getView(int position, View convertView, ViewGroup parent) {

			convertView = mInflaer.inflate(R.layout.item_orderpay_list, null);
			TextView tv_name = convertView.findViewById(R.id.tv_name);
			TextView tv_fee = convertView.findViewById(R.id.tv_fee);
			tv_name.setText(order_data.get(position).getItemName());

			tv_fee.setText("￥" + String.valueOf(order_data.get(position).getDueAmount()));
			return convertView;
		}

	}

	// A checkbox list of the promotions in orderProms_list, in which the listener leaves at most
	// one item marked che.
	private class MyPreferentialAdapter extends BaseAdapter {

		@Override public int getCount() {
			return orderProms_list == null ? 0 : orderProms_list.size();
		}

		@Override public Object getItem(int position) {
			return orderProms_list != null ? orderProms_list.get(position) : null;
		}

		@Override public long getItemId(int position) {
			return position;
		}

		@Override public View getView(final int position, View convertView, ViewGroup parent) {
			final OrderProms orderPro = (OrderProms) getItem(position);

			convertView = mInflaer.inflate(R.layout.item_orderpay_list2, null);
			TextView tv_name = convertView.findViewById(R.id.tv_name);
			CheckBox check = convertView.findViewById(R.id.check_a);

			tv_name.setText(orderPro.getPromTitle());

			// On the first row drawn, item 0 is marked che and proms gets the id of the row being
			// drawn. getPreferential then replaces this adapter, and because isFirstLoad is now
			// false the request does not repeat.
			if (isFirstLoad) {
				orderProms_list.get(0).setChe(true);
				isFirstLoad = false;

				// 向服务器传递的proms默认为第一项
				String promId = orderPro.getPromId();
				proms = new JsonList();
				proms.put(promId);
				getPreferential();
			}
			// A row is checked if its che flag is set or if the server listed its id in useProms.
			check.setChecked(orderPro.isChe());
			if (useProms.contains(orderPro.getPromId())) {// 根据状态重设选中项
				check.setChecked(true);
			}
			// The listener is set after setChecked, so setting the initial state does not fire it.
			check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					String promId = orderProms_list.get(position).getPromId();// 点击项的Id
					// Checking sends just this promotion, and unchecking sends an empty list.
					// Either way a new request follows, and its response replaces the adapter.
					if (isChecked) {
						orderProms_list.get(position).setChe(isChecked);
						// 向服务器传递的proms
						proms = new JsonList();
						proms.put(promId);
						getPreferential();// 调用接口
					} else {
						// 此时应该是空数组
						proms = new JsonList();
						getPreferential();// 调用接口
					}
					// Clears every flag and then sets only the tapped one. Example: with A
					// checked, tapping B sends [B] and leaves A false and B true.
					for (OrderProms orderProms : orderProms_list) {
						orderProms.setChe(false);// 修改状态标识
						if (orderProms.getPromId().equals(promId)) {
							orderProms.setChe(isChecked);
						}
					}
				}
			});
			return convertView;
		}
	}
}
