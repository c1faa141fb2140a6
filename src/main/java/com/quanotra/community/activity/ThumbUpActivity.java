/*
 * Shows a page titled for likes whose only behaviour is the title-bar back area, which closes the
 * screen.
 */
package com.quanotra.community.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quanotra.community.R;

/**
 * 点赞页面
 */
public class ThumbUpActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_thumbup);
		init();
	}

	private void init() {
		RelativeLayout id_title_left = $RelativeLayout(R.id.id_title_left);
		id_title_left.setOnClickListener(this);
		
		TextView id_title_center = $TextView(R.id.id_title_center);
		id_title_center.setText("点赞");
	}

	@Override
	public void onClick(View v) {
		// Only the title-bar back area is wired to this listener; any other id falls through to
		// default.
		switch (v.getId()) {
		case R.id.id_title_left:
			finish();
			break;

		default:
			break;
		}
	}

}
