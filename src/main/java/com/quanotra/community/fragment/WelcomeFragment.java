/*
 * Shows a welcome screen whose top image comes from an ad lookup. On attach, the host activity is
 * kept as the callback. Creating the view inflates the layout, posts a request for the guide-page
 * ad and then calls the host back at once, without waiting for the reply. The reply lands in
 * onTextSuccess or onTextFailure, which both make the inflated view visible, so they rely on
 * onCreateView having set the view field first.
 */
package com.quanotra.community.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quanotra.community.R;
import com.quanotra.community.entity.Advertis;
import com.quanotra.community.entity.ResultList;
import com.quanotra.community.framework.httpclient.RequestParams;
import com.quanotra.community.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.community.framework.httpclient.plus.TextHandler;
import com.quanotra.community.util.L;

import cz.msebera.android.httpclient.Header;

public class WelcomeFragment extends BaseFragmet {

    private WelcomeCallBack mWelcomeCallBack;
    private View view;
    private ImageView img_top;

    public interface WelcomeCallBack {
        public void callBack();
    }

    @Override
    public void onAttach(Activity activity) {

        super.onAttach(activity);
        // The host must implement WelcomeCallBack; any other activity fails this cast with a
        // ClassCastException.
        mWelcomeCallBack = (WelcomeCallBack) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the root's layout parameters are not resolved against the
        // container.
        view = inflater.inflate(R.layout.activity_welcomeimg, null);
        img_top = view.findViewById(R.id.img_top);
        getImgUrl();
        mWelcomeCallBack.callBack();
        return view;
    }

    private void getImgUrl() {
        RequestParams requestParams = HttpClientUtils.getBaseRequestParams(getActivity());
        // Adds the ad place key to the base parameters; the handler gets request code 0 and this
        // fragment as the receiver of its results.
        requestParams.put("simpleParam", "GuidePage");
        // 获取activity_welcomeimg图片url
        HttpClientUtils.newClient().post("https://portal.example/rest/ad/getAdInfoByAdPlace", requestParams, new TextHandler(0, this));

    }

    @Override
    public void onTextSuccess(int requestCode, Header[] headers, String responseString) {
        ResultList<Advertis> result_advertis = null;
        try {
            result_advertis = new Gson().fromJson(responseString, new TypeToken<ResultList<Advertis>>() {
            }.getType());
        } catch (JsonParseException e) {
            // A body that is no JSON reply is taken as no ad.
        }
        // The first ad is shown only when the reply parsed, its resultCode is 1 and the list is
        // non-empty; otherwise (a blank body parses to null) the view is made visible without an image.
        if (result_advertis != null && 1 == result_advertis.getResultCode() && result_advertis.getResultList() != null && !result_advertis.getResultList().isEmpty()) {
            ImageLoader.getInstance().displayImage(result_advertis.getResultList().get(0).getAdImgUrl(), img_top);
        }
        view.setVisibility(View.VISIBLE);
    }

    @Override
    public void onTextFailure(int requestCode, Header[] headers, String responseString, Throwable throwable) {
        // Base handling runs first, then the view is shown without an image and the raw body is
        // logged.
        super.onTextFailure(requestCode, headers, responseString, throwable);
        view.setVisibility(View.VISIBLE);
        L.e("WelcomeFragment", responseString);
    }
}
