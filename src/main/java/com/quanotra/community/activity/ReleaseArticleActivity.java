/*
 * Lets the user write a forum post, attach pictures and submit it. Picked image paths are kept in
 * dataList with a "000000" marker entry that UploadImageAdapter shows as the add-picture cell.
 * Clicking the marker opens the picker, and long-pressing a picture removes it. On submit, the
 * pictures are handed to OSSUitls for upload, and the post parameters wait in submitParams until
 * the upload callbacks count every file done. Without pictures, the post is sent at once, and the
 * reply is handled in onTextSuccess.
 */
package com.quanotra.community.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;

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
import java.util.List;

/**
 * 发布文章
 */
@SuppressLint("InflateParams")
public class ReleaseArticleActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, OSSUitls.OSSUploadCallback {
	private UploadImageAdapter adapter;
	private EditText et_content;
	/**
	 * Holds local image paths plus the "000000" marker. The adapter is given this list, so every
	 * change is followed by adapter.update.
	 */
	private ArrayList<String> dataList = new ArrayList<String>();
	/**
	 * Number of chosen pictures. The picker only opens while it is below uploadMaxCount.
	 */
	private int uploadFileCount = 0;
	private int uploadMaxCount = 9;
	/**
	 * Set to the number of files handed to OSS. Each onSuccess lowers it, and the one that reaches
	 * zero sends submitParams. onFailure resets it to 0.
	 */
	private int uploadingCount = 0;// 上传中的图片数,全部上传成功后再发布
	/**
	 * Post parameters built in httpPostData and held until the last upload finishes.
	 */
	private RequestParams submitParams;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_release_article);

		//清除选择图片缓存的地址
		MyAdapter.mSelectedImage.clear();

		// Keeps the soft keyboard closed when the screen opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        initViews();
    }

    private void initViews() {
    	
        $TextView(R.id.id_title_center).setText("发帖");
        $RelativeLayout(R.id.id_title_left).setOnClickListener(this);
        et_content = $EditText(R.id.et_content);

		GridViewViewForScrollView gridView = findViewById(R.id.gv_imagelist);
		// Seeds the list with the marker so the grid starts with only the add-picture cell.
		dataList.add("000000");
		adapter = new UploadImageAdapter(ReleaseArticleActivity.this, dataList);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);
		gridView.setOnItemLongClickListener(this);
        $Button(R.id.but_fabu).setOnClickListener(this);
        
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.id_title_left) {
            finish();
        } else if(v.getId() == R.id.but_fabu) {
            httpPostData();
        }
    }

    private void httpPostData() {

        RequestParams params = HttpClientUtils.getBaseRequestParams(this);
        String content = et_content.getText().toString();
        // TextUtils.isEmpty does not trim, so whitespace-only text passes this check and is sent
        // trimmed.
        if(TextUtils.isEmpty(content)) {
            showShortToast("内容为空!");
        } else {
            params.put("postContent",content.trim());
            params.put("tokenId",APPCache.user.getTokenId());
            params.put("postType","Normal");
            // The marker is taken out so only real paths reach the uploader, then appended again
            // so the add cell stays in the grid.
            if (dataList.contains("000000")) {
                dataList.remove("000000");
			}
			List<String> netPaths = OSSUitls.asyncUploadFiles(ReleaseArticleActivity.this, dataList, OSSUitls.addressArr[2]);
			dataList.add("000000");
			if(netPaths.size() > 0){

				List<JsonParam> list = new ArrayList<JsonParam>();
				// sortNo is 1-based in list order, so the third returned URL gets sortNo "3".
				for (int i = 0; i < netPaths.size(); i++) {
					JsonParam jsonParam = new JsonParam();
					jsonParam.put("picUrl", netPaths.get(i));
					jsonParam.put("sortNo", String.valueOf((i+1)));
					list.add(jsonParam);
				}
				params.put("picList", JsonList.toJsonList(list));
				submitParams = params;
				uploadingCount = netPaths.size();
				// Returns without posting; onSuccess sends submitParams once uploadingCount drops
				// to zero.
				return;
			}
            // With no pictures to upload, the post goes out straight away under request code 8888.
            HttpClientUtils.newClient().post("https://vip.portal.example/rest/inf/bbs/commitBbsPost", params, new TextHandler(8888, this));
        }
    }

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String imgs = (String) parent.getItemAtPosition(position);
		// Only the marker cell opens the picker, and only below the picture limit.
		if("000000".equals(imgs) && uploadFileCount < uploadMaxCount) {
			showPictureDailog(ReleaseArticleActivity.this, true, dataList);
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		String imgs = (String) parent.getItemAtPosition(position);
		// The marker cell cannot be removed; a long press on it is consumed and does nothing.
		if(!"000000".equals(imgs))	{
			uploadFileCount--;
			dataList.remove(position);
			adapter.update(dataList);
		}
		return true;
	}

    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			if (requestCode == SELECT_IMAGE_RESULT_CODE) {
				String filePath = "";
				if (data != null && data.getData() != null) {
					Uri originalUri = data.getData();        //获得图片的uri
					// If the resolver returns no cursor, the URI is reworked by APPUtils.getUri
					// before the path lookup. When no path is found, mImagePath is used instead.
					Cursor cursor = getContentResolver().query(originalUri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
					if(cursor == null){
						originalUri = APPUtils.getUri(ReleaseArticleActivity.this, data);
					}
					filePath =  APPUtils.getFilePathByFileUri(ReleaseArticleActivity.this, originalUri);
					if (filePath == null || "".equals(filePath)) {
						filePath = mImagePath;
					}
				} else {
					filePath = mImagePath;
				}
				uploadFileCount++;
				dataList.add(filePath);
				adapter.update(dataList);
			} else if (requestCode == REQUEST_CAMERA_CODE) {
				if (data != null) {
					// A multi-select result replaces the whole list via loadAdpater.
					ArrayList<String> results = data.getStringArrayListExtra("select_result");
					if (results != null && !results.isEmpty()) {
						loadAdpater(results);
					}
				}
			}
		}
	}

	private void loadAdpater(ArrayList<String> paths) {
		uploadFileCount= paths.size();
		if (dataList != null && dataList.size() > 0) {
			dataList.clear();
		}
		// Moves the marker to the end, so [a, 000000, b] becomes [a, b, 000000].
		if (paths.contains("000000")) {
			paths.remove("000000");
		}
		paths.add("000000");
		dataList.addAll(paths);
		adapter.update(dataList);
	}

    @Override
    public void onTextSuccess(int requestCode, Header[] headers, String responseString) {
        super.onTextSuccess(requestCode, headers, responseString);
        ResultEntity<?> result = new Gson().fromJson(responseString, new TypeToken<ResultEntity<?>>(){}.getType());
        // 1 means posted. -3 logs the user out and restarts at LoginActivity in a cleared task.
        // Any other code shows the server message.
        if(result.getResultCode() == 1) {
            showShortToast("发布成功!");
			finish();
        } else if(-3 == result.getResultCode()) {
            BusinessUtils.userOut();
            Intent intent = new Intent(this, LoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        } else {
            showShortToast(result.getResultMsg());
        }
    }

    @Override
    public void onTextFailure(int requestCode, Header[] headers, String responseString, Throwable throwable) {
        showShortToast(responseString);
    }

	@Override
	public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {

	}

	@Override
	public void onSuccess(PutObjectRequest request, PutObjectResult result) {
		// The > 0 check runs first, so after onFailure zeroed the count, later successes neither
		// go negative nor trigger the post.
		if(uploadingCount > 0 && --uploadingCount == 0){
			HttpClientUtils.newClient().post("https://vip.portal.example/rest/inf/bbs/commitBbsPost", submitParams, new TextHandler(8888, this));
		}
	}

	@Override
	public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
		// Zeroing the count cancels the pending post; the user must press publish again.
		uploadingCount = 0;
		showShortToast("提交失败,请重试");
	}
}
