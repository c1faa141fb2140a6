/*
 * Shows a fixed success screen after an asset is bound. Both the title back button and the home
 * button go to MainActivity in a new, cleared task, emptying APPCache.fragments first, then close
 * this screen.
 */
package com.quanotra.community.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.quanotra.community.R;
import com.quanotra.community.util.APPCache;

/**
 * 资产绑定成功
 */
public class BindingAssetsSuccessActivity extends BaseActivity implements
		View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_binding_assets_succeed);
		// 初始化View
		initViews();

	}

	private void initViews() {
		$TextView(R.id.id_title_center).setText("资产绑定成功");
		RelativeLayout back = $RelativeLayout(R.id.id_title_left);
		LinearLayout home_back = $LinearLayout(R.id.layout_home_back);
		home_back.setOnClickListener(this);
		back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.id_title_left:
			// Back does not return to the previous screen. It restarts MainActivity exactly as the
			// home button does.
			intent = new Intent(BindingAssetsSuccessActivity.this,
					MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TASK);
			// 跳转之前清理fragment
			APPCache.fragments.clear();
			startActivity(intent);
			finish();
			break;
		case R.id.layout_home_back:
			// 跳转
			Intent homeIntent = new Intent(BindingAssetsSuccessActivity.this,
					MainActivity.class);
			homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TASK);
			// 跳转之前清理fragment
			APPCache.fragments.clear();
			startActivity(homeIntent);
			finish();
			break;
		default:
			break;
		}
	}
}
