/*
 * Lets the user claim an asset, identified by the assetKind and assetId intent extras, under one
 * of three roles. On start it posts two requests: one for the asset's community and code, and one
 * for the holder's reserved mobile number, shown with its middle digits hidden. The user types
 * those hidden digits, picks a role from three checkboxes that act as a single choice, and enters
 * a name. Pressing next posts custAuth, and the reply leads to the main screen. Every response is
 * routed by request code through onTextSuccess, where a result code of -3 logs the user out.
 */
package com.quanotra.community.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanotra.community.R;
import com.quanotra.community.entity.AssetsInfo;
import com.quanotra.community.entity.OwnerPhone;
import com.quanotra.community.entity.ResultEntity;
import com.quanotra.community.entity.User;
import com.quanotra.community.framework.httpclient.AsyncHttpClient;
import com.quanotra.community.framework.httpclient.RequestParams;
import com.quanotra.community.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.community.framework.httpclient.plus.TextHandler;
import com.quanotra.community.util.APPCache;
import com.quanotra.community.util.BusinessUtils;
import com.quanotra.community.util.JsonParam;
import com.quanotra.community.util.L;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

/**
 * 绑定资产页
 */
public class BindingAssetsActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * OWNER, RELATIVE and RENTER below are the authType values sent to custAuth. The three int
	 * constants are request codes that select the branch in onTextSuccess.
	 */
	private static final String TAG = "BindingAssetsActivity";
	/* 业主 */
	private static final String OWNER = "Owner";
	/* 亲友 */
	private static final String RELATIVE = "Relative";
	/* 租户 */
	private static final String RENTER = "Renter";
	/* 获取资产信息请求参数 */
	private static final int GET_ASSTES_INFO = 1;
	/* 获取资产户主预留电话请求请求参数 */
	private static final int GET_ASSETS_HOLDER_MOBILE = 2;
	/* 获取绑定资产请求参数 */
	private static final int BINDING_ASSTES = 3;

	/**
	 * Takes the holder's hidden middle digits. The text watcher and onClick both compare its text
	 * with completionNumber.
	 */
	private EditText editCompletionPhoneNumber;
	private EditText et_assets_name;
	private Button nextBtn;
	/**
	 * Made visible when a full four-character entry does not match completionNumber. Tapping it
	 * opens otherMsg in a web view.
	 */
	private LinearLayout phoneNumberErrorLayout;
	/* 户主预留三位手机号 */
	private TextView tvLeftPhoneNumber;
	/* 户主预留四位手机号 */
	private TextView TVRightPhoneNumber;
	/* 要补全的预留4手机号 */
	private String completionNumber = "";
	/* 小区名称 */
	private TextView tvCommunityName;
	/* 资产名称 */
	private TextView tvAsstesName;

	/**
	 * Read once from the launching intent. Sent unchanged in all three requests.
	 */
	private String assetKind;
	private String assetId;
	/* 身份 */
	private String authType;

	/**
	 * Taken from APPCache.user in initDatas, so a logged-in user must already be cached when this
	 * screen starts.
	 */
	private String tokenId;
	/* 保存选中自己是那个身份 */
	private List<CheckBox> checkList = new ArrayList<CheckBox>();
	/* 资产信息实体类 */
	private AssetsInfo asstesInfo;
	/**
	 * A single client created in initDatas and shared by all three posts.
	 */
	private AsyncHttpClient mClient;
	/**
	 * Set from the holder-mobile response. Used as the url when the error layout is tapped.
	 */
	private String otherMsg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_binding_assets);

		// Read before initDatas because the two startup requests put these values in simpleArgs.
		this.assetKind = getIntent().getStringExtra("assetKind");
		this.assetId = getIntent().getStringExtra("assetId");
		// 初始化View
		initViews();
		// 初始化data
		initDatas();

	}

	private void initViews() {
		RelativeLayout back = $RelativeLayout(R.id.id_title_left);
		$TextView(R.id.id_title_center).setText(
				R.string.title_binding_asstes);

		tvCommunityName = $TextView(R.id.tv_community_name);
		tvAsstesName = $TextView(R.id.tv_assets_name);

		tvLeftPhoneNumber = $TextView(R.id.tv_phone_number_left_three);
		TVRightPhoneNumber = $TextView(R.id.tv_phone_number_right_four);

		editCompletionPhoneNumber = $EditText(R.id.edit_completion_phone_number);

		et_assets_name = $EditText(R.id.et_assets_name);

		phoneNumberErrorLayout = $LinearLayout(R.id.layout_phone_number_validation_error);
		phoneNumberErrorLayout.setOnClickListener(this);

		// The order of checkList matters only for looping. The listener matches boxes by view id,
		// not by index.
		CheckBox ownerCheck = (CheckBox) $(R.id.check_owner);
		CheckBox relativesAndFriendsCheck = (CheckBox) $(R.id.check_owner_relatives_and_friends);
		CheckBox tenantCheck = (CheckBox) $(R.id.check_tenant);
		checkList.add(ownerCheck);
		checkList.add(relativesAndFriendsCheck);
		checkList.add(tenantCheck);

		nextBtn = $Button(R.id.btn_binding_assets_next);
		/* 添加监听事件 */
		back.setOnClickListener(this);
		nextBtn.setOnClickListener(this);
		editCompletionPhoneNumber.addTextChangedListener(mTextWatcher);
		// The owner listener is attached before setChecked(true), so that call runs the listener:
		// authType becomes OWNER, the owner box is locked and the other two are cleared. Their own
		// listeners are attached afterwards.
		ownerCheck.setOnCheckedChangeListener(mCheckedListener);

		ownerCheck.setChecked(true);
		ownerCheck.setClickable(false);

		relativesAndFriendsCheck.setOnCheckedChangeListener(mCheckedListener);
		tenantCheck.setOnCheckedChangeListener(mCheckedListener);
	}

	/**
	 * Sets the default role and the token before either request is built. Posts both requests one
	 * after the other, and each response is handled in its own branch, so neither waits on the
	 * other.
	 */
	private void initDatas() {
		authType = OWNER;
		tokenId = APPCache.user.getTokenId();
		mClient = HttpClientUtils.newClient();
		getAsstesInfo();
		getAsstesHolderMobile();

	}

	/**
	 * 获取资产信息
	 */
	private void getAsstesInfo() {
		RequestParams requset = HttpClientUtils
				.getBaseRequestParams(BindingAssetsActivity.this);
		// Asset identifiers travel as a JSON object under simpleArgs, while tokenId is a separate
		// top-level parameter. The other two requests use the same layout.
		JsonParam jsonParam = new JsonParam();
		jsonParam.put("assetKind", assetKind);
		jsonParam.put("assetId", assetId);
		requset.put("tokenId", tokenId);
		requset.put("simpleArgs", jsonParam);
		mClient.post(BindingAssetsActivity.this,
				"https://api.community.example/rest/login/getAssetInfo",
				requset, new TextHandler(GET_ASSTES_INFO, this));
	}

	/**
	 * 获取资产户主预留电话
	 */
	private void getAsstesHolderMobile() {
		RequestParams requset = HttpClientUtils
				.getBaseRequestParams(BindingAssetsActivity.this);
		JsonParam jsonParam = new JsonParam();
		jsonParam.put("assetKind", assetKind);
		jsonParam.put("assetId", assetId);
		requset.put("tokenId", tokenId);
		requset.put("simpleArgs", jsonParam);
		mClient.post(BindingAssetsActivity.this,
				"https://api.community.example/rest/login/getAssetHolderMobile",
				requset, new TextHandler(GET_ASSETS_HOLDER_MOBILE, this));
	}

	/**
	 * 获取绑定资产
	 */
	private void getAsstesBind() {
		RequestParams requset = HttpClientUtils
				.getBaseRequestParams(BindingAssetsActivity.this);
		JsonParam jsonParam = new JsonParam();
		jsonParam.put("assetKind", assetKind);
		jsonParam.put("assetId", assetId);
		// authType is whatever the checkbox listener last set. custName has already been checked
		// as non-empty by onClick.
		jsonParam.put("authType", authType);
		jsonParam.put("custName", et_assets_name.getText().toString());
		requset.put("tokenId", tokenId);
		requset.put("simpleArgs", jsonParam);
		mClient.post(BindingAssetsActivity.this,
				"https://api.community.example/rest/login/custAuth",
				requset, new TextHandler(BINDING_ASSTES, this));
	}

	@Override
	public void onTextSuccess(int requestCode, Header[] headers,
			String responseString) {
		L.d(TAG, responseString);
		super.onTextSuccess(requestCode, headers, responseString);
		Gson gson = new Gson();
		// Each branch treats result code 1 as success. -3 clears the user, opens LoginActivity in
		// a fresh task and closes this screen. Any other code shows resultMsg as a toast.
		switch (requestCode) {
		case GET_ASSTES_INFO:
			ResultEntity<AssetsInfo> asstesInfoResult = gson.fromJson(
					responseString,
					new TypeToken<ResultEntity<AssetsInfo>>() {
					}.getType());
			if (asstesInfoResult.getResultCode() == 1) {
				// Stored, then shown as community name and asset code.
				this.asstesInfo = asstesInfoResult.getResultEntity();
				tvCommunityName.setText(asstesInfo.getXqName());
				tvAsstesName.setText(asstesInfo.getAssetCode());
			} else if (-3 == asstesInfoResult.getResultCode()) {
				// 重新登陆
				BusinessUtils.userOut();
				Intent intent = new Intent(BindingAssetsActivity.this,
						LoginActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
				finish();
			} else {
				showShortToast(asstesInfoResult.getResultMsg());
			}
			break;
		case GET_ASSETS_HOLDER_MOBILE:
			OwnerPhone ownerPhone = gson.fromJson(responseString,
					OwnerPhone.class);
			if (ownerPhone.getResultCode() == 1) {
				// otherMsg is kept even when the phone field is empty.
				otherMsg = ownerPhone.getOtherMsg();
				// With an empty number, completionNumber stays empty and the labels keep their
				// layout text, so onClick rejects every entry.
				if (!TextUtils.isEmpty(ownerPhone.getResultEntity())) {
					String phoneNumber = ownerPhone.getResultEntity();
					// Keeps everything between the first three and last four characters. For an
					// 11-digit number that is indices 3 to 6, four digits, which matches the
					// watcher's length check of 4.
					completionNumber = phoneNumber.substring(3,
							phoneNumber.length() - 4);
					L.d(TAG, "completionNumber=" + completionNumber);
					tvLeftPhoneNumber.setText(phoneNumber.substring(0, 3) + "-");
					TVRightPhoneNumber.setText("-"
							+ phoneNumber.substring(phoneNumber.length() - 4,
									phoneNumber.length()));
				}
			} else if (-3 == ownerPhone.getResultCode()) {
				// 重新登陆
				BusinessUtils.userOut();
				Intent intent = new Intent(BindingAssetsActivity.this,
						LoginActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
				finish();
			} else {
				showShortToast(ownerPhone.getResultMsg());
			}
			break;
		case BINDING_ASSTES:
			// Re-enabled before parsing, so the button comes back whatever the result code is.
			nextBtn.setEnabled(true);
			ResultEntity<User> userResult = gson.fromJson(responseString,
					new TypeToken<ResultEntity<User>>() {
					}.getType());

			if (userResult.getResultCode() == 1) {
				showShortToast("资产绑定成功");
				User user = userResult.getResultEntity();
				// 更新本地用数据
				BusinessUtils.saveUserInfo(user);
				// 跳转
				Intent homeIntent = new Intent(BindingAssetsActivity.this,
						MainActivity.class);
				// resultMsg is passed on to MainActivity only when non-empty.
				if (!TextUtils.isEmpty(userResult.getResultMsg())) {
					homeIntent
							.putExtra("resultMsg", userResult.getResultMsg());
				}
				// New task plus clear task removes this screen and everything under it.
				// APPCache.fragments is emptied first so the main screen starts without cached
				// fragments.
				homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TASK);
				//跳转之前清理fragment
				APPCache.fragments.clear();
				startActivity(homeIntent);
				finish();
			} else if (-3 == userResult.getResultCode()) {
				// 重新登陆
				BusinessUtils.userOut();
				Intent intent = new Intent(BindingAssetsActivity.this,
						LoginActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
				finish();
			} else {
				showShortToast(userResult.getResultMsg());
				nextBtn.setEnabled(true);
			}
			break;

		default:
			break;
		}

	}

	// 判断填写的手机号码是否正确
	private TextWatcher mTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// Validates only at exactly four characters. Clearing the field hides the error.
			// Lengths 1 to 3 leave the error's visibility as it was.
			if (s.length() == 4) { // 填写完成
				if (s.toString().equals(completionNumber)) {
					if (phoneNumberErrorLayout.getVisibility() == View.VISIBLE) {
						phoneNumberErrorLayout.setVisibility(View.GONE);
					}
				} else {// 填写错误
					phoneNumberErrorLayout.setVisibility(View.VISIBLE);
				}
			} else if (s.length() == 0) {
				if (phoneNumberErrorLayout.getVisibility() == View.VISIBLE) {
					phoneNumberErrorLayout.setVisibility(View.GONE);
				}
			}

		}
	};

	private CompoundButton.OnCheckedChangeListener mCheckedListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			// Makes the three boxes behave as a single choice. The tapped box is checked and made
			// unclickable, so it cannot be unchecked by tapping again. The others are cleared and
			// made clickable.
			if (isChecked) {
				for (int i = 0; i < checkList.size(); i++) {
					if (checkList.get(i).getId() == buttonView.getId()) {

						checkList.get(i).setChecked(true);
						checkList.get(i).setClickable(false);

						switch (checkList.get(i).getId()) {
						case R.id.check_owner:
							authType = OWNER;
							break;
						case R.id.check_owner_relatives_and_friends:
							authType = RELATIVE;
							break;
						case R.id.check_tenant:
							authType = RENTER;
							break;
						}
					} else {
						// Unchecking here re-enters this listener with isChecked false, which does
						// nothing, so there is no recursion.
						checkList.get(i).setChecked(false);
						checkList.get(i).setClickable(true);
					}
				}
			}
		}
	};

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.id_title_left:
			finish();
			break;
		case R.id.btn_binding_assets_next:
			// 如果没有户主预留号码
			nextBtn.setEnabled(false);
			// The button is disabled before validation. Each failure path re-enables it, and the
			// success path leaves it disabled until the custAuth response arrives. The checks run
			// in order: digits entered, digits equal to a non-empty completionNumber, then name
			// entered.
			if (!TextUtils.isEmpty(editCompletionPhoneNumber.getText()
					.toString())) {
				if (!TextUtils.isEmpty(completionNumber) && completionNumber.equals(
						editCompletionPhoneNumber.getText().toString())) {
					if (!TextUtils.isEmpty(et_assets_name.getText().toString())) {
						getAsstesBind();
					} else {
						showShortToast("姓名不能为空");
						nextBtn.setEnabled(true);
					}
				} else {
					showShortToast("号码错误");
					nextBtn.setEnabled(true);
				}
			} else {
				showShortToast("请补全户主预留号码!");
				nextBtn.setEnabled(true);
			}
			break;
		case R.id.layout_phone_number_validation_error:
			// otherMsg comes from the holder-mobile response, so before that response arrives the
			// url extra is null.
			intent = new Intent(BindingAssetsActivity.this,
					WebViewActivity.class);
			intent.putExtra("title", "提示");
			intent.putExtra("url", otherMsg);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
}
