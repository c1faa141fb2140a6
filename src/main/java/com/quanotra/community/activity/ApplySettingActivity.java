/*
 * Runs the settings screen: a back button, a version check, an about page and a cache-clearing
 * row, all routed through onClick. The update path is a chain of callbacks. A tap posts a version
 * request. onTextSuccess compares the reply with the installed version code and may show
 * showUpdateVersionDialog. Confirming posts a link request, whose reply is stored in updateLink
 * and passed to handler as message 200. On Wi-Fi, the handler shows proDialog and calls
 * getFileFromServer, which checks the downloaded package and hands it to openFile. The persisted
 * isUpdating flag and the fields updateLink, proDialog and strFile are shared across these steps.
 */
package com.quanotra.community.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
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
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanotra.community.R;
import com.quanotra.community.entity.ResultList;
import com.quanotra.community.framework.httpclient.AsyncHttpClient;
import com.quanotra.community.framework.httpclient.RangeFileAsyncHttpResponseHandler;
import com.quanotra.community.framework.httpclient.RequestParams;
import com.quanotra.community.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.community.framework.httpclient.plus.TextHandler;
import com.quanotra.community.util.APPCache;
import com.quanotra.community.util.APPUtils;
import com.quanotra.community.util.BusinessUtils;
import com.quanotra.community.util.DataCleanManager;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.util.Arrays;

/**
 * 设置
 */
public class ApplySettingActivity extends BaseActivity implements View.OnClickListener{
  
    /**
     * Each request code tags a TextHandler so that onTextSuccess can tell which post a response
     * answers; the three values must stay distinct.
     */
    private static final int CHECK_VERSION_UPDATE_REQUESTCODE = 101;//检测应用服务版本更新
    private static final int ABOUT_APPLY_REQUESTCODE = 102;//关于应用
    private static final int GET_UPDATE_APPLY_LINK_REQUESTCODE = 103;//获取应用更新下载链接
    /**
     * Passed with the installer intent in openFile.
     */
    private static final int UPDATE_APPLY_REQUESTCODE = 0x1;
    private int serverVersion;

