/*
 * Splits the view's height into equal rows, one per entry of mLetters, which starts as A to Z and
 * can be replaced by setIndexText. mChoose is the index of the touched row, or -1 when nothing is
 * touched. onTouchEvent sets it from the finger's y and clears it on up or cancel, and onDraw
 * reads it for the highlight and the background shade. The listener fires only when the row
 * changes, not on every move.
 */
package com.quanotra.community.framework.view.select;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical index bar of letters beside a sorted list. Touching or sliding over it reports the
 * letter under the finger once per change, highlights it and shades the bar while touched.
 */
public class SideBar extends View {

    /** Receives the letter under the finger each time it changes. */
    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }

    private static final int COLOR_NORMAL = 0xff666666;
    private static final int COLOR_SELECTED = 0xff1e7eef;
    private static final int COLOR_TOUCHED_BG = 0x22000000;

    private final List<String> mLetters = new ArrayList<String>();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mChoose = -1;
    private OnTouchingLetterChangedListener mListener;

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                getResources().getDisplayMetrics()));
        for (char c = 'A'; c <= 'Z'; c++) {
            mLetters.add(String.valueOf(c));
        }
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        mListener = listener;
    }

    /** Replaces the letters shown (e.g. only those present in the list). */
    public void setIndexText(List<String> letters) {
        mLetters.clear();
        if (letters != null) {
            mLetters.addAll(letters);
        }
        // The old index could point past the new list or at another letter.
        mChoose = -1;
        invalidate();
    }

    private float rowHeight() {
        // Zero when there are no letters, so the touch handler returns before dividing by it.
        return mLetters.isEmpty() ? 0 : (float) getHeight() / mLetters.size();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mChoose != -1) {
            canvas.drawColor(COLOR_TOUCHED_BG);
        }
        float row = rowHeight();
        float x = getWidth() / 2f;
        // Ascent is negative, so subtracting the mean of descent and ascent lowers the baseline
        // from the row's middle and centres the glyphs vertically.
        float baseline = row / 2f - (mPaint.descent() + mPaint.ascent()) / 2f;
        for (int i = 0; i < mLetters.size(); i++) {
            mPaint.setColor(i == mChoose ? COLOR_SELECTED : COLOR_NORMAL);
            mPaint.setFakeBoldText(i == mChoose);
            canvas.drawText(mLetters.get(i), x, row * i + baseline, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            mChoose = -1;
            invalidate();
            return true;
        }
        float row = rowHeight();
        if (row <= 0) {
            return true;
        }
        // With 26 letters in a 520 px bar, rows are 20 px and y = 130 gives index 6, G. Past the
        // bottom the index is too large and nothing changes; up to one row above the top,
        // truncation towards zero still gives 0.
        int index = (int) (event.getY() / row);
        if (index >= 0 && index < mLetters.size() && index != mChoose) {
            mChoose = index;
            if (mListener != null) {
                mListener.onTouchingLetterChanged(mLetters.get(index));
            }
            invalidate();
        }
        return true;
    }
}
