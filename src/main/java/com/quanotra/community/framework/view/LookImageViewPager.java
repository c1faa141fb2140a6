/*
 * ViewPager whose touch interception swallows any exception from the base implementation and then
 * reports the event as not intercepted.
 */
package com.quanotra.community.framework.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class LookImageViewPager extends ViewPager {
	public LookImageViewPager(Context context) {
		super(context);
	}

	public LookImageViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean intercepted=false;
		try{
			intercepted=super.onInterceptTouchEvent(ev);
		}catch (Exception e) {
		}
		return intercepted;
	}
	
}
