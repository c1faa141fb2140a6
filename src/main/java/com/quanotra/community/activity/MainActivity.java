/*
 * Hosts the bottom-navigation home screen and, when launched with the isUpdate extra, runs a
 * self-update chain: it fetches the server's version number, fetches the download link, downloads
 * the package over Wi-Fi, and later prompts to install it. Each network step is tagged with its
 * own request code and routed back through onTextSuccess, which starts the next step. Progress is
 * kept across launches in the communityVersion preferences: isInstall holds the server version
 * whose package finished downloading, and download_time throttles new downloads. A downloaded
 * package is offered only on a later check, once isInstall matches the server version, and is
 * installed only after its package name and signatures match this app.
 */
package com.quanotra.community.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanotra.community.R;
import com.quanotra.community.entity.ResultList;
import com.quanotra.community.framework.httpclient.AsyncHttpClient;
import com.quanotra.community.framework.httpclient.RangeFileAsyncHttpResponseHandler;
import com.quanotra.community.framework.httpclient.RequestParams;
import com.quanotra.community.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.community.framework.httpclient.plus.TextHandler;
import com.quanotra.community.framework.view.BottomNavigationBar;
import com.quanotra.community.util.APPCache;
import com.quanotra.community.util.APPUtils;
import com.quanotra.community.util.BusinessUtils;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.util.Arrays;
import java.util.Date;

/**
 * 主页
 */
public class MainActivity extends BaseActivity {
    private static final String TAG = "MainActivity";

    /**
     * Request codes that tell the two parameter lookups apart in onTextSuccess; the third tags the
     * installer's result in onActivityResult.
     */
    private static final int CHECK_VERSION_UPDATE_REQUSTCODE = 101;
    private static final int GET_UPDATE_APPLY_LINK_REQUSTCODE = 102;
    private static final int UPDATE_APPLY_REQUSTCODE = 1;

    /**
     * Preferences file communityVersion and its editor, set in onCreate before any request is
     * sent, so every callback below can write through editor.
     */
    private SharedPreferences sp = null;
    private SharedPreferences.Editor editor = null;

    /**
     * Server version parsed in the version check; the download's success callback stores it as
     * isInstall, so it must already be set when a download finishes in this instance.
     */
    private int serviceVersionCode;
    /**
     * Single fixed location of the package; each download overwrites it and the install dialog
     * reads it back.
     */
    private String strFile = Environment.getExternalStorageDirectory().getPath() + "/community.apk";
    /**
     * Download link from the second lookup, read by the handler when message 200 arrives.
     */
    private String updateLink;

    /**
     * Handler bound to the activity's thread; message 200 is posted once the download link is
     * known and starts the download.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 200:
                    if (!TextUtils.isEmpty(updateLink)) {
                        // isUpdating is set whenever a link is present, even if no download
                        // follows; download_time is stamped only when a download actually starts
                        // on Wi-Fi, so off Wi-Fi it keeps its previous value and the one-hour
                        // throttle counts from the last real download.
                        editor.putBoolean("isUpdating", true);
                        editor.commit();
                        if (isWifi(MainActivity.this)) {
                            editor.putLong("download_time", new Date().getTime());
                            editor.commit();
                            getFileFromServer(updateLink);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };
    private BottomNavigationBar mBottomNavigationBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        sp = getSharedPreferences("communityVersion", Context.MODE_PRIVATE);
        editor = sp.edit();

        //版本更新
        if (getIntent().getBooleanExtra("isUpdate", false)) {
            // The update chain runs only when the launching intent sets isUpdate to true;
            // otherwise the activity just shows the navigation bar.
            checkVersionUpdate();
        }
        mBottomNavigationBar = (BottomNavigationBar) $(R.id.bnb);
        // Every position falls into the empty default branch, so tab changes trigger no extra work
        // here.
        mBottomNavigationBar.setOnBottomNavigationCallback(new BottomNavigationBar.OnBottomNavigationCallback() {
            @Override
            public void cuttermItem(int position) {
                switch (position) {
                    default:
                        break;
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // When the bar reports it handled back by popping another page, the press is consumed;
        // only a false result lets the default back handling run.
        if (!mBottomNavigationBar.onBackPressedPopOther(this)) {
            super.onBackPressed();
        }
    }

    /**
     * 切换至指定页面
     **/
    public void switchToFragment(int position) {
        mBottomNavigationBar.selectPage(position);
    }

