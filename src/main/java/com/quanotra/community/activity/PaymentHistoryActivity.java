/*
 * Shows the payment history for the asset currently selected in APPCache. onCreate builds the
 * views and then calls initDatas, which refreshes the asset header and posts a request for page 1
 * of the history. The reply comes back through onTextSuccess with request code 101 and is parsed
 * by Gson into a ResultList of PaymentHistory. Result code 1 fills the expandable list, -3 logs
 * the user out, and any other code just shows the list. Picking another asset in
 * AssetsListActivity with RESULT_OK runs initDatas again.
 */
package com.quanotra.community.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanotra.community.R;
import com.quanotra.community.adapter.PaymentHistoryExpandableListAdapter;
import com.quanotra.community.entity.Assets;
import com.quanotra.community.entity.PaymentHistory;
import com.quanotra.community.entity.ResultList;
import com.quanotra.community.framework.httpclient.RequestParams;
import com.quanotra.community.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.community.framework.httpclient.plus.TextHandler;
import com.quanotra.community.util.APPCache;
import com.quanotra.community.util.BusinessUtils;
import com.quanotra.community.util.JsonParam;
import com.quanotra.community.util.L;

import cz.msebera.android.httpclient.Header;

import java.util.List;

public class PaymentHistoryActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = "PaymentHistoryActivity";

	/**
	 * Activity-result code for the asset picker, checked in onActivityResult; it is separate from
	 * the HTTP request code that TextHandler hands back as reqCode.
	 */
	private static final int CHANGE_ASSETS_LIST_REQUESTCODE = 1;
	private static final int GET_QUERY_PAYMENT_HISTORY_REQUESTCODE = 101;

	private PaymentHistoryExpandableListAdapter adapter;

	private ExpandableListView paymentHistoryExpandable;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_payment_history);
		initViews();
		initDatas();
	}

	private void initViews() {
		$RelativeLayout(R.id.id_title_left).setOnClickListener(this);
		$TextView(R.id.id_title_center).setText("缴费历史");
		$RelativeLayout(R.id.layout_change_assets).setOnClickListener(this);

		paymentHistoryExpandable = (ExpandableListView) $(R.id.expandable_payment_history);
		// Passing null removes the default expand/collapse arrow from each group row.
		paymentHistoryExpandable.setGroupIndicator(null);
	}

	private void initDatas() {
		// Both calls read APPCache.assets, so after an asset change the header and the request
		// both use the new asset.
		changeassetsInfo();
		getPaymentHistoryInfo();
	}

	private void getPaymentHistoryInfo() {
		Assets assets = APPCache.assets;
		// With no selected asset, no request is sent and the list keeps the visibility set in the
		// layout.
		if (assets != null) {
			RequestParams params = HttpClientUtils.getBaseRequestParams(this);
			params.put("tokenId", APPCache.user.getTokenId());
			// Only the first page is requested, and no further pages are fetched here.
			params.put("page", 1);
			JsonParam jp = new JsonParam();
			jp.put("assetId", assets.getAssetId());
			jp.put("assetKind", assets.getAssetKind());
			// Asset id and kind go inside a nested JSON object under simpleArgs, while the token
			// and page are top-level parameters.
			params.put("simpleArgs", jp);
			HttpClientUtils.newClient().post("https://api.community.example/rest/sr/fee/getRecHisList", params, new TextHandler(GET_QUERY_PAYMENT_HISTORY_REQUESTCODE, this));
		}
	}

	/**
	 * True shows the no-history text and hides the list; false does the reverse.
	 */
	private void isEmptyData(boolean isEmpty) {
		if (isEmpty) {
			$TextView(R.id.tv_no_payment_history).setVisibility(View.VISIBLE);
			paymentHistoryExpandable.setVisibility(View.GONE);
		} else {
			$TextView(R.id.tv_no_payment_history).setVisibility(View.GONE);
			paymentHistoryExpandable.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_title_left:
			finish();
			break;
		case R.id.layout_change_assets:
			// 跳转到我的服务界面(选择地址)
			Intent changeAssetsIntent = new Intent(this, AssetsListActivity.class);
			changeAssetsIntent.putExtra("xqId", APPCache.user.getXqId());
			startActivityForResult(changeAssetsIntent, CHANGE_ASSETS_LIST_REQUESTCODE);
			break;
		default:
			break;
		}
	}

	@Override
	public void onTextSuccess(int reqCode, Header[] headers, String response) {
		super.onTextSuccess(reqCode, headers, response);
		L.d(TAG, response);
		Gson gson = new Gson();
		if (reqCode == GET_QUERY_PAYMENT_HISTORY_REQUESTCODE) {
			ResultList<PaymentHistory> paymentHistoryResult = gson.fromJson(response, new TypeToken<ResultList<PaymentHistory>>() {
			}.getType());
			if (paymentHistoryResult.getResultCode() == 1) {
				List<PaymentHistory> paymentHistoryList = paymentHistoryResult.getResultList();
				// Visibility is set before the adapter is touched, so an empty result shows the
				// placeholder and leaves any earlier rows in the now hidden list.
				isEmptyData(paymentHistoryList.isEmpty());
				if (!paymentHistoryList.isEmpty()) {
					// 设置适配器数据
					if (adapter == null) {
						adapter = new PaymentHistoryExpandableListAdapter(this, paymentHistoryList);
						paymentHistoryExpandable.setAdapter(adapter);
					} else {
						adapter.update(paymentHistoryList);
					}
				}
			} else if (-3 == paymentHistoryResult.getResultCode()) {
				// Result code -3 clears the login state and opens LoginActivity with NEW_TASK and
				// CLEAR_TASK, so the back stack is dropped before this activity finishes.
				BusinessUtils.userOut();
				Intent intent = new Intent(this, LoginActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
				finish();
			} else {
				// Any other result code still shows the list instead of the placeholder.
				isEmptyData(false);
			}
		}
	}

	@Override
	public void onTextFailure(int reqCode, Header[] headers, String response, Throwable throwable) {
		// A failure only goes to the base class, and the list and placeholder stay as they were.
		super.onTextFailure(reqCode, headers, response, throwable);
	}

	/**
	 * 刷新头部资产名称显示
	 */
	private void changeassetsInfo() {
		Assets assets = APPCache.assets;
		if (assets != null) {
			$TextView(R.id.tv_community_name).setText(assets.getXqName());
			$TextView(R.id.tv_assets_name).setText(assets.getAssetName());
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case CHANGE_ASSETS_LIST_REQUESTCODE:
			// A cancelled picker leaves the current header and list unchanged.
			if (resultCode == RESULT_OK) {
				initDatas();
			}
			break;
		default:
			break;
		}
	}

}
