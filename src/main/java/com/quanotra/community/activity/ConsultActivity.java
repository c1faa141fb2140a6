/*
 * Lets the user send an enquiry about the service item named by the "itemCode" extra, with
 * optional photos attached. On creation it posts a score request whose reply fills the rating bar
 * and comment count, then wires the views. A grid lists the chosen image paths plus a "000000"
 * placeholder tile that opens the picture picker. Submitting needs at least five characters of
 * text. With images attached, it makes thumbnails, starts OSS uploads and parks the request, which
 * the last upload success then posts. Both server replies arrive in onTextSuccess, told apart by
 * request code, and a result code of -3 logs the user out.
 */
package com.quanotra.community.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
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

public class ConsultActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, OSSUitls.OSSUploadCallback {

    /**
     * Service item code from the launching intent, sent as simpleParam when fetching the score and
     * as srItemCode with the enquiry.
     */
    private String itemCode;
    private RatingBar rb_xingji;
    private TextView tv_assets_name;
    private TextView tv_comment_count;
    private EditText et_content;
    private EditText user_mobile;
    private Button bt_submit;
    private UploadImageAdapter adapter;
    /**
     * Request codes handed to TextHandler so onTextSuccess and onTextFailure can tell the score
     * reply (1) from the submission reply (2).
     */
    private int getRequestCode = 1;
    private int postRequestCode = 2;
    /**
     * Count of real images in the grid, excluding the placeholder; it gates the picker in
     * onItemClick and decides in httpPostSubmit whether uploads are needed.
     */
    private int uploadFileCount = 0;
    /**
     * Paths backing the grid adapter; the "000000" entry is the add-image tile, not a file.
     */
    private ArrayList<String> dataList = new ArrayList<>();
    /**
     * Thumbnail paths built at submit time; these, not the originals, are the files uploaded.
     */
    private List<String> cacheList = new ArrayList<String>();
    /**
     * The picker opens only while uploadFileCount is below this; at 7 images a tap still opens it,
     * and at 8 it no longer does.
     */
    private int uploadMaxCount = 8;
    private int uploadingCount = 0;// 上传中的图片数,全部上传成功后再提交
    /**
     * Request built in httpPostSubmit and held until the last upload succeeds, when onSuccess
     * posts it.
     */
    private RequestParams submitParams;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_consult);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // Empties the static MyAdapter.mSelectedImage collection so a selection left from an
        // earlier screen does not carry over.
        MyAdapter.mSelectedImage.clear();
        itemCode = getIntent().getStringExtra("itemCode");
        httpGetData();
        initViews();
    }

    private void initViews() {
        $TextView(R.id.id_title_center).setText("咨询");
        $RelativeLayout(R.id.id_title_left).setOnClickListener(this);
        $RelativeLayout(R.id.imgbut_href).setOnClickListener(this);
        ImageLoader.getInstance().displayImage(APPCache.property.getImg(), $ImageView(R.id.wuye_icon));
        $ImageView(R.id.dial).setOnClickListener(this);
        rb_xingji = findViewById(R.id.rb_xingji);
        tv_comment_count = $TextView(R.id.tv_comment_count);
        tv_comment_count.setOnClickListener(this);
        $RelativeLayout(R.id.layout_comment_count).setOnClickListener(this);

        $RelativeLayout(R.id.imgbut_assets_choice).setOnClickListener(this);
        tv_assets_name = $TextView(R.id.tv_assets_name);

        user_mobile = $EditText(R.id.et_assets_phone);
        user_mobile.setText(APPCache.user.getUserMobile());
        et_content = (EditText) $(R.id.et_content);

        GridViewViewForScrollView gridView = findViewById(R.id.gv_image_upload);
        // The grid starts with only the add tile.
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

    private void httpGetData() {
        RequestParams params = HttpClientUtils.getBaseRequestParams(this);
        params.put("tokenId", APPCache.user.getTokenId());
        params.put("simpleParam", itemCode);
        HttpClientUtils.newClient().post("https://api.community-app.example/rest/sr/getSrItemScore", params, new TextHandler(getRequestCode, this));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.id_title_left) {
            finish();
        } else if (v.getId() == R.id.imgbut_href) {
            startActivity(new Intent(this, OrderActivity.class));
        } else if (v.getId() == R.id.dial) {
            // ACTION_CALL dials the property contact number directly, without showing the dialer
            // first.
            startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + APPCache.property.getPersonMobile())));
        } else if (v.getId() == R.id.tv_comment_count || v.getId() == R.id.layout_comment_count) {
            Intent intent = new Intent(this, CheckCommentsActivity.class);
            intent.putExtra("notifyId", itemCode);
            intent.putExtra("url", "https://api.community-app.example/rest/sr/getSrItemCommentList");
            startActivity(intent);
        } else if (v.getId() == R.id.imgbut_assets_choice) {
            Intent intent = new Intent(this, AssetsListActivity.class);
            intent.putExtra("xqId", APPCache.user.getXqId());
            // The chosen asset is not read from the result; onResume shows whatever
            // APPCache.assets holds when the user returns.
            startActivityForResult(intent, 8888);
        } else if (v.getId() == R.id.bt_submit) {
            // The length is measured after trimming, so "  abcd " counts as 4 and is rejected.
            if (et_content.getText().toString().trim().length() >= 5) {
                httpPostSubmit();
            } else {
                showShortToast("咨询内容不能少于5个");
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == SELECT_IMAGE_RESULT_CODE) {
                String pFilePath;
                // When the result carries no URI, the path already stored in mImagePath is used
                // instead.
                if (intent == null || intent.getData() == null) {
                    pFilePath = mImagePath;
                } else {
                    Uri mImageUri = intent.getData();
                    String[] filePathColumn = {MediaStore.Images.Media.DATA};
                    Cursor cursor = this.getContentResolver().query(mImageUri,
                            filePathColumn, null, null, null);
                    // A null cursor means the URI could not be queried, so it is re-derived from
                    // the intent before resolving a file path.
                    if (cursor == null) {
                        mImageUri = APPUtils.getUri(this, intent);
                    }
                    pFilePath = APPUtils.getFilePathByFileUri(this, mImageUri);
                }
                // A single pick is appended after the existing entries, including the placeholder,
                // and the count grows by one.
                uploadFileCount += 1;
                dataList.add(pFilePath);
                adapter.update(dataList);
            } else if (requestCode == REQUEST_CAMERA_CODE && intent != null) {
                // A multi-selection returns the full list under "select_result", which replaces
                // the grid contents.
                ArrayList<String> mSelectedImage = intent.getStringArrayListExtra("select_result");
                if (mSelectedImage != null && !mSelectedImage.isEmpty()) {
                    loadAdpater(mSelectedImage);
                }
            }
        }
    }

    /**
     * 刷新适配器
     */
    private void loadAdpater(ArrayList<String> paths) {
        // Clears dataList, removes the first "000000" from the given paths and appends one at the
        // end, so ["a","000000","b"] becomes ["a","b","000000"]; the count is taken from paths
        // before that removal.
        uploadFileCount = paths.size();
        if (dataList != null && dataList.size() > 0) {
            dataList.clear();
        }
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
        // Only the placeholder tile opens the picker; taps on real images are ignored.
        if ("000000".equals(imgs) && uploadFileCount < uploadMaxCount) {
            showPictureDailog(this, true, dataList);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
        String imgs = (String) parent.getItemAtPosition(position);
        // Long-pressing a real image removes it at its position and lowers the count; the
        // placeholder cannot be removed.
        if (!"000000".equals(imgs)) {
            uploadFileCount -= 1;
            dataList.remove(position);
            adapter.update(dataList);
        }
        // Returning true consumes the long press, so no item click follows it.
        return true;
    }

    private void httpPostSubmit() {
        // The dialog stays up until an error reply, a network failure or an upload failure
        // dismisses it, or the screen finishes.
        showProgressDialog(bt_submit, "提交中");
        RequestParams params = HttpClientUtils.getBaseRequestParams(this);
        params.put("tokenId", APPCache.user.getTokenId());
        params.put("srItemCode", itemCode);
        params.put("phone", user_mobile.getText().toString().trim());
        // Asset kind and id are sent only once an asset has been chosen.
        if (APPCache.assets != null) {
            params.put("assetKind", APPCache.assets.getAssetKind());
            params.put("assetId", APPCache.assets.getAssetId());
        }
        params.put("reqMsg", et_content.getText().toString().trim());

        if (uploadFileCount > 0) {
            // The placeholder is taken out so only real paths become thumbnails, then re-appended
            // at the end so the grid keeps its add tile.
            if (dataList.contains("000000")) {
                dataList.remove("000000");
            }
            cacheList.clear();
            for (int i = 0; i < dataList.size(); i++) {
                cacheList.add(APPUtils.getCacheImageThumbnail(this, dataList.get(i)));
            }
            dataList.add("000000");
            // reqPicUrlList is filled from asyncUploadFiles' return value as the uploads start,
            // before any of them finishes.
            params.put("reqPicUrlList", JsonList.toJsonList(OSSUitls.asyncUploadFiles(this, cacheList, OSSUitls.addressArr[0])));
            submitParams = params;
            // The method returns here without posting; onSuccess sends submitParams once this
            // count reaches zero.
            uploadingCount = cacheList.size();
            return;
        }
        AsyncHttpClient asyncHttp = HttpClientUtils.newClient();
        // A timeout of 600000 ms is ten minutes.
        asyncHttp.setTimeout(600000);
        asyncHttp.post("https://api.community-app.example/rest/sr/enquiry/apply", params, new TextHandler(postRequestCode, this));
    }


    @Override
    public void onTextSuccess(int requestCode, Header[] headers, String responseString) {
        super.onTextSuccess(requestCode, headers, responseString);
        if (getRequestCode == requestCode) {
            ResultEntity<StarLevelComment> result = new Gson().fromJson(responseString, new TypeToken<ResultEntity<StarLevelComment>>() {
            }.getType());
            if (result.getResultCode() == 1) {
                StarLevelComment starLevelComment = result.getResultEntity();
                // The average score arrives as a string and is parsed to a float for the rating
                // bar.
                rb_xingji.setRating(Float.valueOf(starLevelComment.getRspAvscore()));
                tv_comment_count.setText(starLevelComment.getRspCount());
            } else {
                // A result code of -3 clears the session and restarts at login, with NEW_TASK and
                // CLEAR_TASK dropping the back stack.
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
            ResultEntity<?> result = new Gson().fromJson(responseString, new TypeToken<ResultEntity<?>>() {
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
                    showShortToast(result.getResultMsg());
                    // The dialog is dismissed only on this error path; on success the screen
                    // finishes instead.
                    dismissProgressDialog();
                }
            }
        }
    }

    @Override
    public void onTextFailure(int requestCode, Header[] headers, String responseString, Throwable throwable) {
        // Only a failed submission needs the progress dialog dismissed; a failed score request
        // leaves the screen as it is.
        if (postRequestCode == requestCode) {
            dismissProgressDialog();
        }
    }

    @Override
    public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {

    }

    @Override
    public void onSuccess(PutObjectRequest request, PutObjectResult result) {
        // With three uploads the count goes 3, 2, 1, 0, and only the third success posts. Once
        // onFailure has zeroed the count, later successes do nothing.
        if (uploadingCount > 0 && --uploadingCount == 0) {
            AsyncHttpClient asyncHttp = HttpClientUtils.newClient();
            asyncHttp.setTimeout(600000);
            asyncHttp.post("https://api.community-app.example/rest/sr/enquiry/apply", submitParams, new TextHandler(postRequestCode, this));
        }
    }

    @Override
    public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
        // Zeroing the counter cancels the submission for the whole batch, so the user must submit
        // again.
        uploadingCount = 0;
        dismissProgressDialog();
        showShortToast("提交失败,请重试");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the asset name on return from the asset picker.
        if (APPCache.assets != null) {
            tv_assets_name.setText(APPCache.assets.getAssetName());
        }
    }

}
