/*
 * Shows three CardStockFragment pages, built with arguments 0, 1 and 2, in a ViewPager, linked to
 * a ViewPagerIndicatorImpl in both directions. Swipes are passed to the indicator through
 * addViewPager, and taps on indicator items move the pager through onIndicatorItemClick.
 */
package com.quanotra.community.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.quanotra.community.R;
import com.quanotra.community.adapter.SimpleViewPagerAdapter;
import com.quanotra.community.fragment.CardStockFragment;
import com.quanotra.community.framework.view.ViewIndicator;
import com.quanotra.community.framework.view.ViewPagerIndicatorImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的卡券页
 */
public class CardStockActivity extends BaseActivity implements View.OnClickListener,
        ViewIndicator.OnIndicatorItemClickListener {
    private ViewPager mViewpager;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cardstock);
        init();
    }

    private void init() {
        $TextView(R.id.id_title_center).setText("我的卡券");
        $RelativeLayout(R.id.id_title_left).setOnClickListener(this);

        mViewpager = $ViewPager(R.id.viewpager_card);
        List<Fragment> mFragmentList = new ArrayList<Fragment>();
        // The list order sets page order, so indicator position n maps to the fragment built with
        // argument n.
        mFragmentList.add(new CardStockFragment(0));
        mFragmentList.add(new CardStockFragment(1));
        mFragmentList.add(new CardStockFragment(2));

        SimpleViewPagerAdapter adapter = new SimpleViewPagerAdapter(
                getSupportFragmentManager(), mFragmentList);

        mViewpager.setAdapter(adapter);
        ViewPagerIndicatorImpl layout_viewindicator = findViewById(R.id.layout_viewindicator);
        // Links the indicator to the pager starting at position 0.
        layout_viewindicator.addViewPager(mViewpager, 0);
        layout_viewindicator.setOnIndicatorItemClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_title_left:
                finish();
                break;
            default:
                break;
        }

    }

    @Override
    public void onIndicatorItemClick(View v, int position) {
        // position indexes mFragmentList directly, so it must stay within 0 to 2.
        mViewpager.setCurrentItem(position);
    }

}
