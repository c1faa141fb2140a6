/*
 * Draws one list row as the adapter's row view with a strip of menu buttons placed just past its
 * right edge, and slides both left together so the menu comes into view. The owning
 * SwipeMenuListView recycles the row through bind, builds its buttons with setMenu when a drag
 * starts, drives setOffset while the finger moves, and calls smoothOpen or smoothClose on release.
 * The offset, the menu width and any running animation are shared by these calls, and a button tap
 * is passed back to the list with the button's index.
 */
package com.quanotra.community.framework.swipe;

import android.animation.ValueAnimator;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * One row of a {@link SwipeMenuListView}: the adapter's row view with the menu laid out just past
 * its right edge. Swiping shifts both left by the offset, bringing the menu into view.
 */
class SwipeMenuLayout extends ViewGroup {

    /**
     * Duration of each smoothOpen or smoothClose animation, whatever distance it covers.
     */
    private static final int ANIMATION_MILLIS = 200;

    private final SwipeMenuListView mListView;
    private final LinearLayout mMenuView;
    private View mContentView;
    private SwipeMenu mMenu;
    private int mPosition;
    private int mMenuWidth;
    /**
     * Held between 0 and mMenuWidth by setOffset; any value above 0 counts as open.
     */
    private float mOffset;
    private ValueAnimator mAnimator;

    SwipeMenuLayout(SwipeMenuListView listView) {
        super(listView.getContext());
        mListView = listView;
        mMenuView = new LinearLayout(listView.getContext());
        mMenuView.setOrientation(LinearLayout.HORIZONTAL);
        addView(mMenuView);
    }

    View getContentView() {
        return mContentView;
    }

    /** Shows content as the row for the adapter position; the menu is closed and dropped. */
    void bind(View content, int position) {
        // A recycled row whose adapter returned the same view keeps it attached; a different view
        // replaces the old one.
        if (content != mContentView) {
            if (mContentView != null) {
                removeView(mContentView);
            }
            mContentView = content;
            addView(content);
        }
        mPosition = position;
        // Cancels any animation, moves the row back to offset 0 and drops the buttons, so a
        // recycled row always starts closed.
        setMenu(null);
    }

    int getPosition() {
        return mPosition;
    }

    SwipeMenu getMenu() {
        return mMenu;
    }

    /** Builds the buttons of menu behind this row; false when it has none. */
    boolean setMenu(SwipeMenu menu) {
        // Cancel first, or a running animation would keep setting the old offset after the reset
        // below.
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        setOffset(0);
        mMenu = menu;
        mMenuView.removeAllViews();
        mMenuWidth = 0;
        if (menu == null) {
            return false;
        }
        List<SwipeMenuItem> items = menu.getMenuItems();
        for (int i = 0; i < items.size(); i++) {
            mMenuView.addView(createItemView(items.get(i), i),
                    new LinearLayout.LayoutParams(items.get(i).getWidth(), LayoutParams.MATCH_PARENT));
            // The menu width is the sum of item widths; items 90 and 120 pixels wide give 210, the
            // most the row can slide.
            mMenuWidth += items.get(i).getWidth();
        }
        requestLayout();
        // An empty menu returns false, and the list then does not start a swipe.
        return !items.isEmpty();
    }

    private View createItemView(SwipeMenuItem item, final int index) {
        LinearLayout button = new LinearLayout(getContext());
        button.setOrientation(LinearLayout.VERTICAL);
        button.setGravity(Gravity.CENTER);
        button.setBackground(item.getBackground());
        if (item.getIcon() != null) {
            ImageView icon = new ImageView(getContext());
            icon.setImageDrawable(item.getIcon());
            button.addView(icon);
        }
        if (item.getTitle() != null) {
            TextView title = new TextView(getContext());
            title.setText(item.getTitle());
            title.setGravity(Gravity.CENTER);
            title.setTextColor(item.getTitleColor());
            if (item.getTitleSize() > 0) {
                title.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize());
            }
            button.addView(title);
        }
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // index is the item's place in the menu's item list.
                mListView.onMenuItemClick(SwipeMenuLayout.this, index);
            }
        });
        return button;
    }

    int getMenuWidth() {
        return mMenuWidth;
    }

    float getOffset() {
        return mOffset;
    }

    boolean isOpen() {
        return mOffset > 0;
    }

    /** Whether x (in the list's coordinates) falls on the shown part of the menu. */
    boolean isOnMenu(float x) {
        // With getLeft 0, width 500 and offset 200, only x of 300 or more falls on the menu.
        return isOpen() && x - getLeft() >= getWidth() - mOffset;
    }

    /** Shifts the row left by offset pixels, at most the menu's width. */
    void setOffset(float offset) {
        // Clamped: an offset of -15 becomes 0, and 260 against a 210-pixel menu becomes 210.
        mOffset = Math.max(0, Math.min(offset, mMenuWidth));
        if (mContentView != null) {
            mContentView.setTranslationX(-mOffset);
        }
        mMenuView.setTranslationX(-mOffset);
    }

    void smoothOpen() {
        animateTo(mMenuWidth);
    }

    void smoothClose() {
        animateTo(0);
    }

    private void animateTo(float offset) {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        // Starts from the current offset, so an interrupted drag or animation continues without a
        // jump.
        mAnimator = ValueAnimator.ofFloat(mOffset, offset);
        mAnimator.setDuration(ANIMATION_MILLIS);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setOffset((Float) animation.getAnimatedValue());
            }
        });
        mAnimator.start();
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = 0;
        if (mContentView != null) {
            measureChild(mContentView, widthMeasureSpec, heightMeasureSpec);
            height = mContentView.getMeasuredHeight();
            // Without an exact width, the row takes the content's measured width.
            if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY) {
                width = mContentView.getMeasuredWidth();
            }
        }
        // Buttons get exactly the menu width and the content's height; with no content the height
        // is 0.
        mMenuView.measure(MeasureSpec.makeMeasureSpec(mMenuWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        if (mContentView != null) {
            mContentView.layout(0, 0, width, height);
        }
        // The menu lies outside the row's bounds and shows only once the translation pulls it
        // left.
        mMenuView.layout(width, 0, width + mMenuWidth, height);
    }
}
