/*
 * Logs a user in with a phone number and a verification code. The code button checks for an
 * 11-character number and posts a code request; on success a 60-second TimeCount disables the
 * button and counts down. The login button checks both fields and posts the login request. Both
 * responses arrive in onTextSuccess, which dismisses the progress dialog and branches on the
 * request code. A successful login may cache the user, then opens city selection or the main
 * screen depending on whether the user has an xqId.
 */
package com.quanotra.community.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanotra.community.R;
import com.quanotra.community.entity.ResultEntity;
import com.quanotra.community.entity.User;
import com.quanotra.community.framework.httpclient.RequestParams;
import com.quanotra.community.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.community.framework.httpclient.plus.TextHandler;
import com.quanotra.community.util.BusinessUtils;
import com.quanotra.community.util.L;

import cz.msebera.android.httpclient.Header;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Log tag used when a request fails.
	 */
	private static final String TAG = "LoginActivity";
	/**
	 * Request codes that let onTextSuccess tell the login response from the code-request response.
	 */
	private static final int LOGIN_REQUEST = 1;
	private static final int REGIST_REQUEST = 2;
	private String input_telephone;// 手机号码
	/**
	 * A new timer is created for each successful code request.
	 */
	private TimeCount tc;
	private TextView but_time;
	private Button login;
	private EditText phoneNumber;// 用户输入的手机号码
	private EditText password;// 找回密码框 存储获取到的验证码

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		initViews();
	}

	private void initViews() {
		phoneNumber = $EditText(R.id.edit_phone_number);
		password = $EditText(R.id.edit_yzm);
		login = $Button(R.id.btn_login);
		but_time = $TextView(R.id.but_authCode1);
		but_time.setOnClickListener(this);
		login.setOnClickListener(this);
		$TextView(R.id.text_2).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.but_authCode1:
			input_telephone = phoneNumber.getText().toString();
			// Only the length is checked: exactly 11 characters pass, so 10 or 12 are refused, and
			// the characters themselves are not checked.
			if (TextUtils.isEmpty(input_telephone)
					|| !(11 == input_telephone.length())) {
				showShortToast("请输入正确的手机号码");
			} else {
				// The dialog is dismissed in both onTextSuccess and onTextFailure.
				showProgressDialog(login,"获取中...");
				getVerificationCode();
			}
			break;
		case R.id.btn_login:
			// Checks run in order: both fields filled, phone length 11, code length at least 4, so
			// "123" fails and "1234" passes.
			if ((TextUtils.isEmpty(phoneNumber.getText()) || TextUtils
					.isEmpty(password.getText()))) {
				showShortToast("请填写正确手机号码和验证码");
			} else if (!(11 == phoneNumber.getText().length())) {
				showShortToast("请填写正确手机号码");
			} else if (!(4 <= password.getText().length())) {
				showShortToast("请填写正确验证码");
			} else {
				showProgressDialog(login,"登录中...");
				login();
			}

			break;
		case R.id.text_2:
			Intent intent = new Intent(this,WebViewActivity.class);
			intent.putExtra("title", "微风服务说明");
			intent.putExtra("url", "https://assets.vendor.example/product%2Fprotect%2Fservice-info.html");
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	public void getVerificationCode() {
		RequestParams params = HttpClientUtils.getBaseRequestParams(this);
		params.put("userMobile", input_telephone);
		HttpClientUtils.newClient().post("https://api.vendor.example/rest/login/getVerifyCode4CustLogin",
				params, new TextHandler(REGIST_REQUEST, this));
	}

	private void login() {
		// Values are trimmed before sending, while the length checks ran on the untrimmed text.
		String input_phoneNumber = phoneNumber.getText().toString().trim();
		String iut_password = password.getText().toString().trim();
		RequestParams params = HttpClientUtils.getBaseRequestParams(this);
		params.put("userMobile", input_phoneNumber);
		params.put("verifyCode", iut_password);
		HttpClientUtils.newClient().post("https://api.vendor.example/rest/login/custLogin", params,
				new TextHandler(LOGIN_REQUEST, this));
	}

	@Override
	public void onTextSuccess(int requestCode, Header[] headers,
			String responseString) {
		super.onTextSuccess(requestCode, headers, responseString);
		dismissProgressDialog();
		if (requestCode == LOGIN_REQUEST) {
			Gson gson = new Gson();
			ResultEntity<User> result = gson.fromJson(responseString,new TypeToken<ResultEntity<User>>() {}.getType());
			if (result.getResultCode() == 1) {
				
				User user = result.getResultEntity();
				// Only an isChgCache of "1" saves the returned user and refreshes the stored info.
				if (result.getIsChgCache().equals("1")) {
					BusinessUtils.saveUserInfo(user);
					BusinessUtils.refreshUserInfo(null);
				}
				// An empty xqId leads to city selection with selectType 1; otherwise MainActivity
				// opens with isUpdate true. The login screen finishes either way.
				if(TextUtils.isEmpty(user.getXqId())){
					Intent intent = new Intent(this,SelectCityActivity.class);
					intent.putExtra("selectType", 1);
					startActivity(intent);
				}else{
					Intent intent = new Intent(this, MainActivity.class);
					intent.putExtra("isUpdate", true);
					startActivity(intent);
				}
				finish();
				
			} else {
				showShortToast(result.getResultMsg());
			}
		} else if (requestCode == REGIST_REQUEST) {
			Gson gson = new Gson();
			ResultEntity<User> result = gson.fromJson(responseString,
					new TypeToken<ResultEntity<User>>() {
					}.getType());
			if (1 == result.getResultCode()) {
				// Counts down 60000 ms, ticking every 1000 ms.
				tc = new TimeCount(60000, 1000);
				tc.start();
				// On success the response message is written into the code field.
				password.setText(result.getResultMsg());
			} else {
				showShortToast(result.getResultMsg());
			}
		}
	}

	@Override
	public void onTextFailure(int requestCode, Header[] headers,
			String responseString, Throwable throwable) {
		super.onTextFailure(requestCode, headers, responseString, throwable);
		// Dismissing here keeps the dialog from staying on screen after a failed request.
		dismissProgressDialog();
		L.e(TAG, "请求失败", throwable);
	}

	// 计时器
	class TimeCount extends CountDownTimer {
		/**
		 * The button is locked on each tick and unlocked again in onFinish.
		 */
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			but_time.setText("重新获取");
			but_time.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			but_time.setClickable(false);
			// Integer division shows whole seconds, e.g. 59500 ms left displays 59.
			but_time.setText(millisUntilFinished / 1000 + "秒后重发");
		}
	}

}
