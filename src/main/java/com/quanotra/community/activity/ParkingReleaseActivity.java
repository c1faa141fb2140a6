/*
 * Collects a parking-space rental listing and publishes it. The asset comes from the shared cache,
 * and the asset picker can change it. Photos come back from an image picker as a list of paths. A
 * verification code is requested only after the user confirms the masked owner mobile. On publish,
 * the form fields are validated into request params. If photos are present, uploads start, the
 * params are parked in submitParams and uploadingCount is set to the number of files. Each upload
 * success counts down, and the last one posts the listing, while any failure resets the count.
 * HTTP replies are told apart in onTextSuccess by getCode and postCode.
 */
package com.quanotra.community.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanotra.community.R;
import com.quanotra.community.entity.ResultEntity;
import com.quanotra.community.framework.httpclient.RequestParams;
import com.quanotra.community.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.community.framework.httpclient.plus.TextHandler;
import com.quanotra.community.util.APPCache;
import com.quanotra.community.util.APPUtils;
import com.quanotra.community.util.BusinessUtils;
import com.quanotra.community.util.JsonList;
import com.quanotra.community.util.JsonParam;
import com.quanotra.community.util.OSSUitls;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

/**车位出租发布*/
public class ParkingReleaseActivity extends BaseActivity implements
		View.OnClickListener, OSSUitls.OSSUploadCallback {

	/**
	 * Request codes for child screens: onActivityResult treats assetsCode specially and handles
	 * every other code as an image-picker result.
	 */
	private int assetsCode = 8888;
	private int paiZhaoCode = 8889;

	/**
	 * Tags for the two HTTP requests, so onTextSuccess can tell the verify-code reply from the
	 * publish reply.
	 */
	private int getCode = 1100;
	private int postCode = 1200;

	private TextView tv_xiaoqumingcheng;
	private TextView tv_zichanmingcheng;
	private EditText et_jiage;
	private EditText et_biaoti;
	private EditText et_miaoshu;
	private EditText et_yanzhengma;

	private ImageView iv_fengmian;
	private ImageView iv_paizhao;

	private ArrayList<String> dataList;
	private int uploadingCount = 0;// 上传中的图片数,全部上传成功后再发布
	/**
	 * Holds the validated params between the start of the uploads and the last upload success,
	 * which posts them.
	 */
	private RequestParams submitParams;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_parking_release);
		initViews();
		// Keeps the soft keyboard closed on entry, even though the form contains edit texts.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	}

	// 初始化View
	private void initViews() {
		$TextView(R.id.id_title_center).setText("出租信息");
		$RelativeLayout(R.id.id_title_left).setOnClickListener(this);

		iv_fengmian = $ImageView(R.id.iv_fengmian);

		iv_paizhao = $ImageView(R.id.iv_paizhao);
		iv_paizhao.setOnClickListener(this);

		$RelativeLayout(R.id.rl_xuanzezichan).setOnClickListener(this);

		tv_xiaoqumingcheng = findViewById(R.id.tv_xiaoqumingcheng);
		tv_zichanmingcheng = findViewById(R.id.tv_zichanmingcheng);
		// Fills the two labels from the cached asset; it runs again when the asset picker returns,
		// so the labels follow the cache.
		setAassets();

		et_jiage = findViewById(R.id.et_jiage);
		et_biaoti = findViewById(R.id.et_biaoti);
		et_miaoshu = findViewById(R.id.et_miaoshu);
		et_yanzhengma = findViewById(R.id.et_yanzhengma);

		$ImageView(R.id.ib_huoquyanzhengma).setOnClickListener(this);
		$Button(R.id.but_fabu).setOnClickListener(this);
	}

	private void setAassets() {
		tv_xiaoqumingcheng.setText(APPCache.assets.getXqName());
		tv_zichanmingcheng.setText(APPCache.assets.getAssetName());
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.id_title_left) {
			finish();
		} else if (v.getId() == R.id.iv_paizhao) {
			paiZhao();
		} else if (v.getId() == R.id.rl_xuanzezichan) {
			Intent intent = new Intent(this, AssetsListActivity.class);
			intent.putExtra("xqId", APPCache.user.getXqId());
			startActivityForResult(intent, assetsCode);
		} else if (v.getId() == R.id.ib_huoquyanzhengma) {
			new MyDialog().showDialog();
		} else if (v.getId() == R.id.but_fabu) {
			httpPostData();
		}
	}

	private class MyDialog {
		@SuppressLint("InflateParams")
		private void showDialog() {
			LinearLayout layout = (LinearLayout) getLayoutInflater().inflate(
					R.layout.item_verification_code, null);
			TextView tv_shoujihaoma = layout
					.findViewById(R.id.tv_shoujihaoma);

			// The message shows the cached mobile in masked form; if that value is invalid, it
			// shows the fixed fallback number from xingXing.
			tv_shoujihaoma.setText("我们将发送验证码到户主手机"
					+ xingXing(APPCache.user.getUserMobile())
					+ ",如果您不是户主或号码已变更,请点击\"否\",并前往物业服务中心处理.");

			new AlertDialog.Builder(ParkingReleaseActivity.this)
					.setView(layout)
					.setNegativeButton("否",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
								}
							})
					.setPositiveButton("是",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									RequestParams params = HttpClientUtils
											.getBaseRequestParams(ParkingReleaseActivity.this);
									params.put("tokenId", APPCache.user
											.getTokenId());

									// The code request names the asset by its cached id and kind,
									// sent together as one nested JSON parameter.
									JsonParam simpleArgs = new JsonParam();
									simpleArgs.put("assetId",
											APPCache.assets.getAssetId());
									simpleArgs.put("assetKind",
											APPCache.assets.getAssetKind());

									params.put("simpleArgs", simpleArgs);

									HttpClientUtils.newClient()
											.post("https://api.service.example/rest/sr/rent/getVerifyCode",
													params,
													new TextHandler(getCode,
															ParkingReleaseActivity.this));
								}
							}).show();
		}
	}

	// 手机号中间四位打码, 号码无效时返回固定号码
	private String xingXing(String phone) {
		// Example: "13812345678" becomes "138" + "****" + "5678", which is "138****5678". A null
		// or empty value, or any trimmed length other than 11, returns the fixed fallback without
		// masking.
		if (TextUtils.isEmpty(phone) || phone.trim().length() != 11) {
			return "13000000000";
		}
		return new StringBuilder(phone.trim().substring(0, 3)).append("****")
				.append(phone.trim().substring(7, 11)).toString();
	}

	private void httpPostData() {
		RequestParams params = HttpClientUtils
				.getBaseRequestParams(ParkingReleaseActivity.this);
		// pamarConfirmation fills params field by field and stops at the first empty one after a
		// toast, in which case nothing is sent.
		if (pamarConfirmation(params)) {
			params.put("tokenId", APPCache.user.getTokenId());
			params.put("srItemCode", "SrRentCP");
			params.put("assetKind", "Carport");
			params.put("assetId", APPCache.assets.getAssetId());
			if (dataList != null && dataList.size() > 0) {
				// The list returned by asyncUploadFiles goes into reqPicUrlList right away, but
				// the post itself waits for this activity's onSuccess callbacks.
				params.put(
						"reqPicUrlList",
						JsonList.toJsonList(OSSUitls.asyncUploadFiles(
								ParkingReleaseActivity.this, dataList,
								OSSUitls.addressArr[0])));
				submitParams = params;
				// One success is expected per file; the count reaching zero in onSuccess triggers
				// the post.
				uploadingCount = dataList.size();
				return;
			}
			// With no photos selected, the listing is published at once.
			HttpClientUtils.newClient().post("https://api.service.example/rest/sr/rent/publishRentInfo", params,
					new TextHandler(postCode, ParkingReleaseActivity.this));
		}
	}

	private boolean pamarConfirmation(RequestParams params) {

		String rentPirce = et_jiage.getText().toString();
		// Each field is checked before trimming, so a field holding only spaces passes and is sent
		// as an empty string.
		if (TextUtils.isEmpty(rentPirce)) {
			showShortToast("价格为空!");
			return false;
		} else {
			params.put("rentPirce", rentPirce.trim());
		}

		String rentTitle = et_biaoti.getText().toString();
		if (TextUtils.isEmpty(rentTitle)) {
			showShortToast("标题为空!");
			return false;
		} else {
			params.put("rentTitle", rentTitle.trim());
		}

		String reqMsg = et_miaoshu.getText().toString();
		if (TextUtils.isEmpty(reqMsg)) {
			showShortToast("描述为空!");
			return false;
		} else {
			params.put("reqMsg", reqMsg.trim());
		}

		String verifyCode = et_yanzhengma.getText().toString();
		if (TextUtils.isEmpty(verifyCode)) {
			showShortToast("验证码为空!");
			return false;
		} else {
			params.put("verifyCode", verifyCode.trim());
			// Returns true only after all four fields are present, in price, title, description,
			// code order.
			return true;
		}
	}

	private void paiZhao() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setItems(new String[] { "拍照", "从相册选择", "取消" },
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int position) {
						// Position 2 (cancel) only dismisses the dialog; the picker receives the
						// chosen mode and the current list so the selection can be edited.
						if (position == 0 || position == 1) {
							Intent intent = new Intent(
									ParkingReleaseActivity.this,
									ImageUploadActivity.class);
							intent.putExtra("position", position);
							intent.putStringArrayListExtra("dataList", dataList);
							startActivityForResult(intent, paiZhaoCode);
						}
					}
				});
		builder.create().show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == assetsCode) {
			setAassets();
		} else {
			// A null result leaves the previous selection untouched; otherwise the first path
			// becomes the cover thumbnail, scaled to the ImageView's current size.
			if (data != null) {
				dataList = data.getStringArrayListExtra("dataList");
				if (dataList.size() > 0) {
					iv_fengmian.setImageBitmap(APPUtils.getImageThumbnail(
							dataList.get(0), iv_fengmian.getWidth(),
							iv_fengmian.getHeight()));
					iv_paizhao.setImageBitmap(null);
				} else {
					// An empty list restores both placeholder icons.
					iv_fengmian.setImageResource(R.drawable.ico_fengmian);
					iv_paizhao.setImageResource(R.drawable.ico_paizhao);
				}
			}
		}
	}

	@Override
	public void onProgress(PutObjectRequest request, long currentSize,
			long totalSize) {

	}

	@Override
	public void onSuccess(PutObjectRequest request, PutObjectResult result) {
		// The guard keeps callbacks that arrive after a failure reset (count 0) from posting. With
		// 3 files, successes take the count 3→2→1→0, and only the third posts submitParams.
		if (uploadingCount > 0 && --uploadingCount == 0) {
			HttpClientUtils.newClient().post("https://api.service.example/rest/sr/rent/publishRentInfo", submitParams,
					new TextHandler(postCode, ParkingReleaseActivity.this));
		}
	}

	@Override
	public void onFailure(PutObjectRequest request,
			ClientException clientExcepion, ServiceException serviceException) {
		// Setting the count to zero stops the remaining successes of this batch from publishing;
		// pressing publish again restarts every upload.
		uploadingCount = 0;
		showShortToast("提交失败,请重试");
	}

	@Override
	public void onTextSuccess(int requestCode, Header[] headers,
			String responseString) {
		super.onTextSuccess(requestCode, headers, responseString);
		Gson gson = new Gson();
		// Parsed with a wildcard entity, because only the code and the message are read.
		ResultEntity<?> result = gson.fromJson(responseString,
				new TypeToken<ResultEntity<?>>() {
				}.getType());
		if (requestCode == postCode) {
			// Code 1 toasts and closes, -3 logs out to a fresh login task, and any other code
			// shows the server message.
			if (result.getResultCode() == 1) {
				showShortToast("发布成功!");
				finish();
			} else if (-3 == result
					.getResultCode()) {
				BusinessUtils.userOut();
				Intent intent = new Intent(this, LoginActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
						| Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				finish();
			} else {
				showShortToast(result.getResultMsg());
			}
		} else if (requestCode == getCode) {
			// The verify-code reply is shown as a toast whatever its result code.
			showShortToast(result.getResultMsg());
		}
	}

}
