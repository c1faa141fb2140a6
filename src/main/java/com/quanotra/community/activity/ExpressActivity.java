/*
 * Hosts two fragment pages in a ViewPager: MyExpressFragment at index 0 and QueryExpressFragment
 * at index 1. A ViewPagerIndicatorImpl is bound to the pager and starts at index 0. Tapping an
 * indicator item moves the pager to that page. Tapping the first item also calls httpPostData on
 * the kept MyExpressFragment, so that list reloads.
 */
package com.quanotra.community.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.quanotra.community.R;
import com.quanotra.community.adapter.SimpleViewPagerAdapter;
import com.quanotra.community.fragment.MyExpressFragment;
import com.quanotra.community.fragment.QueryExpressFragment;
import com.quanotra.community.framework.view.ViewIndicator;
import com.quanotra.community.framework.view.ViewPagerIndicatorImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的快递
 */
public class ExpressActivity extends BaseActivity implements View.OnClickListener, ViewIndicator.OnIndicatorItemClickListener {
	private ViewPager viewPager;
	/**
	 * The first page is kept in a field so that onIndicatorItemClick can ask it to reload.
	 */
	private MyExpressFragment fragment;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_express);
		initViews();
	}

	private void initViews(){
		$RelativeLayout(R.id.id_title_left).setOnClickListener(this);
		$TextView(R.id.id_title_center).setText(R.string.express);
		viewPager =$ViewPager(R.id.viewpager_express);
		List<Fragment> mFragmentList = new ArrayList<Fragment>();
		fragment =new MyExpressFragment();
		// The order of this list sets the pager indexes, and onIndicatorItemClick relies on
		// MyExpressFragment being at 0.
		mFragmentList.add(fragment);
		mFragmentList.add(new QueryExpressFragment());
		SimpleViewPagerAdapter adapter = new SimpleViewPagerAdapter(getSupportFragmentManager(),mFragmentList);
		viewPager.setAdapter(adapter);
		ViewPagerIndicatorImpl layout_viewindicator = findViewById(R.id.express_viewindicator);
		layout_viewindicator.addViewPager(viewPager, 0);
		layout_viewindicator.setOnIndicatorItemClickListener(this);
	}
	@Override
	public void onClick(View v) {
		if(v.getId() ==R.id.id_title_left){
			finish();
		}
	}

	@Override
	public void onIndicatorItemClick(View v, int position) {
		viewPager.setCurrentItem(position);
		if(position ==0){//我的快递
			fragment.httpPostData();
		}
	}
}
