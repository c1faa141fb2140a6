/*
 * Shows the home tab and fills shared state: onCreateView binds the views, then initDataAll asks
 * for the banner ads and the service grid, and loadCaches asks for the property office, the
 * profile and a default asset. Every post carries its own request code, and each reply comes back
 * to onTextSuccess, which parses the matching envelope, updates the view or an APPCache field,
 * then applies one shared rule for session expiry (-3) and error messages. Grid clicks pass
 * opening, login and asset checks before BusinessUtils picks a screen. Banner playback follows
 * hide, stop and resume.
 */
package com.quanotra.community.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanotra.community.R;
import com.quanotra.community.activity.AssetsChoiceActivity;
import com.quanotra.community.activity.LoginActivity;
import com.quanotra.community.activity.WebViewActivity;
import com.quanotra.community.adapter.CommonServiceGridAdapter;
import com.quanotra.community.entity.Advertis;
import com.quanotra.community.entity.Assets;
import com.quanotra.community.entity.HomeService;
import com.quanotra.community.entity.Property;
import com.quanotra.community.entity.ResultEntity;
import com.quanotra.community.entity.ResultList;
import com.quanotra.community.entity.UserInfo;
import com.quanotra.community.framework.httpclient.RequestParams;
import com.quanotra.community.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.community.framework.httpclient.plus.TextHandler;
import com.quanotra.community.framework.view.AutoPlayingViewPager;
import com.quanotra.community.framework.view.GridViewViewForScrollView;
import com.quanotra.community.util.APPCache;
import com.quanotra.community.util.BusinessUtils;
import com.quanotra.community.util.Constans;
import com.quanotra.community.util.L;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

/**
 * The home tab: the ad banner of the home page and the server's home service grid. On creation
 * it also fills the app-wide caches the other screens read: the community's property office
 * (APPCache.property), the user's profile (APPCache.userInfo) and a default asset
 * (APPCache.assets) when none is chosen yet.
 */
@SuppressLint("InflateParams")
public class HomePageFragment extends BaseFragmet {
    /**
     * Log tag used when a request fails.
     */
    private static final String TAG = "HomePageFragment";
    /** The ad place of the home page banner. */
    private static final String AD_PLACE = "IndexTop";

    /**
     * Request codes passed to each TextHandler; onTextSuccess switches on them to pick the reply
     * type, so each must be distinct.
     */
    private static final int AD_REQUEST = 1;
    private static final int SERVICE_REQUEST = 2;
    private static final int PROPERTY_REQUEST = 3;
    private static final int USER_INFO_REQUEST = 4;
    private static final int ASSETS_REQUEST = 5;

