/*
 * Draws a horizontal bar with the percentage text placed at the end of its filled part. The bar is
 * split into a filled line, the text, and an unfilled line that runs to the right edge. The sizes
 * are set in the constructor, and the measured height fits the text.
 */
package com.quanotra.community.framework.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ProgressBar;

/**
 * Horizontal progress bar that draws its own bar and writes the percentage (progress / max) just
 * after the filled part, e.g. "===== 42% -----".
 */
public class HorizontalProgressBarWithNumber extends ProgressBar {

    private static final int COLOR_REACHED = 0xff1e7eef;
    private static final int COLOR_UNREACHED = 0xffd3d6da;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int mBarHeight;
    private final int mTextOffset;

    public HorizontalProgressBarWithNumber(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
        setIndeterminate(false);
        // The bar is 2dp thick, with a 6dp gap on each side of the text.
        mBarHeight = dp(2);
        mTextOffset = dp(6);
        mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                getResources().getDisplayMetrics()));
    }

    /**
     * Rounds to whole pixels: 2dp at density 2.75 gives 5.5, which becomes 6.
     */
    private int dp(float value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    /** Whole percentage of progress over max; 0 when max is 0 (no answers yet). */
    public int getPercent() {
        // Integer division truncates, so 2 of 3 gives 66.
        return getMax() <= 0 ? 0 : Math.min(100, getProgress() * 100 / getMax());
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Tall enough for one line of text plus padding, and never thinner than the bar.
        int wanted = (int) (mPaint.descent() - mPaint.ascent()) + getPaddingTop() + getPaddingBottom();
        wanted = Math.max(wanted, mBarHeight);
        setMeasuredDimension(width, resolveSize(wanted, heightMeasureSpec));
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        int left = getPaddingLeft();
        int right = getWidth() - getPaddingRight();
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        String text = getPercent() + "%";
        float textWidth = mPaint.measureText(text);
        // The text and both gaps are left out of the bar length so the text still fits at 100%:
        // width 300, text 30 and gaps 6 give 258, and 50% ends the filled line at 129.
        float barSpace = right - left - textWidth - 2 * mTextOffset;
        float reachedEnd = left + Math.max(0, barSpace) * getPercent() / 100f;

        mPaint.setStrokeWidth(mBarHeight);
        if (reachedEnd > left) {
            mPaint.setColor(COLOR_REACHED);
            canvas.drawLine(left, centerY, reachedEnd, centerY, mPaint);
        }
        // At 0% nothing is filled, so the text starts at the left edge with no gap.
        float textStart = reachedEnd + (reachedEnd > left ? mTextOffset : 0);
        mPaint.setColor(COLOR_REACHED);
        // Shifts the baseline by half the ascent plus descent so the text is centred on the bar
        // line.
        canvas.drawText(text, textStart, centerY - (mPaint.descent() + mPaint.ascent()) / 2, mPaint);
        float unreachedStart = textStart + textWidth + mTextOffset;
        if (unreachedStart < right) {
            mPaint.setColor(COLOR_UNREACHED);
            canvas.drawLine(unreachedStart, centerY, right, centerY, mPaint);
        }
    }
}
