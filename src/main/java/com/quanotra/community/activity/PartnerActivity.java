/*
 * Shows the move-in screen for the asset currently held in APPCache. onCreate fills the asset
 * labels and then sends three asynchronous posts at once, each tagged with a request code: 1 loads
 * the advert carousel, 2 checks whether the asset may use the data-input and inspection actions,
 * and 3 loads the notice text. All three answers arrive in onTextSuccess, which switches on that
 * code and stores the shared fields (result_advertis, list_img, enable, infoUrl) that onClick and
 * the lifecycle methods read later. A result code of 1 means success. A result code of -3 sends
 * the user back to login.
 */
package com.quanotra.community.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanotra.community.R;
import com.quanotra.community.entity.Advertis;
import com.quanotra.community.entity.Assets;
import com.quanotra.community.entity.DistrictNotice;
import com.quanotra.community.entity.ResultList;
import com.quanotra.community.framework.httpclient.RequestParams;
import com.quanotra.community.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.community.framework.httpclient.plus.TextHandler;
import com.quanotra.community.framework.view.AutoPlayingViewPager;
import com.quanotra.community.util.APPCache;
import com.quanotra.community.util.BusinessUtils;
import com.quanotra.community.util.JsonParam;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

public class PartnerActivity extends BaseActivity implements View.OnClickListener {

