/*
 * Shows the unpaid fees of the cached asset and lets the user choose which to pay. On creation it
 * fills in the community and asset names and posts a fee-list request for the "itemCode" extra;
 * nothing is requested while APPCache.assets is null. The reply builds or refreshes a
 * CheckedListAdapter, with this activity registered as its cost-change listener, and costChange
 * keeps the total text and payCost current. "Pay now" passes the checked fees and an order-details
 * JSON to OrderPayActivity, and picking another asset runs the loading again.
 */
package com.quanotra.community.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanotra.community.R;
import com.quanotra.community.adapter.CheckedListAdapter;
import com.quanotra.community.adapter.OnCostChangeListener;
import com.quanotra.community.entity.Assets;
import com.quanotra.community.entity.OrderInfo;
import com.quanotra.community.entity.OrderPay;
import com.quanotra.community.entity.PayCost;
import com.quanotra.community.entity.ResultList;
import com.quanotra.community.framework.httpclient.RequestParams;
import com.quanotra.community.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.community.framework.httpclient.plus.TextHandler;
import com.quanotra.community.util.APPCache;
import com.quanotra.community.util.BusinessUtils;
import com.quanotra.community.util.JsonParam;
import com.quanotra.community.util.L;

import cz.msebera.android.httpclient.Header;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * 缴费明细
 */
