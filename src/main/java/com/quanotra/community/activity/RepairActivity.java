/*
 * Collects and submits a repair request, either public or for a chosen property, with optional
 * photos. onCreate reads itemCode from the intent, fetches that item's star score and comment
 * count, and builds the form. The photo grid is backed by dataList, which holds the picked image
 * paths plus a placeholder entry "000000" that opens the picture dialog when tapped. On submit
 * with photos, thumbnails are uploaded through OSSUitls, and the form is posted from onSuccess
 * once the last upload ends; without photos it is posted at once. Replies come through
 * onTextSuccess, routed by getRequestCode and postRequestCode.
 */
package com.quanotra.community.activity;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quanotra.community.R;
import com.quanotra.community.adapter.UploadImageAdapter;
import com.quanotra.community.entity.ResultEntity;
import com.quanotra.community.entity.StarLevelComment;
import com.quanotra.community.framework.httpclient.AsyncHttpClient;
import com.quanotra.community.framework.httpclient.RequestParams;
import com.quanotra.community.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.community.framework.httpclient.plus.TextHandler;
import com.quanotra.community.framework.view.GridViewViewForScrollView;
import com.quanotra.community.util.APPCache;
import com.quanotra.community.util.APPUtils;
import com.quanotra.community.util.BusinessUtils;
import com.quanotra.community.util.JsonList;
import com.quanotra.community.util.OSSUitls;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

/**
 * 报修
 */
