/*
 * Builds the header row in code: an icon and a spinner share one fixed 24dp cell beside a main
 * label, with an optional smaller line below it. showPull, showRelease and showRefreshing switch
 * the label and the indicator. mShownLabel records by identity which label is on screen, so the
 * label setters update the visible text only when they replace that label. The height comes only
 * from setVisibleHeight: onMeasure reports mVisibleHeight, while getContentHeight measures the row
 * alone to find the full height.
 */
package com.quanotra.community.framework.pulltorefresh.internal;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quanotra.community.framework.pulltorefresh.ILoadingLayout;

/**
 * The pull-to-refresh header: an icon or spinner beside a state label and a "last updated" line.
 * Its height is set from outside (see setVisibleHeight); the content sits at the bottom edge, so
 * a partly pulled header shows the lower part of it.
 */
public class LoadingLayout extends LinearLayout implements ILoadingLayout {

    private final ImageView mIcon;
    private final ProgressBar mProgress;
    private final TextView mLabel;
    private final TextView mSubLabel;
    private CharSequence mPullLabel = "下拉刷新";
    private CharSequence mReleaseLabel = "松开刷新";
    private CharSequence mRefreshingLabel = "正在刷新...";
    /** The label now shown: one of the three labels above. */
    private CharSequence mShownLabel;
    /**
     * The height onMeasure reports, in pixels; it is never negative.
     */
    private int mVisibleHeight;

    public LoadingLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);
        // Bottom gravity pins the row to the lower edge, so a shorter header crops the top of the
        // row.
        setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        int pad = dp(10);

        LinearLayout row = new LinearLayout(context);
        row.setOrientation(HORIZONTAL);
        row.setGravity(Gravity.CENTER);
        row.setPadding(pad, pad, pad, pad);
        FrameLayout indicator = new FrameLayout(context);
        mIcon = new ImageView(context);
        mIcon.setVisibility(GONE);
        mProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        mProgress.setVisibility(GONE);
        indicator.addView(mIcon, new FrameLayout.LayoutParams(dp(24), dp(24), Gravity.CENTER));
        indicator.addView(mProgress, new FrameLayout.LayoutParams(dp(24), dp(24), Gravity.CENTER));
        // A fixed-size cell means swapping the icon for the spinner does not move the text.
        LinearLayout.LayoutParams indicatorParams = new LinearLayout.LayoutParams(dp(24), dp(24));
        indicatorParams.rightMargin = pad;
        row.addView(indicator, indicatorParams);

        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        texts.setGravity(Gravity.CENTER_HORIZONTAL);
        mLabel = new TextView(context);
        mLabel.setTextColor(Color.DKGRAY);
        mLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        mSubLabel = new TextView(context);
        mSubLabel.setTextColor(Color.GRAY);
        mSubLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        // Hidden until setLastUpdatedLabel receives non-empty text.
        mSubLabel.setVisibility(GONE);
        texts.addView(mLabel);
        texts.addView(mSubLabel);
        row.addView(texts);

        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Sets mShownLabel to the pull label, so that setPullLabel updates the screen from the
        // start.
        showPull();
    }

    /** Shows the hint for a pull not yet far enough to refresh. */
    public void showPull() {
        showLabel(mPullLabel);
        mProgress.setVisibility(GONE);
        // The icon shows only if a drawable was set, and rotation 0 turns back the flip that
        // showRelease applies.
        mIcon.setVisibility(mIcon.getDrawable() != null ? VISIBLE : GONE);
        mIcon.setRotation(0);
    }

    /** Shows the hint that letting go now starts a refresh. */
    public void showRelease() {
        showLabel(mReleaseLabel);
        // Only the label and the rotation change; the icon and spinner keep the visibility that
        // showPull gave them.
        mIcon.setRotation(180);
    }

    /** Shows the spinner while the refresh runs. */
    public void showRefreshing() {
        showLabel(mRefreshingLabel);
        mIcon.setVisibility(GONE);
        mProgress.setVisibility(VISIBLE);
    }

    private void showLabel(CharSequence label) {
        mShownLabel = label;
        mLabel.setText(label);
    }

    /** Sets how many pixels of the header are shown; 0 hides it. */
    public void setVisibleHeight(int height) {
        if (height != mVisibleHeight) {
            // A negative height is stored as 0, and layout is requested only when the value
            // changes.
            mVisibleHeight = Math.max(0, height);
            requestLayout();
        }
    }

    public int getVisibleHeight() {
        return mVisibleHeight;
    }

    /** The full height of the content as it is now: the pull distance at which a release refreshes. */
    public int getContentHeight() {
        View row = getChildAt(0);
        // Before the first layout getWidth() is 0, so the display width is used for the measure.
        int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
        // An exact width with unbounded height gives the row's natural height whatever
        // mVisibleHeight is; showing the last-updated line makes this value larger.
        row.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        return row.getMeasuredHeight();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The children are measured with unbounded height so the row keeps its natural size; only
        // this view's own reported height is replaced.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        setMeasuredDimension(getMeasuredWidth(), mVisibleHeight);
    }

    @Override
    public void setPullLabel(CharSequence label) {
        // Compared before the field is overwritten, so the check sees the old label.
        if (mShownLabel == mPullLabel) {
            showLabel(label);
        }
        mPullLabel = label;
    }

    @Override
    public void setRefreshingLabel(CharSequence label) {
        if (mShownLabel == mRefreshingLabel) {
            showLabel(label);
        }
        mRefreshingLabel = label;
    }

    @Override
    public void setReleaseLabel(CharSequence label) {
        if (mShownLabel == mReleaseLabel) {
            showLabel(label);
        }
        mReleaseLabel = label;
    }

    @Override
    public void setLastUpdatedLabel(CharSequence label) {
        mSubLabel.setText(label);
        // Empty or null text hides the line, which also lowers getContentHeight.
        mSubLabel.setVisibility(TextUtils.isEmpty(label) ? GONE : VISIBLE);
    }

    @Override
    public void setLoadingDrawable(Drawable drawable) {
        mIcon.setImageDrawable(drawable);
        // While the spinner shows, the icon stays hidden; the new drawable appears at the next
        // showPull.
        if (mProgress.getVisibility() != VISIBLE) {
            mIcon.setVisibility(drawable != null ? VISIBLE : GONE);
        }
    }

    @Override
    public void setTextTypeface(Typeface typeface) {
        mLabel.setTypeface(typeface);
        mSubLabel.setTypeface(typeface);
    }

    private int dp(int value) {
        // Converts dp to pixels and rounds: 10dp at density 1.5 gives 15 px.
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