    private AutoPlayingViewPager mAutoPlayingViewPager;
    private GridViewViewForScrollView serviceGrid;
    private ScrollView layout_scroll;
    /**
     * adList keeps the ads in banner order so a page index maps back to its ad; list_img holds
     * their image addresses in that same order.
     */
    private List<Advertis> adList = new ArrayList<Advertis>();
    private List<String> list_img = new ArrayList<String>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the root's layout parameters are not resolved against the
        // container.
        View view = inflater.inflate(R.layout.fragment_home_page, null);
        layout_scroll = view.findViewById(R.id.home_scroll);
        mAutoPlayingViewPager = view.findViewById(R.id.home_banner);
        serviceGrid = view.findViewById(R.id.home_service_grid);
        // mItemListener is set by a field initialiser, so it already exists when onCreateView
        // runs.
        serviceGrid.setOnItemClickListener(mItemListener);
        TextView title = $TextView(view, R.id.tv_home_title);
        // The title keeps the layout's text when there is no user or no community name.
        if (APPCache.user != null && !TextUtils.isEmpty(APPCache.user.getXqName())) {
            title.setText(APPCache.user.getXqName());
        }
        // Both calls only start asynchronous posts; their replies arrive later in onTextSuccess,
        // after the views above are bound.
        initDataAll();
        loadCaches();
        return view;
    }

    /** Loads the banner and the service grid again. */
    public void initDataAll() {
        // Each request gets a fresh params object, so keys from one post never leak into the next.
        RequestParams params = baseParams();
        params.put("simpleParam", AD_PLACE);
        HttpClientUtils.newClient().post(Constans.ADINFO_BYADPLACE, params, new TextHandler(AD_REQUEST, this));

        params = baseParams();
        if (APPCache.user != null) {
            params.put("xqId", APPCache.user.getXqId());
        }
        HttpClientUtils.newClient().post(Constans.HOME_GET_SERVICE_URL, params, new TextHandler(SERVICE_REQUEST, this));
    }

    /**
     * Asks for the property office of the user's community, and for a signed-in user his
     * profile and, when no asset is chosen yet, his authenticated assets.
     */
    private void loadCaches() {
        // Without a user nothing is cached; a visitor still gets the property office but neither
        // the profile nor assets.
        if (APPCache.user == null) {
            return;
        }
        RequestParams params = baseParams();
        params.put("xqId", APPCache.user.getXqId());
        HttpClientUtils.newClient().post(Constans.GET_PROPERTY_INFO_URL, params, new TextHandler(PROPERTY_REQUEST, this));
        if (isVisitor()) {
            return;
        }
        HttpClientUtils.newClient().post(Constans.ET_USER_INFGO, baseParams(), new TextHandler(USER_INFO_REQUEST, this));
        // Skipped for "Register" users, for whom a grid click opens the asset dialog instead, and
        // skipped once an asset is cached.
        if (APPCache.assets == null && !"Register".equals(APPCache.user.getUserType())) {
            params = baseParams();
            params.put("xqId", APPCache.user.getXqId());
            HttpClientUtils.newClient().post(Constans.USER_CERTIFICATION_ASSETS_LIST_URL, params,
                    new TextHandler(ASSETS_REQUEST, this));
        }
    }

    private RequestParams baseParams() {
        // Starts from the app's base parameters and adds tokenId only when a user exists; without
        // a user the request goes out with no token.
        RequestParams params = HttpClientUtils.getBaseRequestParams(getActivity());
        if (APPCache.user != null) {
            params.put("tokenId", APPCache.user.getTokenId());
        }
        return params;
    }

    /**
     * A missing user counts as a visitor, so APPCache.user may be dereferenced only after this
     * returns false.
     */
    private static boolean isVisitor() {
        return APPCache.user == null || "Visitor".equals(APPCache.user.getUserType());
    }

    @Override
    public void onTextFailure(int requestCode, Header[] headers, String responseString, Throwable throwable) {
        // Failures are only logged: no toast and no retry, and the cache fields keep their earlier
        // values.
        super.onTextFailure(requestCode, headers, responseString, throwable);
        L.e(TAG, "请求失败", throwable);
    }

    @Override
    public void onTextSuccess(int requestCode, Header[] headers, String responseString) {
        super.onTextSuccess(requestCode, headers, responseString);
        // A reply can arrive after the fragment is detached; getActivity() is then null and the
        // cases below need it, so the reply is dropped.
        if (getActivity() == null) {
            return;
        }
        Gson gson = new Gson();
        int code;
        String msg;
        // Each case parses its own envelope type and sets code and msg for the shared handling
        // after the switch; an unknown request code returns early, so code is never read unset.
        switch (requestCode) {
            case AD_REQUEST: {
                // The anonymous TypeToken keeps the generic element type, which a plain class
                // literal would lose to erasure, so the list holds Advertis objects.
                ResultList<Advertis> result = gson.fromJson(responseString, new TypeToken<ResultList<Advertis>>() {
                }.getType());
                code = result.getResultCode();
                msg = result.getResultMsg();
                if (code == 1) {
                    // getResultList may be null; showAds turns null into an empty list.
                    showAds(result.getResultList());
                }
                break;
            }
            case SERVICE_REQUEST: {
                ResultList<HomeService> result = gson.fromJson(responseString, new TypeToken<ResultList<HomeService>>() {
                }.getType());
                code = result.getResultCode();
                msg = result.getResultMsg();
                if (code == 1) {
                    // A new adapter replaces any earlier one, so calling initDataAll again
                    // refreshes the grid.
                    serviceGrid.setAdapter(new CommonServiceGridAdapter(getActivity(), result.getResultList()));
                }
                break;
            }
            case PROPERTY_REQUEST: {
                ResultEntity<Property> result = gson.fromJson(responseString, new TypeToken<ResultEntity<Property>>() {
                }.getType());
                code = result.getResultCode();
                msg = result.getResultMsg();
                // A failed reply or one without an entity leaves the previously cached office in
                // place.
                if (code == 1 && result.getResultEntity() != null) {
                    APPCache.property = result.getResultEntity();
                }
                break;
            }
            case USER_INFO_REQUEST: {
                ResultEntity<UserInfo> result = gson.fromJson(responseString, new TypeToken<ResultEntity<UserInfo>>() {
                }.getType());
                code = result.getResultCode();
                msg = result.getResultMsg();
                if (code == 1 && result.getResultEntity() != null) {
                    APPCache.userInfo = result.getResultEntity();
                }
                break;
            }
            case ASSETS_REQUEST: {
                ResultList<Assets> result = gson.fromJson(responseString, new TypeToken<ResultList<Assets>>() {
                }.getType());
                code = result.getResultCode();
                msg = result.getResultMsg();
                // Same rule as the asset list screen: the last asset of kind "Room" is the default.
                if (code == 1 && result.getResultList() != null && APPCache.assets == null) {
                    // The null check above is repeated because an asset may have been chosen while
                    // the request was pending. Each Room match overwrites the previous one, so the
                    // last Room in list order wins; with no Room the cache stays null. Example:
                    // [Parking, Room A, Room B] leaves Room B.
                    for (Assets assets : result.getResultList()) {
                        if ("Room".equals(assets.getAssetKind())) {
                            APPCache.assets = assets;
                        }
                    }
                }
                break;
            }
            default:
                return;
        }
        // Shared by all cases: -3 clears the user through BusinessUtils.userOut and restarts at
        // login; NEW_TASK with CLEAR_TASK drops every other activity of the task, and finish ends
        // this one.
        if (-3 == code) {// 用户退出
            BusinessUtils.userOut();
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            getActivity().finish();
        } else if (code != 1 && !TextUtils.isEmpty(msg)) {
            // Other failures toast the server message only when there is one; success shows
            // nothing.
            showShortToast(msg);
        }
    }

    private void showAds(List<Advertis> ads) {
        // Null becomes an empty list, so the click bounds check below never sees null.
        adList = ads != null ? ads : new ArrayList<Advertis>();
        // Cleared first, so a repeat ad reply does not append to the previous images.
        list_img.clear();
        for (Advertis advertis : adList) {
            list_img.add(advertis.getAdImgUrl());
        }
        // The banner is rebuilt from list_img on every ad reply and starts playing at once.
        mAutoPlayingViewPager.initialize(list_img, true).build();
        mAutoPlayingViewPager.startPlaying();
        mAutoPlayingViewPager.setOnPageItemClickListener(new AutoPlayingViewPager.OnPageItemClickListener() {
            @Override
            public void onPageItemClick(int pos) {
                // Guards against an index outside adList, for example when the list is empty.
                if (pos < 0 || pos >= adList.size()) {
                    return;
                }
                String url = adList.get(pos).getAdHtmlUrl();
                // Ads without a page address do nothing on click.
                if (!TextUtils.isEmpty(url)) {
                    Intent intent = new Intent(getActivity(), WebViewActivity.class);
                    intent.putExtra("url", url);
                    intent.putExtra("title", "广告");
                    startActivity(intent);
                }
            }
        });
    }

    /** Service tile clicks: the same rule as the services tab. */
    private AdapterView.OnItemClickListener mItemListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The adapter supplies HomeService items; the checks run in order: not opened, then
            // login, then asset.
            HomeService service = (HomeService) parent.getItemAtPosition(position);
            String itemCode = service.getItemCode();
            // useFlag "0" blocks the tile for every user before any login check.
            if ("0".equals(service.getUseFlag())) {    //判断是否开通
                showShortToast("该服务在当前小区暂未开通，敬请期待");
                return;
            }
            String custType = service.getCustType();
            // "011" tiles need only a signed-in user, "001" tiles also need a chosen asset, and
            // any other custType opens directly, even for visitors.
            if ("011".equals(custType)) {// 判断是否登陆
                if (isVisitor()) {//游客
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                    return;
                }
            } else if ("001".equals(custType)) {    //业主服务
                if (isVisitor()) {     //游客
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                    return;
                }
                // 已注册用户或未选择资产时进行资产认证选择
                if ("Register".equals(APPCache.user.getUserType()) || APPCache.assets == null) {
                    // Reached only when isVisitor returned false, so APPCache.user is non-null in
                    // the check above.
                    showAssetsChoiceDialog();
                    return;
                }
            }
            // BusinessUtils maps the code to a screen; a null intent means no screen, and the
            // click does nothing.
            Intent intent = BusinessUtils.serviceToIntent(getActivity(), itemCode);
            if (intent != null) {
                // itemCode is passed on so the opened screen receives the code of the tile that
                // started it.
                intent.putExtra("itemCode", itemCode);
                startActivity(intent);
            }
        }
    };

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Tab switches hide the fragment without stopping it, so playback is paused and resumed
        // here; when shown again, the page scrolls back to the top.
        if (hidden) {
            mAutoPlayingViewPager.stopPlaying();
        } else {
            // Restarts only when ads were loaded, since an empty banner has nothing to play.
            if (list_img.size() > 0) {
                mAutoPlayingViewPager.startPlaying();
            }
            layout_scroll.smoothScrollTo(0, 0);
        }
    }

    @Override
    public void onStop() {
        // Stops before super so the banner does not keep turning while the fragment is off screen.
        mAutoPlayingViewPager.stopPlaying();
        super.onStop();
    }

    @Override
    public void onResume() {
        // The isHidden check keeps a hidden tab from starting its banner when the activity
        // resumes.
        if (list_img.size() > 0 && !isHidden()) {
            mAutoPlayingViewPager.startPlaying();
        }
        super.onResume();
    }

    /**提示是否资产认证**/
    private void showAssetsChoiceDialog() {
        // Uses getActivity() as the context, so it must run while attached; here it is only called
        // from grid clicks.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("提示");
        builder.setMessage("您还没有进行资产认证，是否去认证资产");
        builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only opens AssetsChoiceActivity; the cache is not updated here, so the next
                // click checks again.
                startActivity(new Intent(getActivity(), AssetsChoiceActivity.class));
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }
}
