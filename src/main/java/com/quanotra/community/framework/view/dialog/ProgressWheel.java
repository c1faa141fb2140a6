/*
 * Draws a round-capped arc whose angle advances by elapsed time each frame, and asks for the next
 * frame from onDraw itself, so it turns at a steady rate whatever the frame rate. mLastFrame holds
 * the time of the previous frame, with 0 meaning there is none. spin and detaching reset it, so
 * the next frame draws at the current angle instead of jumping by the time spent away. Measuring
 * asks for a fixed square plus padding, which resolveSize fits to the parent's limits.
 */
package com.quanotra.community.framework.view.dialog;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * Indeterminate spinner: a quarter-circle arc that keeps turning while the view is shown. Its
 * colour is normally set through {@link ProgressHelper}.
 */
public class ProgressWheel extends View {

    private static final int DEFAULT_SIZE_DP = 48;
    /** Degrees per second. */
    private static final float SPIN_SPEED = 230f;
    private static final float ARC_LENGTH = 90f;

    private final Paint mBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mBounds = new RectF();
    private float mAngle;
    private long mLastFrame;

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        mBarPaint.setStyle(Paint.Style.STROKE);
        mBarPaint.setStrokeCap(Paint.Cap.ROUND);
        mBarPaint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
        mBarPaint.setColor(0xff1e7eef);
    }

    public void setBarColor(int color) {
        mBarPaint.setColor(color);
        invalidate();
    }

    /** Restarts the turning from the current angle. */
    public void spin() {
        mLastFrame = 0;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = Math.round(DEFAULT_SIZE_DP * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(size + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float half = mBarPaint.getStrokeWidth() / 2f;
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        float d = Math.min(w, h);
        float left = getPaddingLeft() + (w - d) / 2f;
        float top = getPaddingTop() + (h - d) / 2f;
        // Insetting by half the stroke keeps the stroke inside the square; with an 8 px stroke in
        // a 96 px square the arc's box runs from 4 to 92.
        mBounds.set(left + half, top + half, left + d - half, top + d - half);
        long now = SystemClock.uptimeMillis();
        if (mLastFrame != 0) {
            // A 16 ms frame adds 230 × 0.016 = 3.68 degrees; the modulo keeps the angle below 360.
            mAngle = (mAngle + SPIN_SPEED * (now - mLastFrame) / 1000f) % 360f;
        }
        mLastFrame = now;
        // Canvas angles start at three o'clock, so subtracting 90 puts angle 0 at twelve o'clock.
        canvas.drawArc(mBounds, mAngle - 90, ARC_LENGTH, false, mBarPaint);
        // Keeps drawing frames while attached; a detached view gets no frames.
        postInvalidateOnAnimation();
    }

    @Override
    protected void onDetachedFromWindow() {
        mLastFrame = 0;
        super.onDetachedFromWindow();
    }
}