public class CostDetailActivity extends BaseActivity implements View.OnClickListener, OnCostChangeListener {
	private static final String TAG = "CostDetailActivity";
	private static final int CHANGE_ASSETS_LIST_REQUESTCODE = 1;
	private static final int GET_COST_DETAIL_INFO_REQUESTCODE = 101;
	/**
	 * Reply code for order creation; a successful reply opens OnlinePaymentActivity and closes
	 * this screen.
	 */
	private static final int REQUEST_CODE_CREATE_ORDER = 102;
	private TextView tvMoneyAll;
	private CheckedListAdapter adapter;
	private ListView costListView;
	/**
	 * Latest total as a string, forwarded to OnlinePaymentActivity after the order is created.
	 */
	private String payCost;
	
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_costdetail);
		initViews();
		initDatas();
	}

	private void initViews() {
		$RelativeLayout( R.id.id_title_left ).setOnClickListener( this );
		$TextView( R.id.id_title_center ).setText(R.string.cost_detail);
		$RelativeLayout(R.id.layout_change_assets).setOnClickListener(this);
		tvMoneyAll = $TextView(R.id.tv_money_all);
		$Button(R.id.btn_go_pay).setOnClickListener(this);
		costListView = $ListView(R.id.lv_cost_list);
	}
	
	private void initDatas() {
		changeassetsInfo(); // 切换资产信息
		getCostDetailInfo(); // 获取欠费信息
	}

	/**
	 * 当列表没有数据时将列表隐藏，显示没有数据的view
	 */
	private void isEmptyData(boolean isEmpty) {
		if(isEmpty) {
			$TextView(R.id.tv_no_payment_item).setVisibility(View.VISIBLE);
			costListView.setVisibility(View.GONE);
			$RelativeLayout(R.id.layout_to_payment).setVisibility(View.GONE);
		} else {
			$TextView(R.id.tv_no_payment_item).setVisibility(View.GONE);
			costListView.setVisibility(View.VISIBLE);
			$RelativeLayout(R.id.layout_to_payment).setVisibility(View.VISIBLE);
		}
	}

	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_title_left: // 返回
			finish();
			break;
		case R.id.btn_go_pay: // 立即缴费
			// costChange blanks the total when it is zero, so with nothing payable checked the
			// button does nothing.
			if(!TextUtils.isEmpty(tvMoneyAll.getText())) {
				Intent intent = new Intent(this, OrderPayActivity.class);
				intent.putExtra("type", 3); // 缴费详情
				List<OrderPay> dataList = new ArrayList<OrderPay>();
				for(PayCost data : adapter.getPayCostList()) {
					if(data.isChecked()) {
						// Amounts are parsed with Double.parseDouble, which throws
						// NumberFormatException on a non-numeric string.
						dataList.add(new OrderPay(data.getDueName(), Double.parseDouble(data.getDueTotalAmount())));
					}
				}
				// The cast is needed to pick the Serializable overload of putExtra; ArrayList is
				// Serializable.
				intent.putExtra("data", (Serializable)dataList);
				
				// 组装订单详情数据
				intent.putExtra("orderDetails", jointOrderDetails());
				startActivity(intent);
			}
			break;
		case R.id.layout_change_assets: // 切换资产
			Intent changeAssetsIntent = new Intent(this, AssetsListActivity.class);
			changeAssetsIntent.putExtra("xqId", APPCache.user.getXqId());
			startActivityForResult(changeAssetsIntent, CHANGE_ASSETS_LIST_REQUESTCODE);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 计算费用
	 */
	@Override
	public void costChange(BigDecimal countCost) {
		payCost = countCost.toString();
		// compareTo is used because BigDecimal.equals also compares scale: 0.00 equals 0 under
		// compareTo but not under equals. payCost is still updated when the total is zero.
		if(countCost.compareTo(new BigDecimal(0)) != 0) {
			tvMoneyAll.setText(countCost.toString());
		} else {
			tvMoneyAll.setText("");
		}
		
	}
	
	/**
	 * 获取欠费信息
	 */
	private void getCostDetailInfo() {
		Assets assets = APPCache.assets;
		if (assets != null) {
			String itemCode = getIntent().getStringExtra("itemCode");
	
			RequestParams params = HttpClientUtils.getBaseRequestParams(this);
			params.put("tokenId", APPCache.user.getTokenId()); // 用户标识
			// Item code and asset fields are bundled into one JSON value sent under simpleArgs.
			JsonParam jsonParam = new JsonParam();
			jsonParam.put("itemCode", itemCode); // 总条目代码
			jsonParam.put("assetId", assets.getAssetId()); // 资产ID
			jsonParam.put("assetKind", assets.getAssetKind());
			params.put("simpleArgs",jsonParam); 
			HttpClientUtils.newClient().post("https://api.community-app.example/rest/sr/fee/getFeeListByFeeType", params,
					new TextHandler(GET_COST_DETAIL_INFO_REQUESTCODE, this));
		}
	}

	@Override
	public void onTextSuccess(int requestCode, Header[] headers, String responseString) {
		super.onTextSuccess(requestCode, headers, responseString);
		Gson gson = new Gson();
		switch (requestCode) {
		case GET_COST_DETAIL_INFO_REQUESTCODE: // 获取欠费信息
			ResultList<PayCost> payCostListResult = gson.fromJson(responseString,new TypeToken<ResultList<PayCost>>() {}.getType());
			if(payCostListResult.getResultCode() == 1) {
				List<PayCost> dueList = payCostListResult.getResultList();
				// A null or empty list shows the no-data view; the adapter is created on the first
				// non-empty reply and updated on later ones.
				isEmptyData(dueList == null || dueList.isEmpty());
				if (dueList != null && !dueList.isEmpty()) {
					if (adapter == null) {
						adapter = new CheckedListAdapter(this, dueList);
						adapter.setOnCostChangeListener(this);
						costListView.setAdapter(adapter);
					} else {
						adapter.update(dueList);
					}
				}
			} else {
				if(-3 == payCostListResult.getResultCode()) {
					BusinessUtils.userOut();
					Intent intent = new Intent(this, LoginActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(intent);
					finish();
				} else {
					// Any other error code is also shown as having no fees.
					isEmptyData(true); // 当列表没有数据时将列表隐藏，显示没有数据的view
				}
			}
			break;

		case REQUEST_CODE_CREATE_ORDER: // 创建支付订单
			// A non-success order reply is ignored and the user stays on this screen.
			OrderInfo orderInfo = gson.fromJson(responseString, OrderInfo.class);
			if(orderInfo.getResultCode() == 1) {
				Intent intent = new Intent(this, OnlinePaymentActivity.class);
				intent.putExtra("payCost", payCost); // 需要支付的费用
				startActivity(intent);
				finish();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onTextFailure(int requestCode, Header[] headers, String responseString, Throwable throwable) {
		L.d(TAG, "请求失败");
		// Any failed request, whatever its code, switches to the empty state.
		isEmptyData(true);
	}

	/**
	 * 切换资产后设置新的资产信息
	 */
	private void changeassetsInfo() {
		// Names are updated only when an asset is cached; otherwise the previous text stays.
		Assets assets = APPCache.assets;
		if (assets != null) {
			$TextView(R.id.tv_community_name).setText(assets.getXqName());
			$TextView(R.id.tv_assets_name).setText(assets.getAssetName());
		}
	}
	
	/**
	 * Builds a one-element array holding a details object: entityId is taken from the checked
	 * rows, and fees holds a {dueId} object for each checked row. Two checked rows with item 7 and
	 * dues 11 and 12 give [{"entityId":7,"fees":[{"dueId":11},{"dueId":12}]}].
	 */
	private String jointOrderDetails() {
		JSONArray jsonarrayDetails = new JSONArray(); 
		JsonParam detailsParam = new JsonParam();
		JSONArray jsonarrayFee = new JSONArray();
		
		for(PayCost data : adapter.getPayCostList()) {
			if(data.isChecked()) {
				detailsParam.put("entityId", data.getItemId());
				JsonParam feesParam = new JsonParam();
				feesParam.put("dueId", data.getDueId());
				jsonarrayFee.put(feesParam);
			}
		}
		detailsParam.put("fees", jsonarrayFee);
		jsonarrayDetails.put(detailsParam);
		return jsonarrayDetails.toString();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == CHANGE_ASSETS_LIST_REQUESTCODE && resultCode == Activity.RESULT_OK) {
			// A confirmed asset change reloads both the names and the fee list for the new asset.
			initDatas();
		}
	}
}
