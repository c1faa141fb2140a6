package com.quanotra.community.framework.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Horizontal tab strip: its children (declared in the layout, usually TextViews) are the tabs.
 * Shows at most {@link #MAX_VISIBLE_TABS} tabs at once, colours the selected tab's text, draws a
 * line under it, and reports tab taps to an {@link OnIndicatorItemClickListener}.
 */
public class ViewIndicator extends LinearLayout {

    /** Receives a tapped tab and its index among the strip's children. */
    public interface OnIndicatorItemClickListener {
        void onIndicatorItemClick(View v, int position);
    }

    private static final int MAX_VISIBLE_TABS = 4;
    private static final int COLOR_NORMAL = 0xff666666;
    private static final int COLOR_SELECTED = 0xff1e7eef;

    /** Width of one tab in pixels. */
    protected int mTabWidth;
    /** How many tabs fit in the strip's width at once. */
    protected int mTabVisibleCount = MAX_VISIBLE_TABS;
    /** Horizontal scroll of the strip when there are more tabs than fit. */
    protected int mScrollTranslationX;
    /** Left edge of the underline, in pixels from the first tab. */
    protected float mCanvasTranslationX;

    private int mSelected;
    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int mLineHeight;
    private OnIndicatorItemClickListener mOnIndicatorItemClickListener;

    public ViewIndicator(Context context) {
        this(context, null);
    }

    public ViewIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setWillNotDraw(false);
        mLinePaint.setColor(COLOR_SELECTED);
        mLineHeight = Math.max(1, Math.round(2 * getResources().getDisplayMetrics().density));
    }

    public void setOnIndicatorItemClickListener(OnIndicatorItemClickListener listener) {
        mOnIndicatorItemClickListener = listener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bindTabs();
        resetTextViewColor(0);
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        bindTabs();
    }

    /** Makes every child clickable as a tab reporting its own index. */
    private void bindTabs() {
        mTabVisibleCount = Math.max(1, Math.min(getChildCount(), MAX_VISIBLE_TABS));
        for (int i = 0; i < getChildCount(); i++) {
            final int index = i;
            getChildAt(i).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTab(index);
                    if (mOnIndicatorItemClickListener != null) {
                        mOnIndicatorItemClickListener.onIndicatorItemClick(v, index);
                    }
                }
            });
        }
    }

    /** Moves the underline and highlight to a tab (a bound ViewPager then refines it while scrolling). */
    private void selectTab(int index) {
        mCanvasTranslationX = mTabWidth * index;
        resetTextViewColor(index);
        invalidate();
    }

    /** Colours the tab at position as selected and every other tab as normal. */
    protected void resetTextViewColor(int position) {
        mSelected = position;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof TextView) {
                ((TextView) child).setTextColor(i == position ? COLOR_SELECTED : COLOR_NORMAL);
            }
            child.setSelected(i == position);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int tabWidth = width / mTabVisibleCount;
        if (tabWidth > 0) {
            // Every tab gets an equal share of the visible width; extra tabs lie beyond the edge.
            for (int i = 0; i < getChildCount(); i++) {
                LayoutParams lp = (LayoutParams) getChildAt(i).getLayoutParams();
                if (lp.width != tabWidth || lp.weight != 0) {
                    lp.width = tabWidth;
                    lp.weight = 0;
                }
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mTabWidth = w / mTabVisibleCount;
        mCanvasTranslationX = mTabWidth * mSelected;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mTabWidth <= 0 || getChildCount() == 0) {
            return;
        }
        int bottom = getHeight();
        canvas.drawRect(mCanvasTranslationX, bottom - mLineHeight,
                mCanvasTranslationX + mTabWidth, bottom, mLinePaint);
    }
}
