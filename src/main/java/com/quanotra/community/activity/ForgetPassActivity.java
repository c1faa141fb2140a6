/*
 * Password-reset screen: the user enters an 11-character phone number, requests a verification
 * code, then submits a new password twice along with that code. Both requests go through the one
 * async client, each with a TextHandler tagged by a request code (9 for the code, 11 for the
 * reset). Responses return in onTextSuccess, which parses a ResultEntity and switches on that tag.
 * A successful code request starts a 60-second countdown that locks the code button, and a
 * successful reset closes the screen. Result code -3 logs the user out and restarts at login.
 */
package com.quanotra.community.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanotra.community.R;
import com.quanotra.community.entity.ResultEntity;
import com.quanotra.community.framework.httpclient.AsyncHttpClient;
import com.quanotra.community.framework.httpclient.RequestParams;
import com.quanotra.community.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.community.framework.httpclient.plus.TextHandler;
import com.quanotra.community.util.BusinessUtils;
import com.quanotra.community.util.JsonParam;
import com.quanotra.community.util.L;

import cz.msebera.android.httpclient.Header;

public class ForgetPassActivity extends BaseActivity implements OnClickListener {
	private static final String TAG = "ForgetPassActivity";
	private EditText edi_phone;
	private EditText edi_phone_authCode;
	private TextView but_authCode;
	private EditText edi_new_pass;// 新密码
	private EditText edi_again_pass;// 再次输入密码
	private String input_telephone;
	private TimeCount tc;// 计时器
	private String resultMsg;// 获取验证码接口返回的验证码，填入验证码输入框

	private ImageView img_show_pass;
	/**
	 * True while both password fields are masked, so the next tap on the eye icon reveals them.
	 */
	private boolean isclick = true;

	/**
	 * Echoed back as requestCode in onTextSuccess to tell the code request from the reset request,
	 * so the two values must stay distinct.
	 */
	public static final int REGIST_PASSWORD = 9; // 验证码接口标志位
	public static final int REGIST_NEWPASSWORD = 11;// 修改密码接口标志位

