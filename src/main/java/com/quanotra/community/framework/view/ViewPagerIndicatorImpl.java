/*
 * Tab indicator that registers itself as a page-change listener on a ViewPager. It moves its drawn
 * indicator and scrolls its tab strip while pages scroll, and forwards each of the three page
 * callbacks to an optional OnPagerChangeListnner. Drawing state sits in fields inherited from
 * ViewIndicator.
 */
package com.quanotra.community.framework.view;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 绑定ViewPager的滑动Tab指示器，仿TabLayout的滑动Tab效果。
 */
public class ViewPagerIndicatorImpl extends ViewIndicator implements ViewPager.OnPageChangeListener{
	private OnPagerChangeListnner mOnPagerChangeListnner;
	public ViewPagerIndicatorImpl(Context context) {
		super(context);
	}
	public ViewPagerIndicatorImpl(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
	}
	
	/** 设置参数ViewPager绑定下标*/
	public void addViewPager(ViewPager mViewPager,int position) {
		mViewPager.addOnPageChangeListener(this);
		mViewPager.setCurrentItem(position);
		// Called directly so the starting tab is applied without waiting for a page-change
		// callback.
		resetTextViewColor(position);
	}
	
	/** 移除参数ViewPager绑定*/
	public void removeViewPager(ViewPager mViewPager) {
		// Stops this indicator from receiving the pager's callbacks.
		mViewPager.removeOnPageChangeListener(this);
	}


	/** 监听ViewPager切换的Listner监听器*/
	public interface OnPagerChangeListnner{
		public void onPageScrollStateChanged(int state);
		public void onPageSelected(int position);
		public void onPageScrolled(int position,float positionOffset,int positionOffsetPixels);
	}
	
	/** 设置参数ViewPager切换的Listner监听器*/
	public void setOnPagerChangeListnner(OnPagerChangeListnner mOnPagerChangeListnner) {
		this.mOnPagerChangeListnner=mOnPagerChangeListnner;
	}
	
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// 滑动
		scroll(position, positionOffset);
		if(mOnPagerChangeListnner!=null){
			mOnPagerChangeListnner.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		resetTextViewColor(position);
		if(mOnPagerChangeListnner!=null){
			mOnPagerChangeListnner.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if(mOnPagerChangeListnner!=null){
			mOnPagerChangeListnner.onPageScrollStateChanged(state);
		}
	}
	
	/**
	 * 指示器跟随手指进行滚动
	 * 
	 * @param position
	 * @param offset
	 */
	public void scroll(int position, float offset) {
		/**
		 * <pre>
		 *  0-1：position=0;1-0：postion=0;
		 * </pre>
		 */
		// 不断改变偏移量，invalidate
		mCanvasTranslationX = mTabWidth * (position + offset);

		// Scrolls the strip only when moving forward from the second-to-last visible slot, before
		// the last two tabs, and only when there are more tabs than visible. Example: 4 visible, 6
		// tabs, width 100, position 3, offset 0.5 gives (3-2)*100+50 = 150.
		if (offset > 0 && position >= (mTabVisibleCount - 2)
				&& position<getChildCount()-2&&getChildCount() > mTabVisibleCount) {
			// With one visible tab the general formula would use position+1 and scroll one tab too
			// far, so it scrolls by position instead.
			if (mTabVisibleCount != 1) {
				mScrollTranslationX=(position- (mTabVisibleCount - 2)) * mTabWidth +(int)(mTabWidth*offset);
				this.scrollTo(mScrollTranslationX, 0);
			} else
			//为count为1时的特殊处理
				this.scrollTo(position * mTabWidth +(int)(mTabWidth*offset), 0);
		}
		// Redraws so the new mCanvasTranslationX is painted.
		invalidate();
	}

}
