/*
 * Lets the user rate an order, write at least eight characters of text, choose whether to post
 * anonymously and attach up to nine pictures, then posts the comment to the order evaluation
 * endpoint. Pictures live in dataList, whose "000000" entry serves as the add tile: tapping it
 * opens the picture dialog, and a long press on any other entry removes it. Pictures come back
 * through onActivityResult from either a single camera shot or a multi-select picker. On submit,
 * the picture list is passed to the upload helper and the request is sent once every picture is
 * up, and onTextSuccess either closes the screen or sends the user to login.
 */
package com.quanotra.community.activity;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanotra.community.R;
import com.quanotra.community.adapter.UploadImageAdapter;
import com.quanotra.community.entity.ResultEntity;
import com.quanotra.community.framework.httpclient.RequestParams;
import com.quanotra.community.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.community.framework.httpclient.plus.TextHandler;
import com.quanotra.community.framework.view.GridViewViewForScrollView;
import com.quanotra.community.util.APPCache;
import com.quanotra.community.util.APPUtils;
import com.quanotra.community.util.BusinessUtils;
import com.quanotra.community.util.JsonList;
import com.quanotra.community.util.JsonParam;
import com.quanotra.community.util.OSSUitls;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

public class OrderCommentActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, OSSUitls.OSSUploadCallback {

	private RatingBar ratingBar;
	private EditText edi_content;
	private CheckBox check_pj;
	private TextView tv_num;

	private String orderId;
	private String entityId;

	private ArrayList<String> dataList = new ArrayList<String>();
	private UploadImageAdapter adapter;
	/**
	 * Checked against uploadFileCount in onItemClick, so the add tile stops opening the dialog
	 * once the count reaches nine.
	 */
	private int uploadMaxCount = 9;// 最多上传9张
	/**
	 * Counts real pictures, not the placeholder. Camera results and the picker reset it, and a
	 * long press lowers it. A value above zero makes the submit step attach picList.
	 */
	private int uploadFileCount = 0;
	private int uploadingCount = 0;// 上传中的图片数,全部上传成功后再提交
	private RequestParams submitParams;