	private TextView house_message;
	private RelativeLayout change_assets;
	private Button btn_feepay;
	private Button btn_feepay_enable_false;
	/**
	 * Set only by case 3 when at least one notice arrives. It stays null until then, and both
	 * notice click targets pass it on as the web page address.
	 */
	private String infoUrl;
	private final static int CHANGE_ASSETER = 101;
	private AutoPlayingViewPager mAutoPlayingViewPager;
	private ResultList<Advertis> result_advertis;
	private List<String> list_img = new ArrayList<String>();
	/**
	 * Holds the raw result code from request 2. onClick unlocks the data-input and inspection
	 * screens only when it equals 1, so before that answer arrives, or when getType returned
	 * early, those buttons only show a toast.
	 */
	private int enable = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_partner);
		initViews();
		// The labels are filled first, so they show the cached asset even if every request fails.
		// The three posts are not chained, so their answers may be handled in any order.
		changeassetsInfo();
		getUrl();
		getType();
		getData();
	}

	/**
	 * Asks for notices of kind "RH" with an empty title filter. The answer is handled in case 3 of
	 * onTextSuccess.
	 */
	private void getData() {
		RequestParams params = HttpClientUtils.getBaseRequestParams(this);
		params.put("tokenId", APPCache.user.getTokenId());

		JsonParam jp = new JsonParam();
		jp.put("infoTitle", "");
		jp.put("infoType", "RH");

		params.put("simpleArgs", jp);

		HttpClientUtils.newClient().post(
				"https://api.example/rest/sr/notice/getNoticeList", params,
				new TextHandler(3, this));
	}

	private void initViews() {
		mAutoPlayingViewPager = findViewById(R.id.slideshowView);
		$RelativeLayout(R.id.id_title_left).setOnClickListener(this);
		$TextView(R.id.id_title_center).setText("入伙");
		house_message = $TextView(R.id.house_message);
		change_assets = $RelativeLayout(R.id.layout_change_assets);
		btn_feepay = $Button(R.id.btn_feepay);
		btn_feepay_enable_false = $Button(R.id.btn_feepay_enable_false);
		$Button(R.id.btn_input_data).setOnClickListener(this);
		$Button(R.id.btn_inspect_house_on_line).setOnClickListener(this);
		$RelativeLayout(R.id.layout_change_assets).setOnClickListener(this);
		$RelativeLayout(R.id.layout_xz).setOnClickListener(this);
		$RelativeLayout(R.id.id_title_ringht).setOnClickListener(this);
		change_assets.setOnClickListener(this);
		btn_feepay.setOnClickListener(this);

	}

	/**
	 * The ad place "SrJoinTop" picks which carousel the server returns. The answer is handled in
	 * case 1.
	 */
	private void getUrl() {
		RequestParams params = HttpClientUtils.getBaseRequestParams(this);
		params.put("tokenId", APPCache.user.getTokenId());
		params.put("simpleParam", "SrJoinTop");
		HttpClientUtils.newClient().post(
				"https://api.example/rest/ad/getAdInfoByAdPlace", params,
				new TextHandler(1, this));
	}

	private void getType() {
		// With no asset chosen, no request 2 is sent. enable then stays -1 and the buttons keep
		// whatever state the layout gives them.
		if (APPCache.assets == null) {
			return;
		}
		RequestParams params = HttpClientUtils.getBaseRequestParams(this);
		params.put("tokenId", APPCache.user.getTokenId());

		JsonParam jp = new JsonParam();
		jp.put("assetId", APPCache.assets.getAssetId());
		jp.put("assetKind", APPCache.assets.getAssetKind());

		params.put("simpleArgs", jp);

		HttpClientUtils.newClient().post(
				"https://api.example/rest/sr/accept/getAcceptInfoByAsset", params,
				new TextHandler(2, this));
	}

	@Override
	public void onTextSuccess(int requestCode, Header[] headers,
			String responseString) {
		super.onTextSuccess(requestCode, headers, responseString);
		Gson gson = new Gson();
		// Each case number equals the first argument given to the TextHandler of the matching
		// request.
		switch (requestCode) {
		/* 1 获取广告列表 */
		case 1:
			result_advertis = gson.fromJson(responseString,
					new TypeToken<ResultList<Advertis>>() {
					}.getType());
			if (result_advertis.getResultCode() == 1) {
				final List<Advertis> list_advertis = result_advertis
						.getResultList();
				for (int i = 0; i < list_advertis.size(); i++) {
					// Image URLs are appended in server order, so a pager position maps to the
					// same index in result_advertis. For example, three adverts give list_img
					// entries 0 to 2, matching getResultList() entries 0 to 2.
					list_img.add(list_advertis.get(i).getAdImgUrl());
				}

				mAutoPlayingViewPager.initialize(list_img, true).build();
				mAutoPlayingViewPager.startPlaying();
				mAutoPlayingViewPager
						.setOnPageItemClickListener(new AutoPlayingViewPager.OnPageItemClickListener() {

							@Override
							public void onPageItemClick(int position) {
								// The click reads result_advertis at the moment of the click, not
								// when the listener was attached. An advert whose page URL is
								// empty opens nothing.
								if (!result_advertis.getResultList().isEmpty()) {
									String url = result_advertis
											.getResultList().get(position)
											.getAdHtmlUrl();
									if (!"".equals(url)) {
										Intent intent = new Intent(
												PartnerActivity.this,
												WebViewActivity.class);
										intent.putExtra(
												"url",
												result_advertis.getResultList()
														.get(position)
														.getAdHtmlUrl());
										intent.putExtra("title", "广告");
										startActivity(intent);
									}
								} else {
									PartnerActivity.this.showShortToast("该小区未开通此功能");
								}
							}
						});
			} else {
				// The -3 path clears the login via BusinessUtils.userOut. It then starts
				// LoginActivity with NEW_TASK and CLEAR_TASK so that no older screen stays on the
				// back stack, and finishes this one.
				if (-3 == result_advertis.getResultCode()) {
					BusinessUtils.userOut();
					Intent intent = new Intent(this, LoginActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(intent);
					finish();
				} else {
					showShortToast(result_advertis.getResultMsg());
				}
			}
			break;
		/* 2 获取阶段和是否可以录入数据 */
		case 2:
			ResultList<?> result = gson.fromJson(responseString,
					new TypeToken<ResultList<?>>() {
					}.getType());
			// Only the code is kept; the list body is ignored. Whatever the code, this case
			// enables all three buttons and swaps the active fee-pay button in for its disabled
			// twin, so the later check of enable in onClick is what blocks the other two actions.
			enable = result.getResultCode();
			btn_feepay.setEnabled(true);
			$Button(R.id.btn_input_data).setEnabled(true);
			$Button(R.id.btn_inspect_house_on_line).setEnabled(true);
			btn_feepay.setVisibility(View.VISIBLE);
			btn_feepay_enable_false.setVisibility(View.GONE);
			break;
		/* 3 查询通知列表 */
		case 3:
			final ResultList<DistrictNotice> result_notice = gson.fromJson(
					responseString,
					new TypeToken<ResultList<DistrictNotice>>() {
					}.getType());
			if (result_notice.getResultCode() == 1) {
				if (!result_notice.getResultList().isEmpty()) {
					// Only the first notice is shown. The text view becomes clickable only in this
					// branch, so an empty list leaves it without a click listener.
					DistrictNotice districtNotice = result_notice
							.getResultList().get(0);
					String infoDesc = districtNotice.getInfoDesc();
					infoUrl = districtNotice.getInfoUrl();
					house_message.setText(infoDesc);
					house_message.setOnClickListener(this);
				} else {
					// The placeholder is centred in both directions, unlike real notice text,
					// which keeps the layout's gravity.
					house_message.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
					house_message.setText("暂无说明");
				}
			} else {
				if (-3 == result_notice.getResultCode()) {
					BusinessUtils.userOut();
					Intent intent = new Intent(this, LoginActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(intent);
					finish();
				} else {
					showShortToast(result_notice.getResultMsg());
				}
			}
			break;
		}
	}

	/*
	 * 活动界面不可视时，停止滚动
	 */
	@Override
	public void onStop() {
		if (mAutoPlayingViewPager != null) {
			mAutoPlayingViewPager.stopPlaying();
		}
		super.onStop();
	}

	/*
	 * 界面重新可视时，重新开启滚动广告
	 */
	@Override
	public void onResume() {
		// Checking size keeps playback from restarting before case 1 has filled and built the
		// pager, for example when onResume runs right after onCreate.
		if (mAutoPlayingViewPager != null && list_img.size() > 0) {
			mAutoPlayingViewPager.startPlaying();
		}
		super.onResume();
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
			// AssetsListActivity receives the community id from the logged-in user. Its answer
			// reaches onActivityResult.
			startActivityForResult(changeAssetsIntent, CHANGE_ASSETER);
			break;
		case R.id.layout_xz:
			Intent noticeIntent = new Intent(this, WebViewActivity.class);
			noticeIntent.putExtra("url", infoUrl);
			noticeIntent.putExtra("title", "入伙须知详情");
			startActivity(noticeIntent);
			break;

		case R.id.house_message:
			Intent messageIntent = new Intent(this, WebViewActivity.class);
			messageIntent.putExtra("url", infoUrl);
			messageIntent.putExtra("title", "入伙须知详情");
			startActivity(messageIntent);
			break;
		case R.id.btn_feepay:
			Intent perparePayIntent = new Intent(this, PerparePayListActivity.class);
			startActivity(perparePayIntent);
			break;
		case R.id.btn_input_data:
			// The same check on enable guards both this button and the inspection button below.
			if (enable == 1) {
				Assets assets = APPCache.assets;
				Intent dataInputIntent = new Intent(this, DataInputActivity.class);
				dataInputIntent.putExtra("xqName", assets.getXqName());
				dataInputIntent.putExtra("assetName", assets.getAssetName());
				startActivity(dataInputIntent);
			} else {
				this.showShortToast("当前资产不能进行该业务办理");
			}
			break;
		case R.id.btn_inspect_house_on_line:
			if (enable == 1) {
				Intent houseInputIntent = new Intent(this, HouseInputActivity.class);
				startActivity(houseInputIntent);
			} else {
				this.showShortToast("当前资产不能进行该业务办理");
			}
			break;
		default:
			break;
		}
	}

	private void changeassetsInfo() {
		Assets assets = APPCache.assets;
		if (assets != null) {
			$TextView(R.id.tv_community_name).setText(assets.getXqName());
			$TextView(R.id.tv_assets_name).setText(assets.getAssetName());
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The request code is not checked, so any child screen that returns RESULT_OK reloads the
		// asset labels and requests 2 again. Adverts and notices are not requested again, because
		// they do not depend on the asset.
		if (resultCode == RESULT_OK) {
			changeassetsInfo();
			getType();
		}
	};
}
