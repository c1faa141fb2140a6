/*
 * Builds the fee payment screen: an advert carousel, the current asset with its total amount due,
 * and two grids of payable items. initDatas creates one shared HTTP client and sends four posts,
 * each tagged with a request code from 101 to 104. All answers come back through onTextSuccess,
 * which fills the view matching that code. Both grids share one item listener, which opens the
 * service screen for an item or reports that the item is not yet available. After the user picks
 * another asset, only the labels and the total are refreshed.
 */
package com.quanotra.community.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanotra.community.R;
import com.quanotra.community.adapter.CommonServiceGridAdapter;
import com.quanotra.community.entity.Advertis;
import com.quanotra.community.entity.Assets;
import com.quanotra.community.entity.HomeService;
import com.quanotra.community.entity.ResultEntity;
import com.quanotra.community.entity.ResultList;
import com.quanotra.community.framework.httpclient.AsyncHttpClient;
import com.quanotra.community.framework.httpclient.RequestParams;
import com.quanotra.community.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.community.framework.httpclient.plus.TextHandler;
import com.quanotra.community.framework.view.AutoPlayingViewPager;
import com.quanotra.community.framework.view.GridViewViewForScrollView;
import com.quanotra.community.util.APPCache;
import com.quanotra.community.util.BusinessUtils;
import com.quanotra.community.util.JsonParam;
import com.quanotra.community.util.L;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

public class PayFeesActivity extends BaseActivity implements View.OnClickListener {

	private AsyncHttpClient mClient;

	private static final String TAG = "PayFeesActivity";
	
	/**
	 * Code 1 tags only the asset picker started with startActivityForResult. Codes 101 to 104 tag
	 * only the TextHandler callbacks.
	 */
	private static final int CHANGE_ASSETS_LIST_REQUESTCODE = 1;
	private static final int ADVERTISEMENT_REQUESTCODE = 101;
	private static final int ASSETS_TOTAL_FEES_REQUESTCODE = 102;
	private static final int PROPERTY_REQUESTCODE = 103;
	private static final int PUBLIC_LIFE_REQUESTCODE = 104;

	private AutoPlayingViewPager mAutoPlayingViewPager;
	private List<String> advertisementImageList = new ArrayList<String>();

