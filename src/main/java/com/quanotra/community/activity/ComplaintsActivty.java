/*
 * Shows the property office's card from APPCache.property and fetches the rating and comment count
 * for the service item passed as "itemCode". It then lets the user send a complaint with a contact
 * phone, text and photos. The photo grid, picker results and upload callbacks share dataList,
 * uploadFileCount and uploadingCount. When photos were chosen, submitting makes a thumbnail of
 * each, starts their uploads and keeps the request in submitParams; the last successful upload
 * posts it. Replies are told apart by request code, and a result code of -3 on either reply signs
 * the user out.
 */
package com.quanotra.community.activity;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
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
import com.quanotra.community.util.Constans;
import com.quanotra.community.util.JsonList;
import com.quanotra.community.util.OSSUitls;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

/**
 * Files a complaint about the service ("SrComplaint"): the property office's card with its rating,
 * comments and phone, a contact phone, the text and up to 8 photos. The sibling of
 * {@link RepairActivity}; the complaint goes against the asset the user has chosen.
 */
public class ComplaintsActivty extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, OSSUitls.OSSUploadCallback {
    /** The list entry that stands for the add tile of the photo grid. */
    private static final String ADD_TILE = "000000";

    /**
     * Request codes that separate the rating reply from the complaint-post reply in the shared
     * text callbacks.
     */
    private final int getRequestCode = 1;
    private final int postRequestCode = 2;

    private EditText user_mobile;
    private EditText et_content;
    private Button bt_submit;
    private RatingBar rb_xingji;
    private TextView tv_comment_count;

