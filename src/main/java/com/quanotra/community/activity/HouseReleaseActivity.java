/*
 * Collects a rental listing for the cached asset, validates it, optionally uploads chosen
 * pictures, and posts it to the rent publishing endpoint. Field checks in pamarConfirmation fill
 * the request parameters; httpPostData then checks lengths and either posts at once or hands the
 * pictures to OSSUitls and parks the parameters in submitParams. The upload callbacks count down
 * uploadingCount and post the parked request only when it reaches zero. The verification code is
 * requested from a confirmation dialog, and both responses return through onTextSuccess, told
 * apart by getCode and postCode.
 */
package com.quanotra.community.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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
import com.quanotra.community.util.JsonList;
import com.quanotra.community.util.JsonParam;
import com.quanotra.community.util.OSSUitls;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class HouseReleaseActivity extends BaseActivity implements View.OnClickListener, OSSUitls.OSSUploadCallback {
	private ImageView iv_fengmian, iv_paizhao;
	private TextView tv_xiaoqumingcheng, tv_zichanmingcheng, et_zhuangxiu;
	private EditText et_shi, et_ting, et_wei, et_mianji, et_jiage, et_biaoti, et_miaoshu, et_yanzhengma;
	/**
	 * Request codes that route results: assetsCode and paiZhaoCode for activity results, getCode
	 * and postCode for the two HTTP calls handled in onTextSuccess.
	 */
	private int assetsCode = 8888, paiZhaoCode = 8889, getCode = 1100, postCode = 1200;
	private ArrayList<String> dataList;
	/**
	 * Parallel arrays, where the same index gives the label shown to the user and the code sent to
	 * the server.
	 */
	private String[] nameArr = {"毛胚房", "普通装修", "精装修", "豪华装修"}, codeArr = {"MPF", "PTZX", "JZX", "HHZX"};
	/**
	 * Chosen fitment position in nameArr and codeArr; -1 means nothing chosen yet, and
	 * pamarConfirmation rejects the form in that case.
	 */
	private int index = -1;
	private int uploadingCount = 0;// 上传中的图片数,全部上传成功后再发布
	/**
	 * Validated parameters kept while pictures upload, so onSuccess can post them after the last
	 * upload.
	 */
	private RequestParams submitParams;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_house_release);
		initViews();
		// Keeps the soft keyboard from opening on its own when the form first appears.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	}

	private void initViews() {
		$TextView(R.id.id_title_center).setText("出租信息");
		$RelativeLayout(R.id.id_title_left).setOnClickListener(this);
		iv_fengmian = $ImageView(R.id.iv_fengmian);
		iv_paizhao = $ImageView(R.id.iv_paizhao);
		iv_paizhao.setOnClickListener(this);
		$RelativeLayout(R.id.rl_xuanzezichan).setOnClickListener(this);
		tv_xiaoqumingcheng = findViewById(R.id.tv_xiaoqumingcheng);
		tv_zichanmingcheng = findViewById(R.id.tv_zichanmingcheng);
		setAassets();
		et_shi = findViewById(R.id.et_shi);
		et_ting = findViewById(R.id.et_ting);
		et_wei = findViewById(R.id.et_wei);
		et_mianji = findViewById(R.id.et_mianji);
		// 面积只允许整数,输入的小数点被去掉
		et_mianji.addTextChangedListener(new TextWatcher() {
			
			// Calling setText here fires this watcher again, but the new text has no dot, so the
			// recursion stops after one pass; for example, "12.5" becomes "125".
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s != null) {
					String text = s.toString();
					if (text.contains("."))
						et_mianji.setText(text.replace(".", ""));
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		et_zhuangxiu = findViewById(R.id.et_zhuangxiu);
		$LinearLayout(R.id.ll_zhuangxiuxuanze).setOnClickListener(this);
		et_jiage = findViewById(R.id.et_jiage);
		et_biaoti = findViewById(R.id.et_biaoti);
		et_miaoshu = findViewById(R.id.et_miaoshu);
		et_yanzhengma = findViewById(R.id.et_yanzhengma);
		$ImageView(R.id.ib_huoquyanzhengma).setOnClickListener(this);
		$Button(R.id.but_fabu).setOnClickListener(this);
	}

	/**
	 * 设置资产信息
	 */
	private void setAassets() {
		// Rereads APPCache.assets, so it also serves to refresh the labels after the asset picker
		// returns.
		tv_xiaoqumingcheng.setText(APPCache.assets.getXqName());
		tv_zichanmingcheng.setText(APPCache.assets.getAssetName());
	}

	/**
	 * Dispatches by view id: back, picture picking, asset selection, fitment choice,
	 * verification-code request and publishing.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.id_title_left) {
			finish();
		} else if (v.getId() == R.id.iv_paizhao) {
			paiZhao();
		} else if (v.getId() == R.id.rl_xuanzezichan) {
			Intent intent = new Intent(this, AssetsListActivity.class);
			// The asset list is filtered by the user's community id; the result comes back under
			// assetsCode.
			intent.putExtra("xqId", APPCache.user.getXqId());
			startActivityForResult(intent, assetsCode);
		} else if (v.getId() == R.id.ll_zhuangxiuxuanze) {
			zhuangXiuXuanZe();
		} else if (v.getId() == R.id.ib_huoquyanzhengma) {
			new MyDialog().showDialog();
		} else if (v.getId() == R.id.but_fabu) {
			httpPostData();
		}
	}
	
	/**
	 * The choice is applied right away from the list dialog, for example which = 2 shows "精装修" and
	 * later sends "JZX".
	 */
	private void zhuangXiuXuanZe() {
		new AlertDialog.Builder(this)
		.setItems(nameArr, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				index = which;
				et_zhuangxiu.setText(nameArr[index]);
			}
		}).create().show();
	}

	/**
	 * 手机号中间四位替换为*
	 */
	private String xingXing(String phone) {
		// Masks the middle four digits of an 11-character number, for example "12345678901" gives
		// "123****8901".
		String str;
		// Empty input, or input whose trimmed length is not 11, gets the fixed fallback string,
		// which is returned unmasked.
		if (TextUtils.isEmpty(phone) || phone.trim().length() != 11)
			str = "13000000000";
		else {
			String number = phone.trim();
			str = number.substring(0, 3) + "****" + number.substring(7, 11);
		}
		return str;
	}
	
	/**
	 * Builds and checks the publish request, then either posts it or starts the picture uploads
	 * that post it later.
	 */
	private void httpPostData() {
		RequestParams params = HttpClientUtils.getBaseRequestParams(this);
		if (pamarConfirmation(params)) {
			// Length checks run only after every field is non-empty and has already been put into
			// params; they measure the untrimmed text.
			if (et_biaoti.getText().toString().length() < 8) {
				showShortToast("标题字数最少8个字");
			} else if (et_biaoti.getText().toString().length() > 26) {
				showShortToast("标题字数最多26个字");
			} else if (et_miaoshu.getText().toString().length() < 10) {
				showShortToast("描述字数最少10个字");
			} else if (et_yanzhengma.getText().toString().length() != 4) {
				showShortToast("验证码为6位数字");
			} else {
				// Token, service item code, asset kind and asset id are added after validation, so
				// a rejected form never carries them.
				params.put("tokenId", APPCache.user.getTokenId());
				params.put("srItemCode", "SrRentHS");
				params.put("assetKind", "Room");
				params.put("assetId", APPCache.assets.getAssetId());
				// The upload result is turned into the picture URL list and sent with this same
				// request once every picture is up; with no pictures chosen the field is left out entirely.
				if (dataList != null && dataList.size() > 0) {
					params.put("reqPicUrlList", JsonList.toJsonList(OSSUitls.asyncUploadFiles(this, dataList, OSSUitls.addressArr[0])));
					// The early return skips the direct post; onSuccess sends these same
					// parameters once uploadingCount counts down to zero.
					submitParams = params;
					uploadingCount = dataList.size();
					return;
				}
				HttpClientUtils.newClient().post("https://vip.host.example/rest/sr/rent/publishRentInfo", params, new TextHandler(postCode, this));
			}
		}
	}

	/**
	 * Checks the fields in form order, puts each trimmed value into params, and stops at the first
	 * empty one with its own toast and a false result. Emptiness is tested on the untrimmed text,
	 * and params may already hold earlier fields when false is returned.
	 */
	private boolean pamarConfirmation(RequestParams params) {	
		final String ROOM_NUM = et_shi.getText().toString();
		if (TextUtils.isEmpty(ROOM_NUM)) {
			showShortToast("室为空!");
			return false;
		} else
			params.put("roomNum", ROOM_NUM.trim());// 室

		final String HALL_NUM = et_ting.getText().toString();
		if (TextUtils.isEmpty(HALL_NUM)) {
			showShortToast("厅为空!");
			return false;
		} else
			params.put("hallNum", HALL_NUM.trim());// 厅

		final String TOILET_NUM = et_wei.getText().toString();
		if (TextUtils.isEmpty(TOILET_NUM)) {
			showShortToast("卫为空!");
			return false;
		} else
			params.put("toiletNum", TOILET_NUM.trim());// 卫
		
		final String AREA = et_mianji.getText().toString();
		if (TextUtils.isEmpty(AREA)) {
			showShortToast("面积为空!");
			return false;
		} else
			params.put("area", AREA.trim());// 面积

		// The index is mapped to its code from codeArr here, not to the label shown in the form.
		if (index < 0) {
			showShortToast("装修情况未选择!");
			return false;
		} else
			params.put("fitmentType", codeArr[index]);// 装修情况

		final String RENT_PIRCE = et_jiage.getText().toString();
		if (TextUtils.isEmpty(RENT_PIRCE)) {
			showShortToast("价格为空!");
			return false;
		} else
			params.put("rentPirce", RENT_PIRCE.trim());// 出租价格

		final String RENT_TITLE = et_biaoti.getText().toString();
		if (TextUtils.isEmpty(RENT_TITLE)) {
			showShortToast("标题为空!");
			return false;
		} else
			params.put("rentTitle", RENT_TITLE.trim());// 标题

		final String REQ_MSG = et_miaoshu.getText().toString();
		if (TextUtils.isEmpty(REQ_MSG)) {
			showShortToast("描述为空!");
			return false;
		} else
			params.put("reqMsg", REQ_MSG.trim());// 描述

		final String VERIFY_CODE = et_yanzhengma.getText().toString();
		if (TextUtils.isEmpty(VERIFY_CODE)) {
			showShortToast("验证码为空!");
			return false;
		} else
			params.put("verifyCode", VERIFY_CODE.trim());// 验证码
		return true;
	}

	/**
	 * Offers camera, album or cancel; the chosen position is passed on so ImageUploadActivity
	 * knows which source to use.
	 */
	private void paiZhao() {
		new AlertDialog.Builder(this).setItems(new String[] { "拍照", "从相册选择", "取消" }, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Position 2, "取消", falls through and just closes the dialog. The current
						// dataList, which may still be null, is sent so earlier picks stay in the
						// list.
						if (which == 0 || which == 1) {
							Intent intent = new Intent(HouseReleaseActivity.this, ImageUploadActivity.class);
							intent.putExtra("position", which);
							intent.putStringArrayListExtra("dataList", dataList);
							startActivityForResult(intent, paiZhaoCode);
						}
					}
				}).create().show();
	}
	
	/**
	 * assetsCode always refreshes the asset labels whatever the result code; any other request
	 * with data replaces dataList with the returned list.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == assetsCode)
			setAassets();
		else if (data != null) {
			dataList = data.getStringArrayListExtra("dataList");
			if (dataList.size() > 0) {
				// The first path becomes the cover thumbnail, scaled to the cover view's current
				// size; the camera icon is cleared.
				iv_fengmian.setImageBitmap(APPUtils.getImageThumbnail(dataList.get(0), iv_fengmian.getWidth(), iv_fengmian.getHeight()));
				iv_paizhao.setImageBitmap(null);
			} else {
				// An empty returned list puts back both placeholder icons.
				iv_fengmian.setImageResource(R.drawable.ico_fengmian);
				iv_paizhao.setImageResource(R.drawable.ico_paizhao);
			}
		}
	}

	/**
	 * Both HTTP responses are parsed as ResultEntity; request code 1200 is the publish call, and
	 * 1100 is the verification-code call.
	 */
	@Override
	public void onTextSuccess(int requestCode, Header[] headers, String responseString) {
		super.onTextSuccess(requestCode, headers, responseString);
		Gson gson = new Gson();
		Type type = new TypeToken<ResultEntity<?>>(){}.getType();
		ResultEntity<?> result = gson.fromJson(responseString, type);
		if (requestCode == postCode) {
			// A result code of 1 means the listing was published, and the screen closes; otherwise
			// the server message is shown.
			if (result.getResultCode() == 1) {
				showShortToast("租赁房屋发布成功!");
				finish();
			} else
				showShortToast(result.getResultMsg());
		} else if (requestCode == getCode) {
			showShortToast(result.getResultMsg());
		}
	}
	
	@Override
	public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
		
	}

	/**
	 * Called once per uploaded picture; for example, with 3 pictures the count goes 3, 2, 1, 0 and
	 * only the third success posts.
	 */
	@Override
	public void onSuccess(PutObjectRequest request, PutObjectResult result) {
		// The > 0 guard keeps a success that arrives after a failure reset the count to 0 from
		// going negative or posting.
		if (uploadingCount > 0 && --uploadingCount == 0) {
			HttpClientUtils.newClient().post("https://vip.host.example/rest/sr/rent/publishRentInfo", submitParams, new TextHandler(postCode, this));
		}
	}

	/**
	 * Zeroing the count stops pending successes from this batch posting; tapping publish again
	 * starts every upload anew.
	 */
	@Override
	public void onFailure(PutObjectRequest putObjectRequest, ClientException clientExcepion, ServiceException serviceException) {
		uploadingCount = 0;
		showShortToast("提交失败,请重试");
	}
	
	/**
	 * Confirmation dialog that shows the masked owner number and, on "是", asks the server to send
	 * a verification code.
	 */
	private class MyDialog {
		@SuppressLint("InflateParams") 
		private void showDialog() {
			LinearLayout ll = (LinearLayout) getLayoutInflater().inflate(R.layout.item_verification_code, null);
			TextView tv_shoujihaoma = ll.findViewById(R.id.tv_shoujihaoma);
			// xingXing masks the number, or shows its fallback text if the cached mobile is empty
			// or not 11 characters.
			tv_shoujihaoma.setText("我们将发送验证码到户主手机" + xingXing(APPCache.user.getUserMobile())+ 
					",如果您不是户主或号码已变更,请点击\"否\",并前往物业服务中心处理.");
			new AlertDialog.Builder(HouseReleaseActivity.this).setView(ll)
					.setNegativeButton("否", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).setPositiveButton("是", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The asset id and kind go nested in a simpleArgs JSON parameter; the
							// reply returns under getCode.
							RequestParams params = HttpClientUtils.getBaseRequestParams(HouseReleaseActivity.this);
							params.put("tokenId", APPCache.user.getTokenId());
							JsonParam simpleArgs = new JsonParam();
							simpleArgs.put("assetId", APPCache.assets.getAssetId());
							simpleArgs.put("assetKind", APPCache.assets.getAssetKind());
							params.put("simpleArgs", simpleArgs);
							HttpClientUtils.newClient().post("https://vip.host.example/rest/sr/rent/getVerifyCode", params, new TextHandler(getCode, HouseReleaseActivity.this));
						}
					}).show();
		}
	}
}
