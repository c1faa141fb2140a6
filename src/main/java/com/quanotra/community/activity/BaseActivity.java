/*
 * Base activity for the app's screens. It gives subclasses empty HTTP callbacks to override, and a
 * toast helper that reuses one Toast. Typed view lookups return null on a missing or mismatched
 * view. A progress dialog can lock a view and can wait for several request codes before closing.
 * It also offers camera and gallery launchers and a double-press exit. Subclasses pass themselves
 * as the HttpClientCallBack and receive replies here by request code.
 */
package com.quanotra.community.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.quanotra.community.framework.httpclient.plus.HttpClientCallBack;
import com.quanotra.community.framework.photopicker.PhotoPickerIntent;
import com.quanotra.community.framework.photopicker.SelectModel;
import com.quanotra.community.framework.view.dialog.ProgressWheelDialog;
import com.quanotra.community.util.Constans;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class BaseActivity extends FragmentActivity implements HttpClientCallBack {
    /**
     * Built when the activity object is constructed, with the activity itself as context.
     */
    private IWXAPI api = WXAPIFactory.createWXAPI(this, Constans.APP_ID, true);
    /**
     * Request codes that dismissProgressDialog(int) waits for; replaced by the list given to the
     * three-argument showProgressDialog.
     */
    private List<Integer> mRequestCodeList = new ArrayList<Integer>();
    /**
     * Distinct request codes that have reported back since the last full dismissal.
     */
    private List<Integer> responseRequestcodeList  = new ArrayList<Integer>();
    private Object obj;
    /**
     * One Toast is created on first use and reused, so a new message replaces the one on screen
     * instead of queueing.
     */
    private Toast toast = null;
    private String oldMsg;

    /**
     * Timestamps used by showShortToast; twoTime stays 0 until the second call.
     */
    private long oneTime = 0;
    private long twoTime = 0;

    @Override
    public void onTextSuccess(int requestCode, Header[] headers, String responseString) {


    }

    @Override
    public void onTextFailure(int requestCode, Header[] headers, String responseString, Throwable throwable) {
    }

    /**
     * The first call creates and shows the toast without recording oldMsg. So a second call with
     * the same text takes the changed-text branch, which records it. Later repeats of that text
     * are shown only if twoTime - oneTime is positive. The final assignment runs on every path;
     * after the first call it sets oneTime to twoTime, which is still 0 then.
     */
    protected void showShortToast(String text) {
        if (toast == null) {
            toast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
            toast.show();
            oneTime = System.currentTimeMillis();
        } else {
            twoTime = System.currentTimeMillis();
            if (text.equals(oldMsg)) {
                if (twoTime - oneTime > 0) {
                    toast.show();
                }
            } else {
                oldMsg = text;
                toast.setText(text);
                toast.show();
            }
        }
        oneTime = twoTime;
    }

    /**
     * Resolves a string resource and routes it through the same reuse logic.
     */
    protected void showShortToast(int resId) {
        showShortToast(getString(resId));
    }

    protected View $(int id) {
        return findViewById(id);
    }

    protected View $(View parent, int id) {
        return parent.findViewById(id);
    }

    /**
     * The typed lookups return null when the id is missing or the view has another type, rather
     * than throwing ClassCastException; callers chaining a call on the result must have the right
     * id.
     */
    protected TextView $TextView(int id) {
        View v = findViewById(id);
        return v instanceof TextView ? (TextView) v : null;
    }

    protected TextView $TextView(View parent, int id) {
        View v = parent.findViewById(id);
        return v instanceof TextView ? (TextView) v : null;
    }

    protected EditText $EditText(int id) {
        View v = findViewById(id);
        return v instanceof EditText ? (EditText) v : null;
    }

    protected EditText $EditText(View parent, int id) {
        View v = parent.findViewById(id);
        return v instanceof EditText ? (EditText) v : null;
    }

    protected ImageView $ImageView(int id) {
        View v = findViewById(id);
        return v instanceof ImageView ? (ImageView) v : null;
    }

    protected ImageView $ImageView(View parent, int id) {
        View v = parent.findViewById(id);
        return v instanceof ImageView ? (ImageView) v : null;
    }

    protected Button $Button(int id) {
        View v = findViewById(id);
        return v instanceof Button ? (Button) v : null;
    }

    protected Button $Button(View parent, int id) {
        View v = parent.findViewById(id);
        return v instanceof Button ? (Button) v : null;
    }

    protected RelativeLayout $RelativeLayout(int id) {
        View v = findViewById(id);
        return v instanceof RelativeLayout ? (RelativeLayout) v : null;
    }

    protected RelativeLayout $RelativeLayout(View parent, int id) {
        View v = parent.findViewById(id);
        return v instanceof RelativeLayout ? (RelativeLayout) v : null;
    }

    protected LinearLayout $LinearLayout(int id) {
        View v = findViewById(id);
        return v instanceof LinearLayout ? (LinearLayout) v : null;
    }

    protected LinearLayout $LinearLayout(View parent, int id) {
        View v = parent.findViewById(id);
        return v instanceof LinearLayout ? (LinearLayout) v : null;
    }


    protected ViewPager $ViewPager(int id) {
        View v = findViewById(id);
        return v instanceof ViewPager ? (ViewPager) v : null;
    }
    protected ListView $ListView(int id) {
        View v = findViewById(id);
        return v instanceof ListView ? (ListView) v : null;
    }

    public static final int REQUEST_CAMERA_CODE = 10;
    public static final int SELECT_IMAGE_RESULT_CODE = 200;
    private View mView;

    private ProgressWheelDialog mProgressWheelDialog;

    /**
     * Makes the given view non-clickable so it can't be tapped again while the dialog is up.
     * dismissProgressDialog or a cancel makes it clickable again. The title is set after show().
     */
    public void showProgressDialog(View view, String title) {
        mView = view;
        mView.setClickable(false);
        mProgressWheelDialog = new ProgressWheelDialog(this);
        mProgressWheelDialog.show();
        mProgressWheelDialog.setTitleText(title);
        mProgressWheelDialog.setOnCancelListener(mCancelListener);
    }

    public void showProgressDialog(View view, int title) {
        mView = view;
        mView.setClickable(false);
        mProgressWheelDialog = new ProgressWheelDialog(this);
        mProgressWheelDialog.show();
        mProgressWheelDialog.setTitleText(title);
        mProgressWheelDialog.setOnCancelListener(mCancelListener);
    }

    /**
     * The field then refers to the caller's list itself, so the clear() in
     * dismissProgressDialog(int) empties the caller's list too.
     */
    public void showProgressDialog(View view, String title, List<Integer> mRequestCodeList) {
        mView = view;
        mView.setClickable(false);
        this.mRequestCodeList = mRequestCodeList;
        mProgressWheelDialog = new ProgressWheelDialog(this);
        mProgressWheelDialog.show();
        mProgressWheelDialog.setTitleText(title);
        mProgressWheelDialog.setOnCancelListener(mCancelListener);
    }

    /**
     * Without a view no control is locked and no cancel listener is set.
     */
    public void showProgressDialog(String title) {
        mProgressWheelDialog = new ProgressWheelDialog(this);
        mProgressWheelDialog.show();
        mProgressWheelDialog.setTitleText(title);
    }

    public void showProgressDialog(int title) {
        mProgressWheelDialog = new ProgressWheelDialog(this);
        mProgressWheelDialog.show();
        mProgressWheelDialog.setTitleText(title);
    }

    /**
     * Null checks allow calling this when no dialog was ever shown. mView is cleared so a later
     * dismissal doesn't touch the old view.
     */
    public void dismissProgressDialog() {
        if (mProgressWheelDialog != null)
            mProgressWheelDialog.dismiss();
        if (mView != null) {
            mView.setClickable(true);
            mView = null;
        }
    }

    /**
     * Closes the dialog only when the count of distinct codes received equals the count expected.
     * With expected [1, 2], code 1 gives 1 of 2; a repeated 1 is ignored; code 2 makes 2 of 2, and
     * both lists clear before dismissing. Only sizes are compared, so a code outside the expected
     * list still counts. The locked view is released on the first reply, not the last.
     */
    public void dismissProgressDialog(int requestcode) {
        if (mView != null) {
            mView.setClickable(true);
            mView = null;
        }
        if (responseRequestcodeList.isEmpty())
        {
            responseRequestcodeList.add(requestcode);
        }
        else
        {
            if (!responseRequestcodeList.contains(requestcode))
                responseRequestcodeList.add(requestcode);
        }
        if ( mRequestCodeList.size() == responseRequestcodeList.size())
        {
            mRequestCodeList.clear();
            responseRequestcodeList.clear();
            mProgressWheelDialog.dismiss();
        }
    }

    /**
     * Cancelling by back or an outside tap unlocks the view but keeps the reference, unlike the
     * dismiss methods.
     */
    private DialogInterface.OnCancelListener mCancelListener = new DialogInterface.OnCancelListener() {

        @Override
        public void onCancel(DialogInterface dialog) {
            if (mView != null)
                mView.setClickable(true);
        }
    };

    /**
     * Item 0 opens the camera, item 1 the picker, item 2 does nothing beyond the dialog closing on
     * the tap. selectModel true allows several images, false one. At most 12 images can be picked,
     * with dataList preselected.
     */
    public void showPictureDailog(final Context context, final boolean selectModel, final ArrayList<String> dataList) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(new String[]{"拍摄照片", "选择照片", "取消"}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int position) {
                switch (position) {
                    case 0:
                        takePhoto();
                        break;
                    case 1:
                        PhotoPickerIntent intent = new PhotoPickerIntent(context);
                        if (selectModel)
                            intent.setSelectModel(SelectModel.MULTI);
                        else
                            intent.setSelectModel(SelectModel.SINGLE);
                        intent.setMaxTotal(12);
                        intent.setSelectedPaths(dataList);
                        // Picker results come back with code 10, camera results with code 200, so
                        // a subclass's onActivityResult must match on these two values.
                        startActivityForResult(intent, REQUEST_CAMERA_CODE);
                        break;
                    case 2:
                        break;
                }

            }

        });
        builder.create().show();

    }

    public String mImagePath;

    /**
     * Requires mounted external storage, otherwise only a toast is shown. The photo goes into the
     * app's Pictures folder, named by the current time to the second plus ".jpg". The leading "/"
     * is treated as a child path by File.
     */
    public void takePhoto() {
        // 执行拍照前，应该先判断SD卡是否存在
        String sdState = Environment.getExternalStorageState();
        if (sdState.equals(Environment.MEDIA_MOUNTED)) {
            String imageFilePath = getExternalFilesDir(
                    Environment.DIRECTORY_PICTURES).getAbsolutePath();
            SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss",
                    Locale.CHINA);
            String date = "/" + formatter.format(new Date());
            date += ".jpg";
            File imageFile = new File(imageFilePath, date);
            // Kept public because the camera writes to EXTRA_OUTPUT and returns no path; the
            // result handler reads the image from here.
            mImagePath = imageFile.getAbsolutePath();
            Uri imageFileUri = Uri.fromFile(imageFile);// 获取文件的Uri
            Intent it = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            it.putExtra(MediaStore.EXTRA_OUTPUT, imageFileUri);// 告诉相机拍摄完毕输出图片到指定的Uri
            startActivityForResult(it, SELECT_IMAGE_RESULT_CODE);
        } else {
            showShortToast("内存卡不存在!");
        }
    }

    /**
     * Uses the same code 200 as takePhoto, so the result handler can't tell them apart by request
     * code.
     */
    public void pickPhoto() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");// 相片类型
        startActivityForResult(intent, SELECT_IMAGE_RESULT_CODE);
    }

    long exitTime = 0;
    /**
     * exitTime starts at 0, so the first press always shows the toast and records its time. A
     * press at 5000 ms then one at 6500 ms is within 2000 ms and finishes the given activity. A
     * second press at 7500 ms instead shows the toast again and resets the timer.
     */
    public void onBackPressedPopOther(Activity activity) {
        long currentTime = System.currentTimeMillis();
        if ((currentTime - exitTime) > 2000) {
            showShortToast("再按一次退出");
            exitTime = currentTime;
        } else {
            activity.finish();
        }
    }

}
