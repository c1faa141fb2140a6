/*
 * Builds a room problem report. On create it fetches the problem types; the user then picks a type
 * in a dialog, writes a description and fills a photo grid whose add tile is kept at the end of
 * dataList. When photos were chosen, submitting starts their uploads through OSSUitls and keeps
 * the prepared request in submitParams; the OSS callbacks count the uploads down and post once the
 * last one succeeds. Without photos, submitting posts at once. Replies to the type fetch and to
 * the post share the text callbacks and are told apart by request code.
 */
package com.quanotra.community.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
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
import android.widget.ProgressBar;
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
import com.quanotra.community.entity.ResultList;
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
 * Reports a problem found when inspecting the current room (opened from
 * {@link HouseInputActivity}): its type from the problem-type dictionary, a description and up to
 * 9 photos. On success it tells the list to reload through the ACTION_SUCCESS_UPDATE_PROBLEM
 * broadcast and closes.
 */
public class AddHouseProblemActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, OSSUitls.OSSUploadCallback {
    /** The list entry that stands for the add tile of the photo grid. */
    private static final String ADD_TILE = "000000";
    /** Dictionary that holds the room problem types. */
    private static final String PROBLEM_KIND_DICT = "RoomProblemKind";

    /**
     * Request codes that separate the type-list reply from the problem-post reply in the shared
     * text callbacks.
     */
    private static final int GET_PROBLEM_KINDS = 1;
    private static final int POST_PROBLEM = 2;

    private TextView tv_kind;
    private EditText et_content;
    private ProgressBar progressBar;
    private Button btn_submit;

    /**
     * Stays empty until the type list arrives. While it is empty, a report may be sent without a
     * type.
     */
    private List<DictItem> kinds = new ArrayList<DictItem>();
    /**
     * Null until a type is picked in the dialog. While it is null, no problemKind is sent.
     */
    private DictItem chosenKind;

