/*
 * Lets the user change either the profile portrait or the nickname; the isPortrait extra picks the
 * mode once in onCreate. In nickname mode, save posts the trimmed name with the token to
 * updateRegInfo straight away. In portrait mode, the save button opens a picture picker.
 * onActivityResult records the chosen path, shows a thumbnail and asks for confirmation;
 * httpPostData then starts an OSS upload and parks the request in submitParams until onSuccess
 * posts it. Both modes end in onTextSuccess: result code 1 updates APPCache.userInfo, returns the
 * new value to the caller and finishes, and -3 logs the user out to the login screen.
 */
package com.quanotra.community.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quanotra.community.R;
import com.quanotra.community.entity.ResultEntity;
import com.quanotra.community.entity.User;
import com.quanotra.community.framework.httpclient.RequestParams;
import com.quanotra.community.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.community.framework.httpclient.plus.TextHandler;
import com.quanotra.community.util.APPCache;
import com.quanotra.community.util.APPUtils;
import com.quanotra.community.util.BusinessUtils;
import com.quanotra.community.util.OSSUitls;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class UpdateMyInfoActivity extends BaseActivity implements View.OnClickListener,
        OSSUitls.OSSUploadCallback {
    /**
     * Result code passed to setResult after a portrait change; the new address travels in the
     * mImagePath extra.
     */
    public static final int portraitCode = 888;
    /**
     * Result code passed to setResult after a name change, with the name from the server reply in
     * the name extra.
     */
    public static final int nameCode = 889;
    /**
     * Assigned only in portrait mode, as et_name is only in name mode, so each stays null in the
     * other mode.
     */
    private ImageView iv_touxiang;
    private EditText et_name;
    /**
     * Value returned when the upload is started; it is sent as custIcon and later copied into the
     * user cache.
     */
    private String custIcon;
    /**
     * Read once from the intent; a missing extra means name mode.
     */
    private boolean isPortrait;
    /**
     * Path of the thumbnail confirmed in the dialog; this file, not the picked original, is what
     * gets uploaded.
     */
    private String cacheImagePath;
    /**
     * Holds the request built in httpPostData until onSuccess can post it after the upload
     * finishes.
     */
    private RequestParams submitParams;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_my_info);
        isPortrait = getIntent().getBooleanExtra("isPortrait", false);
        initViews();
    }

    private void initViews() {
        $RelativeLayout(R.id.id_title_left).setOnClickListener(this);
        TextView tv_save = $TextView(R.id.tv_save);
        tv_save.setOnClickListener(this);
        if (isPortrait) {
            $TextView(R.id.id_title_center).setText("个人头像");
            // In portrait mode the save button is relabelled and opens the picture picker instead
            // of saving.
            tv_save.setText("···");

            iv_touxiang = $ImageView(R.id.iv_touxiang);
            iv_touxiang.setVisibility(View.VISIBLE);
            // Falls back to the bundled head drawable when no portrait address is cached.
            if (TextUtils.isEmpty(APPCache.userInfo.getCustIcon())) {
                iv_touxiang.setImageResource(R.drawable.head);
            } else {
                ImageLoader.getInstance().displayImage(APPCache.userInfo.getCustIcon(), iv_touxiang);
            }
        } else {
            $TextView(R.id.id_title_center).setText("昵称");
            tv_save.setText("保存");

            et_name = $EditText(R.id.et_name);
            et_name.setVisibility(View.VISIBLE);
            et_name.setText(APPCache.userInfo.getUserName());
        }
    }

    /**
     * Asks the user to confirm the picked picture, where path is the thumbnail file to upload.
     * Confirming shows progress, redraws the preview and starts the upload. Cancelling only closes
     * the dialog, so the preview set in onActivityResult stays on screen.
     */
    private void showMaterialDialog(final String path) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("修改头像");
        builder.setMessage("确定将该图片设置为头像吗？");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                showProgressDialog("上传头像中");
                iv_touxiang.setImageBitmap(APPUtils.getImageThumbnail(mImagePath, iv_touxiang.getWidth(),
                        iv_touxiang.getHeight()));
                // Must be set before httpPostData runs, because the upload reads cacheImagePath.
                cacheImagePath = path;
                httpPostData();
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.id_title_left) {
            finish();
        } else if (v.getId() == R.id.tv_save) {
            if (isPortrait) {
                // Portrait mode defers saving, and the picker's answer arrives in
                // onActivityResult.
                showPictureDailog(this, false, null);
            } else {
                httpPostData();
            }
        }
    }

    /**
     * Writes bmp as a full-quality JPEG, named by the current time in milliseconds, into a folder
     * under external storage. It then registers the file with MediaStore and asks the media
     * scanner to rescan the storage root. Write and insert failures are only printed, so the later
     * steps still run.
     */
    public void saveImageToGallery(Context context, Bitmap bmp) {
        // 首先保存图片

        // 文件夹的路径
        File appDir = new File(Environment.getExternalStorageDirectory(), "Boohee");
        if (!appDir.exists()) {
            // mkdir creates only this one folder, so the storage root must already exist.
            appDir.mkdir();
        }
        String fileName = System.currentTimeMillis() + ".jpg";
        File file = new File(appDir, fileName);
        FileOutputStream fos;
        try {
            fos = new FileOutputStream(file);
            // 通过io流的方式来压缩保存图片
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // 把文件插入到系统图库
        try {
            MediaStore.Images.Media.insertImage(context.getContentResolver(), file.getAbsolutePath(), fileName, null);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        // 保存图片后发送广播通知更新数据库
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://"
                + Environment.getExternalStorageDirectory())));
    }

    /**
     * Builds the base parameters plus tokenId. In portrait mode it starts the upload and returns,
     * leaving the post to onSuccess; in name mode it posts at once.
     */
    private void httpPostData() {
        RequestParams params = HttpClientUtils.getBaseRequestParams(this);
        params.put("tokenId", APPCache.user.getTokenId());

        if (isPortrait) {
            // No picture was picked, so the screen closes without uploading.
            if (mImagePath == null) {
                finish();
                return;
            }
            // The returned value is stored in custIcon before the upload finishes; the update is
            // sent from onSuccess once it has. onTextSuccess later writes this value into the cache.
            custIcon = OSSUitls.asyncUploadFile(this, OSSUitls.addressArr[1],
                    cacheImagePath);
            params.put("custIcon", custIcon);
            submitParams = params;
            return;
        } else {
            String name = et_name.getText().toString();
            // Only an empty field is rejected here; the value sent is the trimmed text.
            if (TextUtils.isEmpty(name)) {
                showShortToast("名字为空!");
                return;
            }
            params.put("userName", name.trim());
        }
        // The reply is handled in onTextSuccess.
        HttpClientUtils.newClient().post("https://vip.shop.example/rest/user/updateRegInfo", params,
                new TextHandler(8888, this));
    }

    /**
     * Only RESULT_OK results are handled. The camera request returns a list under select_result
     * and its first entry is taken. The gallery request returns a Uri that is converted to a file
     * path.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CAMERA_CODE) {
                ArrayList<String> list = data.getStringArrayListExtra(
                        "select_result");
                mImagePath = list.get(0);
            } else if (requestCode == SELECT_IMAGE_RESULT_CODE) {
                if (data != null && data.getData() != null) {
                    Uri uri = data.getData();
                    Cursor cursor = getContentResolver().query(uri,
                            new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
                    // 查询不到时改用另一种方式取得图片地址
                    if (cursor == null) {
                        uri = APPUtils.getUri(this, data);
                    } else {
                        // The cursor only tests whether the query works and is closed unread.
                        cursor.close();
                    }
                    mImagePath = APPUtils.getFilePathByFileUri(this, uri);
                }
            }
            // Shows the thumbnail, then hands a smaller head-thumbnail file to the confirmation
            // dialog.
            if (!"".equals(mImagePath)) {
                iv_touxiang.setImageBitmap(APPUtils.getImageThumbnail(mImagePath, iv_touxiang.getWidth(),
                        iv_touxiang.getHeight()));
                showMaterialDialog(APPUtils.getHeadImageThumbnail(this, mImagePath));
            }
        }
    }

    /**
     * Parses the updateRegInfo reply as a ResultEntity of User. Code 1 updates the cache, sets the
     * result for the caller and finishes. Code -3 clears the login and restarts at LoginActivity.
     * Any other code shows the server message and keeps the screen open.
     */
    @Override
    public void onTextSuccess(int requestCode, Header[] headers, String resString) {
        super.onTextSuccess(requestCode, headers, resString);
        Gson gson = new Gson();
        ResultEntity<User> result = gson.fromJson(resString,
                new TypeToken<ResultEntity<User>>() {
                }.getType());
        dismissProgressDialog();
        if (result.getResultCode() == 1) {
            showShortToast("修改成功");
            Intent intent = new Intent();
            if (isPortrait) {
                // Portrait mode stores the address from the upload, not anything taken from the
                // reply.
                APPCache.userInfo.setCustIcon(custIcon);
                intent.putExtra("mImagePath", custIcon);
                setResult(portraitCode, intent);
            } else {
                // Name mode takes the name from the reply rather than from the edit field.
                APPCache.userInfo.setUserName(result.getResultEntity().getUserName());
                intent.putExtra("name", result.getResultEntity().getUserName());
                setResult(nameCode, intent);
            }
            finish();
        } else if (-3 == result.getResultCode()) {
            BusinessUtils.userOut();
            Intent intent = new Intent(this, LoginActivity.class);
            // NEW_TASK with CLEAR_TASK drops the existing task, so the login screen becomes the
            // only activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        } else {
            showShortToast(result.getResultMsg());
        }
    }

    /**
     * Upload progress is ignored.
     */
    @Override
    public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {

    }

    /**
     * Sets the portrait result code but does not finish, so a later setResult in onTextSuccess
     * overwrites it; then sends the update with the uploaded portrait's address.
     */
    @Override
    public void onSuccess(PutObjectRequest request, PutObjectResult result) {
        dismissProgressDialog();
        showShortToast("上传成功");
        Intent intent = new Intent();
        intent.putExtra("mImagePath", mImagePath);
        setResult(portraitCode, intent);
        HttpClientUtils.newClient().post("https://vip.shop.example/rest/user/updateRegInfo", submitParams,
                new TextHandler(8888, this));
    }

    /**
     * A failed upload means submitParams is never posted, and the screen stays open.
     */
    @Override
    public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException
            serviceException) {
        dismissProgressDialog();
        showShortToast("上传失败");
    }
}
