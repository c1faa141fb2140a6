/*
 * Shows water or electricity consumption for the asset cached in APPCache.assets: it loads
 * advertisement images into an auto-playing slideshow, shows the average usage and ranking, and
 * draws a chart inside a WebView. Each request is posted through HttpClientUtils with a
 * TextHandler carrying a request code, and onTextSuccess and onTextFailure switch on that code to
 * route the response. currentEnergyType is the shared state: initDatas resets it to water, a tab
 * tap changes it and re-requests, and getEnergyInfo sends it as meterKind. A result code of 1
 * means success, -3 logs the user out and opens the login screen, and anything else shows the
 * server message.
 */
package com.quanotra.community.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanotra.community.R;
import com.quanotra.community.entity.Advertis;
import com.quanotra.community.entity.Assets;
import com.quanotra.community.entity.Energy;
import com.quanotra.community.entity.ResultEntity;
import com.quanotra.community.entity.ResultList;
import com.quanotra.community.framework.httpclient.RequestParams;
import com.quanotra.community.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.community.framework.httpclient.plus.TextHandler;
import com.quanotra.community.framework.view.AutoPlayingViewPager;
import com.quanotra.community.util.APPCache;
import com.quanotra.community.util.BusinessUtils;
import com.quanotra.community.util.JsonParam;
import com.quanotra.community.util.L;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

/**
 * 节能降耗
 */
