/*
 * Shows the signed-in user's profile from APPCache.userInfo (portrait, nickname and real name),
 * opens an editor screen for each, and handles sign-out. Edits come back through onActivityResult,
 * which updates the visible field. For the nickname and portrait it also passes the new value to
 * BusinessUtils. Sign-out asks for confirmation and then posts a logout request with the cached
 * token. When the reply reaches onTextSuccess, the task stack is cleared and LoginActivity opens.
 */
package com.quanotra.community.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quanotra.community.R;
import com.quanotra.community.entity.ResultEntity;
import com.quanotra.community.entity.User;
import com.quanotra.community.framework.httpclient.RequestParams;
import com.quanotra.community.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.community.framework.httpclient.plus.TextHandler;
import com.quanotra.community.framework.view.XCRoundRectImageView;
import com.quanotra.community.util.APPCache;
import com.quanotra.community.util.BusinessUtils;

import cz.msebera.android.httpclient.Header;

/**
 * 个人信息页
 */
public class MyInformationActivity extends BaseActivity implements View.OnClickListener{

	private XCRoundRectImageView img_protrait;
	private TextView tv_nickname;
	private TextView tv_real_name;
	private SharedPreferences sp;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_information);
		
		sp = getSharedPreferences("name", Context.MODE_PRIVATE);
		initViews ();
	
		
	}
	private void initViews() {
		$RelativeLayout(R.id.id_title_left).setOnClickListener(this);
		$TextView(R.id.id_title_center).setText("个人资料");
		img_protrait = findViewById(R.id.img_head_protrait);
		tv_nickname = $TextView(R.id.tv_nickname);
		tv_real_name = $TextView(R.id.tv_real_name);
		// 根据缓存初始化头像和昵称
		if (TextUtils.isEmpty(APPCache.userInfo.getCustIcon()) && TextUtils.isEmpty(APPCache.userInfo.getUserName())) {
			img_protrait.setImageResource(R.drawable.head);//如果没有头像，且没有用户名，就使用自带的头像
		} else {
			// Reached when either the icon or the user name is present, so an empty icon URL is
			// still handed to ImageLoader while the nickname is set.
			ImageLoader.getInstance().displayImage(APPCache.userInfo.getCustIcon(), img_protrait); // 加载图片
			tv_nickname.setText(APPCache.userInfo.getUserName());
		}
		// TextUtils.isEmpty covers both null and empty, so either case shows the placeholder 暂无.
		if (TextUtils.isEmpty(APPCache.userInfo.getCustName())) {
			
			tv_real_name.setText("暂无");
		} else {
			tv_real_name.setText(APPCache.userInfo.getCustName());
		}
		$RelativeLayout(R.id.rl_touxiang).setOnClickListener(this);
		$RelativeLayout(R.id.rl_name).setOnClickListener(this);
		$RelativeLayout(R.id.layout_real_name).setOnClickListener(this);
		$Button(R.id.b_out).setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		
		// Dispatches on view id. The portrait and nickname rows share UpdateMyInfoActivity and are
		// told apart only by the isPortrait extra.
		if (v.getId() ==R.id.id_title_left) {
			
			finish();
			
		}else if(v.getId() == R.id.rl_touxiang){//跳转到修改头像的界面
			
			updateInfo(true);
			
		}else if(v.getId() ==R.id.rl_name ){//跳转到修改昵称的界面
			
			updateInfo(false);
		}else if(v.getId() == R.id.layout_real_name){//实名认证
		
			Intent intent =new Intent(MyInformationActivity.this, UpdateUserInfoActivity.class);
			// Sent with request code 666, but onActivityResult matches on result code 666, so the
			// real-name screen must return 666 as its result code for the name to show here.
			startActivityForResult(intent, 666);
			
		}else if (v.getId() == R.id.b_out){
				new AlertDialog.Builder(MyInformationActivity.this)
						.setTitle("系统提示")
						.setMessage("确认退出当前账户? 退出后下次打开将不会自动登录。")
						.setNegativeButton("取消", new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int which) {
							}
						}).setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Only the positive button sends the logout request; cancel just closes
						// the dialog.
						userOut();
					}
				}).show();
		}
	}

	/**
	 * isPortrait true opens the portrait editor and false opens the nickname editor; both use
	 * request code 8888.
	 */
	private void updateInfo(boolean isPortrait) {
		Intent intent = new Intent(MyInformationActivity.this, UpdateMyInfoActivity.class);
		intent.putExtra("isPortrait", isPortrait);
		startActivityForResult(intent, 8888);
	}
	
	private void userOut() {
		RequestParams params = HttpClientUtils.getBaseRequestParams(this);
		// Both values are read from APPCache.user, so a logged-in user must be cached before this
		// runs.
		params.put("tokenId", APPCache.user.getTokenId());
		params.put("simpleParam", APPCache.user.getXqId());
		// onTextSuccess here does not check the request code, since logout is the only request
		// this screen sends.
		HttpClientUtils.newClient().post("https://vip.community.example/rest/user/logout", params, new TextHandler(8888, this));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results without data are ignored. Result code 666 sets the real name, and 889 sets the
		// nickname and caches it. Any other result code is read as a new portrait path, which is
		// displayed and stored through BusinessUtils.refreshUserInfo.
		if (data != null) {
			if (resultCode == 666) {
				tv_real_name.setText(data.getStringExtra("custName"));
			} else if(resultCode == 889){
				tv_nickname.setText(data.getStringExtra("name"));
				BusinessUtils.refreshUserName(data.getStringExtra("name"));
			}else {
				String mImagePath = data.getStringExtra("mImagePath");
				ImageLoader.getInstance().displayImage(mImagePath, img_protrait);
				BusinessUtils.refreshUserInfo(mImagePath);
			}

		}
	}
	
	@Override
	public void onTextSuccess(int requestCode, Header[] headers, String resString) {
		super.onTextSuccess(requestCode, headers, resString);
		Gson gson = new Gson();
		ResultEntity<User> userResult = gson.fromJson(resString, new TypeToken<ResultEntity<User>>(){}.getType());
		// Cached user data is cleared only when isChgCache is "2"; in every case the app then goes
		// to LoginActivity.
		if(userResult.getIsChgCache().equals("2")){
			BusinessUtils.userOut();
		}
		Intent intent =new Intent(MyInformationActivity.this, LoginActivity.class);
		// NEW_TASK together with CLEAR_TASK drops every activity in the task, so Back from the
		// login screen cannot return here.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
		finish();
	}
	
	@Override
	public void onTextFailure(int requestCode, Header[] headers, String responseString, Throwable throwable) {
		
		
	}
	
	
	
}
