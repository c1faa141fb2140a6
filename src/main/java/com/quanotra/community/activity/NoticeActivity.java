/*
 * Shows notices on three swipeable pages, each a NoticeFragment built with a different category
 * string: empty, "Cust-Notify" and "Cust-Busi". An indicator bar is bound to the pager, and
 * tapping one of its items switches the page. The left title button closes the screen.
 */
package com.quanotra.community.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;

import com.quanotra.community.R;
import com.quanotra.community.adapter.SimpleViewPagerAdapter;
import com.quanotra.community.fragment.NoticeFragment;
import com.quanotra.community.framework.view.ViewIndicator;
import com.quanotra.community.framework.view.ViewPagerIndicatorImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * 通知公告
 */
public class NoticeActivity extends BaseActivity implements View.OnClickListener,ViewIndicator.OnIndicatorItemClickListener {

	private static final String TAG = "NoticeActivity";

	private ViewPager mViewpager;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice);

		initViews();
	}

	private void initViews() {

		$TextView(R.id.id_title_center).setText("通知公告");

		RelativeLayout id_title_left = $RelativeLayout(R.id.id_title_left);
		id_title_left.setOnClickListener(this);

		mViewpager = $ViewPager(R.id.viewpager_notice);
		
		// List order fixes the page index, so indicator positions 0 to 2 map to these fragments in
		// this order.
		List<Fragment> mFragmentList = new ArrayList<Fragment>();
		mFragmentList.add(new NoticeFragment(""));
		mFragmentList.add(new NoticeFragment("Cust-Notify"));
		mFragmentList.add(new NoticeFragment("Cust-Busi"));
		

		SimpleViewPagerAdapter adapter = new SimpleViewPagerAdapter(
				getSupportFragmentManager(), mFragmentList);

		mViewpager.setAdapter(adapter);
		
		ViewPagerIndicatorImpl layout_viewindicator=findViewById(R.id.layout_viewindicator);
		// Binds the indicator to the pager, starting at position 0.
		layout_viewindicator.addViewPager(mViewpager, 0);
		layout_viewindicator.setOnIndicatorItemClickListener(this);
	}
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.id_title_left:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	public void onIndicatorItemClick(View v, int position) {
		// The indicator position maps straight to the fragment index in the pager.
		mViewpager.setCurrentItem(position);
	}
}
