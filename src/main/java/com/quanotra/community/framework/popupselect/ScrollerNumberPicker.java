/*
 * Draws a list of strings as a vertical wheel and turns touch gestures into one pixel offset that
 * always settles on a whole entry. mOffset is the state everything shares: a drag changes it
 * directly, a release hands it to the Scroller, computeScroll copies the Scroller's position back
 * each frame, and onDraw lays the entries out around the centre from it. With no entries,
 * getSelected still returns 0.
 */
package com.quanotra.community.framework.popupselect;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel of strings scrolled vertically by drag or fling; it always comes to rest with one entry
 * centred between two lines, and that entry is the selection ({@link #getSelected()}).
 */
public class ScrollerNumberPicker extends View {

    /**
     * The measured height fits this many rows, and it also sets how close to the centre an entry
     * must be to be drawn black.
     */
    private static final int VISIBLE_ITEMS = 5;

    private final List<String> mData = new ArrayList<>();
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mLinePaint = new Paint();
    private final Scroller mScroller;
    /**
     * 40dp in pixels, truncated by the int cast; at density 2 it is 80 px.
     */
    private final int mItemHeight;
    private final int mMinFlingVelocity;
    private final int mMaxFlingVelocity;
    private final float mTextSize;
    private VelocityTracker mVelocityTracker;
    /** Scroll position in pixels: the entry at index i is centred at offset i * mItemHeight. */
    private int mOffset;
    private float mLastY;

    public ScrollerNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mMinFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        mMaxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        mItemHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40,
                getResources().getDisplayMetrics());
        mTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
                getResources().getDisplayMetrics());
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mLinePaint.setColor(Color.LTGRAY);
        // The line is one fortieth of a row and at least 1 px thick: an 80 px row gives 2 px.
        mLinePaint.setStrokeWidth(Math.max(1, mItemHeight / 40f));
    }

    /** Replaces the entries and selects the first one. */
    public void setData(List<String> data) {
        mData.clear();
        if (data != null) {
            mData.addAll(data);
        }
        // Resetting to index 0 also drops an old offset that could point past the end of a shorter
        // list.
        setDefault(0);
    }

    /** Selects the entry at index without animation. */
    public void setDefault(int index) {
        // Stops a running fling so that computeScroll does not overwrite the new offset.
        mScroller.forceFinished(true);
        // With 3 entries an index of 7 is clamped to 2, giving an offset of 2 * mItemHeight.
        mOffset = clampIndex(index) * mItemHeight;
        invalidate();
    }

    /** Index of the entry now centred (the nearest one while the wheel still moves). */
    public int getSelected() {
        // Rounds to the nearest row: with 80 px rows an offset of 130 gives 1.625, which rounds to
        // 2.
        return clampIndex(Math.round((float) mOffset / mItemHeight));
    }

    private int clampIndex(int index) {
        // For an empty list min gives -1, and max lifts that to 0.
        return Math.max(0, Math.min(index, mData.size() - 1));
    }

    private int maxOffset() {
        return Math.max(0, (mData.size() - 1) * mItemHeight);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for five rows plus padding, but resolveSize gives way to an exact or at-most size
        // from the parent.
        int height = resolveSize(mItemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom(),
                heightMeasureSpec);
        int width = resolveSize(getSuggestedMinimumWidth() + getPaddingLeft() + getPaddingRight(),
                widthMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float centerX = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float halfItem = mItemHeight / 2f;
        canvas.drawLine(0, centerY - halfItem, getWidth(), centerY - halfItem, mLinePaint);
        canvas.drawLine(0, centerY + halfItem, getWidth(), centerY + halfItem, mLinePaint);
        // Only rows within half the view's height of the offset are drawn, plus one on each side:
        // with centerY 200, offset 400 and 80 px rows, first is 200/80 - 1 = 1 and last is 600/80
        // + 1 = 8, capped at the last index.
        int first = Math.max(0, (mOffset - (int) centerY) / mItemHeight - 1);
        int last = Math.min(mData.size() - 1, (mOffset + (int) centerY) / mItemHeight + 1);
        for (int i = first; i <= last; i++) {
            float itemCenter = centerY + i * mItemHeight - mOffset;
            // Entries shrink and fade with their distance from the centre line.
            float distance = Math.min(1f, Math.abs(itemCenter - centerY) / (centerY + 1));
            // distance runs from 0 at the centre to 1 at half the view's height; at 0.5 the text
            // is 85% of full size and its alpha is (int)(255 * 0.65) = 165.
            mTextPaint.setTextSize(mTextSize * (1f - 0.3f * distance));
            mTextPaint.setColor(distance < 0.5f / VISIBLE_ITEMS ? Color.BLACK : Color.GRAY);
            // Set after setColor, because setColor also replaces the paint's alpha.
            mTextPaint.setAlpha((int) (255 * (1f - 0.7f * distance)));
            Paint.FontMetrics metrics = mTextPaint.getFontMetrics();
            // Moves the baseline by half of ascent plus descent so that the glyphs are centred on
            // itemCenter.
            canvas.drawText(mData.get(i), centerX, itemCenter - (metrics.ascent + metrics.descent) / 2, mTextPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mScroller.forceFinished(true);
                mLastY = event.getY();
                if (getParent() != null) {
                    // Keeps a scrolling parent from taking over the vertical drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Moving the finger up raises the offset; the clamp to 0..maxOffset means a drag
                // never goes past the first or last entry.
                mOffset = Math.max(0, Math.min(maxOffset(), mOffset + Math.round(mLastY - event.getY())));
                mLastY = event.getY();
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mVelocityTracker.computeCurrentVelocity(1000, mMaxFlingVelocity);
                int velocity = (int) mVelocityTracker.getYVelocity();
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                if (Math.abs(velocity) > mMinFlingVelocity) {
                    // The velocity is negated because a downward finger motion must lower the
                    // offset.
                    mScroller.fling(0, mOffset, 0, -velocity, 0, 0, 0, maxOffset());
                    // Land the fling on an entry.
                    int end = Math.round((float) mScroller.getFinalY() / mItemHeight) * mItemHeight;
                    // A fling ending at 250 with 80 px rows snaps to round(3.125) * 80 = 240,
                    // which is then kept within range.
                    mScroller.setFinalY(Math.max(0, Math.min(maxOffset(), end)));
                } else {
                    // A slow release scrolls back to the nearest entry.
                    mScroller.startScroll(0, mOffset, 0, getSelected() * mItemHeight - mOffset);
                }
                postInvalidateOnAnimation();
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public void computeScroll() {
        // Keeps asking for frames only while the Scroller is still running.
        if (mScroller.computeScrollOffset()) {
            mOffset = mScroller.getCurrY();
            postInvalidateOnAnimation();
        }
    }
}
