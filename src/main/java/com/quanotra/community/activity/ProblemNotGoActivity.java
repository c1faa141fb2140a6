/*
 * Collects a room problem's description and optional images and submits them for acceptance.
 * Images are kept in dataList with a placeholder entry last, and the picture dialog opens only
 * while fewer than nine images are counted. On submit the images are uploaded through OSSUitls. If
 * remote names come back, submitParams is stored and posted when the last upload success brings
 * uploadingCount to zero; otherwise the form is posted at once. A successful reply sends a
 * broadcast with HouseInputActivity's update action and closes the screen.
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
import android.widget.EditText;
import android.widget.ProgressBar;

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
import com.quanotra.community.util.JsonList;
import com.quanotra.community.util.OSSUitls;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

public class ProblemNotGoActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener, OSSUitls.OSSUploadCallback {

    private EditText problem_content;

    private GridViewViewForScrollView gv_not_go_imagelist;

    private UploadImageAdapter imageAdapter;
    private ProgressBar progressBar1;

    private ArrayList<String> dataList = new ArrayList<>();// 存放图片路径集合

    /**
     * Problem id from the launching intent's problemId extra, sent back under the same key.
     */
    private String problemId;

    /**
     * Request code that ties the acceptance post to its reply in onTextSuccess.
     */
    private static final int POST_PROBLEM = 1;


    private int uploadFileCount = 0;// 待上传的文件个数
    /**
     * The picker opens only while uploadFileCount is below this value of nine.
     */
    private int uploadMaxCount = 9;
    private int uploadingCount = 0;// 上传中的图片数,全部上传成功后再提交
    private RequestParams submitParams;




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_house_problem_not_go);
        problemId = getIntent().getStringExtra("problemId");
        // Empties the static selection kept in MyAdapter, so this screen does not start with a
        // selection left over from an earlier one.
        MyAdapter.mSelectedImage.clear();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        intView();
    }

    private void intView() {
        $TextView(R.id.id_title_center).setText("问题验收");
        $RelativeLayout(R.id.id_title_left).setOnClickListener(this);
        problem_content = $EditText(R.id.edi_problem_content);
        gv_not_go_imagelist = findViewById(R.id.gv_not_go_imagelist);
        progressBar1 = findViewById(R.id.progressBar1);

        $Button(R.id.btn_ok).setOnClickListener(this);

        // Seeds the grid with the placeholder entry, which opens the picker when tapped and stays
        // last in dataList.
        dataList.add("000000");
        imageAdapter = new UploadImageAdapter(this, dataList);
        gv_not_go_imagelist.setAdapter(imageAdapter);
        gv_not_go_imagelist.setOnItemClickListener(this);
        gv_not_go_imagelist.setOnItemLongClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_title_left:
                finish();
                break;
            case R.id.btn_ok:
                httpPostData();
                break;
            default:
                break;
        }
    }

    private void httpPostData() {
        RequestParams params = HttpClientUtils.getBaseRequestParams(this);
        String problemContext = problem_content.getText().toString().trim();
        // The parameters are created first, but nothing is sent while the trimmed text is empty; a
        // toast asks for the problem instead.
        if (TextUtils.isEmpty(problemContext)) {
            showShortToast("请输入遗留问题");
        } else {
            progressBar1.setVisibility(View.VISIBLE);
            params.put("problemContent", problemContext.trim());
            params.put("simpleParam", "0");
            params.put("tokenId", APPCache.user.getTokenId());
            params.put("problemId", problemId);
            // roomId comes from the cached asset, so APPCache.assets must be set before
            // submitting.
            params.put("roomId", APPCache.assets.getAssetId());
            // The placeholder is removed so that only real paths are uploaded (the original files,
            // not thumbnails), then appended again for the grid.
            if (dataList.contains("000000")) {
                dataList.remove("000000");
            }
            List<String> netPaths = OSSUitls.asyncUploadFiles(this, dataList, OSSUitls.addressArr[2]);
            dataList.add("000000");
            // A non-empty list of remote names means uploads are running: the form is saved with
            // the names under imgs and sent from onSuccess once every upload succeeds. An empty
            // list posts the form immediately.
            if (netPaths.size() > 0) {
                params.put("imgs", JsonList.toJsonList(netPaths));
                submitParams = params;
                uploadingCount = netPaths.size();
                return;
            }
            HttpClientUtils.newClient().post("https://app.community.example/rest/sr/accept/acceptRoomProblem", params, new TextHandler(POST_PROBLEM, ProblemNotGoActivity.this));
        }
    }


    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        String img = (String) parent.getItemAtPosition(position);
        // Long-pressing an image removes it and lowers the count, while the placeholder stays.
        // Returning false leaves the long press unconsumed.
        if (!"000000".equals(img)) {
            dataList.remove(position);
            uploadFileCount--;
            imageAdapter.update(dataList);
        }
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String img = (String) parent.getItemAtPosition(position);
        // Only the placeholder reacts to a tap, and only while fewer than uploadMaxCount images
        // are counted.
        if ("000000".equals(img) && uploadFileCount < uploadMaxCount) {
            showPictureDailog(this, true, dataList);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (requestCode == SELECT_IMAGE_RESULT_CODE) {

                String imagePath;
                // The path is resolved from the returned URI, which is rebuilt through
                // APPUtils.getUri when the MediaStore query gives no cursor. A null or empty path,
                // or no data at all, falls back to mImagePath.
                if (data != null && data.getData() != null) {
                    Uri originalUri = data.getData(); // 获得图片的uri
                    Cursor cursor = getContentResolver().query(originalUri, new String[]{MediaStore.Images.Media.DATA},
                            null, null, null);
                    if (cursor == null) {
                        originalUri = APPUtils.getUri(this, data);
                    }
                    imagePath = APPUtils.getFilePathByFileUri(this, originalUri);
                    if (imagePath == null || "".equals(imagePath)) {
                        imagePath = mImagePath;
                    }
                } else {
                    imagePath = mImagePath;
                }

                uploadFileCount++;// 待上传的文件个数
                dataList.add(imagePath);
                imageAdapter.update(dataList);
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
        imageAdapter.update(dataList);
    }

    @Override
    public void onTextSuccess(int requestCode, Header[] headers, String responseString) {
        super.onTextSuccess(requestCode, headers, responseString);
        // The progress bar is hidden for every reply before the result is read.
        progressBar1.setVisibility(View.GONE);
        ResultEntity<?> entity = new Gson().fromJson(responseString, new TypeToken<ResultEntity<?>>() {
        }.getType());
        switch (requestCode) {
            case POST_PROBLEM:
                if (entity.getResultCode() == 1) {
                    showShortToast("提交成功！");
                    // On success, a broadcast carrying HouseInputActivity's update action and
                    // result value tells any registered receiver that the problem was updated;
                    // then the screen closes.
                    Intent intent = new Intent(HouseInputActivity.ACTION_SUCCESS_UPDATE_PROBLEM);
                    intent.putExtra("result", HouseInputActivity.SUCCESS_UPDATE_HOUSE_PROBLEM);
                    sendBroadcast(intent);
                    finish();
                } else {
                    showShortToast(entity.getResultMsg());
                }
                break;
        }
    }

    @Override
    public void onTextFailure(int requestCode, Header[] headers, String responseString, Throwable throwable) {
        super.onTextFailure(requestCode, headers, responseString, throwable);
        // A failed request shows the response text as the toast message.
        showShortToast(responseString);
    }

    //    上传进度
    @Override
    public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {

    }

    //    上传成功
    @Override
    public void onSuccess(PutObjectRequest request, PutObjectResult result) {
        // Example: two images give a counter of 2, and the second success posts submitParams.
        // After a failure reset, later successes post nothing.
        if (uploadingCount > 0 && --uploadingCount == 0) {
            HttpClientUtils.newClient().post("https://app.community.example/rest/sr/accept/acceptRoomProblem", submitParams, new TextHandler(POST_PROBLEM, ProblemNotGoActivity.this));
        }
    }

    //    上传失败
    @Override
    public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
        // Resetting the counter to zero stops uploads that are still finishing from triggering the
        // post; the progress bar is hidden and the user is told to try again.
        uploadingCount = 0;
        progressBar1.setVisibility(View.GONE);
        showShortToast("提交失败,请重试");
    }
}