@SuppressLint("SetJavaScriptEnabled")
public class EnergyActivity extends BaseActivity implements View.OnClickListener {
	private final static String TAG = "EnergyActivity";
	/**
	 * The two HTTP request codes only need to differ from each other because they are matched in
	 * onTextSuccess. CHANGE_ASSETS_LIST_REQUESTCODE belongs to startActivityForResult and is
	 * matched separately in onActivityResult.
	 */
	private static final int ADVERTISEMENT_REQUESTCODE = 101;
	private static final int GET_ENERGY_CONSUMPTION_REQUESTCODE = 102;
	/**
	 * These strings are sent to the server as meterKind and compared against currentEnergyType to
	 * tell which tab is selected.
	 */
	private static final String ENERGY_WATER_TYPE = "water";
	private static final String ENERGY_ELECTRIC_TYPE = "electricity";
	private static final int CHANGE_ASSETS_LIST_REQUESTCODE = 1;
	private TextView tvAverageEnergyUsage;
	private WebView energyWebEchart;
	private TextView tvRanking;
	private AutoPlayingViewPager mAutoPlayingViewPager;
	// 广告图片地址集合
	private List<String> advertisementImageList = new ArrayList<String>();
	private LinearLayout userOfElectricLayout;
	private LinearLayout userOfWaterLayout;
	private LinearLayout withoutEnergyInfoLayout;
	private LinearLayout energyAnalysisResultsLayout;
	// 当前显示的水电
	private String currentEnergyType;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_energy);
		initViews();
		initDatas();
	}

	/** 定义显示控件 */
	private void initViews() {
		$RelativeLayout(R.id.id_title_left).setOnClickListener(this);// 返回按钮
		$TextView(R.id.id_title_center).setText("节能降耗");
		mAutoPlayingViewPager = findViewById(R.id.slideshowview_energy);
		withoutEnergyInfoLayout = $LinearLayout(R.id.layout_without_the_energy_information);
		energyAnalysisResultsLayout = $LinearLayout(R.id.layout_energy_analysis_results);
		userOfWaterLayout = findViewById(R.id.layout_user_of_water);
		userOfElectricLayout = findViewById(R.id.layout_user_of_electric);
		userOfWaterLayout.setOnClickListener(this);
		userOfElectricLayout.setOnClickListener(this);
		tvAverageEnergyUsage = $TextView(R.id.tv_average_energy_usage);
		tvRanking = $TextView(R.id.tv_ranking);
		$RelativeLayout(R.id.layout_change_assets).setOnClickListener(this);// 切换资产
		energyWebEchart = findViewById(R.id.web_energy);
		// JavaScript must be on because dataShow draws by calling createChart through a
		// javascript: URL on the page loaded here.
		energyWebEchart.getSettings().setJavaScriptEnabled(true);
		energyWebEchart.loadUrl("file:///android_asset/echart/myechart.html");
	}

	/** 初始化显示数据 */
	private void initDatas() {
		// The type is reset to water on every call, including the reload after an asset change,
		// and the water tab is highlighted to match.
		currentEnergyType = ENERGY_WATER_TYPE;
		userOfWaterLayout.setBackgroundColor(getResources().getColor(R.color.line_gray_white_color));
		userOfElectricLayout.setBackgroundColor(getResources().getColor(R.color.white));
		// The ad request does not depend on the asset. changeassetsInfo and getEnergyInfo do
		// nothing when APPCache.assets is null, so with no asset only the slideshow is filled.
		getAdvertisementUrl();
		changeassetsInfo();
		getEnergyInfo();
	}

	/** 点击选择改变背景 */
	private void changeClickLayoutBackground(String energyType) {
		// Tapping the tab that is already selected is ignored, so it sends no duplicate request.
		if (!currentEnergyType.equals(energyType)) {
			if (ENERGY_WATER_TYPE.equals(energyType)) {
				userOfWaterLayout.setBackgroundColor(getResources().getColor(R.color.line_gray_white_color));
				userOfElectricLayout.setBackgroundColor(getResources().getColor(R.color.white));
			} else if (ENERGY_ELECTRIC_TYPE.equals(energyType)) {
				userOfElectricLayout.setBackgroundColor(getResources().getColor(R.color.line_gray_white_color));
				userOfWaterLayout.setBackgroundColor(getResources().getColor(R.color.white));
			}
			// The new type is stored before getEnergyInfo runs because that method reads
			// currentEnergyType as meterKind.
			currentEnergyType = energyType;
			getEnergyInfo();
		}
	}

	/** 获取广告图片连接的请求地址 */
	private void getAdvertisementUrl() {
		RequestParams params = HttpClientUtils.getBaseRequestParams(this);
		params.put("tokenId", APPCache.user.getTokenId());
		params.put("simpleParam", "SrFeeEnergyTop");
		HttpClientUtils.newClient().post("https://service.example/rest/ad/getAdInfoByAdPlace", params,
				new TextHandler(ADVERTISEMENT_REQUESTCODE, this));
	}

	/** 获取水电信息 */
	private void getEnergyInfo() {
		Assets assets = APPCache.assets;
		if (assets != null) {
			RequestParams params = HttpClientUtils.getBaseRequestParams(this);
			params.put("tokenId", APPCache.user.getTokenId());
			JsonParam param = new JsonParam();
			// The asset identity and meter kind travel together as one JSON value under
			// simpleArgs, while tokenId is a plain parameter.
			param.put("assetId", assets.getAssetId());
			param.put("assetKind", assets.getAssetKind());
			param.put("meterKind", currentEnergyType);
			params.put("simpleArgs", param);
			HttpClientUtils.newClient().post("https://service.example/rest/sr/energy/getEnergyInfo", params,
					new TextHandler(GET_ENERGY_CONSUMPTION_REQUESTCODE, this));
		}
	}

	/** 判断是否有数据，并切换显示的布局 */
	private void isEmptyDatas(boolean isEmpty) {
		// Exactly one of the two layouts is visible after every call.
		if (isEmpty) {
			withoutEnergyInfoLayout.setVisibility(View.VISIBLE);
			energyAnalysisResultsLayout.setVisibility(View.GONE);
		} else {
			energyAnalysisResultsLayout.setVisibility(View.VISIBLE);
			withoutEnergyInfoLayout.setVisibility(View.GONE);
		}
	}

	/** 将数据展示 */
	private void dataShow(Energy energy) {
		if (energy != null) {
			tvAverageEnergyUsage.setText(energy.getAvgUse() + "吨");
			tvRanking.setText(energy.getRanking());
		} else {
			tvAverageEnergyUsage.setText("");
			tvRanking.setText("");
			return;
		}
		String[] tunnage = energy.getDates();
		// This builds a JavaScript array literal from the values in order. For example, dates
		// {"1.5", " 2 ", "x"} gives [1.5,2.0,null].
		StringBuffer dataArrayY = new StringBuffer("[");
		for (int i = 0; i < tunnage.length; i++) {
			if (i != tunnage.length - 1) {
				dataArrayY.append(toChartValue(tunnage[i]) + ",");
			} else {
				dataArrayY.append(toChartValue(tunnage[i]));
			}
		}
		dataArrayY.append("]");
		// The label list always has six entries, whatever the length of the value array built
		// above.
		energyWebEchart.loadUrl("javascript:createChart(['第一月','第二月','三月','第四月','第五月','第六月']," + dataArrayY.toString() + ");");
	}

	/** 将数据转换为图表使用的数值 */
	private static String toChartValue(String value) {
		// A null or non-numeric value becomes the JavaScript literal null, so the chart gets a gap
		// there. Parsing and re-formatting means only numeric text reaches the javascript: URL;
		// for example, "abc" gives "null" and "3" gives "3.0".
		if (value == null) {
			return "null";
		}
		try {
			return String.valueOf(Double.parseDouble(value.trim()));
		} catch (NumberFormatException e) {
			return "null";
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_title_left:
			finish();
			break;
		case R.id.layout_change_assets:
			// The asset list opens for the user's xqId. Its result comes back in onActivityResult
			// under CHANGE_ASSETS_LIST_REQUESTCODE.
			Intent intent = new Intent(this, AssetsListActivity.class);
			intent.putExtra("xqId", APPCache.user.getXqId());
			startActivityForResult(intent, CHANGE_ASSETS_LIST_REQUESTCODE);
			break;
		case R.id.layout_user_of_water:
			changeClickLayoutBackground(ENERGY_WATER_TYPE);
			break;
		case R.id.layout_user_of_electric:
			changeClickLayoutBackground(ENERGY_ELECTRIC_TYPE);
			break;

		default:
			break;
		}
	}

	@Override
	public void onTextSuccess(int requestCode, Header[] headers, String responseString) {
		super.onTextSuccess(requestCode, headers, responseString);
		L.d(TAG, responseString);
		Gson gson = new Gson();
		switch (requestCode) {
		case ADVERTISEMENT_REQUESTCODE:
			final ResultList<Advertis> advertisResult = gson.fromJson(responseString, new TypeToken<ResultList<Advertis>>() {
			}.getType());
			if (advertisResult.getResultCode() == 1) {
				final List<Advertis> advertisList = advertisResult.getResultList();
				// The list is cleared first so a reload from initDatas does not append the images
				// a second time.
				advertisementImageList.clear();
				for (int i = 0; i < advertisList.size(); i++) {
					advertisementImageList.add(advertisList.get(i).getAdImgUrl());
				}
				// 传递图片list
				mAutoPlayingViewPager.initialize(advertisementImageList, true).build();
				// 开启定时器
				mAutoPlayingViewPager.startPlaying();
				// 设置viewpager点击事件
				mAutoPlayingViewPager.setOnPageItemClickListener(new AutoPlayingViewPager.OnPageItemClickListener() {
					@Override
					public void onPageItemClick(int position) {
						// The listener captures this response's advertisList, and position indexes
						// into it.
						String url = advertisList.get(position).getAdHtmlUrl();
						if (!advertisResult.getResultList().isEmpty()) {
							if (!TextUtils.isEmpty(url)) {
								Intent intent = new Intent(EnergyActivity.this, WebViewActivity.class);
								intent.putExtra("url", advertisList.get(position).getAdHtmlUrl());
								intent.putExtra("title", "广告");
								startActivity(intent);
							} else {
								showShortToast("地址错误");
							}
						} else {
							showShortToast("该小区未开通此功能");
						}
					}
				});
			} else if (-3 == advertisResult.getResultCode()) {
				// The user is cleared, and login opens with NEW_TASK and CLEAR_TASK so that no
				// earlier screen stays on the back stack.
				BusinessUtils.userOut();
				Intent intent = new Intent(this, LoginActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
				finish();
			} else {
				showShortToast(advertisResult.getResultMsg());
			}
			break;
		case GET_ENERGY_CONSUMPTION_REQUESTCODE:
			ResultEntity<Energy> energyResult = gson.fromJson(responseString, new TypeToken<ResultEntity<Energy>>() {
			}.getType());
			// Any code other than 1 shows the empty-data layout before the branches run, including
			// the -3 logout case.
			isEmptyDatas(energyResult.getResultCode() != 1);
			if (energyResult.getResultCode() == 1) {
				dataShow(energyResult.getResultEntity());
			} else if (-3 == energyResult.getResultCode()) {
				BusinessUtils.userOut();
				Intent intent = new Intent(this, LoginActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
				finish();
			} else {
				showShortToast(energyResult.getResultMsg());
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onTextFailure(int requestCode, Header[] headers, String responseString, Throwable throwable) {// 请求失败
		super.onTextFailure(requestCode, headers, responseString, throwable);
		// requestCode is not checked, so a failed ad request also switches the screen to the
		// empty-data layout.
		isEmptyDatas(true);
	}

	/** 显示切换的资产信息 */
	private void changeassetsInfo() {
		Assets assets = APPCache.assets;
		if (assets != null) {
			$TextView(R.id.tv_community_name).setText(assets.getXqName());
			$TextView(R.id.tv_assets_name).setText(assets.getAssetName());
		}
	}

	@Override
	public void onStop() {
		// 停止定时器
		if (mAutoPlayingViewPager != null) {
			// Autoplay is stopped while the screen is hidden and restarted in onResume.
			mAutoPlayingViewPager.stopPlaying();
		}
		super.onStop();
	}

	@Override
	public void onResume() {
		// 开启定时器
		if (mAutoPlayingViewPager != null && !advertisementImageList.isEmpty()) {
			mAutoPlayingViewPager.startPlaying();
		}
		super.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a confirmed selection reloads. initDatas re-reads APPCache.assets, resets the tab
		// to water, and repeats all three loads.
		if (requestCode == CHANGE_ASSETS_LIST_REQUESTCODE && resultCode == RESULT_OK) {
			initDatas();
		}
	}
}
