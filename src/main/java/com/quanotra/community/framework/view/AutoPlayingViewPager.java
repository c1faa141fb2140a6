package com.quanotra.community.framework.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Image banner that turns its pages by itself while playing. Usage:
 * {@code initialize(urls, loop).build(); startPlaying();} and {@code stopPlaying()} when hidden.
 * Each page shows one image URL through universal-image-loader; a tap reports the item index.
 */
public class AutoPlayingViewPager extends ViewPager {

    /** Receives taps on a page; position is the index in the list passed to initialize. */
    public interface OnPageItemClickListener {
        void onPageItemClick(int position);
    }

    private static final long INTERVAL_MS = 3000;
    /** Virtual page count of a looping banner, so it can be swiped either way for a long time. */
    private static final int LOOP_PAGES = 10000;

    private final List<String> mUrls = new ArrayList<String>();
    private boolean mLoop;
    private boolean mPlaying;
    private OnPageItemClickListener mListener;

    private final Runnable mTurnPage = new Runnable() {
        @Override
        public void run() {
            PagerAdapter adapter = getAdapter();
            if (!mPlaying || adapter == null || mUrls.size() < 2) {
                return;
            }
            int next = getCurrentItem() + 1;
            if (next >= adapter.getCount()) {
                // Non-looping banners jump back to the first image; a looping one recentres.
                next = mLoop ? firstLoopItem() : 0;
                setCurrentItem(next, false);
            } else {
                setCurrentItem(next, true);
            }
            postDelayed(this, INTERVAL_MS);
        }
    };

    public AutoPlayingViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sets the image URLs. With loop true the pages wrap around in both directions; otherwise the
     * first page has no left neighbour and playing jumps from the last page back to the first.
     */
    public AutoPlayingViewPager initialize(List<String> urls, boolean loop) {
        mUrls.clear();
        if (urls != null) {
            mUrls.addAll(urls);
        }
        mLoop = loop;
        return this;
    }

    public AutoPlayingViewPager initialize(String[] urls, boolean loop) {
        return initialize(urls == null ? null : Arrays.asList(urls), loop);
    }

    /** Attaches the pages made from the list given to initialize and shows the first image. */
    public AutoPlayingViewPager build() {
        setAdapter(new ImageAdapter());
        setCurrentItem(mLoop && mUrls.size() > 1 ? firstLoopItem() : 0, false);
        return this;
    }

    public void setOnPageItemClickListener(OnPageItemClickListener listener) {
        mListener = listener;
    }

    /** Starts (or restarts) turning pages every few seconds; does nothing with fewer than 2 images. */
    public void startPlaying() {
        removeCallbacks(mTurnPage);
        mPlaying = true;
        postDelayed(mTurnPage, INTERVAL_MS);
    }

    public void stopPlaying() {
        mPlaying = false;
        removeCallbacks(mTurnPage);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // While the user holds a page the timer waits; it restarts a full interval after release.
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            removeCallbacks(mTurnPage);
        } else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && mPlaying) {
            removeCallbacks(mTurnPage);
            postDelayed(mTurnPage, INTERVAL_MS);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(mTurnPage);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mPlaying) {
            startPlaying();
        }
    }

    /** A page in the middle of the virtual range that shows the first image. */
    private int firstLoopItem() {
        int middle = LOOP_PAGES / 2;
        return middle - middle % mUrls.size();
    }

    private class ImageAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            if (mLoop && mUrls.size() > 1) {
                return LOOP_PAGES;
            }
            return mUrls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final int index = position % mUrls.size();
            ImageView image = new ImageView(container.getContext());
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            image.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onPageItemClick(index);
                    }
                }
            });
            if (ImageLoader.getInstance().isInited()) {
                ImageLoader.getInstance().displayImage(mUrls.get(index), image);
            }
            container.addView(image, new LayoutParams());
            return image;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