public class RepairActivity extends BaseActivity implements
		View.OnClickListener,AdapterView.OnItemClickListener,AdapterView.OnItemLongClickListener,OSSUitls.OSSUploadCallback {
	private LinearLayout ll_assets;
	private EditText user_mobile;
	private EditText et_content;
	private Button bt_private, bt_public, bt_submit;
	private RatingBar rb_xingji;
	private TextView tv_comment_count;
	private TextView tv_assets_name;

	/**
	 * Request codes that route the score reply (1) and the submit reply (2) in onTextSuccess and
	 * onTextFailure.
	 */
	private int getRequestCode = 1;
	private int postRequestCode = 2;
	/**
	 * Service item code from the launching intent. It is sent with the score request and the
	 * submit, and passed to the comments screen.
	 */
	private String itemCode;
	private UploadImageAdapter adapter;
	/**
	 * Number of picked photos. It is checked against uploadMaxCount before the picker opens, and
	 * httpPostSubmit uses it to choose between uploading first and posting at once.
	 */
	private int uploadFileCount = 0;
	/**
	 * Grid data: the image paths plus the "000000" placeholder entry.
	 */
	private ArrayList<String> dataList = new ArrayList<String>();
	/**
	 * Thumbnail paths built at submit time and handed to the uploader.
	 */
	private List<String> cacheList = new ArrayList<String>();
	private boolean isPrivate = false;
	/**
	 * The picker opens only while uploadFileCount is below this limit: at 7 photos it still opens,
	 * at 8 it does not.
	 */
	private int uploadMaxCount = 8;
	private int uploadingCount = 0;// 上传中的图片数,全部上传成功后再提交
	/**
	 * Form parameters kept from httpPostSubmit until the final upload success posts them.
	 */
	private RequestParams submitParams;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_repair);
		MyAdapter.mSelectedImage.clear();
		//默认隐藏软键盘
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		// itemCode must be read before httpGetData, which sends it as simpleParam.
		itemCode = getIntent().getStringExtra("itemCode");
		httpGetData();
		initViews();
	}

	/**
	 * 初始化控件
	 */
	private void initViews() {
		// 主标题
		$TextView(R.id.id_title_center).setText("报修");
		// 返回键
		$RelativeLayout(R.id.id_title_left).setOnClickListener(this);
		// 订单
		$RelativeLayout(R.id.imgbut_href).setOnClickListener(this);
		$RelativeLayout(R.id.layout_comment_count).setOnClickListener(this);

		bt_public = $Button(R.id.bt_public);
		bt_private = $Button(R.id.bt_private);
		bt_public.setOnClickListener(this);
		bt_private.setOnClickListener(this);
		ImageLoader.getInstance().displayImage(APPCache.property.getImg(),
				$ImageView(R.id.wuye_icon));
		$ImageView(R.id.dial).setOnClickListener(this);// 拨打小区客服
		rb_xingji = findViewById(R.id.rb_xingji);
		tv_comment_count = $TextView(R.id.tv_comment_count);
		tv_comment_count.setOnClickListener(this);

		ll_assets = $LinearLayout(R.id.ll_assets);
		ll_assets.setOnClickListener(this);
		tv_assets_name = $TextView(R.id.tv_assets_name);
		user_mobile = $EditText(R.id.et_assets_phone);
		user_mobile.setText(APPCache.user.getUserMobile());
		et_content = (EditText) $(R.id.et_content);

		GridViewViewForScrollView gridView = findViewById(R.id.gv_image_upload);
		
		// Seeds the grid with the placeholder entry, so the first cell opens the picture dialog.
		dataList.add("000000");
		adapter = new UploadImageAdapter(this, dataList);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);
		gridView.setOnItemLongClickListener(this);
		
		bt_submit = $Button(R.id.bt_submit);
		bt_submit.setOnClickListener(this);
		$TextView(R.id.tv_name).setText(APPCache.property.getName());
		$TextView(R.id.tv_phone).setText(APPCache.property.getPersonMobile());
		$TextView(R.id.tv_address).setText(APPCache.property.getAddress());
	}

	/**
	 * 获取星级评论
	 */
	private void httpGetData() {
		RequestParams params = HttpClientUtils
				.getBaseRequestParams(RepairActivity.this);
		params.put("tokenId", APPCache.user.getTokenId());
		params.put("simpleParam", itemCode);
		HttpClientUtils.newClient().post("https://api.example/rest/sr/getSrItemScore", params,
				new TextHandler(getRequestCode, RepairActivity.this));

	}

	/**
	 * 点击事件监听
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.id_title_left) {// 关闭本界面
			finish();
		}else if (v.getId() == R.id.imgbut_href) {// 进入"我的订单"
			startActivity(new Intent(this, OrderActivity.class));
		}else if (v.getId() == R.id.bt_public) {// 公共报修
			// Public mode hides the property picker and makes the selected button unclickable, so
			// only the other button can be tapped.
			isPrivate = false;
			ll_assets.setVisibility(View.GONE);
			bt_public.setClickable(false);
			bt_private.setClickable(true);
			bt_public.setTextColor(Color.parseColor("#1E7EEF"));
			bt_private.setTextColor(Color.parseColor("#999999"));

			if (isPrivate) {
				isPrivate = false;
				ll_assets.setVisibility(View.GONE);
				bt_public.setTextColor(getResources().getColor(R.color.text_blue));
				bt_private.setTextColor(getResources().getColor(R.color.text_6));
			}
		}else if (v.getId() == R.id.bt_private) {// 个人报修
			isPrivate = true;
			ll_assets.setVisibility(View.VISIBLE);
			bt_private.setClickable(false);
			bt_public.setClickable(true);
			bt_private.setTextColor(Color.parseColor("#1E7EEF"));
			bt_public.setTextColor(Color.parseColor("#999999"));
			if (!isPrivate) {
				isPrivate = true;
				ll_assets.setVisibility(View.VISIBLE);
				bt_public.setTextColor(getResources().getColor(R.color.text_6));
				bt_private.setTextColor(getResources().getColor(R.color.text_blue));
			}
		}else if (v.getId() == R.id.dial) {// 拨打小区客服
			startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
					+ APPCache.property.getPersonMobile())));
		}else if (v.getId() == R.id.tv_comment_count|| v.getId() == R.id.layout_comment_count) {// 查看评论
			Intent intent = new Intent(this, CheckCommentsActivity.class);
			intent.putExtra("notifyId", itemCode);
			intent.putExtra("url", "https://api.example/rest/sr/getSrItemCommentList");
			startActivity(intent);
		}else if (v.getId() == R.id.ll_assets) {// 选择房产
			Intent intent = new Intent(this, AssetsListActivity.class);
			intent.putExtra("xqId", APPCache.user.getXqId());
			// The chosen property is not read from this result. onResume shows it from
			// APPCache.assets instead.
			startActivityForResult(intent, 8888);
		}else if(v.getId() == R.id.bt_submit){// 提交
			httpPostSubmit();
		}
	}

	/**
	 * 相机和图库返回
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Camera results are matched by code 200 and gallery results by code 10. Only RESULT_OK
		// results are handled.
		final int REQUEST_CODE_TO_CAMERA = 200;
		final int REQUEST_CODE_TO_GALLARY = 10;
		if (resultCode == RESULT_OK) {
			if (requestCode == REQUEST_CODE_TO_CAMERA) {
				String imgPath = "";
				// A content URI returned by the camera is turned into a file path, and a null
				// cursor routes it through APPUtils.getUri first. Without returned data, the path
				// in mImagePath is used.
				if (data != null && data.getData() != null) {
					Uri mUri = data.getData();
					String[] proj = { MediaStore.Images.Media.DATA };
					Cursor cursor = getContentResolver().query(mUri, proj,
							null, null, null);
					if (cursor == null) {
						mUri = APPUtils.getUri(this, data);
					} else {
						cursor.close();
					}
					imgPath = APPUtils.getFilePathByFileUri(this, mUri);
				} else {
					imgPath = mImagePath;
				}

				// A camera shot adds one photo after the existing entries and raises the count by
				// one.
				uploadFileCount++;
				dataList.add(imgPath);
				adapter.update(dataList);
			} else if (requestCode == REQUEST_CODE_TO_GALLARY && data != null) {
				// The gallery returns its whole selection, so loadAdpater replaces the grid
				// contents rather than appending.
				ArrayList<String> paths = data
						.getStringArrayListExtra("select_result");
				if (paths != null && !paths.isEmpty()) {
					loadAdpater(paths);
				}
			}
		}
	}
	
	/**
	 * 刷新并保存图片信息
	 */
	private void loadAdpater(ArrayList<String> data) {
		// Replaces the grid with the gallery selection. The count becomes the selection size, any
		// placeholder is taken out, and one is added back at the end. For example, three paths
		// give a four-entry list with the placeholder last.
		uploadFileCount = data.size();
		//先清空列表，再添加选中的图片
		if(dataList!=null && dataList.size()>0){
			dataList.clear();
		}
		if (data.contains("000000")) {
			data.remove("000000");
		}
		data.add("000000");
		dataList.addAll(data);
		adapter.update(dataList);
	}
	
	/**
	 * 点击"＋"选择图片
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		String imgs = (String) parent.getItemAtPosition(position);
		// Only the placeholder cell responds, and only while the photo limit has not been reached.
		if ("000000".equals(imgs) && uploadFileCount < uploadMaxCount) {
			showPictureDailog(this, true, dataList);
		}
	}

	/**
	 * 长按删除图片
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		String imgs = (String) parent.getItemAtPosition(position);
		// A long press on a photo removes it and lowers the count, but the placeholder cannot be
		// removed. Returning true consumes the press.
		if (!"000000".equals(imgs)) {
			uploadFileCount--;
			dataList.remove(position);
			adapter.update(dataList);
		}
		return true;
	}
	
	/**
	 * 提交
	 */
	private void httpPostSubmit() {
		showProgressDialog(bt_submit, "提交中");
		RequestParams params = HttpClientUtils
				.getBaseRequestParams(RepairActivity.this);
		params.put("tokenId", APPCache.user.getTokenId());
		params.put("srItemCode", itemCode);
		// The phone number comes from the editable field, which initViews fills with the user's
		// mobile.
		params.put("phone", user_mobile.getText().toString().trim());
		params.put("srItemType", "PersonalRepair");
		if (isPrivate) {// 个人报修
			params.put("srItemType", "PersonalRepair");
			// Property fields are sent in either mode whenever APPCache.assets holds a chosen
			// property.
			if (APPCache.assets != null) {
				params.put("assetKind", APPCache.assets.getAssetKind());
				params.put("assetId", APPCache.assets.getAssetId());
			}
		} else {
			params.put("srItemType", "PublicRepair");// 公共报修
			if (APPCache.assets != null) {
				params.put("assetKind", APPCache.assets.getAssetKind());
				params.put("assetId", APPCache.assets.getAssetId());
			}
		}
		params.put("reqMsg", et_content.getText().toString().trim());

		// With photos, the placeholder is taken out while thumbnails are made and put back
		// afterwards so the grid keeps its add cell. The post itself waits for the uploads.
		if (uploadFileCount > 0) {
			if(dataList.contains("000000")){
				dataList.remove("000000");
			}
			cacheList.clear();
			for (int i = 0; i < dataList.size(); i++) {
				cacheList.add(APPUtils.getCacheImageThumbnail(this, dataList.get(i)));
			}
			dataList.add("000000");
			// reqPicUrlList is set from the value asyncUploadFiles returns for cacheList, turned
			// into JSON by JsonList, before any upload callback has run.
			params.put("reqPicUrlList",
					JsonList.toJsonList(OSSUitls.asyncUploadFiles(RepairActivity.this, cacheList, OSSUitls.addressArr[0])));
			submitParams = params;
			// One pending upload per thumbnail, which onSuccess counts down.
			uploadingCount = cacheList.size();
			return;
		}
		
		AsyncHttpClient client = HttpClientUtils.newClient();
		// A ten-minute timeout: 10 × 60 × 1000 = 600000 ms.
		client.setTimeout(10 * 60 * 1000);
		client.post("https://api.example/rest/sr/repair/apply", params,
				new TextHandler(postRequestCode, RepairActivity.this));
	}

	/**
	 * 访问网络成功处理
	 */
	@Override
	public void onTextSuccess(int requestCode, Header[] headers,
			String responseString) {
		super.onTextSuccess(requestCode, headers, responseString);
		if (getRequestCode == requestCode) {
			ResultEntity<StarLevelComment> result = new Gson().fromJson(
					responseString,
					new TypeToken<ResultEntity<StarLevelComment>>() {
					}.getType());
			if (result.getResultCode() == 1) {
				StarLevelComment starLevelComment = result.getResultEntity();
				// The average score arrives as a string and is parsed to a float for the rating
				// bar.
				rb_xingji.setRating(Float.valueOf(starLevelComment
						.getRspAvscore()));
				tv_comment_count.setText(starLevelComment.getRspCount());
			} else {
				if (-3 == result.getResultCode()) {
					BusinessUtils.userOut();
					Intent intent = new Intent(this, LoginActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(intent);
					finish();
				} else {
					showShortToast(result.getResultMsg());
				}
			}
		} else if (postRequestCode == requestCode) {
			ResultEntity<?> result = new Gson().fromJson(responseString,
					new TypeToken<ResultEntity<?>>() {
					}.getType());
			if (result.getResultCode() == 1) {
				showShortToast("提交成功!");
				finish();
			} else {
				if (-3 == result.getResultCode()) {
					BusinessUtils.userOut();
					Intent intent = new Intent(this, LoginActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(intent);
					finish();
				} else {
					dismissProgressDialog();
					showShortToast(result.getResultMsg());
				}
			}
		}
	}

	@Override
	public void onTextFailure(int requestCode, Header[] headers,
			String responseString, Throwable throwable) {
		// Only the submit request shows a progress dialog, so only its failure dismisses one.
		if (postRequestCode == requestCode) {
			dismissProgressDialog();
		}
	}
	
	
	@Override
	public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
	}

	@Override
	public void onSuccess(PutObjectRequest request, PutObjectResult result) {
		// Testing uploadingCount > 0 first keeps callbacks that arrive after a failure has reset
		// it to 0 from posting. With 3 photos, the third success takes it from 1 to 0 and posts
		// submitParams.
		if(uploadingCount > 0 && --uploadingCount == 0){
			AsyncHttpClient client = HttpClientUtils.newClient();
			client.setTimeout(10 * 60 * 1000);
			client.post("https://api.example/rest/sr/repair/apply", submitParams,
					new TextHandler(postRequestCode, RepairActivity.this));
		}
	}

	@Override
	public void onFailure(PutObjectRequest request,ClientException clientExcepion, ServiceException serviceException) {
		// Setting the counter to zero keeps any later upload success from submitting the form.
		uploadingCount = 0;
		dismissProgressDialog();
		showShortToast("提交失败,请重试");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Shows the property picked in AssetsListActivity, read from the shared cache when the
		// screen returns.
		if (APPCache.assets != null) {
			tv_assets_name.setText(APPCache.assets.getAssetName());
		}
		if (!isPrivate) {// 公共报修房产不可用
			ll_assets.setVisibility(View.GONE);
		}
	}

}
