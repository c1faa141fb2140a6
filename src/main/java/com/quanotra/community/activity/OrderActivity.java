/*
 * Shows the user's orders in a ViewPager of five OrderFragment pages, each built with a different
 * filter string, kept in step with a ViewPagerIndicatorImpl tab strip. The title bar's right
 * button asks the server for a parameter value. onTextSuccess treats the returned message as a
 * phone number and opens the dialer with it, while a -3 result logs the user out instead.
 */
package com.quanotra.community.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanotra.community.R;
import com.quanotra.community.adapter.SimpleViewPagerAdapter;
import com.quanotra.community.entity.ResultList;
import com.quanotra.community.fragment.OrderFragment;
import com.quanotra.community.framework.httpclient.RequestParams;
import com.quanotra.community.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.community.framework.httpclient.plus.TextHandler;
import com.quanotra.community.framework.view.ViewIndicator;
import com.quanotra.community.framework.view.ViewPagerIndicatorImpl;
import com.quanotra.community.util.APPCache;
import com.quanotra.community.util.BusinessUtils;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

/**
 *  模块：用户的订单列表
 **/
public class OrderActivity extends BaseActivity implements View.OnClickListener, ViewIndicator.OnIndicatorItemClickListener {
    private ViewPager mViewpager; //用于填充Fragment的ViewPager
    /**
     * Initial page index read from the "positon" extra, defaulting to the first page; it is handed
     * to the indicator together with the pager.
     */
    private int number;//初始选中的页

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order);
        init();
    }

    private void init() {


        $TextView(R.id.id_title_center).setText("我的订单");
        $RelativeLayout(R.id.id_title_left).setOnClickListener(this);

        number = getIntent().getIntExtra("positon", 0);
        ImageButton id_right = (ImageButton) $(R.id.id_right);
        id_right.setOnClickListener(this);


        mViewpager = $ViewPager(R.id.viewpager_order);
        List<Fragment> mFragmentList = new ArrayList<>();
        // Page position decides the filter: positions 0 to 4 get "", "1", "5", "6" and "2", in
        // that order.
        mFragmentList.add(new OrderFragment(""));
        mFragmentList.add(new OrderFragment("1"));
        mFragmentList.add(new OrderFragment("5"));
        mFragmentList.add(new OrderFragment("6"));
        mFragmentList.add(new OrderFragment("2"));
        SimpleViewPagerAdapter adapter = new SimpleViewPagerAdapter(getSupportFragmentManager(), mFragmentList);
        mViewpager.setAdapter(adapter);


        ViewPagerIndicatorImpl layout_viewindicator = findViewById(R.id.order_viewindicator);
        layout_viewindicator.addViewPager(mViewpager, number);
        // Indicator taps come back through onIndicatorItemClick, which moves the pager.
        layout_viewindicator.setOnIndicatorItemClickListener(this);
    }

    @Override
    public void onTextSuccess(int requestCode, Header[] headers, String responseString) {
        super.onTextSuccess(requestCode, headers, responseString);
        Gson gson = new Gson();
        // Every text reply is parsed as a ResultList without checking requestCode; the only
        // request sent here uses code 1, from the right title button.
        ResultList<?> result = gson.fromJson(responseString, new TypeToken<ResultList<?>>() {
        }.getType());
        if (1 == result.getResultCode()) {
            String resultMsg = result.getResultMsg();
            // On success resultMsg holds the number to dial; ACTION_DIAL only opens the dialer
            // with it filled in and does not place the call.
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + resultMsg));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);

        } else if (-3 == result.getResultCode()) {
            // -3 clears the session and restarts at the login screen in a fresh task.
            BusinessUtils.userOut();
            //后台点了退出
            Intent intent = new Intent(this, LoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);

            finish();
        } else {
            showShortToast(result.getResultMsg());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_title_left:
                this.finish();
                break;
            case R.id.id_right:
                RequestParams params = HttpClientUtils.getBaseRequestParams(this);
                params.put("tokenId", APPCache.user.getTokenId());
                // Requests the value stored under this parameter key; the reply is read in
                // onTextSuccess.
                params.put("simpleParam", "SYS.MOBILE.400");
                HttpClientUtils.newClient().post("https://vip.example/rest/public/getParamsValue", params, new TextHandler(1, this));
                break;
            default:
                break;
        }
    }

    /**
     * ViewIndeicator的OnIndeicatorItemClick的接口，点击事件时调用
     *
     * @param v   点击的View
     * @param pos ViewPager的次序
     */
    @Override
    public void onIndicatorItemClick(View v, int pos) {
        // Moves the pager to the tapped tab's position.
        mViewpager.setCurrentItem(pos);
    }
}
