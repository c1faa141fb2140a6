/*
 * Feedback screen that pre-fills the contact field with the user's mobile number and fetches the
 * parameter SYS.MOBILE.400 to show as the service phone. The image next to that number dials it,
 * and the submit button posts the feedback text. Request code 2 is the parameter lookup and 1 is
 * the submission. onTextSuccess handles both with the same -3 logout path.
 */
package com.quanotra.community.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanotra.community.R;
import com.quanotra.community.entity.ResultList;
import com.quanotra.community.framework.httpclient.RequestParams;
import com.quanotra.community.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.community.framework.httpclient.plus.TextHandler;
import com.quanotra.community.util.APPCache;
import com.quanotra.community.util.BusinessUtils;

import cz.msebera.android.httpclient.Header;

public class FeedBackActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		init();
	}

	private void init(){
		$TextView(R.id.id_title_center).setText("意见反馈");
		$RelativeLayout(R.id.id_title_left).setOnClickListener(this);
		$EditText(R.id.edi_phone).setText(APPCache.user.getUserMobile());
		$Button(R.id.but_ok).setOnClickListener(this);
		$ImageView(R.id.image2).setOnClickListener(this);

		RequestParams params = HttpClientUtils.getBaseRequestParams(this);
		params.put("tokenId", APPCache.user.getTokenId());
		params.put("simpleParam", "SYS.MOBILE.400");
		// The response comes back in onTextSuccess under code 2, which writes the value into
		// kefu_phone.
		HttpClientUtils.newClient().post("https://service.example/rest/public/getParamsValue", params,new TextHandler(2, this));
	}

	@Override
	public void onTextSuccess(int requestCode, Header[] headers, String responseString) {
		super.onTextSuccess(requestCode,headers,responseString);
		Gson gson =new Gson();
		// The response is parsed once before the switch with a wildcard element type, because both
		// cases read only resultCode and resultMsg.
		ResultList<?> result =gson.fromJson(responseString,new TypeToken<ResultList<?>>(){}.getType());
		switch (requestCode){
			case 2:
				if(result.getResultCode() == 1){
					// The phone number is carried in resultMsg, not in a list entry.
					$TextView(R.id.kefu_phone).setText(result.getResultMsg());
				}else if(-3 ==result.getResultCode()){
					BusinessUtils.userOut();
					Intent intent = new Intent(this,LoginActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(intent);
					finish();
				}
				else{
					showShortToast(result.getResultMsg());
				}
				break;
			case 1:
				if(result.getResultCode() == 1){
					// A successful submission shows a thank-you toast and closes the screen.
					showShortToast("非常感谢您的宝贵意见，我们将不断改善，为您提供优质的产品和服务，谢谢!");
					finish();
				}else if(-3 ==result.getResultCode()){
					BusinessUtils.userOut();
					Intent intent = new Intent(this,LoginActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(intent);
					finish();
				}
				else{
					showShortToast(result.getResultMsg());
				}
				break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.id_title_left:
                finish();
				break;
			case R.id.image2:
				// The number is read back from the text view, so it stays as set in the layout
				// until the code 2 request succeeds.
				String kehuMobile =$TextView(R.id.kefu_phone).getText().toString();
				// ACTION_CALL places the call directly rather than opening the dialer, which on
				// Android requires the CALL_PHONE permission.
				Intent intent =new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + kehuMobile));
				startActivity(intent);
				break;
			case R.id.but_ok:
				String content =$EditText(R.id.edi_feedback).getText().toString();
				String mobile =$EditText(R.id.edi_phone).getText().toString();
				// Empty text is rejected with a prompt, and text over 160 characters is refused.
				// For example, 160 characters are sent and 161 are not. The contact field is sent
				// as contactWay exactly as typed.
				if(!TextUtils.isEmpty(content)){
					if(content.length() >160){
						showShortToast("字数不超过160字");
					}else{
						RequestParams params = HttpClientUtils.getBaseRequestParams(this);
						params.put("tokenId", APPCache.user.getTokenId());
						params.put("content", content);
						params.put("contactWay", mobile);
						HttpClientUtils.newClient().post("https://service.example/rest/user/feedBack", params, new TextHandler(1, this));
					}
				}else{
					showShortToast("请输入反馈信息");
				}
				break;
			default:
				break;
		}
	}
}
