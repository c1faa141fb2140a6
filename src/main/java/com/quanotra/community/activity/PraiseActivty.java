/*
 * Lets the user praise a service item. On start it fetches the item's average star score and
 * comment count, and shows property contact details taken from APPCache. The user writes text and
 * may pick images, which are kept in dataList with a placeholder entry last; the picker opens only
 * while fewer than eight images are counted. Without images the form is posted at once. With
 * images, thumbnails are uploaded through OSSUitls first, and the saved submitParams are posted
 * only when the last upload success brings uploadingCount to zero. TextHandler replies are told
 * apart by request code.
 */
package com.quanotra.community.activity;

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

/**
 * 表扬
 */
public class PraiseActivty extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, OSSUitls.OSSUploadCallback {

    /**
     * Request codes passed to TextHandler and handed back in onTextSuccess and onTextFailure, so
     * the score fetch (1) and the praise submission (2) can be told apart.
     */
    private int getRequestCode = 1;
    private int postRequestCode = 2;
    private EditText user_mobile;
    private EditText et_content;
    private RatingBar rb_xingji;
    private TextView tv_comment_count;
    private Button bt_submit;
    /**
     * Service item code from the launching intent's itemCode extra. It is sent as simpleParam for
     * the score fetch, as srItemCode on submit, and as notifyId to the comments screen.
     */
    private String itemCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_praise);
        // Empties the static selection kept in MyAdapter, so this screen does not start with a
        // selection left over from an earlier one.
        MyAdapter.mSelectedImage.clear();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        itemCode = getIntent().getStringExtra("itemCode");
        // The score request starts before the views are looked up. Its reply is handled later in
        // onTextSuccess, which uses rb_xingji and tv_comment_count as set in initViews.
        httpGetData();
        initViews();
    }

    private void initViews() {
        $TextView(R.id.id_title_center).setText("表扬");
        $RelativeLayout(R.id.id_title_left).setOnClickListener(this);
        $RelativeLayout(R.id.imgbut_href).setOnClickListener(this);
        $RelativeLayout(R.id.layout_comment_count).setOnClickListener(this);
        ImageLoader.getInstance().displayImage(APPCache.property.getImg(), $ImageView(R.id.wuye_icon));
        $ImageView(R.id.dial).setOnClickListener(this);
        rb_xingji = findViewById(R.id.rb_xingji);
        tv_comment_count = $TextView(R.id.tv_comment_count);
        tv_comment_count.setOnClickListener(this);
        user_mobile = $EditText(R.id.et_assets_phone);
        user_mobile.setText(APPCache.user.getUserMobile());
        et_content = (EditText) $(R.id.et_content);
        GridViewViewForScrollView gvp = findViewById(R.id.gv_image_upload);
        // Seeds the grid with the placeholder entry. Tapping it opens the picker, and it is kept
        // as the last entry of dataList.
        dataList.add("000000");
        adapter = new UploadImageAdapter(this, dataList);
        gvp.setAdapter(adapter);
        gvp.setOnItemClickListener(this);
        gvp.setOnItemLongClickListener(this);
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
        HttpClientUtils.newClient().post("https://app.community.example/rest/sr/getSrItemScore", params, new TextHandler(getRequestCode, this));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.id_title_left) {
            finish();
        } else if (v.getId() == R.id.imgbut_href) {
            startActivity(new Intent(this, OrderActivity.class));
        } else if (v.getId() == R.id.dial) {
            //call
            startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + APPCache.property.getPersonMobile())));
        } else if (v.getId() == R.id.tv_comment_count || v.getId() == R.id.layout_comment_count) {
            // Both the count text and the layout around it open the comments list, passing the
            // item code and the list endpoint for that screen to query.
            Intent intent = new Intent(PraiseActivty.this, CheckCommentsActivity.class);
            intent.putExtra("notifyId", itemCode);
            intent.putExtra("url", "https://app.community.example/rest/sr/getSrItemCommentList");
            startActivity(intent);

        } else if (v.getId() == R.id.bt_submit) {
            // The text must be longer than five characters after trimming: five characters are
            // rejected, six are accepted.
            if (et_content.getText().toString().trim().length() > 5) {
                httpPostSubmit();
            } else {
                showShortToast("表扬内容不能少于5个");
            }
        }
    }

    /**
     * Request code for the single-image result handled in onActivityResult.
     */
    private static final int SHOW = 200;

    private UploadImageAdapter adapter;

    /**
     * Counts only real images, never the placeholder. It gates the picker in onItemClick and
     * decides in httpPostSubmit whether uploads run first.
     */
    private int uploadFileCount = 0;// 待上传的文件个数
    private ArrayList<String> dataList = new ArrayList<>();
    /**
     * Thumbnail paths built from dataList at submit time; these, not the original files, are what
     * gets uploaded.
     */
    private List<String> cacheList = new ArrayList<>();
    private int uploadMaxCount = 8;
    private int uploadingCount = 0;// 上传中的图片数,全部上传成功后再提交
    /**
     * Form parameters saved while the uploads run; onSuccess posts them once the last upload
     * finishes.
     */
    private RequestParams submitParams;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (requestCode == SHOW) {

                String imagePath;
                // With a returned URI the file path is resolved from it, and the URI is first
                // rebuilt by APPUtils.getUri when the MediaStore query gives no cursor. With no
                // data, the path held in mImagePath is used instead.
                if (data != null && data.getData() != null) {
                    Uri originalUri = data.getData(); // 获得图片的uri
                    Cursor cursor = getContentResolver().query(originalUri, new String[]{MediaStore.Images.Media.DATA},
                            null, null, null);
                    if (cursor == null) {
                        originalUri = APPUtils.getUri(this, data);
                    }
                    imagePath = APPUtils.getFilePathByFileUri(this, originalUri);
                } else {
                    imagePath = mImagePath;
                }

                uploadFileCount++;// 待上传的文件个数

                // The new path is appended after the existing entries of dataList.
                dataList.add(imagePath);
                adapter.update(dataList);
            } else if (requestCode == REQUEST_CAMERA_CODE) {
                if (data != null) {
                    // A multi-select result replaces the whole list through loadAdpater.
                    ArrayList<String> temp = data.getStringArrayListExtra("select_result");
                    if (temp != null && !temp.isEmpty()) {
                        loadAdpater(temp);
                    }
                }
            }
        }
    }

    /**
     * Rebuilds dataList from the picker's list: a placeholder found in it is dropped and one is
     * appended at the end. For example, [a, b] becomes [a, b, placeholder] with uploadFileCount 2.
     */
    private void loadAdpater(ArrayList<String> temp) {
        uploadFileCount = temp.size();
        if (dataList != null && dataList.size() > 0) {
            dataList.clear();
        }
        if (temp.contains("000000")) {
            temp.remove("000000");
        }
        temp.add("000000");
        dataList.addAll(temp);
        adapter.update(dataList);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String imgs = (String) parent.getItemAtPosition(position);
        // Only the placeholder reacts to a tap, and only while fewer than uploadMaxCount images
        // are counted; tapping an image does nothing.
        if ("000000".equals(imgs) && uploadFileCount < uploadMaxCount) {
            showPictureDailog(this, true, dataList);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Long-pressing an image removes it by position and lowers the count, while the
        // placeholder is ignored. Returning true marks the long press as consumed.
        String imgs = (String) parent.getItemAtPosition(position);
        if (!"000000".equals(imgs)) {// 并非添加按钮
            uploadFileCount--;
            dataList.remove(position);
            adapter.update(dataList);
        }
        return true;
    }

    private void httpPostSubmit() {
        // The dialog stays up until a rejected reply, a failed upload or a failed post closes it,
        // or a successful reply finishes the screen.
        showProgressDialog(bt_submit, "提交中");
        RequestParams params = HttpClientUtils.getBaseRequestParams(this);
        params.put("tokenId", APPCache.user.getTokenId());
        params.put("srItemCode", itemCode);
        params.put("phone", user_mobile.getText().toString().trim());
        // Asset fields are sent only when an asset is cached.
        if (APPCache.assets != null) {
            params.put("assetKind", APPCache.assets.getAssetKind());
            params.put("assetId", APPCache.assets.getAssetId());
        }
        params.put("reqMsg", et_content.getText().toString().trim());
        if (uploadFileCount > 0) {
            // The placeholder is taken out so that only real paths are turned into thumbnails,
            // then appended again so the grid keeps its add slot.
            if (dataList.contains("000000")) {
                dataList.remove("000000");
            }
            // 获取压缩图片，上传
            cacheList.clear();
            for (int i = 0; i < dataList.size(); i++) {
                cacheList.add(APPUtils.getCacheImageThumbnail(this, dataList.get(i)));
            }
            dataList.add("000000");

            // 异步线程开始上传，上传成功会减去 uploadingCount，直到值为0再提交
            List<String> remotes = OSSUitls.asyncUploadFiles(this, cacheList, OSSUitls.addressArr[0]);
            params.put("reqPicUrlList", JsonList.toJsonList(remotes));
            submitParams = params;
            // Example: three images set the counter to 3, and the third onSuccess call drops it to
            // 0 and sends the post.
            uploadingCount = cacheList.size();
            return;
        }
        AsyncHttpClient client = HttpClientUtils.newClient();
        // The praise post gets its own client with a 600000 timeout, while the score fetch uses a
        // client with the default setting.
        client.setTimeout(600000);
        client.post("https://app.community.example/rest/sr/praise/apply", params, new TextHandler(postRequestCode, PraiseActivty.this));
    }

    @Override
    public void onTextSuccess(int requestCode, Header[] headers, String responseString) {
        super.onTextSuccess(requestCode, headers, responseString);
        // The score reply fills the rating bar by parsing the average-score string as a float, and
        // shows the comment count as text.
        if (getRequestCode == requestCode) {
            ResultEntity<StarLevelComment> entity = new Gson().fromJson(responseString, new TypeToken<ResultEntity<StarLevelComment>>() {
            }.getType());
            if (entity.getResultCode() == 1) {
                StarLevelComment slc = entity.getResultEntity();
                rb_xingji.setRating(Float.valueOf(slc.getRspAvscore()));
                tv_comment_count.setText(slc.getRspCount());
            } else if (-3 == entity.getResultCode()) {
                BusinessUtils.userOut();
                Intent intent = new Intent(this, LoginActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            } else {
                showShortToast(entity.getResultMsg());
            }
        } else if (postRequestCode == requestCode) {
            ResultEntity<?> entity = new Gson().fromJson(responseString, new TypeToken<ResultEntity<?>>() {
            }.getType());
            // Result code 1 means the praise was accepted and the screen closes. Any other code
            // shows the server message and closes the dialog so the user can try again.
            if (entity.getResultCode() == 1) {
                showShortToast("提交成功!");
                finish();
            } else if (-3 == entity.getResultCode()) {
                BusinessUtils.userOut();
                Intent intent = new Intent(this, LoginActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            } else {
                showShortToast(entity.getResultMsg());
                dismissProgressDialog();
            }
        }
    }

    @Override
    public void onTextFailure(int requestCode, Header[] headers, String responseString, Throwable throwable) {
        // Only a failed submission closes the progress dialog, since the dialog is shown only for
        // submissions.
        if (postRequestCode == requestCode) {
            dismissProgressDialog();
        }
    }

    //    上传进度
    @Override
    public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {

    }

    //    上传成功
    @Override
    public void onSuccess(PutObjectRequest request, PutObjectResult result) {
        // Each successful upload lowers the counter, and the upload that reaches zero posts
        // submitParams. Once the counter is zero, for example after a failure reset, later
        // successes post nothing.
        if (uploadingCount > 0 && --uploadingCount == 0) {
            AsyncHttpClient client = HttpClientUtils.newClient();
            client.setTimeout(600000);
            client.post("https://app.community.example/rest/sr/praise/apply", submitParams, new TextHandler(postRequestCode, PraiseActivty.this));
        }
    }

    //    上传失败
    @Override
    public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
        // Resetting the counter to zero stops uploads that are still finishing from triggering the
        // submission; the user is told to try again.
        uploadingCount = 0;
        dismissProgressDialog();
        showShortToast("提交失败,请重试");
    }
}