    private ProgressDialog proDialog;
    /**
     * One fixed path at the root of external storage, used in turn for deleting, downloading,
     * checking and installing the package.
     */
    private String strFile = Environment.getExternalStorageDirectory().getPath()
            + "/community.apk";
    private String aboutApplyLink;
    
    
    /**
     * Backed by the "communityVersion" preferences file, so the isUpdating flag outlives this
     * activity instance.
     */
    private SharedPreferences sp;
    private SharedPreferences.Editor editor;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_setting);
        initViews();
        sp = getSharedPreferences("communityVersion", Context.MODE_PRIVATE); 
        editor = sp.edit();
    }

    private void initViews() {
        findViewById(R.id.id_title_left).setOnClickListener(this);
        TextView mTvTitle = findViewById(R.id.id_title_center);
        mTvTitle.setText(R.string.setting);
        
        findViewById(R.id.layout_check_the_version_update).setOnClickListener(this);
        findViewById(R.id.layout_about_the_application).setOnClickListener(this);
        findViewById(R.id.layout_clear_the_cache).setOnClickListener(this);
        
        // The cache label is filled here at start-up and again after each clear.
        changeTextCacheSize();
    }

    /**
     * Also assigns tvCacheSize, which the clear-cache branch of onClick reads, so this must run
     * before that row can be tapped.
     */
    private void changeTextCacheSize() {
        String cacheSize = DataCleanManager.getAllCacheSize(this);
        tvCacheSize = findViewById(R.id.tv_cache_size);
        tvCacheSize.setText(cacheSize);
    }
    
    /**
     * 检测应用服务版本更新
     */
    private void checkVersionUpdate(){
    	// Each of these posts sends the base parameters plus the token and a key naming one server
    	// value; the value comes back in the response's resultMsg.
    	RequestParams params = HttpClientUtils.getBaseRequestParams(this);
    	// Reads the token from APPCache.user, so a logged-in user must be cached before this is
    	// called.
    	params.put("tokenId", APPCache.user.getTokenId());
    	params.put("simpleParam", "SYS.APP.VERSION");
        HttpClientUtils.newClient().post("https://vip.community.example/rest/public/getParamsValue", params, new TextHandler(CHECK_VERSION_UPDATE_REQUESTCODE,this));
    }
    
    /**
     * 关于应用
     */
    private void aboutApply(){
    	RequestParams params = HttpClientUtils.getBaseRequestParams(this);
    	params.put("tokenId", APPCache.user.getTokenId());
    	params.put("simpleParam", "SYS.APP.DESC");
        HttpClientUtils.newClient().post("https://vip.community.example/rest/public/getParamsValue", params, new TextHandler(ABOUT_APPLY_REQUESTCODE,this));
    }
    
    /**
     * 获取应用更新下载链接
     */
    private void getDownloadApplyLink(){
    	RequestParams params = HttpClientUtils.getBaseRequestParams(this);
    	params.put("tokenId", APPCache.user.getTokenId());
    	// On success, the returned resultMsg becomes updateLink.
    	params.put("simpleParam", "SYS.APP.DOWNURL");
        HttpClientUtils.newClient().post("https://vip.community.example/rest/public/getParamsValue", params, new TextHandler(GET_UPDATE_APPLY_LINK_REQUESTCODE,this));
    }
    
    private String aboutApplyUrl;
    
    private TextView tvCacheSize;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_title_left:
			finish();
			break;
		case R.id.layout_check_the_version_update:
			if(0==serverVersion){
				checkVersionUpdate();
			}else{
				// When isUpdating is true the tap does nothing, so a second download cannot be
				// started over the first.
				if (!sp.getBoolean("isUpdating", false)) {
					showUpdateVersionDialog();
				}
			}
			break;
		case R.id.layout_about_the_application:
			Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("title", "关于微风家园");
            // Opens a fixed page in WebViewActivity rather than asking the server for the address.
            intent.putExtra("url", "https://files.community.example/product%2Fprotect%2Fcompany-info.html");
            startActivity(intent);
			break;
		case R.id.layout_clear_the_cache:
			// An empty label means getAllCacheSize reported nothing, so the user sees a toast
			// instead of a clear.
			if (!TextUtils.isEmpty(tvCacheSize.getText())) {
				DataCleanManager.cleanApplicationData(this);
				changeTextCacheSize();
			} else {				
				showShortToast("暂无缓存数据");
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onTextSuccess(int requestCode, Header[] headers,String responseString) {
		super.onTextSuccess(requestCode, headers, responseString);
		ResultList<?> result = null;
		switch (requestCode) {
		case CHECK_VERSION_UPDATE_REQUESTCODE:
			result = new Gson().fromJson(responseString, new TypeToken<ResultList<?>>(){}.getType());
			if(result.getResultCode() == 1){
				// The server sends the version code as text, for example "12". Against an
				// installed code of 11 the dialog opens; against 12 or higher the no-update toast
				// shows.
				int serviceVersionCode = Integer.valueOf(result.getResultMsg());
				int currentVersionCode = APPUtils.getVersionCode(ApplySettingActivity.this);
				if(serviceVersionCode > currentVersionCode){
					showUpdateVersionDialog();
				}else{
					showShortToast("暂无新版本更新!");
				}
			}else if(-3 == result.getResultCode()){//用户未登录或登录信息已过期
            	// Clears the user, starts the login screen with NEW_TASK|CLEAR_TASK so the old
            	// back stack is dropped, then finishes; the return skips the code that follows.
            	BusinessUtils.userOut();
            	Intent i = new Intent(this, LoginActivity.class);
            	i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
            	startActivity(i);
            	finish();
            	return;
			}else{
				showShortToast(result.getResultMsg());
			}
			break;
		case ABOUT_APPLY_REQUESTCODE:
			result = new Gson().fromJson(responseString, new TypeToken<ResultList<?>>(){}.getType());
			if(result.getResultCode() == 1){
				// The message itself is the page address to open.
				aboutApplyUrl = result.getResultMsg();
				Intent intent = new Intent(this, WebViewActivity.class);
	            intent.putExtra("title", "关于微风家园");
	            intent.putExtra("url", aboutApplyUrl);
	            startActivity(intent);
			}else if(-3 == result.getResultCode()){//用户未登录或登录信息已过期
            	BusinessUtils.userOut();
            	Intent i = new Intent(this, LoginActivity.class);
            	i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
            	startActivity(i);
            	finish();
            	return;
			}else{
				showShortToast(result.getResultMsg());            	
			}
			break;
		case GET_UPDATE_APPLY_LINK_REQUESTCODE:
			result = new Gson().fromJson(responseString, new TypeToken<ResultList<?>>(){}.getType());
			if(result.getResultCode() == 1){
				// updateLink must be set before the message is sent, because the handler reads the
				// field rather than the message.
				updateLink = result.getResultMsg();
				handler.sendEmptyMessage(200);
			}else if(-3 == result.getResultCode()){//用户未登录或登录信息已过期
            	BusinessUtils.userOut();
            	Intent i = new Intent(this, LoginActivity.class);
            	i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
            	startActivity(i);
            	finish();
            	return;
			}else{
				showShortToast("获取应用下载链接失败!");
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onTextFailure(int requestCode, Header[] headers,String responseString, Throwable throwable) {
		super.onTextFailure(requestCode, headers, responseString, throwable);
	}
	
    
    
	/**
	 * 显示检测版本更新的对话框
	 */
	private void showUpdateVersionDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    // Not cancelable, so the dialog closes only through one of its two buttons.
	    builder.setCancelable(false);
	    builder.setTitle("更新提示");
	    builder.setMessage("有新的版本可供更新,更新后体验更多内容!");
	    builder.setPositiveButton("确定",new DialogInterface.OnClickListener(){
	
	        public void onClick(DialogInterface dialog, int which) {
	        	// Confirming only requests the link; the download starts later, when that request
	        	// succeeds.
	        	getDownloadApplyLink();
	            dialog.dismiss();
	        }
	    });
	    builder.setNegativeButton("取消",new DialogInterface.OnClickListener(){
	
	        public void onClick(DialogInterface dialog, int which) {
	        	dialog.dismiss();
	        }
	    });
	    builder.create().show();
	}
	
    public static boolean isWifi(Context mContext) {
        ConnectivityManager cm = (ConnectivityManager) mContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network, meaning no connection, counts as not Wi-Fi.
        NetworkInfo networkINfo = cm.getActiveNetworkInfo();
        if (networkINfo != null && networkINfo.getType() == ConnectivityManager.TYPE_WIFI) {
            return true;
        }
        return false;
    }
	private String updateLink;
    private Handler handler = new Handler(){
	    public void handleMessage(android.os.Message msg) {
	    	super.handleMessage(msg);
	    	switch (msg.what) {
	    	// 200 is the only message handled; it is sent from the link branch of onTextSuccess.
	    	case 200:
	    		if(!TextUtils.isEmpty(updateLink)){
	    			// commit writes synchronously. The flag is cleared again in the download's
	    			// onSuccess or onFailure.
	    			editor.putBoolean("isUpdating", true);
	    			editor.commit();
	    	        if (isWifi(ApplySettingActivity.this)) {
	    	            // 仅在WiFi下显示进度并下载更新包
	    	            proDialog = new ProgressDialog(ApplySettingActivity.this);
	    	            proDialog.setTitle("应用更新");
	    	            proDialog.setMessage("努力下载中...");
	    	            proDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
	    	            proDialog.setMax(100);
	    	            proDialog.setProgress(0);
	    	            proDialog.setCancelable(false);
	    	            proDialog.onStart();
	    	            proDialog.show();
	    	            getFileFromServer(updateLink);
	    	        }
	    		}else{
	    			showShortToast("无下载链接!");
	    		}
                break;
	    	}
	    };
	};
		
	private void getFileFromServer(String path) {
		final File targetFile = new File(strFile);
		// The range handler writes into targetFile, so any leftover package is deleted first and
		// is not mixed into the new download.
		targetFile.delete();// 旧安装包不能续传
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(path, new RangeFileAsyncHttpResponseHandler(targetFile) {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, File response) {
				// The flag is cleared before verification, so a rejected package still lets the
				// user try again.
				editor.putBoolean("isUpdating", false);
				editor.commit();
				// The package is installed only if the file exists and hasSameSignature accepts
				// it.
				if (fileIsExists(strFile) && hasSameSignature(new File(strFile))) {
					File apkfile = new File(strFile);
					openFile(apkfile);
				} else {
					showShortToast("安装失败!");
				}
			}
			
			@Override
			public void onProgress(long bytesWritten, long totalSize) {
				super.onProgress(bytesWritten, totalSize);
				// For example, 512 of 1024 bytes gives 50. At exactly 100 the dialog is dismissed,
				// and setProgress still runs on the dismissed dialog.
				if ((float) bytesWritten / totalSize * 100 == 100) {
					proDialog.dismiss();
				}
				proDialog.setProgress((int) ((float) bytesWritten / totalSize * 100));
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, File response) {
				// A failure closes the dialog and resets the flag, so the check can be retried.
				proDialog.dismiss();
				showShortToast("下载失败!");
				editor.putBoolean("isUpdating", false);
				editor.commit();
			}
		});

	}
	/**
	 * 文件是否存在
	 */
	public boolean fileIsExists(String strFile) {
		// Any exception counts as the file not existing.
		boolean isExists = false;
		try {
			File f = new File(strFile);
			if (f.exists()) {
				isExists = true;
			}
		} catch (Exception e) {

		}
		return isExists;
	}
	/**
	 * 安装包是否与当前应用包名一致且签名相同
	 */
	private boolean hasSameSignature(File apkFile) {
		try {
			PackageManager pm = getPackageManager();
			// Reads the package name and signatures from the archive without installing it; this
			// returns null when the file cannot be parsed as a package.
			PackageInfo archiveInfo = pm.getPackageArchiveInfo(apkFile.getPath(), PackageManager.GET_SIGNATURES);
			if (archiveInfo == null || archiveInfo.signatures == null
					|| archiveInfo.signatures.length == 0
					|| !getPackageName().equals(archiveInfo.packageName)) {
				return false;
			}
			PackageInfo ownInfo = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			// Arrays.equals compares signatures pair by pair, so the count and order must match as
			// well as each signature's bytes.
			return Arrays.equals(ownInfo.signatures, archiveInfo.signatures);
		} catch (Exception e) {
			// Any exception rejects the package, and onSuccess then shows the install-failed
			// toast.
			return false;
		}
	}
	/**
	 * 打开文件
	 */
	private void openFile(File file) {
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);
		Uri uri = Uri.fromFile(file);
		// The package-archive MIME type makes the system offer its installer for this intent.
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		startActivityForResult(intent, UPDATE_APPLY_REQUESTCODE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

	}
	
	
	
}
