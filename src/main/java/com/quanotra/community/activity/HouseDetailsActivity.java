/*
 * Rental listing detail screen that fetches one listing from the server and shows it. onCreate
 * binds the views, then posts a request carrying the logged-in token and the "simpleParam" extra
 * from the launching Intent. onTextSuccess fills the text views, stores the contact phone, and
 * builds and starts the image pager. The contact button does nothing until a successful response
 * has set the phone. The pager's auto-play is stopped in onStop and restarted in onResume.
 */
package com.quanotra.community.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanotra.community.R;
import com.quanotra.community.entity.HouseDetails;
import com.quanotra.community.entity.ResultEntity;
import com.quanotra.community.framework.httpclient.RequestParams;
import com.quanotra.community.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.community.framework.httpclient.plus.TextHandler;
import com.quanotra.community.framework.view.AutoPlayingViewPager;
import com.quanotra.community.util.APPCache;
import com.quanotra.community.util.BusinessUtils;

import cz.msebera.android.httpclient.Header;

public class HouseDetailsActivity extends BaseActivity implements
		OnClickListener {
	private AutoPlayingViewPager viewPager;
	private TextView tv_rentTitle;
	private TextView tv_rentPrice;
	private TextView tv_fitmentType1;
	private TextView tv_roomDesc;
	private TextView tv_roomArea;
	private TextView tv_fitmentType2;
	private TextView tv_xqId;
	private TextView tv_rentDesc;

	/**
	 * Null until a successful response arrives, which keeps the contact button inert until then.
	 */
	private String phone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_house_details);
		initViews();
		httpGetData();
	}

	private void initViews() {
		$TextView(R.id.id_title_center).setText("详情");
		$RelativeLayout(R.id.id_title_left).setOnClickListener(this);

		viewPager = findViewById(R.id.apvp_listview);
		tv_rentTitle = findViewById(R.id.tv_rentTitle);
		tv_rentPrice = findViewById(R.id.tv_rentPrice);
		tv_fitmentType1 = findViewById(R.id.tv_fitmentType1);
		tv_roomDesc = findViewById(R.id.tv_roomDesc);
		tv_roomArea = findViewById(R.id.tv_roomArea);
		tv_fitmentType2 = findViewById(R.id.tv_fitmentType2);
		tv_xqId = findViewById(R.id.tv_xqId);
		tv_rentDesc = findViewById(R.id.tv_rentDesc);

		findViewById(R.id.but_lianXiDuiFang).setOnClickListener(this);
	}

	private void httpGetData() {
		RequestParams requestParams = HttpClientUtils
				.getBaseRequestParams(this);
		// Requires APPCache.user to be set, since its token is read directly.
		requestParams.put("tokenId", APPCache.user.getTokenId());
		requestParams.put("simpleParam", getIntent().getStringExtra("simpleParam"));
		// Only one request is made here, so onTextSuccess does not check the 8888 tag.
		HttpClientUtils.newClient().post("https://api.community.example/rest/sr/rent/getRentRoomInfo", requestParams,
				new TextHandler(8888, this));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.id_title_left) {
			finish();
		} else if (v.getId() == R.id.but_lianXiDuiFang
				&& !TextUtils.isEmpty(phone)) {
			// ACTION_CALL places the call directly rather than opening the dialer, which on
			// Android needs the CALL_PHONE permission.
			startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
					+ phone)));
		}
	}

	@Override
	public void onTextSuccess(int requestCode, Header[] headers,
			String responseString) {
		super.onTextSuccess(requestCode, headers, responseString);
		Gson gson = new Gson();
		ResultEntity<HouseDetails> result = gson.fromJson(responseString,
				new TypeToken<ResultEntity<HouseDetails>>() {
				}.getType());
		HouseDetails houseDetails = result.getResultEntity();
		// Both conditions are required: a code-1 reply with a null entity falls through to the
		// last branch and shows the server message.
		if (result.getResultCode() == 1 && houseDetails != null) {
			tv_rentTitle.setText(houseDetails.getRentTitle());
			tv_rentPrice.setText(houseDetails.getRentPrice());
			tv_fitmentType1.setText(houseDetails.getFitmentType());
			tv_roomDesc.setText(houseDetails.getRoomDesc());
			tv_roomArea.setText(houseDetails.getRoomArea());
			// The same fitmentType value is shown in two places in the layout.
			tv_fitmentType2.setText(houseDetails.getFitmentType());
			tv_xqId.setText(houseDetails.getXqId());
			tv_rentDesc.setText(houseDetails.getRentDesc());
			phone = houseDetails.getMobile();
			// The pager is given the image list first, then built, and only then started.
			viewPager.initialize(houseDetails.getImgurl(), false).build();
			viewPager.startPlaying();
		} else  if (-3 == result.getResultCode()) {
			// 通知登录失效
			BusinessUtils.userOut();
			Intent loginIntent = new Intent(this, LoginActivity.class);
			loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(loginIntent);
			this.finish();
		} else {
			showShortToast(result.getResultMsg());
		}
	}

	/**
	 * Pausing auto-play while the screen is hidden keeps the pager from cycling in the background;
	 * onResume restarts it.
	 */
	@Override
	public void onStop() {
		super.onStop();
		if (viewPager != null) {
			viewPager.stopPlaying();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (viewPager != null) {
			viewPager.startPlaying();
		}
	}

}