    private String itemCode;
    private UploadImageAdapter adapter;
    /** Photos chosen. */
    private int uploadFileCount = 0;
    /**
     * The add tile opens the picker only while fewer than this many photos are chosen.
     */
    private final int uploadMaxCount = 8;
    /** After a submit the uploads not done yet; the complaint goes when the last one is done. */
    private int uploadingCount = 0;
    /**
     * Holds the complaint request from submit until the last upload succeeds; onSuccess then posts
     * it.
     */
    private RequestParams submitParams;
    /**
     * Holds the chosen photo paths followed by ADD_TILE, and is what the grid adapter draws.
     */
    private ArrayList<String> dataList = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complaints);
        // Empties the static selection held by MyAdapter, so this screen starts with no photos
        // chosen.
        MyAdapter.mSelectedImage.clear();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // The same code is sent as simpleParam for the rating, as srItemCode with the complaint,
        // and as notifyId to the comment list.
        itemCode = getIntent().getStringExtra("itemCode");
        initViews();
        httpGetData();
    }

    private void initViews() {
        $TextView(R.id.id_title_center).setText("投诉建议");
        $RelativeLayout(R.id.id_title_left).setOnClickListener(this);
        $RelativeLayout(R.id.imgbut_href).setOnClickListener(this);
        $RelativeLayout(R.id.layout_comment_count).setOnClickListener(this);

        ImageLoader.getInstance().displayImage(APPCache.property.getImg(), $ImageView(R.id.wuye_icon));
        $ImageView(R.id.dial).setOnClickListener(this);
        rb_xingji = findViewById(R.id.rb_xingji);
        tv_comment_count = $TextView(R.id.tv_comment_count);
        tv_comment_count.setOnClickListener(this);
        $TextView(R.id.tv_name).setText(APPCache.property.getName());
        $TextView(R.id.tv_phone).setText(APPCache.property.getPersonMobile());
        $TextView(R.id.tv_address).setText(APPCache.property.getAddress());

        user_mobile = $EditText(R.id.et_assets_phone);
        // The contact phone starts as the signed-in user's mobile and can be edited.
        user_mobile.setText(APPCache.user.getUserMobile());
        et_content = $EditText(R.id.et_content);

        GridViewViewForScrollView gridView = findViewById(R.id.gv_image_upload);
        dataList.add(ADD_TILE);
        adapter = new UploadImageAdapter(this, dataList);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);
        gridView.setOnItemLongClickListener(this);

        bt_submit = $Button(R.id.bt_submit);
        bt_submit.setOnClickListener(this);
    }

    /**
     * Asks for the service's star rating and comment count.
     */
    private void httpGetData() {
        RequestParams params = HttpClientUtils.getBaseRequestParams(this);
        params.put("tokenId", APPCache.user.getTokenId());
        params.put("simpleParam", itemCode);
        HttpClientUtils.newClient().post(Constans.XINGJI_COMMENT, params,
                new TextHandler(getRequestCode, this));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_title_left:
                finish();
                break;
            case R.id.imgbut_href:
                startActivity(new Intent(this, OrderActivity.class));
                break;
            case R.id.dial:
                // ACTION_CALL dials the office directly rather than opening the dialer, which on
                // Android needs the CALL_PHONE permission.
                startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
                        + APPCache.property.getPersonMobile())));
                break;
            case R.id.tv_comment_count:
            // Both the count text and its layout open the comment list, passing this item and the
            // GETPUBCOMMENTLIST address.
            case R.id.layout_comment_count:
                Intent intent = new Intent(this, CheckCommentsActivity.class);
                intent.putExtra("notifyId", itemCode);
                intent.putExtra("url", Constans.GETPUBCOMMENTLIST);
                startActivity(intent);
                break;
            case R.id.bt_submit:
                // Only emptiness is checked; the contact phone has no format check here.
                if (TextUtils.isEmpty(user_mobile.getText().toString().trim())) {
                    showShortToast("请输入联系电话");
                } else if (TextUtils.isEmpty(et_content.getText().toString().trim())) {
                    showShortToast("请输入投诉内容");
                } else {
                    httpPostSubmit();
                }
                break;
        }
    }

    /**
     * Camera (200) and picker (10) results, as in {@link RepairActivity}.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == SELECT_IMAGE_RESULT_CODE) {
            String imgPath;
            // mImagePath is used only when the intent carries no data. If the intent has data but
            // gives an empty path, nothing is added.
            if (data != null && data.getData() != null) {
                Uri uri = data.getData();
                Cursor cursor = getContentResolver().query(uri,
                        new String[]{MediaStore.Images.Media.DATA}, null, null, null);
                if (cursor == null) {
                    uri = APPUtils.getUri(this, data);
                } else {
                    cursor.close();
                }
                imgPath = APPUtils.getFilePathByFileUri(this, uri);
            } else {
                imgPath = mImagePath;
            }
            if (!TextUtils.isEmpty(imgPath)) {
                uploadFileCount++;
                // The photo goes in before the last entry so the add tile stays last. For example,
                // [a, ADD_TILE] becomes [a, b, ADD_TILE].
                dataList.add(dataList.size() - 1, imgPath);
                adapter.update(dataList);
            }
        } else if (requestCode == REQUEST_CAMERA_CODE && data != null) {
            // A multi-select result replaces the whole list. The add tile is dropped if returned,
            // the count becomes the number of paths, and the tile is appended again.
            ArrayList<String> paths = data.getStringArrayListExtra("select_result");
            if (paths != null && !paths.isEmpty()) {
                paths.remove(ADD_TILE);
                uploadFileCount = paths.size();
                dataList.clear();
                dataList.addAll(paths);
                dataList.add(ADD_TILE);
                adapter.update(dataList);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String img = (String) parent.getItemAtPosition(position);
        // Tapping a photo does nothing; only the add tile opens the picker, and only below 8
        // photos.
        if (ADD_TILE.equals(img) && uploadFileCount < uploadMaxCount) {
            showPictureDailog(this, true, dataList);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        String img = (String) parent.getItemAtPosition(position);
        // Long-pressing a photo removes it from the list and the count. The add tile stays.
        // Returning true consumes the press.
        if (!ADD_TILE.equals(img)) {
            uploadFileCount--;
            dataList.remove(position);
            adapter.update(dataList);
        }
        return true;
    }

    /**
     * Sends the complaint; with photos, once they have uploaded under the names sent in reqPicUrlList.
     */
    private void httpPostSubmit() {
        showProgressDialog(bt_submit, "提交中");
        RequestParams params = HttpClientUtils.getBaseRequestParams(this);
        params.put("tokenId", APPCache.user.getTokenId());
        params.put("srItemCode", itemCode);
        params.put("phone", user_mobile.getText().toString().trim());
        // The asset fields are sent only when an asset is cached; otherwise the complaint goes
        // without them.
        if (APPCache.assets != null) {
            params.put("assetKind", APPCache.assets.getAssetKind());
            params.put("assetId", APPCache.assets.getAssetId());
        }
        params.put("reqMsg", et_content.getText().toString().trim());
        if (uploadFileCount > 0) {
            List<String> cacheList = new ArrayList<String>();
            // Each chosen photo is swapped for the path APPUtils.getCacheImageThumbnail returns,
            // and those paths are what get uploaded and counted.
            for (String path : dataList) {
                if (!ADD_TILE.equals(path)) {
                    cacheList.add(APPUtils.getCacheImageThumbnail(this, path));
                }
            }
            params.put("reqPicUrlList",
                    JsonList.toJsonList(OSSUitls.asyncUploadFiles(this, cacheList, OSSUitls.addressArr[0])));
            submitParams = params;
            uploadingCount = cacheList.size();
            return;
        }
        AsyncHttpClient client = HttpClientUtils.newClient();
        // 10 × 60 × 1000 = 600000 ms, a ten-minute timeout for the complaint post.
        client.setTimeout(10 * 60 * 1000);
        client.post(Constans.COMPLAINT, params, new TextHandler(postRequestCode, this));
    }

    @Override
    public void onTextSuccess(int requestCode, Header[] headers, String responseString) {
        super.onTextSuccess(requestCode, headers, responseString);
        if (getRequestCode == requestCode) {
            ResultEntity<StarLevelComment> result = new Gson().fromJson(responseString,
                    new TypeToken<ResultEntity<StarLevelComment>>() {
                    }.getType());
            if (result.getResultCode() == 1) {
                StarLevelComment score = result.getResultEntity();
                if (score != null) {
                    // The average score arrives as a string. An empty one leaves the bar as it is;
                    // otherwise "4.5", for example, sets 4.5 stars.
                    if (!TextUtils.isEmpty(score.getRspAvscore())) {
                        rb_xingji.setRating(Float.valueOf(score.getRspAvscore()));
                    }
                    tv_comment_count.setText(score.getRspCount());
                }
            } else if (-3 == result.getResultCode()) {
                toLogin();
            } else {
                showShortToast(result.getResultMsg());
            }
        } else if (postRequestCode == requestCode) {
            ResultEntity<?> result = new Gson().fromJson(responseString,
                    new TypeToken<ResultEntity<?>>() {
                    }.getType());
            if (result.getResultCode() == 1) {
                showShortToast("提交成功!");
                finish();
            } else if (-3 == result.getResultCode()) {
                toLogin();
            } else {
                // On an error result the dialog is dismissed so the user can correct the form and
                // submit again.
                dismissProgressDialog();
                showShortToast(result.getResultMsg());
            }
        }
    }

    @Override
    public void onTextFailure(int requestCode, Header[] headers, String responseString, Throwable throwable) {
        // Only a failed complaint post is reported. A failed rating fetch leaves the card's rating
        // and count as they were.
        if (postRequestCode == requestCode) {
            dismissProgressDialog();
            showShortToast("提交失败,请重试");
        }
    }

    private void toLogin() {
        BusinessUtils.userOut();
        Intent intent = new Intent(this, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
    }

    @Override
    public void onSuccess(PutObjectRequest request, PutObjectResult result) {
        // Counts down one per finished upload and posts on the last. With 3 thumbnails the third
        // success takes the count to 0 and sends submitParams with the same ten-minute timeout.
        // The guard keeps late successes after a failure from posting.
        if (uploadingCount > 0 && --uploadingCount == 0) {
            AsyncHttpClient client = HttpClientUtils.newClient();
            client.setTimeout(10 * 60 * 1000);
            client.post(Constans.COMPLAINT, submitParams, new TextHandler(postRequestCode, this));
        }
    }

    @Override
    public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
        // One failed upload zeroes the count, so the rest of that batch no longer posts.
        // Submitting again starts every upload anew.
        uploadingCount = 0;
        dismissProgressDialog();
        showShortToast("提交失败,请重试");
    }
}
