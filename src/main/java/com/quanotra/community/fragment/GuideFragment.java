/*
 * Runs a three-page image walkthrough and tells the host activity when the user taps start.
 * onCreateView first decodes every image in the images array into a bitmap list. It then wires a
 * ViewPager whose adapter builds one ImageView per bitmap, and a listener that moves the dot
 * indicator and shows the start button on the last page. Tapping start saves a Simpleness row with
 * isFirst false through LitePal and then calls the host's next().
 */
package com.quanotra.community.fragment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.quanotra.community.R;
import com.quanotra.community.entity.Simpleness;

import java.util.ArrayList;
import java.util.List;

public class GuideFragment extends BaseFragmet implements View.OnClickListener {

    private Button startBtn;
    /**
     * Set in onAttach from the host activity, which must implement GuideCallBack, or the cast
     * there throws ClassCastException.
     */
    private GuideCallBack mGuideCallBack;

    /**
     * The page count comes from this array, while the dot logic below is written for exactly three
     * pages, so adding an image means updating both.
     */
    private int[] images = {
            R.drawable.guide1,
            R.drawable.guide2,
            R.drawable.guide3
    };

    private List<Bitmap> imageBitMap;
    private View v_dot1, v_dot2, v_dot3;

    public interface GuideCallBack {
        public void next();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_guide, container, false);
        // Bitmaps are decoded before init because the adapter reads imageBitMap by position as
        // soon as the pager asks for a page.
        initDatas();
        init(view);
        return view;
    }

    /**
     * 描述：初始化View
     */
    private void init(View view) {
        ViewPager viewpager = $ViewPager(view, R.id.fragment_guide_viewpager);
        startBtn = $Button(view, R.id.startBtn);
        v_dot1 = $(view, R.id.v_dot1);
        v_dot2 = $(view, R.id.v_dot2);
        v_dot3 = $(view, R.id.v_dot3);

        viewpager.setAdapter(new GuideViewPagerAdapter());
        viewpager.addOnPageChangeListener(new MyOnPageChangeListener());
        startBtn.setOnClickListener(this);
    }

    private void initDatas() {
        imageBitMap = new ArrayList<>();
        for (int i = 0; i < images.length; i++) {
            // Each decoded bitmap stays in the list for the fragment's life, since destroyItem
            // removes only the ImageView and not the bitmap.
            imageBitMap.add(BitmapFactory.decodeResource(getResources(), images[i]));
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mGuideCallBack = (GuideCallBack) activity;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.startBtn:
                Simpleness simpleness = new Simpleness();
                simpleness.setFirst(false);
                // Saving comes first, so the isFirst flag is already stored when the host reacts
                // to next().
                simpleness.save();

                mGuideCallBack.next();

                break;
            default:
                break;
        }

    }

    private class GuideViewPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return images.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the ImageView itself as the page key, so an identity
            // comparison is enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            ImageView iv = new ImageView(getActivity());
            iv.setImageBitmap(imageBitMap.get(position));
            // MATCH_PARENT in both dimensions, so each image fills the page.
            iv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            iv.setScaleType(ImageView.ScaleType.FIT_XY);

            container.addView(iv);
            return iv;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    private class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {

            // With three images, position 2 shows the start button and every other page hides it
            // with GONE.
            if (position == images.length - 1) {
                startBtn.setVisibility(View.VISIBLE);
            } else {
                startBtn.setVisibility(View.GONE);
            }

            v_dot1.setVisibility(View.VISIBLE);
            v_dot2.setVisibility(View.VISIBLE);
            v_dot3.setVisibility(View.VISIBLE);
            // Position 0 or 1 gets the ico_yuan background on its own dot and ico_yuan1 on the
            // others. All three dots are first made visible again, so leaving the last page
            // restores them.
            if (position == 0) {
                v_dot1.setBackgroundResource(R.drawable.ico_yuan);
                v_dot2.setBackgroundResource(R.drawable.ico_yuan1);
                v_dot3.setBackgroundResource(R.drawable.ico_yuan1);
            } else if (position == 1) {
                v_dot1.setBackgroundResource(R.drawable.ico_yuan1);
                v_dot2.setBackgroundResource(R.drawable.ico_yuan);
                v_dot3.setBackgroundResource(R.drawable.ico_yuan1);
            } else if (position == 2) {
                // On the last page the dots are hidden, not highlighted.
                v_dot1.setVisibility(View.GONE);
                v_dot2.setVisibility(View.GONE);
                v_dot3.setVisibility(View.GONE);
            }

        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }
}