    /**
     * 获取服务端最新版本号
     */
    private void checkVersionUpdate() {
        // Asks the parameter endpoint for SYS.APP.VERSION with the cached user's token; the answer
        // arrives in onTextSuccess under CHECK_VERSION_UPDATE_REQUSTCODE.
        RequestParams params = HttpClientUtils.getBaseRequestParams(this);
        params.put("tokenId", APPCache.user.getTokenId());
        params.put("simpleParam", "SYS.APP.VERSION");
        HttpClientUtils.newClient().post("https://api.community.example/rest/public/getParamsValue", params,
                new TextHandler(CHECK_VERSION_UPDATE_REQUSTCODE, this));
    }


    /**
     * 获取新版本下载地址
     */
    private void getDownloadApplyLink() {
        // Same endpoint, asking for SYS.APP.DOWNURL; the link comes back in resultMsg under
        // GET_UPDATE_APPLY_LINK_REQUSTCODE.
        RequestParams params = HttpClientUtils.getBaseRequestParams(this);
        params.put("tokenId", APPCache.user.getTokenId());
        params.put("simpleParam", "SYS.APP.DOWNURL");
        HttpClientUtils.newClient().post("https://api.community.example/rest/public/getParamsValue", params,
                new TextHandler(GET_UPDATE_APPLY_LINK_REQUSTCODE, this));
    }


    @Override
    public void onTextSuccess(int requestCode, Header[] headers, String responseString) {
        super.onTextSuccess(requestCode, headers, responseString);
        switch (requestCode) {
            case CHECK_VERSION_UPDATE_REQUSTCODE://检测更新
                // Result code 1 is success with the version in resultMsg as a decimal string, -3
                // ends the session, and any other code shows resultMsg as a toast.
                ResultList<?> versionResult = new Gson().fromJson(responseString, new TypeToken<ResultList<?>>() {
                }.getType());
                if (versionResult.getResultCode() == 1) {
                    // Worked case: installed version 5 and server "7" gives 7 > 5, so the update
                    // path runs; a server value of 5 or less stops here.
                    serviceVersionCode = Integer.valueOf(versionResult.getResultMsg());
                    int currentVersionCode = APPUtils.getVersionCode(this);
                    if (serviceVersionCode > currentVersionCode) {

                        // isInstall equals the server version only after a download of that
                        // version completed, so the prompt is shown; -1 or an older version means
                        // the package still has to be fetched.
                        int isInstall = sp.getInt("isInstall", -1);
                        if (isInstall == serviceVersionCode) {
                            showUpdateVersionDialog();
                        } else {
                            long currentTime = new Date().getTime();
                            long downLoadTime = sp.getLong("download_time", 0);
                            // With download_time 0 (never downloaded) any current time passes;
                            // with a download stamped 30 minutes ago, 1,800,000 ms is under the
                            // 3,600,000 ms limit and no link is requested.
                            if (currentTime - downLoadTime > 60 * 60 * 1000) {//1个小时可以再下载一次
                                getDownloadApplyLink();
                            }
                        }
                    }
                } else if (-3 == versionResult.getResultCode()) {
                    // Code -3 calls BusinessUtils.userOut, then opens LoginActivity with NEW_TASK
                    // and CLEAR_TASK so the back stack is emptied before this activity finishes.
                    BusinessUtils.userOut();
                    Intent intent = new Intent(this, LoginActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                } else {
                    showShortToast(versionResult.getResultMsg());
                }
                break;
            case GET_UPDATE_APPLY_LINK_REQUSTCODE://获取下载地址
                ResultList<?> updateResult = new Gson().fromJson(responseString, new TypeToken<ResultList<?>>() {
                }.getType());
                if (updateResult.getResultCode() == 1) {
                    updateLink = updateResult.getResultMsg();
                    // Hands off to the handler, which checks that the link is non-empty and that
                    // Wi-Fi is active before downloading.
                    handler.sendEmptyMessage(200);
                } else if (-3 == updateResult.getResultCode()) {
                    BusinessUtils.userOut();
                    Intent intent = new Intent(this, LoginActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                } else {
                    showShortToast(updateResult.getResultMsg());
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onTextFailure(int requestCode, Header[] headers, String responseString, Throwable throwable) {
        // Failures of either lookup reach only the base class; the update chain stops until the
        // activity is created again with isUpdate.
        super.onTextFailure(requestCode, headers, responseString, throwable);

    }

    private void showUpdateVersionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Not cancelable, so the dialog closes only through one of its two buttons.
        builder.setCancelable(false);
        builder.setTitle("更新提示");
        builder.setMessage("有新的版本更新,更新后体验更多内容哦!");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
                // Confirm launches the installer only when the file exists and passes
                // isSignedLikeThisApp; otherwise isInstall goes back to -1 so the next check
                // downloads again, subject to the one-hour throttle.
                if (fileIsExists(strFile)) {
                    File apkFile = new File(strFile);
                    if (isSignedLikeThisApp(apkFile)) {
                        openFile(apkFile);
                    } else {
                        apkFile.delete();
                        showShortToast("安装包校验失败!");
                        editor.putInt("isInstall", -1);
                        editor.commit();
                    }
                } else {
                    showShortToast("文件不存在!");
                    editor.putInt("isInstall", -1);
                    editor.commit();
                }
            }
        });

        // Cancel leaves isInstall untouched, so the same prompt returns on the next version check.
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * 判断是否是wifi连接
     */
    public static boolean isWifi(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network yields null and so false; any non-Wi-Fi type also returns false.
        NetworkInfo networkINfo = cm.getActiveNetworkInfo();
        if (networkINfo != null
                && networkINfo.getType() == ConnectivityManager.TYPE_WIFI) {
            return true;
        }
        return false;
    }

    @SuppressWarnings("deprecation")
    private void getFileFromServer(String url) {
        File file = new File(strFile);
        file.delete();// 旧安装包不能续传
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        // Success clears isUpdating and records serviceVersionCode as isInstall, which is what
        // makes the next version check show the install prompt; failure only clears isUpdating, so
        // a later check may fetch the link again.
        asyncHttpClient.get(url, new RangeFileAsyncHttpResponseHandler(file) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, File response) {
                editor.putBoolean("isUpdating", false);
                editor.putInt("isInstall", serviceVersionCode);
                editor.commit();
            }

            @Override
            public void onProgress(long bytesWritten, long totalSize) {
                super.onProgress(bytesWritten, totalSize);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, File response) {
                editor.putBoolean("isUpdating", false);
                editor.commit();
            }
        });
    }

