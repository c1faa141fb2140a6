/*
 * Drives the renovation screen: it shows the current community and asset, an auto-playing ad
 * carousel, and whether a renovation application can be made. onCreate fills in the asset names,
 * then fires two requests: ads (code 1) and renovation info for the asset (code 2). onTextSuccess
 * handles each reply by its code. The info reply enables or greys out the apply button and stores
 * infoUrl, which both notice links open. Picking another asset with RESULT_OK refreshes the names
 * and the info request, but not the ads.
 */
package com.quanotra.community.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanotra.community.R;
import com.quanotra.community.entity.Advertis;
import com.quanotra.community.entity.Assets;
import com.quanotra.community.entity.ResultEntity;
import com.quanotra.community.entity.ResultList;
import com.quanotra.community.framework.httpclient.RequestParams;
import com.quanotra.community.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.community.framework.httpclient.plus.TextHandler;
import com.quanotra.community.framework.view.AutoPlayingViewPager;
import com.quanotra.community.util.APPCache;
import com.quanotra.community.util.BusinessUtils;
import com.quanotra.community.util.JsonParam;
import com.quanotra.community.util.L;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

/**
 * 装修
 */
public class DecorateActivity extends BaseActivity implements View.OnClickListener {
    private Button btn_ownerlist;
    /**
     * Set only when the info reply's entity is a String; it stays null until then and is passed as
     * "url" to WebViewActivity.
     */
    private String infoUrl;
    private AutoPlayingViewPager mAutoPlayingViewPager;
    /**
     * Kept as a field so the carousel click handler can look up the tapped ad's page URL by
     * position.
     */
    private ResultList<Advertis> result_advertis;
    /**
     * Image URLs for the carousel; onResume restarts playback only once this holds at least one
     * entry.
     */
    private List<String> list_img = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_decorate);
        // Views are bound first, because changeassetsInfo and the replies write into them.
        init();
        changeassetsInfo();
        getUrl();
        getType();
    }

    private void init() {
        // 初始化组件，设置监听事件
        $RelativeLayout(R.id.id_title_left).setOnClickListener(this);
        $TextView(R.id.id_title_center).setText("装修");
        mAutoPlayingViewPager = findViewById(R.id.slideshowView);
        btn_ownerlist = $Button(R.id.btn_ownerlist);
        btn_ownerlist.setOnClickListener(this);
        $Button(R.id.btn_feepay).setOnClickListener(this);
        $RelativeLayout(R.id.layout_change_assets).setOnClickListener(this);
        $RelativeLayout(R.id.layout_xz).setOnClickListener(this);
    }

    private void changeassetsInfo() {
        Assets assets = APPCache.assets;
        // 填充小区名称
        if (assets != null) {
            $TextView(R.id.tv_community_name).setText(assets.getXqName());
            // 填充资产名称
            $TextView(R.id.tv_assets_name).setText(assets.getAssetName());
        }
    }

    private void getUrl() {
        RequestParams params = HttpClientUtils.getBaseRequestParams(this);
        // Asks for the ads placed under "SrJoinTop"; the reply returns with requestCode 1.
        params.put("tokenId", APPCache.user.getTokenId());
        params.put("simpleParam", "SrJoinTop");
        HttpClientUtils.newClient().post("https://api.estate-service.example/rest/ad/getAdInfoByAdPlace", params,
                new TextHandler(1, this));
    }

    private void getType() {
        // Without a current asset there is nothing to look up, so no info request is sent.
        if (APPCache.assets == null) {
            return;
        }
        RequestParams params = HttpClientUtils.getBaseRequestParams(this);
        // 获得固定参数
        params.put("tokenId", APPCache.user.getTokenId());
        // 业务参数
        JsonParam jp = new JsonParam();
        // The asset id and kind go in a JSON object under "simpleArgs"; the reply returns with
        // requestCode 2.
        jp.put("assetId", APPCache.assets.getAssetId());
        jp.put("assetKind", APPCache.assets.getAssetKind());
        params.put("simpleArgs", jp);
        // 加载网络数据
        HttpClientUtils.newClient().post(
                "https://api.estate-service.example/rest/sr/fitment/getFitmentInfoByAsset", params,
                new TextHandler(2, this));
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onTextSuccess(int requestCode, Header[] headers,
                              String responseString) {
        super.onTextSuccess(requestCode, headers, responseString);

        Gson gson = new Gson();
        switch (requestCode) {
            case 1:
                result_advertis = gson.fromJson(responseString, new TypeToken<ResultList<Advertis>>() {
                }.getType());
                // Code 1 is success, -3 forces logout, and any other code shows the message.
                if (result_advertis.getResultCode() == 1) {
                    //获取广告对象列表
                    List<Advertis> list_advertis = result_advertis.getResultList();
                    // Image URLs are appended in reply order, so carousel page i matches
                    // getResultList().get(i) in the click handler.
                    for (int i = 0; i < list_advertis.size(); i++) {
                        list_img.add(list_advertis.get(i).getAdImgUrl());
                    }
                    mAutoPlayingViewPager.initialize(list_img, true).build();
                    mAutoPlayingViewPager.startPlaying();
                    // Opens the tapped ad's HTML page only when it has a non-empty URL; with an
                    // empty ad list a toast is shown instead.
                    mAutoPlayingViewPager.setOnPageItemClickListener(new AutoPlayingViewPager.OnPageItemClickListener() {
                        @Override
                        public void onPageItemClick(int position) {
                            if (!result_advertis.getResultList().isEmpty()) {
                                if (!TextUtils.isEmpty(result_advertis.getResultList().get(position).getAdHtmlUrl())) {
                                    Intent intent = new Intent(DecorateActivity.this, WebViewActivity.class);
                                    intent.putExtra("url", result_advertis.getResultList().get(position).getAdHtmlUrl());
                                    intent.putExtra("title", "广告");
                                    startActivity(intent);
                                }
                            } else {
                                showShortToast("该小区未开通此功能");
                            }
                        }
                    });
                } else if (-3 == result_advertis.getResultCode()) {
                    // Clears the session and opens login with NEW_TASK and CLEAR_TASK, leaving no
                    // screen to go back to.
                    BusinessUtils.userOut();
                    // 跳转到登录界面
                    Intent intent = new Intent(this, LoginActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();

                } else {
                    showShortToast(result_advertis.getResultMsg());
                }
                break;
            case 2:
                // The entity is typed as Object because it may not be a String; only a String
                // value is taken as infoUrl.
                ResultEntity<Object> result_infourl = gson.fromJson(
                        responseString, new TypeToken<ResultEntity<Object>>() {
                        }.getType());
                L.d("TAG", responseString);
                // -3 未登录
                if (result_infourl.getResultCode() == 1) {
                    // Code 1 enables the apply button in orange and hides zx_type. For example, a
                    // reply of code -1 with entity "x" greys out and disables the button, shows
                    // zx_type, and still sets infoUrl to "x".
                    btn_ownerlist.setEnabled(true);
                    btn_ownerlist.setBackgroundColor(0xFFFF940B);
                    $TextView(R.id.zx_type).setVisibility(View.GONE);
                    // 显示数据

                    if (result_infourl.getResultEntity() != null) {
                        Object infoObject = result_infourl.getResultEntity();
                        if (infoObject instanceof String) {
                            infoUrl = (String) result_infourl.getResultEntity();
                        }
                    }
                    // For both code 1 and code -1, otherMsg fills the house message, and the
                    // message becomes a link to the notice page.
                    TextView house_message = $TextView(R.id.house_message);
                    house_message.setText(result_infourl.getOtherMsg());
                    house_message.setOnClickListener(this);
                } else if (result_infourl.getResultCode() == -1) {
                    $TextView(R.id.zx_type).setVisibility(View.VISIBLE);
                    btn_ownerlist.setBackgroundColor(0xFFA9A9A9);
                    btn_ownerlist.setEnabled(false);
                    if (result_infourl.getResultEntity() != null) {
                        Object infoObject = result_infourl.getResultEntity();
                        if (infoObject instanceof String) {
                            infoUrl = (String) result_infourl.getResultEntity();
                        }
                    }
                    TextView house_message = $TextView(R.id.house_message);
                    house_message.setText(result_infourl.getOtherMsg());

                    house_message.setOnClickListener(this);
                } else if (-3 == result_infourl.getResultCode()) {
                    // Not logged in: same logout-and-relogin path as the ad reply.
                    BusinessUtils.userOut();
                    // 跳转到登录界面
                    Intent intent = new Intent(this, LoginActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                } else {
                    showShortToast(result_infourl.getResultMsg());
                }
                break;
            default:
                break;
        }
    }


    // 当Activity不可见的时候停止翻页
    @Override
    public void onStop() {
        // 停止自动翻页
        if (mAutoPlayingViewPager != null) {
            // The null check covers onStop being called when the view pager was never found.
            mAutoPlayingViewPager.stopPlaying();
        }
        super.onStop();
    }

    //当Activity重新恢复的时候，开始翻页
    @Override
    public void onResume() {
        // 开始自动翻页
        if (mAutoPlayingViewPager != null && list_img.size() > 0) {
            // Before the ad reply has built the carousel, list_img is empty, so playback is not
            // started on an uninitialised pager.
            mAutoPlayingViewPager.startPlaying();
        }
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            // 返回上一页
            case R.id.id_title_left:
                finish();
                break;
            // 切换住户
            case R.id.layout_change_assets:

                // Opens the asset picker for the user's community under request code 102; its
                // result comes back to onActivityResult.
                intent = new Intent(DecorateActivity.this,
                        AssetsListActivity.class);
                intent.putExtra("xqId", APPCache.user.getXqId());
                startActivityForResult(intent, 102);
                break;
            case R.id.layout_xz:
                // The notice row and the house message open the same infoUrl under the same title;
                // the URL is null if no info reply has set it.
                intent = new Intent(DecorateActivity.this, WebViewActivity.class);
                intent.putExtra("url", infoUrl);
                intent.putExtra("title", "装修须知详情");
                startActivity(intent);
                break;
            case R.id.house_message:
                intent = new Intent(DecorateActivity.this, WebViewActivity.class);
                intent.putExtra("url", infoUrl);
                intent.putExtra("title", "装修须知详情");
                startActivity(intent);
                break;

            // 装修申请
            case R.id.btn_ownerlist:
                // Reachable only while the button is enabled, which happens after a code-1 info
                // reply.
                intent = new Intent(DecorateActivity.this, DecorateCommitActivity.class);
                startActivity(intent);
                break;
            case R.id.btn_feepay:
                intent = new Intent(DecorateActivity.this, DecorateCheckActivity.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any request code with RESULT_OK refreshes the names and renovation info from APPCache;
        // the carousel is not reloaded.
        if (resultCode == Activity.RESULT_OK) {
            changeassetsInfo();
            getType();
        }

    }
}
