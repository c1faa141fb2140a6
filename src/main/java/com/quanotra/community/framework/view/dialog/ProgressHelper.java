package com.quanotra.community.framework.view.dialog;

import android.content.Context;

/**
 * Keeps the settings of a {@link ProgressWheel} (its bar colour) and applies them to whichever
 * wheel is attached, so a colour set before the wheel exists is not lost; starts it spinning.
 */
public class ProgressHelper {

    private ProgressWheel mProgressWheel;
    private int mBarColor;

    public ProgressHelper(Context context) {
        mBarColor = 0xff1e7eef;
    }

    /** Attaches a wheel, gives it the current colour and sets it spinning. */
    public void setProgressWheel(ProgressWheel progressWheel) {
        mProgressWheel = progressWheel;
        if (progressWheel != null) {
            progressWheel.setBarColor(mBarColor);
            progressWheel.spin();
        }
    }

    public void setBarColor(int barColor) {
        mBarColor = barColor;
        if (mProgressWheel != null) {
            mProgressWheel.setBarColor(barColor);
        }
    }
}