    private UploadImageAdapter imageAdapter;
    /**
     * Holds the chosen photo paths followed by ADD_TILE, and is what the grid adapter draws.
     */
    private ArrayList<String> dataList = new ArrayList<String>();
    /** Photos chosen. */
    private int uploadFileCount = 0;
    /**
     * The add tile opens the picker only while fewer than this many photos are chosen.
     */
    private final int uploadMaxCount = 9;
    /** After a submit the uploads not done yet; the problem goes when the last one is done. */
    private int uploadingCount = 0;
    /**
     * Holds the request from submit until the last upload succeeds; onSuccess then posts it.
     */
    private RequestParams submitParams;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_house_problem);
        // Empties the static selection held by MyAdapter, so this screen starts with no photos
        // chosen.
        MyAdapter.mSelectedImage.clear();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        initViews();
        httpGetKinds();
    }

    private void initViews() {
        $TextView(R.id.id_title_center).setText("问题上报");
        $RelativeLayout(R.id.id_title_left).setOnClickListener(this);
        tv_kind = $TextView(R.id.tv_add_problem_kind);
        $LinearLayout(R.id.ll_add_problem_kind).setOnClickListener(this);
        et_content = $EditText(R.id.edi_add_problem_content);
        progressBar = findViewById(R.id.pb_add_problem);
        btn_submit = $Button(R.id.btn_add_problem_submit);
        btn_submit.setOnClickListener(this);

        GridViewViewForScrollView gridView = findViewById(R.id.gv_add_problem_imagelist);
        // At first the add tile is the only entry, so the grid shows just that tile.
        dataList.add(ADD_TILE);
        imageAdapter = new UploadImageAdapter(this, dataList);
        gridView.setAdapter(imageAdapter);
        gridView.setOnItemClickListener(this);
        gridView.setOnItemLongClickListener(this);
    }

    /**
     * Loads the problem types to choose from.
     */
    private void httpGetKinds() {
        RequestParams params = HttpClientUtils.getBaseRequestParams(this);
        params.put("tokenId", APPCache.user.getTokenId());
        // The dictionary name is sent as simpleParam to choose which list of types comes back.
        params.put("simpleParam", PROBLEM_KIND_DICT);
        HttpClientUtils.newClient().post(Constans.SELECT_HOUSE_PROBLEM_TYPE, params,
                new TextHandler(GET_PROBLEM_KINDS, this));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_title_left:
                finish();
                break;
            case R.id.ll_add_problem_kind:
                showKindDialog();
                break;
            case R.id.btn_add_problem_submit:
                // A type is required only once types have loaded. If kinds is still empty (not yet
                // loaded, failed, or none returned), this check passes.
                if (!kinds.isEmpty() && chosenKind == null) {
                    showShortToast("请选择问题类型");
                } else if (TextUtils.isEmpty(et_content.getText().toString().trim())) {
                    showShortToast("请输入问题描述");
                } else {
                    httpPostProblem();
                }
                break;
        }
    }

    private void showKindDialog() {
        if (kinds.isEmpty()) {
            showShortToast("暂无问题类型");
            return;
        }
        // names[i] mirrors kinds.get(i), so the index which passed to the dialog's click maps
        // straight back to the same DictItem.
        String[] names = new String[kinds.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = kinds.get(i).itemName;
        }
        new AlertDialog.Builder(this)
                .setTitle("问题类型")
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        chosenKind = kinds.get(which);
                        tv_kind.setText(chosenKind.itemName);
                    }
                })
                .create().show();
    }

    /**
     * Sends the problem for the current room; with photos, once they have uploaded under the names
     * sent in imgs.
     */
    private void httpPostProblem() {
        progressBar.setVisibility(View.VISIBLE);
        btn_submit.setEnabled(false);
        RequestParams params = HttpClientUtils.getBaseRequestParams(this);
        params.put("tokenId", APPCache.user.getTokenId());
        // The cached asset's id is sent as the room id.
        params.put("roomId", APPCache.assets.getAssetId());
        if (chosenKind != null) {
            params.put("problemKind", chosenKind.itemCode);
        }
        params.put("problemContent", et_content.getText().toString().trim());
        if (uploadFileCount > 0) {
            // The copy drops the add tile; remove(Object) takes out its first occurrence. For
            // example, [a.jpg, b.jpg, ADD_TILE] becomes [a.jpg, b.jpg], and uploadingCount becomes
            // 2.
            List<String> paths = new ArrayList<String>(dataList);
            paths.remove(ADD_TILE);
            // No request goes out here. The request is stored with imgs already filled and is sent
            // from onSuccess once uploadingCount reaches zero.
            params.put("imgs", JsonList.toJsonList(OSSUitls.asyncUploadFiles(this, paths, OSSUitls.addressArr[2])));
            submitParams = params;
            uploadingCount = paths.size();
            return;
        }
        HttpClientUtils.newClient().post(Constans.PUBLISH_HOUSE_PROBLEM, params,
                new TextHandler(POST_PROBLEM, this));
    }

    @Override
    public void onTextSuccess(int requestCode, Header[] headers, String responseString) {
        super.onTextSuccess(requestCode, headers, responseString);
        Gson gson = new Gson();
        if (requestCode == GET_PROBLEM_KINDS) {
            ResultList<DictItem> result = gson.fromJson(responseString,
                    new TypeToken<ResultList<DictItem>>() {
                    }.getType());
            if (result.getResultCode() == 1) {
                // A null list is replaced by an empty one, so kinds is never null for the dialog
                // and the submit check.
                kinds = result.getResultList() != null ? result.getResultList() : new ArrayList<DictItem>();
            } else if (-3 == result.getResultCode()) {
                toLogin();
            } else {
                showShortToast(result.getResultMsg());
            }
        } else if (requestCode == POST_PROBLEM) {
            ResultEntity<?> result = gson.fromJson(responseString,
                    new TypeToken<ResultEntity<?>>() {
                    }.getType());
            // On success the submit button stays disabled, because the screen closes right after.
            if (result.getResultCode() == 1) {
                progressBar.setVisibility(View.GONE);
                showShortToast("提交成功!");
                Intent broadcast = new Intent(HouseInputActivity.ACTION_SUCCESS_UPDATE_PROBLEM);
                broadcast.putExtra("result", HouseInputActivity.SUCCESS_UPDATE_HOUSE_PROBLEM);
                sendBroadcast(broadcast);
                setResult(RESULT_OK);
                finish();
            } else if (-3 == result.getResultCode()) {
                toLogin();
            } else {
                progressBar.setVisibility(View.GONE);
                btn_submit.setEnabled(true);
                showShortToast(result.getResultMsg());
            }
        }
    }

    @Override
    public void onTextFailure(int requestCode, Header[] headers, String responseString, Throwable throwable) {
        super.onTextFailure(requestCode, headers, responseString, throwable);
        // Only a failed post resets the form. A failed type fetch leaves kinds empty, which lets a
        // report go without a type.
        if (requestCode == POST_PROBLEM) {
            progressBar.setVisibility(View.GONE);
            btn_submit.setEnabled(true);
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
        // Counts down one per finished upload and posts on the last. With 3 photos the count goes
        // 3→2→1→0, and the third success sends submitParams. The greater-than-zero guard stops
        // successes that arrive after a failure has zeroed the count from posting.
        if (uploadingCount > 0 && --uploadingCount == 0) {
            HttpClientUtils.newClient().post(Constans.PUBLISH_HOUSE_PROBLEM, submitParams,
                    new TextHandler(POST_PROBLEM, this));
        }
    }

    @Override
    public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
        // One failed upload zeroes the count, so later successes from the same batch no longer
        // post. Submitting again starts every upload anew.
        uploadingCount = 0;
        progressBar.setVisibility(View.GONE);
        btn_submit.setEnabled(true);
        showShortToast("提交失败,请重试");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String img = (String) parent.getItemAtPosition(position);
        // Tapping a photo does nothing; only the add tile opens the picker, and only below
        // uploadMaxCount.
        if (ADD_TILE.equals(img) && uploadFileCount < uploadMaxCount) {
            showPictureDailog(this, true, dataList);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        String img = (String) parent.getItemAtPosition(position);
        // Long-pressing a photo removes it from both the list and the count. The add tile cannot
        // be removed. Returning true consumes the press, so no click follows it.
        if (!ADD_TILE.equals(img)) {
            uploadFileCount--;
            dataList.remove(position);
            imageAdapter.update(dataList);
        }
        return true;
    }

    /**
     * Camera (200) and picker (10) results, as in {@link ProblemNotGoActivity}.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == SELECT_IMAGE_RESULT_CODE) {
            String imagePath = null;
            // When the media query returns no cursor, APPUtils.getUri derives another Uri from the
            // intent before the path is resolved.
            if (data != null && data.getData() != null) {
                Uri uri = data.getData();
                Cursor cursor = getContentResolver().query(uri,
                        new String[]{MediaStore.Images.Media.DATA}, null, null, null);
                if (cursor == null) {
                    uri = APPUtils.getUri(this, data);
                } else {
                    cursor.close();
                }
                imagePath = APPUtils.getFilePathByFileUri(this, uri);
            }
            // When the intent gives no usable path, mImagePath is used instead.
            if (TextUtils.isEmpty(imagePath)) {
                imagePath = mImagePath;
            }
            if (!TextUtils.isEmpty(imagePath)) {
                uploadFileCount++;
                // The new photo is inserted just before the last entry so the add tile stays last.
                // For example, [a, ADD_TILE] becomes [a, b, ADD_TILE].
                dataList.add(dataList.size() - 1, imagePath);
                imageAdapter.update(dataList);
            }
        } else if (requestCode == REQUEST_CAMERA_CODE && data != null) {
            // A multi-select result replaces the whole list. The add tile is dropped if the picker
            // returned it, the count becomes the number of paths, and the tile is appended again
            // at the end.
            ArrayList<String> paths = data.getStringArrayListExtra("select_result");
            if (paths != null && !paths.isEmpty()) {
                paths.remove(ADD_TILE);
                uploadFileCount = paths.size();
                dataList.clear();
                dataList.addAll(paths);
                dataList.add(ADD_TILE);
                imageAdapter.update(dataList);
            }
        }
    }

    /**
     * One entry of a server dictionary: its code (sent back) and its display name.
     */
    private static class DictItem {
        /**
         * Gson fills these fields by name from each entry of the reply's result list.
         */
        private String itemCode;
        private String itemName;
    }
}
