/*
 * Shows and edits one associated household member. The member passed in the intent fills the form
 * first, then a fetch by customer id refills it and reveals the content area. Submit is allowed
 * only when the intent flag selfIsHz is 1. It checks phone and ID formats, asks for confirmation,
 * then posts the edit. Both server replies arrive in onTextSuccess, told apart by the request code
 * given to each TextHandler. A successful edit broadcasts and closes the screen.
 */
package com.quanotra.community.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanotra.community.R;
import com.quanotra.community.entity.AssociationUser;
import com.quanotra.community.entity.ResultEntity;
import com.quanotra.community.framework.httpclient.RequestParams;
import com.quanotra.community.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.community.framework.httpclient.plus.TextHandler;
import com.quanotra.community.util.APPCache;
import com.quanotra.community.util.JsonParam;

import cz.msebera.android.httpclient.Header;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AssociationUseDataActivity extends BaseActivity implements View.OnClickListener {
	private LinearLayout linearLayout1;
	private ProgressBar progressBar1; 
	private EditText phone,identity,custName;
	private RadioButton boyRadio,girlRadio;
	
	private AssociationUser associationUser;
	/**
	 * Request codes let onTextSuccess tell the fetch reply from the edit reply; 111 is also the
	 * value sent as the broadcast's "result" extra.
	 */
	private static final int GET_ASSOCIATION_HOUSEHOLD = 111;//关联住户
	private static final int UPDATE_ASSOCIATION_HOUSEHOLD = 1;//修改关联住户
	
	/**
	 * Read from the intent with default 0; only the value 1 lets bt_submit go on to validation.
	 */
	int selfIsHz = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_asscoiation_household_data);
		Intent intent = getIntent();
		// Precondition: the intent must carry extras with a Serializable AssociationUser under
		// "association", since every request and initData read this object.
		associationUser = (AssociationUser) intent.getExtras().getSerializable("association");
		selfIsHz=intent.getIntExtra("selfIsHz", 0);
		// initView must run before initData, which writes into the views it looks up.
		initView();
		getAsscoiationData();
		initData();
	}
	
	private void getAsscoiationData(){
		RequestParams params = HttpClientUtils.getBaseRequestParams(this);
		params.put("tokenId", APPCache.user.getTokenId());
		// The member is looked up by the customer id of the object passed in the intent.
		params.put("simpleParam", associationUser.getCustId());

		HttpClientUtils.newClient().post("https://api.community-service.example/rest/user/asset/getAuthCustInfo",
				params, new TextHandler(GET_ASSOCIATION_HOUSEHOLD, this));
	}
	
	private void initData() {
		custName.setText(associationUser.getCustName());
		phone.setText(associationUser.getMobile());
		identity.setText(associationUser.getIdNum());
		// Only the exact string "man" selects the male button; any other value, null included,
		// selects female.
		if ("man".equals(associationUser.getSex())) {
			boyRadio.setChecked(true);
		}else{
			girlRadio.setChecked(true);
		}
	}

	private void initView() {
		$TextView(R.id.id_title_center).setText("关联住户信息");
		custName = $EditText(R.id.edi_association_name_data);
		phone = $EditText(R.id.edi_association_phone_data);
		identity = $EditText(R.id.edi_association_identity_data);
		$RelativeLayout(R.id.id_title_left).setOnClickListener(this);
		progressBar1 = findViewById(R.id.progressBar1);
		linearLayout1 = $LinearLayout(R.id.linearLayout1);
		// Content stays hidden until the fetch returns result code 1.
		linearLayout1.setVisibility(View.GONE);
		boyRadio=findViewById(R.id.radio_sex_boy_data);
		girlRadio=findViewById(R.id.radio_sex_girl_data);
		findViewById(R.id.bt_submit).setOnClickListener(this);
	}
	
	/**
	 * 关联住户信息修改
	 */
	private void updateAssociationUser(){
		RequestParams params = HttpClientUtils.getBaseRequestParams(this);
		params.put("tokenId", APPCache.user.getTokenId());
		// Reads the current asset from APPCache, so that cache must be filled before the user can
		// submit.
		params.put("assetId", APPCache.assets.getAssetId());
		params.put("assetKind", APPCache.assets.getAssetKind());
		JsonParam jp = new JsonParam();
		jp.put("custId", associationUser.getCustId());
		jp.put("name", custName.getText().toString());
		// Reverses the "man"/"woman" mapping used by initData.
		if (boyRadio.isChecked()) {
			jp.put("sex", "man");
		}else{
			jp.put("sex", "woman");
		}
		jp.put("mobile", phone.getText().toString());
		jp.put("idNum", identity.getText().toString());
		// The edited fields travel nested as one "cust" parameter, beside the token and asset
		// fields.
		params.put("cust", jp);
		HttpClientUtils.newClient().post("https://api.community-service.example/rest/user/asset/authCustModify",
				params, new TextHandler(UPDATE_ASSOCIATION_HOUSEHOLD, this));
	}

	@Override
	public void onTextSuccess(int requestCode, Header[] headers,
			String responseString) {
		super.onTextSuccess(requestCode, headers, responseString);
		Gson gson = new Gson();
		ResultEntity<?> resultEnntity;
		switch (requestCode) {
        case GET_ASSOCIATION_HOUSEHOLD://获取关联用户信息
        	ResultEntity<AssociationUser> associationEnntity = gson.fromJson(
					responseString,
					new TypeToken<ResultEntity<AssociationUser>>() {
					}.getType());
			// Result code 1 means success; the fetched member replaces the intent copy and the
			// form is refilled from it.
			if (associationEnntity.getResultCode() == 1) {
				progressBar1.setVisibility(View.GONE);
				$LinearLayout(R.id.linearLayout1).setVisibility(View.VISIBLE);
				associationUser = associationEnntity.getResultEntity();
				initData();

			}else{
				// On failure the progress bar stays visible and the content stays hidden.
				showShortToast("获取信息失败");
				
			}
			break;
		case UPDATE_ASSOCIATION_HOUSEHOLD://修改关联住户
			resultEnntity = gson.fromJson(
					responseString,
					new TypeToken<ResultEntity<?> >() {
					}.getType());
			if (resultEnntity.getResultCode() == 1) {
				showShortToast("修改成功!");
				progressBar1.setVisibility(View.GONE);
				// The broadcast carries code 111 so the receiver can react to the change before
				// this screen closes.
				Intent intent = new Intent(DataInputActivity.ACTION_SUCCESS_UPDATE_BROADCAST);
				intent.putExtra("result", GET_ASSOCIATION_HOUSEHOLD);
				sendBroadcast(intent);
				finish();
			}else{
				progressBar1.setVisibility(View.GONE); 
				showShortToast("修改失败,"+resultEnntity.getResultMsg());
				// The screen closes on failure as well, after showing the server's message.
				finish();
			}
			break;
		}
		
	}
	
	private void showMaterialDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("修改关联住户");
		builder.setMessage("确定修改该关联住户信息吗？");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The bar shown here is hidden again in both branches of the edit reply.
				progressBar1.setVisibility(View.VISIBLE);
				updateAssociationUser();
				dialog.dismiss();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_title_left:
			finish();
			break;
		case R.id.bt_submit:
			//仅户主可修改；修改前校验手机号码和身份证号码的格式
			if (selfIsHz!=1) {
				
				showShortToast("只有户主有权修改");
				break;
			}
			// Exactly 11 digits whose first digit is not 0: "13812345678" passes, "03812345678"
			// and the 10-digit "1381234567" fail.
			String mobileReg = "^[1-9][0-9]{10}$";//手机号码验证
			// One or more ASCII letters or digits, so "11010519491231002X" passes and anything
			// with a space or dash fails.
			String idNumReg = "^[A-Za-z0-9]+$";//身份证号验证(包含字母)
			Pattern mobilePattern = Pattern.compile(mobileReg);
			Matcher mobileMatcher = mobilePattern.matcher(phone.getText().toString());
			
			Pattern idNumPattern = Pattern.compile(idNumReg);
			Matcher idNumMatcher = idNumPattern.matcher(identity.getText().toString());
			
			// The phone is checked first, so an ID error is reported only once the phone is valid.
			if (mobileMatcher.matches()) {

				// An empty ID never matches the pattern yet is let through, so the ID may be left
				// blank.
				if (!idNumMatcher.matches() && !TextUtils.isEmpty(identity.getText().toString())) {
					showShortToast("身份证号码格式不正确");
				}else{
					showMaterialDialog();
				}
			}else{
				showShortToast("手机号码格式不正确");
			}
			break;
		}
	}
}