	private LinearLayout propertyPayCostLayout;
	private TextView tvToalFeesAll;
	private GridViewViewForScrollView propertyPayCostGrid;
	private TextView tvPublicLifePayCost;
	private GridViewViewForScrollView publicLifePayCostGrid;


	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_payfees);
		initViews();
		initDatas();
	}

	private void initViews() {
		$RelativeLayout(R.id.id_title_left).setOnClickListener(this);
		$TextView(R.id.id_title_center).setText("缴费");

		mAutoPlayingViewPager = findViewById(R.id.slideshowView_payfees);

		$RelativeLayout(R.id.layout_change_assets).setOnClickListener(this);

		propertyPayCostLayout = $LinearLayout(R.id.layout_property_pay_cost);
		tvToalFeesAll = $TextView(R.id.tv_total_to_pay);
		tvPublicLifePayCost = $TextView(R.id.tv_public_life_pay_cost);
		propertyPayCostGrid = (GridViewViewForScrollView) $(R.id.grid_property_pay_cost);
		publicLifePayCostGrid = (GridViewViewForScrollView) $(R.id.grid_public_life_pay_cost);


	}

	private void initDatas() {
		// Must run before the four request methods, since each one posts through mClient and would
		// fail on a null client.
		mClient = HttpClientUtils.newClient();
		getAdvertisementUrl();
		changeassetsInfo();
		// Sends nothing when no asset is cached, so the total label keeps its layout text.
		getAssetsTotalFees();
		// Both grids use the same endpoint and differ only in the kind string and the request
		// code. Neither depends on the asset, which is why onActivityResult does not reload them.
		getPayCostInfo("SrFeeWyKind", PROPERTY_REQUESTCODE);
		getPayCostInfo("SrFeePubKind", PUBLIC_LIFE_REQUESTCODE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_title_left:
			finish();
			break;
		case R.id.layout_change_assets:
			Intent changeAssetsIntent = new Intent(this, AssetsListActivity.class);
			changeAssetsIntent.putExtra("xqId", APPCache.user.getXqId());
			startActivityForResult(changeAssetsIntent, CHANGE_ASSETS_LIST_REQUESTCODE);
			break;
		default:
			break;
		}
	}

	/**
	 * 获取广告url 
	 */
	private void getAdvertisementUrl(){
		RequestParams params = HttpClientUtils.getBaseRequestParams(this);
		params.put("tokenId", APPCache.user.getTokenId());
		params.put("simpleParam", "SrFeeTop");
		mClient.post("https://api.example/rest/ad/getAdInfoByAdPlace", params, new TextHandler(ADVERTISEMENT_REQUESTCODE, this));
	}

	/**
	 * 总待缴金额
	 */
	private void getAssetsTotalFees() {
		Assets assets = APPCache.assets;
		if (assets != null) {
			RequestParams params = HttpClientUtils.getBaseRequestParams(this);
			params.put("tokenId", APPCache.user.getTokenId());

			JsonParam jsonParam = new JsonParam();
			jsonParam.put("assetId", assets.getAssetId());
			jsonParam.put("assetKind", assets.getAssetKind());

			params.put("simpleArgs", jsonParam);
			mClient.post("https://api.example/rest/sr/fee/getTotelFeeByAsset", params,
					new TextHandler(ASSETS_TOTAL_FEES_REQUESTCODE, this));
		}
	}

	/**
	 * 跟据类别获取缴费项. (物业费, 公共生活费)
	 */
	private void getPayCostInfo(String kind, final int requestCode) {
		RequestParams params = HttpClientUtils.getBaseRequestParams(this);
		params.put("tokenId", APPCache.user.getTokenId());
		params.put("simpleParam", kind);
		mClient.post("https://api.example/rest/sr/getSrItemByKind", params, new TextHandler(requestCode, this));
	}

	@Override
	public void onTextSuccess(int requestCode, Header[] headers,
			String responseString) {
		super.onTextSuccess(requestCode, headers, responseString);
		L.d(TAG, responseString);
		Gson gson = new Gson();
		switch (requestCode) {
		case ADVERTISEMENT_REQUESTCODE:
			final ResultList<Advertis> advertisResult = gson.fromJson(responseString,
					new TypeToken<ResultList<Advertis>>() {
					}.getType());
			if (advertisResult.getResultCode() == 1) {
				List<Advertis> advertisList = advertisResult.getResultList();
				// Image URLs keep server order, so carousel position i matches advert i in
				// advertisResult when a page is clicked.
				for (int i = 0; i < advertisList.size(); i++) {
					advertisementImageList.add(advertisList.get(i).getAdImgUrl());
				}
				// The pager is initialised and built from the filled list, given its click
				// listener, and only then started. onResume relies on a non-empty list to know
				// this has happened.
				mAutoPlayingViewPager.initialize(advertisementImageList, true).build();
				mAutoPlayingViewPager.setOnPageItemClickListener(new AutoPlayingViewPager.OnPageItemClickListener() {

					@Override
					public void onPageItemClick(int position) {
						// The listener reads the advertisResult captured from this response. An
						// advert with an empty page URL is ignored on click instead of opening an
						// empty web view.
						if(!advertisResult.getResultList().isEmpty()){
							String url = advertisResult.getResultList().get(position).getAdHtmlUrl();
							if(!"".equals(url)){
								Intent intent = new Intent(PayFeesActivity.this, WebViewActivity.class);
								intent.putExtra("url", url);
								intent.putExtra("title", "广告");
								startActivity(intent);
							}
						}else{
							PayFeesActivity.this.showShortToast("该小区未开通此功能");
						}
					}
				});
				mAutoPlayingViewPager.startPlaying();
			} else {
				if (-3 == advertisResult.getResultCode()) {
					BusinessUtils.userOut();
					Intent intent = new Intent(this, LoginActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(intent);
					finish();
				} else {
					showShortToast(advertisResult.getResultMsg());
				}
			}
			break;
		case ASSETS_TOTAL_FEES_REQUESTCODE:
			ResultEntity<String> totelFeeAllResult = gson.fromJson(responseString,
					new TypeToken<ResultEntity<String>>() {
					}.getType());

			if (totelFeeAllResult.getResultCode() == 1) {
				String toteFeelAll = totelFeeAllResult.getResultEntity();
				// A non-empty amount is wrapped into the label. For example, "128.50" becomes
				// "(总待缴: 128.50元)". An empty string leaves the label as it was.
				if (!toteFeelAll.isEmpty()) {
					tvToalFeesAll.setText("(总待缴: " + toteFeelAll + "元)");
				}

			} else {
				if (-3 == totelFeeAllResult.getResultCode()) {
					BusinessUtils.userOut();
					Intent intent = new Intent(this, LoginActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(intent);
					finish();
				} else {
					showShortToast(totelFeeAllResult.getResultMsg());
				}
			}
			break;
		case PROPERTY_REQUESTCODE:
			ResultList<HomeService> propertyPayCostResult = gson.fromJson(responseString,
					new TypeToken<ResultList<HomeService>>() {
					}.getType());
			if (propertyPayCostResult.getResultCode() == 1) {
				// The property section becomes visible only on success. Each item's HomeService is
				// then read back by mItemListener through the adapter.
				propertyPayCostLayout.setVisibility(View.VISIBLE);
				final CommonServiceGridAdapter propertyPayCostAdapter = new CommonServiceGridAdapter(this, propertyPayCostResult.getResultList());
				propertyPayCostAdapter.setMinWidth(true);
				propertyPayCostGrid.setAdapter(propertyPayCostAdapter);
				propertyPayCostGrid.setOnItemClickListener(mItemListener);
				
			} else {
				if (-3 == propertyPayCostResult.getResultCode()) {
					BusinessUtils.userOut();
					Intent intent = new Intent(this, LoginActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(intent);
					finish();
				} else {
					showShortToast(propertyPayCostResult.getResultMsg());
				}
			}
			break;
		case PUBLIC_LIFE_REQUESTCODE:
			ResultList<HomeService> publicLifePayCostResult = gson.fromJson(responseString,
					new TypeToken<ResultList<HomeService>>() {
					}.getType());
			// Unlike the property case, a code other than 1 here neither logs out nor shows a
			// toast. The public-life header simply stays hidden.
			if (publicLifePayCostResult.getResultCode() == 1) {
				tvPublicLifePayCost.setVisibility(View.VISIBLE);
				final CommonServiceGridAdapter publicLifePayCostAdapter = new CommonServiceGridAdapter(this, publicLifePayCostResult.getResultList());
				publicLifePayCostAdapter.setMinWidth(true);
				publicLifePayCostGrid.setAdapter(publicLifePayCostAdapter);
				publicLifePayCostGrid.setOnItemClickListener(mItemListener);
			}
			break;
		}
	}

	@Override
	public void onTextFailure(int requestCode, Header[] headers,
			String responseString, Throwable throwable) {
		// Adds nothing to the base handling of a failed request.
		super.onTextFailure(requestCode, headers, responseString, throwable);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the asset-picker result is acted on, and only when it is RESULT_OK. The labels and
		// the total due are then reloaded for the new asset.
		if (CHANGE_ASSETS_LIST_REQUESTCODE == requestCode
				&& resultCode == RESULT_OK) {
			changeassetsInfo();
			getAssetsTotalFees();
		}
	}

	private void changeassetsInfo(){
		Assets assets = APPCache.assets;
		if(assets != null){
			$TextView(R.id.tv_community_name).setText(assets.getXqName());
			$TextView(R.id.tv_assets_name).setText(assets.getAssetName());
		}
	}
	
	@Override
	public void onStop() {
		if (mAutoPlayingViewPager != null) {
			mAutoPlayingViewPager.stopPlaying();
		}
		super.onStop();
	}

	@Override
	public void onResume() {
		// The carousel restarts only if the advert list was already filled and the pager built.
		// This mirrors the stop in onStop.
		if (mAutoPlayingViewPager != null 
				&& !advertisementImageList.isEmpty()) {
			mAutoPlayingViewPager.startPlaying();
		}
		super.onResume();
	}
	
	private AdapterView.OnItemClickListener mItemListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The item comes from whichever grid's adapter was clicked, so the cast relies on both
			// adapters holding HomeService items.
			HomeService hs = (HomeService) parent.getItemAtPosition(position);
			String useFlag = hs.getUseFlag();
			String itemCode = hs.getItemCode();

			// A use flag of "0" marks a service not yet open in this community. Any other value
			// goes on to the intent lookup.
			if (useFlag.equals("0")) {
				showShortToast("该服务在当前小区暂未开通，敬请期待");
			}else{
				Intent intent = BusinessUtils.serviceToIntent(PayFeesActivity.this, itemCode);
				// A null intent from BusinessUtils.serviceToIntent means the click does nothing.
				// Otherwise the item's name and code are passed to the opened screen.
				if (intent != null) {
					intent.putExtra("itemName", hs.getItemName());
					intent.putExtra("itemCode", hs.getItemCode());
					startActivity(intent);
				}
			}
		}
	};

}
