/*
 * Chooses the first screen at launch: the guide fragment on first run, otherwise the welcome
 * fragment, and from there routes to login, city selection or the main screen. The guide signals
 * that it is done through next(), which swaps in the welcome fragment. The welcome fragment then
 * calls callBack(), which schedules GoMainTask two seconds later. GoMainTask loads the last stored
 * user into APPCache.user, which later screens read for the token.
 */
package com.quanotra.community.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;

import com.baidu.mobstat.StatService;
import com.quanotra.community.R;
import com.quanotra.community.entity.Simpleness;
import com.quanotra.community.entity.User;
import com.quanotra.community.fragment.GuideFragment;
import com.quanotra.community.fragment.WelcomeFragment;
import com.quanotra.community.util.APPCache;

import org.litepal.crud.DataSupport;

/**
 * 开机页面
 */
public class WelcomeActivity extends BaseActivity implements GuideFragment.GuideCallBack, WelcomeFragment.WelcomeCallBack {

    private FragmentManager fm;
    private GuideFragment guideFragment;
    private WelcomeFragment welcomeFragment;

    private Simpleness simpleness; //参数布尔值用于确定是否首次进入APP， 如果是 则显示引导界面GuideFragment 否则显示WelcomeFragment

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        StatService.setAppChannel(this, "", false);
        fm = getSupportFragmentManager();
        guideFragment = new GuideFragment();
        welcomeFragment = new WelcomeFragment();

        // Reads the most recently saved flag record; when none exists, the else branch treats it
        // as a first run.
        simpleness = DataSupport.findLast(Simpleness.class);

        if (simpleness != null && !simpleness.isFirst()) {
            fm.beginTransaction().add(R.id.layout_fragment, welcomeFragment).commit();
        } else {
            fm.beginTransaction().add(R.id.layout_fragment, guideFragment).commit();
        }
    }

    @Override
    public void callBack() {
        // 2 * 1000 gives a 2000 ms pause before routing; the fragment calls this method when it is
        // ready.
        new Handler().postDelayed(new WelcomeActivity.GoMainTask(), 2 * 1000);
    }

    @Override
    public void next() {
        // Replaces the guide with the welcome fragment in the same container, which later leads to
        // callBack.
        fm.beginTransaction().replace(R.id.layout_fragment, welcomeFragment).commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }

    private class GoMainTask implements Runnable {
        @Override
        public void run() {
            /**
             * 这里判断是否用户已登陆, 没有的话跳入登录界面,如果登陆进入主界面
             * APPCache 获取用户
             * 从本地数据库获取用户信息
             */
            APPCache.user = DataSupport.findLast(User.class);
            // A user counts as logged in only when a stored record exists and its token is
            // non-empty.
            if (APPCache.user != null && !APPCache.user.getTokenId().isEmpty()) {
                Intent welcomeIntent = null;

                /*未选择小区则先选择城市*/
                if (APPCache.user.getXqName().isEmpty()) {
                    welcomeIntent = new Intent(WelcomeActivity.this, SelectCityActivity.class);
                } else {
                    welcomeIntent = new Intent(WelcomeActivity.this, MainActivity.class);
                    welcomeIntent.putExtra("isUpdate", true);
                }
                WelcomeActivity.this.startActivity(welcomeIntent);
            } else {
                Intent welcomeLoginIntent = new Intent(WelcomeActivity.this, LoginActivity.class);
                WelcomeActivity.this.startActivity(welcomeLoginIntent);
            }
            // Finishes in every branch, so Back never returns to the launch screen.
            WelcomeActivity.this.finish();
        }
    }
}