	/**
	 * Used both as the picker's request code in onActivityResult and as the request code of the
	 * submit POST. The two arrive through separate callbacks, so they never clash.
	 */
	private int postRequestCode = 10;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ordercomment);
		// Empties the shared MyAdapter selection before the grid is built, so the new screen
		// starts with no chosen pictures.
		MyAdapter.mSelectedImage.clear();
		init();
	}

	private void init() {

		$TextView(R.id.id_title_center).setText("订单评价");
		$RelativeLayout(R.id.id_title_left).setOnClickListener(this);

		Intent intent = getIntent();
		entityId = intent.getStringExtra("entityId");
		orderId = intent.getStringExtra("orderId");

		ratingBar = (RatingBar) $(R.id.ratingBar);
		$Button(R.id.bt_submit).setOnClickListener(this);
		edi_content = $EditText(R.id.edi_content);
		tv_num = $TextView(R.id.tv_num);
		edi_content.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The counter shows length over 8, for example "5/8". Eight is the same minimum
				// that the submit check enforces.
				int minLength = 8;
				String text = edi_content.getText().toString();
				tv_num.setText(new StringBuilder(String.valueOf(text.length())).append("/").append(minLength).toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		check_pj = (CheckBox) $(R.id.check_pj);

		GridViewViewForScrollView gridView = findViewById(R.id.gv_image_upload);
		// Seeds the grid with only the add tile, so the user can start adding pictures.
		dataList.add("000000");
		adapter = new UploadImageAdapter(this, dataList);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);
		gridView.setOnItemLongClickListener(this);
	}

	@Override
	public void onTextSuccess(int requestCode, Header[] headers, String responseString) {
		super.onTextSuccess(requestCode, headers, responseString);

		ResultEntity<?> resultEntity = new Gson().fromJson(responseString, new TypeToken<ResultEntity<?>>() {
		}.getType());
		// Code 1 means success and -3 means the session is no longer valid. Any other code shows
		// the server's message and keeps the screen open for another try.
		if (resultEntity.getResultCode() == 1) {
			showShortToast("评论成功");
			finish();
		} else if (-3 == resultEntity.getResultCode()) {
			BusinessUtils.userOut();
			Intent i = new Intent(OrderCommentActivity.this, LoginActivity.class);
			// NEW_TASK together with CLEAR_TASK removes every open activity, so back cannot return
			// to screens that need a login.
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(i);
			finish();
		} else {
			dismissProgressDialog();
			showShortToast(resultEntity.getResultMsg());
		}
	}

	@Override
	public void onTextFailure(int requestCode, Header[] headers, String responseString, Throwable throwable) {
		dismissProgressDialog();
		super.onTextFailure(requestCode, headers, responseString, throwable);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only RESULT_OK counts, so cancelled camera or picker returns are ignored.
		if (resultCode == RESULT_OK) {

			if (requestCode == SELECT_IMAGE_RESULT_CODE) {// 拍照完成回调
				String imagePath = "";
				// If the camera returns no Uri, the path stored earlier in mImagePath is used
				// instead of reading one from the intent.
				if (data == null || data.getData() == null) {
					imagePath = mImagePath;
				} else {
					Uri selectedImage = data.getData();
					String[] filePathColumn = { "_data" };
					Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
					// When the "_data" column query gives no cursor, the Uri is worked out again
					// through APPUtils before it is turned into a file path.
					if (cursor == null) {
						selectedImage = APPUtils.getUri(OrderCommentActivity.this, data);
					}
					imagePath = APPUtils.getFilePathByFileUri(OrderCommentActivity.this, selectedImage);
				}
				uploadFileCount++;
				dataList.add(imagePath);
				adapter.update(dataList);
			} else if (requestCode == postRequestCode) {
				if (data == null) {
					return;
				}
				ArrayList<String> paths = data.getStringArrayListExtra("select_result");
				if (paths == null || paths.isEmpty())
					return;
				loadAdpater(paths);
			}
		}
	}

	private void loadAdpater(ArrayList<String> paths) {
		// The picker result replaces the whole list rather than adding to it. For example, paths
		// [a, b] give dataList [a, b, "000000"] with a count of 2.
		uploadFileCount = paths.size();
		if (dataList != null && dataList.size() > 0) {
			dataList.clear();
		}
		// Removes any placeholder the picker handed back, then adds it again at the end, so the
		// list holds exactly one add tile and it sits last.
		if (paths.contains("000000")) {
			paths.remove("000000");
		}
		paths.add("000000");
		dataList.addAll(paths);
		adapter.update(dataList);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		String imgs = (String) parent.getItemAtPosition(position);

		if ("000000".equals(imgs) && uploadFileCount < uploadMaxCount) {
			showPictureDailog(OrderCommentActivity.this, true, dataList);
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

		String imgs = (String) parent.getItemAtPosition(position);

		if (!"000000".equals(imgs)) {
			uploadFileCount--;
			// Removes by position, which matches dataList because the grid's adapter is built from
			// the same list.
			dataList.remove(position);
			adapter.update(dataList);

		}
		// Returning true consumes the long press, so no item click fires afterwards.
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_title_left:
			finish();
			break;
		case R.id.bt_submit:
			// The int cast drops the fraction, so a rating of 3.5 is sent as "3".
			String commentScore = String.valueOf((int) ratingBar.getRating());
			String commentInfo = edi_content.getText().toString();
			String isAnonymous;
			if (check_pj.isChecked()) {
				isAnonymous = "1";
			} else {
				isAnonymous = "0";
			}
			// This check runs before the progress dialog appears, so a comment that is too short
			// never starts a request.
			if (commentInfo.length() < 8) {
				showShortToast("评论字数最少8个!");
				return;
			}

			showProgressDialog(v, "提交中");
			RequestParams params = HttpClientUtils.getBaseRequestParams(this);
			params.put("tokenId", APPCache.user.getTokenId());
			params.put("orderId", orderId);
			JsonList jl = new JsonList();
			JsonParam jp = new JsonParam();
			jp.put("entityId", entityId);
			jp.put("commentScore", commentScore);
			jp.put("commentInfo", commentInfo);
			jp.put("isAnonymous", isAnonymous);
			if (uploadFileCount > 0) {
				// The add tile is taken out of dataList so it is not passed to the upload helper
				// as a file.
				if (dataList.contains("000000")) {
					dataList.remove("000000");
				}
				jp.put("picList", JsonList.toJsonList(OSSUitls.asyncUploadFiles(this, dataList, OSSUitls.addressArr[3])));
				uploadingCount = dataList.size();
				dataList.add("000000");
			}

			jl.put(jp);
			// The server expects commentList to be a list, even though it carries a single comment
			// here.
			params.put("commentList", jl);
			if (uploadingCount > 0) {
				submitParams = params;
				break;
			}

			// The TextHandler tags the response with postRequestCode and delivers it to
			// onTextSuccess or onTextFailure on this activity.
			HttpClientUtils.newClient().post("https://api.example/rest/order/evaluateOrder", params, new TextHandler(postRequestCode, this));
			break;
		default:
			break;
		}
	}

	@Override
	public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {

	}

	@Override
	public void onSuccess(PutObjectRequest request, PutObjectResult result) {
		if (uploadingCount > 0 && --uploadingCount == 0) {
			HttpClientUtils.newClient().post("https://api.example/rest/order/evaluateOrder", submitParams, new TextHandler(postRequestCode, this));
		}
	}

	@Override
	public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
		uploadingCount = 0;
		dismissProgressDialog();
		showShortToast("提交失败,请重试");
	}
}
