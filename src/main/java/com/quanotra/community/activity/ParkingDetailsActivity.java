/*
 * Shows the details of one rental parking space, fetched from the server. onCreate binds the views
 * and then posts a single request built from the token and the launching intent's simpleParam. The
 * reply comes back through onTextSuccess. A result code of 1 with a non-null entity fills the text
 * fields, stores the contact mobile in phone and starts the image carousel. Code -3 sends the user
 * to the login screen, and any other code shows the server message. The contact button reads
 * phone, so it does nothing until a successful reply has arrived.
 */
package com.quanotra.community.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanotra.community.R;
import com.quanotra.community.entity.ParkingDetails;
import com.quanotra.community.entity.ResultEntity;
import com.quanotra.community.framework.httpclient.RequestParams;
import com.quanotra.community.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.community.framework.httpclient.plus.TextHandler;
import com.quanotra.community.framework.view.AutoPlayingViewPager;
import com.quanotra.community.util.APPCache;
import com.quanotra.community.util.BusinessUtils;

import cz.msebera.android.httpclient.Header;

/**车位详情*/
public class ParkingDetailsActivity extends BaseActivity implements View.OnClickListener{

	private TextView tv_rentTitle;
	private TextView tv_rentPrice;
	private TextView tv_cpName;
	private TextView tv_xqId;
	private TextView tv_rentDesc;

	private AutoPlayingViewPager viewPager;

	/**
	 * Null until a successful details reply sets it, so a tap before then falls through the
	 * isEmpty check and does nothing.
	 */
	private String phone;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_parking_details);
		initViews();
		// initViews must run first, because the reply handler writes into the views it looks up.
		httpGetData();
	}

	// 初始化View
	private void initViews() {
		$TextView(R.id.id_title_center).setText("详情");
		$RelativeLayout(R.id.id_title_left).setOnClickListener(this);

		viewPager = findViewById(R.id.apvp_listview);
		tv_rentTitle = findViewById(R.id.tv_rentTitle);
		tv_rentPrice = findViewById(R.id.tv_rentPrice);
		tv_cpName = findViewById(R.id.tv_cpName);
		tv_xqId = findViewById(R.id.tv_xqId);
		tv_rentDesc = findViewById(R.id.tv_rentDesc);

		findViewById(R.id.but_lianXiDuiFang).setOnClickListener(this);
	}

	// http
	private void httpGetData() {
		RequestParams params = HttpClientUtils.getBaseRequestParams(this);
		params.put("tokenId", APPCache.user.getTokenId());
		// Passed through unchanged from the launching intent; getStringExtra returns null if the
		// extra is absent.
		params.put("simpleParam", getIntent().getStringExtra("simpleParam"));
		// 8888 is the request code handed back to onTextSuccess; this screen sends only this
		// request, so the handler never checks it.
		HttpClientUtils.newClient().post("https://api.service.example/rest/sr/rent/getRentCpInfo", params,
				new TextHandler(8888, this));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.id_title_left) {
			finish();
		} else if (v.getId() == R.id.but_lianXiDuiFang) {
			if (!TextUtils.isEmpty(phone)) {
				// ACTION_CALL places the call directly instead of opening the dialer with the
				// number filled in.
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
						+ phone));
				startActivity(intent);
			}
		}
	}

	@Override
	public void onTextSuccess(int requestCode, Header[] headers,
			String responseString) {
		super.onTextSuccess(requestCode, headers, responseString);

		Gson gson = new Gson();
		ResultEntity<ParkingDetails> result = gson.fromJson(responseString,
				new TypeToken<ResultEntity<ParkingDetails>>() {
				}.getType());

		ParkingDetails parkingDetails = result.getResultEntity();
		
		// Both conditions are needed: a code of 1 with a null entity would otherwise fail on the
		// getter calls below.
		if (result.getResultCode() == 1
				&& parkingDetails != null) {
			
			tv_rentTitle.setText(parkingDetails.getRentTitle());
			tv_rentPrice.setText(parkingDetails.getRentPrice());
			tv_cpName.setText(parkingDetails.getCpName());
			tv_xqId.setText(parkingDetails.getXqId());
			tv_rentDesc.setText(parkingDetails.getRentDesc());
			phone = parkingDetails.getMobile();

			// The carousel is built from the image list in the reply and then started; onStop and
			// onResume pause and restart it after this.
			viewPager.initialize(parkingDetails.getImgurl(), false).build();
			viewPager.startPlaying();
			
		} else if (-3 == result.getResultCode()) {
			// userOut clears the session, and CLEAR_TASK with NEW_TASK leaves the login screen as
			// the only activity, so Back cannot return here.
			BusinessUtils.userOut();
			Intent intent = new Intent(this, LoginActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
					| Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			finish();
		} else {
			showShortToast(result.getResultMsg());
		}
	}
	
	@Override
	public void onStop() {
		super.onStop();
		// The null check only matters if the layout lacks the pager, because initViews has already
		// run by the time onStop can be called.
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
