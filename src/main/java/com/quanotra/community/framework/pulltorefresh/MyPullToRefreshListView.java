package com.quanotra.community.framework.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import com.quanotra.community.framework.swipe.SwipeMenuListView;

/**
 * Pull-to-refresh list whose inner list is a {@link SwipeMenuListView}: rows can be swiped open
 * to show their menu. Cast {@link #getRefreshableView()} to SwipeMenuListView to set the menu.
 */
public class MyPullToRefreshListView extends PullToRefreshListView {

    public MyPullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createListView(Context context, AttributeSet attrs) {
        return new SwipeMenuListView(context, attrs);
    }
}