	private String MAIN = TAG;
	private AsyncHttpClient mClient;// 异步请求

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_changepass);
		// A single client is created per activity and reused for both the code and the reset
		// requests.
		mClient = HttpClientUtils.newClient();
		init();
	}

	private void init() {
		// 设置标题
		$TextView(R.id.id_title_center).setText("忘记密码");
		RelativeLayout id_title_left = $RelativeLayout(R.id.id_title_left);// 左边按钮
		id_title_left.setOnClickListener(this);

		edi_phone = $EditText(R.id.edi_phone);
		edi_phone_authCode = (EditText) $(R.id.edi_phone_authCode);
		but_authCode = $TextView(R.id.but_authCode);
		but_authCode.setOnClickListener(this);
		edi_new_pass = $EditText(R.id.edi_new_pass);
		edi_again_pass = $EditText(R.id.edi_again_pass);
		img_show_pass = $ImageView(R.id.img_show_pass);
		img_show_pass.setOnClickListener(this);
		$(R.id.but_next).setOnClickListener(this);
	}

	/**
	 * 通过手机号码获取验证码
	 */
	private void getVerificationCode() {
		L.e("luo", "正在获取手机验证码---");
		String userPhone = edi_phone.getText().toString().trim();
		// Only the length is checked, not the characters, so any 11 characters pass; e.g.
		// "1380000000" (10) is rejected.
		if (TextUtils.isEmpty(userPhone) || userPhone.length() != 11) {
			showShortToast("请输入正确的手机号码");
		} else {
			RequestParams requestParams = HttpClientUtils
					.getBaseRequestParams(ForgetPassActivity.this);
			requestParams.put("userMobile", userPhone);
			// The call returns at once; the reply arrives later in onTextSuccess or onTextFailure
			// tagged REGIST_PASSWORD.
			mClient.post("https://api.community.example/rest/login/getVerifyCode4CustLogin",
					requestParams, new TextHandler(REGIST_PASSWORD,
							ForgetPassActivity.this));
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_title_left:// 返回事件
			finish();
			break;
		case R.id.but_authCode:// 获取验证码
			input_telephone = edi_phone.getText().toString().trim();
			if (!TextUtils.isEmpty(input_telephone)
					&& 11 == input_telephone.length()) {
				getVerificationCode();
			} else {
				showToast("网络错误,请检查网络设置");
			}
			break;
		case R.id.img_show_pass:// 密码是否可见
			// Both password fields are switched together so they always share one visibility mode,
			// and the icon is swapped to match.
			if (isclick == true) {
				img_show_pass.setImageResource(R.drawable.passon);
				edi_new_pass.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				edi_again_pass.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				isclick = false;
			} else {
				isclick = true;
				edi_new_pass.setInputType(InputType.TYPE_CLASS_TEXT
						| InputType.TYPE_TEXT_VARIATION_PASSWORD);
				edi_again_pass.setInputType(InputType.TYPE_CLASS_TEXT
						| InputType.TYPE_TEXT_VARIATION_PASSWORD);
				img_show_pass.setImageResource(R.drawable.passoff);
			}
			break;
		case R.id.but_next:// 下一步
			// Length is counted on the untrimmed text, so spaces count; "12345" is rejected,
			// "123456" passes on to the match check.
			if (TextUtils.isEmpty(edi_new_pass.getText().toString())
					|| !(6 <= edi_new_pass.getText().toString().length())) {
				showShortToast("密码为空或少于6位数,请重新填写!");
			} else if (edi_new_pass.getText().toString()
					.equals(edi_again_pass.getText().toString())) {
				getVerificationPasswrod();
			} else {
				showShortToast("两次密码输入不一致!请重新输入");
			}

			break;
		}
	}

	/**
	 * 修改密码接口
	 */
	private void getVerificationPasswrod() {
		RequestParams requestParams = HttpClientUtils
				.getBaseRequestParams(this);
		JsonParam jsonParam = new JsonParam();
		jsonParam.put("userMobile", edi_phone.getText().toString());
		jsonParam.put("verifyCode", edi_phone_authCode.getText().toString().trim());
		jsonParam.put("newPwd", edi_new_pass.getText().toString());
		// The three values are bundled into one JsonParam under "simpleArgs", unlike the code
		// request, which puts userMobile directly.
		requestParams.put("simpleArgs", jsonParam);
		mClient.post("https://api.community.example/rest/login/updateCustPwd", requestParams,
				new TextHandler(REGIST_NEWPASSWORD, this));
	}

	@Override
	public void onTextSuccess(int requestCode, Header[] headers,
			String responseString) {
		super.onTextSuccess(requestCode, headers, responseString);
		Gson gson = new Gson();
		ResultEntity<String> result = gson.fromJson(responseString,
				new TypeToken<ResultEntity<String>>() {
				}.getType());
		// Code 1 is success and is dispatched by request tag; -3 means the login session is no
		// longer valid; any other code shows the server message.
		if (1 == result.getResultCode()) {

			switch (requestCode) {
			case REGIST_PASSWORD:// 验证码接口
				// 60000 ms total with 1000 ms ticks: the button counts down in whole seconds and
				// stays unclickable until onFinish re-enables it.
				tc = new TimeCount(60000, 1000);// 构造CountDownTimer对象
				tc.start(); // 开始计时器
				resultMsg = result.getResultMsg();
				L.e("luo", "请求成功--->>REGIST_PASSWORD");
				edi_phone_authCode.setText(resultMsg);
				if (1 == result.getResultCode()) {
					edi_phone_authCode.setText(result.getResultMsg());
				} else {
					showShortToast(result.getResultMsg());
				}
				break;
			case REGIST_NEWPASSWORD:// 修改密码接口
				showToast("密码修改成功!请重新登陆");
				finish();
				break;
			}
		} else if (-3 == result.getResultCode()) {
			// 通知登录失效
			BusinessUtils.userOut();
			// NEW_TASK together with CLEAR_TASK empties the back stack, so the login screen
			// becomes the only activity and back cannot return here.
			Intent loginIntent = new Intent(this, LoginActivity.class);
			loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(loginIntent);
			this.finish();
		} else {
			showShortToast(result.getResultMsg());
		}
	}

	@Override
	public void onTextFailure(int requestCode, Header[] headers,
			String responseString, Throwable throwable) {
		// Failures are only logged; the user gets no message and the screen stays as it was.
		L.e(MAIN, "网络异常", throwable);
	}

	/* 定义一个倒计时的内部类 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		/**
		 * Runs once the 60 seconds elapse, restoring the button so a new code can be requested.
		 */
		@Override
		public void onFinish() {// 计时完毕时触发
			but_authCode.setText("重新获取");
			but_authCode.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Integer division truncates, e.g. 45800 ms remaining shows 45; the button is disabled
			// again on every tick.
			but_authCode.setClickable(false);
			but_authCode.setText(millisUntilFinished / 1000 + "后重新获取");
		}
	}

	/**
	 * Short-duration toast, used here for the success message and the phone-length message.
	 */
	protected void showToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

}
