/*
 * Full-screen image viewer that pages through a URL list passed in the intent, one
 * LookImageFragment per page, starting at the given index. An "n / total" indicator is updated on
 * every page change.
 */
package com.quanotra.community.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.quanotra.community.R;
import com.quanotra.community.fragment.LookImageFragment;
import com.quanotra.community.framework.view.LookImageViewPager;

import java.util.ArrayList;

/**
 * 功能描述：  查看大图，可左右切换
 */
@SuppressLint("InflateParams")
public class LookImageActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * Intent extra keys callers use to pass the URL list and the starting index.
	 */
	public static final String imageUrlListKey = "imageUrlArr";
	public static final String currIndexKey = "currIndex";
	
	//图片地址集合
	private ArrayList<String> urls;
	//图片指示器
	private TextView tv_indicator;
	//图片翻页控件
	private LookImageViewPager vp_pager;
	private int currPosition;
	@Override
	protected void onCreate(final Bundle bundle) {
		super.onCreate(bundle);
		urls = getIntent().getStringArrayListExtra(imageUrlListKey);
		// Falls back to the first image when no index is passed.
		currPosition = getIntent().getIntExtra(currIndexKey, 0);
		setContentView(R.layout.activity_look_image);
		$TextView(R.id.id_title_center).setText("图片查看");
		$RelativeLayout(R.id.id_title_left).setOnClickListener(this);
		vp_pager = findViewById(R.id.vp_pager);
		vp_pager.setAdapter(new ImagePagerAdapter(getSupportFragmentManager()));
		tv_indicator = findViewById(R.id.tv_indicator);
		
		// Set here as well, because setCurrentItem(0) does not change the page and so fires no
		// onPageSelected; e.g. index 2 of 5 URLs shows "3 / 5".
		tv_indicator.setText((currPosition + 1) + " / " + urls.size());
		vp_pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				tv_indicator.setText((position + 1) + " / " + urls.size());
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});
		
		vp_pager.setCurrentItem(currPosition);
	}

	@Override
	public void onClick(View v) {
		// Only the back area is given this listener, so any click here closes the viewer.
		finish();
	}
	
	//图片展示填充器
	private class ImagePagerAdapter extends FragmentStatePagerAdapter {

		public ImagePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			// A missing URL list gives zero pages.
			return urls == null ? 0 : urls.size();
		}

		@Override
		public Fragment getItem(int position) {
			// Fragments are created on demand for each position the pager shows.
			return LookImageFragment.newInstance(urls.get(position));
		}
	}
}
