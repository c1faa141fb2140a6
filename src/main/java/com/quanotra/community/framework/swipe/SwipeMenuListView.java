package com.quanotra.community.framework.swipe;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

/**
 * A ListView whose rows can be dragged left to show a menu of buttons. The menu of a row is asked
 * from the {@link SwipeMenuCreator} when the drag starts; a tap on one of its buttons is reported
 * to the {@link OnMenuItemClickListener} with the row's adapter position and the button's index.
 * A touch anywhere else closes an open menu.
 */
public class SwipeMenuListView extends ListView {

    /** Told of a tap on a menu button; returning false closes the menu. */
    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    private final int mTouchSlop;
    private SwipeMenuCreator mMenuCreator;
    private OnMenuItemClickListener mOnMenuItemClickListener;
    private float mDownX;
    private float mDownY;
    private float mStartOffset;
    /** The row under the current gesture, and the row whose menu is open. */
    private SwipeMenuLayout mTouchRow;
    private SwipeMenuLayout mOpenRow;
    private boolean mSwiping;
    /** The gesture only closed an open menu and does nothing else. */
    private boolean mSwallow;

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        mMenuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        mOnMenuItemClickListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        mOpenRow = null;
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    void onMenuItemClick(SwipeMenuLayout row, int index) {
        boolean keepOpen = mOnMenuItemClickListener != null
                && mOnMenuItemClickListener.onMenuItemClick(row.getPosition(), row.getMenu(), index);
        if (!keepOpen) {
            row.smoothClose();
            if (mOpenRow == row) {
                mOpenRow = null;
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                onDown(ev);
                if (mSwallow) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Reached when a child (a button of the row or of the menu) took the touch.
                if (startSwipeIfNeeded(ev)) {
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (mSwallow) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mSwallow) {
                    return true;
                }
                if (startSwipeIfNeeded(ev)) {
                    mTouchRow.setOffset(mStartOffset + mDownX - ev.getX());
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mSwallow) {
                    mSwallow = false;
                    return true;
                }
                if (mSwiping) {
                    mSwiping = false;
                    finishSwipe(ev.getActionMasked() == MotionEvent.ACTION_UP);
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    private void onDown(MotionEvent ev) {
        mDownX = ev.getX();
        mDownY = ev.getY();
        mSwiping = false;
        mSwallow = false;
        View child = getChildAt(pointToPosition((int) mDownX, (int) mDownY) - getFirstVisiblePosition());
        mTouchRow = child instanceof SwipeMenuLayout ? (SwipeMenuLayout) child : null;
        if (mOpenRow != null && !(mOpenRow == mTouchRow && mOpenRow.isOnMenu(mDownX))) {
            mOpenRow.smoothClose();
            mOpenRow = null;
            mSwallow = true;
        }
    }

    /** Starts dragging the touched row once the finger has moved sideways past the touch slop. */
    private boolean startSwipeIfNeeded(MotionEvent ev) {
        if (mSwiping || mSwallow || mTouchRow == null || mMenuCreator == null) {
            return mSwiping;
        }
        float dx = ev.getX() - mDownX;
        float dy = ev.getY() - mDownY;
        if (Math.abs(dx) <= mTouchSlop || Math.abs(dx) <= Math.abs(dy)) {
            return false;
        }
        if (!mTouchRow.isOpen()) {
            if (dx > 0) {
                return false;
            }
            SwipeMenu menu = new SwipeMenu(mTouchRow.getPosition());
            mMenuCreator.create(menu);
            if (!mTouchRow.setMenu(menu)) {
                return false;
            }
        }
        mSwiping = true;
        mDownX = ev.getX();
        mStartOffset = mTouchRow.getOffset();
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        // End the list's own handling of the gesture: no press highlight, click or long press.
        MotionEvent cancel = MotionEvent.obtain(ev);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        super.onTouchEvent(cancel);
        cancel.recycle();
        return true;
    }

    private void finishSwipe(boolean released) {
        SwipeMenuLayout row = mTouchRow;
        // Let go past half the menu's width, the menu opens; otherwise it closes.
        boolean open = released && row.getOffset() > row.getMenuWidth() / 2f;
        if (open) {
            row.smoothOpen();
            mOpenRow = row;
        } else {
            row.smoothClose();
            if (mOpenRow == row) {
                mOpenRow = null;
            }
        }
    }

    /** Wraps each row of the app's adapter in a SwipeMenuLayout. */
    private class MenuAdapter implements WrapperListAdapter {

        private final ListAdapter mAdapter;

        MenuAdapter(ListAdapter adapter) {
            mAdapter = adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SwipeMenuLayout row = convertView instanceof SwipeMenuLayout
                    ? (SwipeMenuLayout) convertView : new SwipeMenuLayout(SwipeMenuListView.this);
            if (row == mOpenRow) {
                mOpenRow = null;
            }
            row.bind(mAdapter.getView(position, row.getContentView(), parent), position);
            return row;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return mAdapter;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return mAdapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return mAdapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            mAdapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            mAdapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return mAdapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return mAdapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return mAdapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return mAdapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return mAdapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return mAdapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return mAdapter.isEmpty();
        }
    }
}