    /**
     * 判断文件是否存在
     */
    public boolean fileIsExists(String strFile) {
        // Any exception raised while checking counts as missing, so the result is false in that
        // case too.
        try {
            File f = new File(strFile);
            if (!f.exists()) {
                return false;
            }

        } catch (Exception e) {
            return false;
        }

        return true;
    }

    /**
     * 判断安装包的包名与签名是否与当前应用一致
     */
    private boolean isSignedLikeThisApp(File apkFile) {
        try {
            PackageManager pm = getPackageManager();
            // Reads package name and signatures from the archive without installing it; an archive
            // the package manager cannot parse gives null and therefore false.
            PackageInfo archive = pm.getPackageArchiveInfo(apkFile.getPath(), PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || !getPackageName().equals(archive.packageName)) {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            // Arrays.equals compares element by element, so the archive must carry the same
            // signatures in the same order and count as the installed app; any exception also
            // yields false.
            return Arrays.equals(archive.signatures, installed.signatures);
        } catch (Exception e) {
            return false;
        }
    }

    private void openFile(File file) {
        Intent intent = new Intent();
        // ACTION_VIEW with the package-archive MIME type hands the file to whichever activity
        // handles packages; its result returns under UPDATE_APPLY_REQUSTCODE.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        Uri data = Uri.fromFile(file);
        String type = "application/vnd.android.package-archive";
        intent.setDataAndType(data, type);
        this.startActivityForResult(intent, UPDATE_APPLY_REQUSTCODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case UPDATE_APPLY_REQUSTCODE:
                switch (resultCode) {
                    // Only a cancelled installer result is reported; any other result code is
                    // ignored.
                    case RESULT_CANCELED: {
                        showShortToast("您已取消更新!");
                        break;
                    }
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }
}
