/*
 * Holds the look of one swipe-menu button in plain fields that a menu view reads through the
 * getters; the only work done here is loading the icon resource through the held Context.
 */
package com.quanotra.community.framework.swipe;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

/**
 * One button of a {@link SwipeMenu}: a width in pixels, a background, and an icon and/or title.
 */
public class SwipeMenuItem {

    /**
     * Used only by setIcon to load drawables.
     */
    private final Context mContext;
    private Drawable mIcon;
    private Drawable mBackground;
    private String mTitle;
    private int mTitleColor;
    /**
     * The title size, colour and width stay 0 until they are set.
     */
    private int mTitleSize;
    private int mWidth;

    public SwipeMenuItem(Context context) {
        mContext = context;
    }

    public void setIcon(int resId) {
        // The drawable is loaded once here, so each later getIcon call returns that same object.
        mIcon = ContextCompat.getDrawable(mContext, resId);
    }

    public Drawable getIcon() {
        return mIcon;
    }

    public void setBackground(Drawable background) {
        mBackground = background;
    }

    public Drawable getBackground() {
        return mBackground;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitleColor(int color) {
        mTitleColor = color;
    }

    public int getTitleColor() {
        return mTitleColor;
    }

    /** Title size in sp. */
    public void setTitleSize(int size) {
        mTitleSize = size;
    }

    public int getTitleSize() {
        return mTitleSize;
    }

    /** Width in pixels. */
    public void setWidth(int width) {
        mWidth = width;
    }

    public int getWidth() {
        return mWidth;
    }
}
