/*
 * Final registration step: it collects a password and an optional invite code, then posts them
 * with the phone number and verification code passed in by the launching screen. A successful
 * reply is saved as the current user and closes the screen; otherwise the server message or a
 * network-error toast is shown. An eye icon switches the password field between hidden and
 * visible.
 */
package com.quanotra.community.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanotra.community.R;
import com.quanotra.community.entity.ResultEntity;
import com.quanotra.community.entity.User;
import com.quanotra.community.framework.httpclient.RequestParams;
import com.quanotra.community.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.community.framework.httpclient.plus.TextHandler;
import com.quanotra.community.util.APPCache;
import com.quanotra.community.util.BusinessUtils;

import cz.msebera.android.httpclient.Header;

public class SetPassActivity extends BaseActivity implements View.OnClickListener{
	private EditText et_set_pass,et_invitecode;
	private static final String TAG = "SetPassActivity";
	private ImageView img_showpass;
	private static final int REGIST_REQUEST = 101;
	/**
	 * True while the password is hidden; each tap on the eye icon flips it, together with the icon
	 * and the input type.
	 */
	private boolean isclick = true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setpass);
		init();
	}
	private void init() {

		TextView tv_setpass = (TextView) $(R.id.id_title_center);
		tv_setpass.setText("设置密码");
		RelativeLayout id_title_left = (RelativeLayout) $(R.id.id_title_left);
		 et_set_pass = (EditText) $(R.id.et_set_pass);
		 et_invitecode = (EditText) $(R.id.et_invitecode);
		 img_showpass = (ImageView) $(R.id.img_showpass);
		Button but_next = (Button) $(R.id.but_next);
		
		id_title_left.setOnClickListener(this);
		img_showpass.setOnClickListener(this);
		but_next.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.id_title_left:
			finish();
			break;
		case R.id.but_next:
			String ed_setpass = et_set_pass.getText().toString().trim();
			// Checks the trimmed text: if it is empty or shorter than 6 characters, nothing is
			// sent.
			if(TextUtils.isEmpty(ed_setpass)||ed_setpass.length()<6){
				showShortToast("密码为空或少于6位数,请重新填写!");
				return;
			}
		    register();
			break;
		case R.id.img_showpass:
			
			if(isclick){
				img_showpass.setImageResource(R.drawable.passon);  
				// The visible-password variation shows the characters; the other branch restores
				// the masked text type.
				et_set_pass.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				isclick = false;
			}else{
				isclick = true;
				img_showpass.setImageResource(R.drawable.passoff);  
				et_set_pass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			}
			break;
		}
	}
	/**
	 * 注册
	 */
	private void register(){
		Intent intent = getIntent();
		// The phone number and verification code come from the extras "telephone" and "message"
		// set by the caller; if an extra is absent its value is null.
		String phone = intent.getStringExtra("telephone");
		String msg = intent.getStringExtra("message");
		String password = et_set_pass.getText().toString();
		RequestParams param = HttpClientUtils.getBaseRequestParams(this);
		param.put("userMobile", phone);
		param.put("verifyCode", msg);
		param.put("userPwd", password);
		// The invite code is sent trimmed and may be empty.
		param.put("inviteCode", et_invitecode.getText().toString().trim());
		// The token is read from the cached user, so APPCache.user must be set before this screen
		// registers.
		param.put("tokenId", APPCache.user.getTokenId());
		HttpClientUtils.newClient().post("https://api.example/rest/login/custRegist", param, new TextHandler(REGIST_REQUEST, this));
		
	}
	
	@Override
	public void onTextSuccess(int requestCode, Header[] headers,
			String responseString) {
		super.onTextSuccess(requestCode, headers, responseString);
		switch (requestCode) {
		case REGIST_REQUEST:
			Gson gson = new Gson();
			ResultEntity<User> result = gson.fromJson(responseString, new TypeToken<ResultEntity<User>>(){}.getType());
			// Result code 1 means the account was created; the returned user is stored through
			// BusinessUtils before the screen closes.
			if(result.getResultCode() == 1){
				User user = result.getResultEntity();
				BusinessUtils.saveUserInfo(user);
				showShortToast("注册成功");
				finish();
			} else {
				showShortToast(result.getResultMsg());
			}
			break;

		}
	}
	
	@Override
	public void onTextFailure(int requestCode, Header[] headers,
			String responseString, Throwable throwable) {
		// Any failure of the registration post shows the same generic network-error toast.
		switch (requestCode) {
		case REGIST_REQUEST:
			Toast.makeText(this, "网络异常", Toast.LENGTH_SHORT).show();
			break;

		}
	}

}
