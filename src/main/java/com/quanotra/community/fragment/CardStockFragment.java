/*
 * Lists the CardStock entries of one type, loading them only the first time the page becomes
 * visible. onCreateView returns a spinner layout as the root, and onFirstUserVisible, called once
 * by BaseLazyFragment, inflates the list layout and posts the request with this fragment as
 * callback. onTextSuccess or onTextFailure then replace the root's children with the list, an
 * empty-state layout or nothing. The adapter reads mDataList, which only a successful reply sets,
 * so it is attached after that field is filled.
 */
package com.quanotra.community.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.quanotra.community.R;
import com.quanotra.community.activity.LoginActivity;
import com.quanotra.community.entity.CardStock;
import com.quanotra.community.entity.ResultList;
import com.quanotra.community.framework.httpclient.AsyncHttpClient;
import com.quanotra.community.framework.httpclient.RequestParams;
import com.quanotra.community.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.community.framework.httpclient.plus.TextHandler;
import com.quanotra.community.util.APPCache;
import com.quanotra.community.util.BusinessUtils;

import cz.msebera.android.httpclient.Header;

import java.util.List;

// 分享卡fragment

/**
 * Description: type 0:可使用 1:已使用 2 : 已失效
 */
public class CardStockFragment extends BaseLazyFragment {

    private static final String TAG = CardStockFragment.class.getSimpleName();

    private RelativeLayout mRootView;
    private View view;
    private LayoutInflater mInflater;
    private int type;
    private List<CardStock> mDataList;
    private AsyncHttpClient mClient;
    private ListView list_cardstock;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The bundle value overrides the field set by the constructor, and it is the value that
        // survives recreation.
        type = getArguments().getInt("type");
        mClient = HttpClientUtils.newClient();
        mInflater = getActivity().getLayoutInflater();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The root is inflated once and kept, so a later onCreateView returns the same layout with
        // whatever content onTextSuccess put in it.
        if (mRootView == null) {
            mRootView = (RelativeLayout) inflater.inflate(R.layout.fragment_spinner_progress, null);
        }
        return mRootView;
    }

    @Override
    protected void onFirstUserVisible() {
        // BaseLazyFragment can call this from setUserVisibleHint, so the root is built here if
        // onCreateView has not run yet.
        if (mRootView == null) {
            mRootView = (RelativeLayout) mInflater.inflate(R.layout.fragment_spinner_progress, null);
        }
        // The list layout is inflated now but added to the root only when a non-empty reply
        // arrives.
        view = mInflater.inflate(R.layout.fragment_cardstock_list, null);
        list_cardstock = view.findViewById(R.id.list_cardstock);

        sendRequest();

    }

    /**
     * The system recreates this fragment after process death with the no-arg constructor; the
     * type comes back from the arguments in onCreate.
     */
    public CardStockFragment() {
    }

    public CardStockFragment(int type) {
        this.type = type;
        Bundle args = new Bundle();
        args.putInt("type", type);
        setArguments(args);
    }


    public void sendRequest() {
        // APPCache.user must be set before this runs. Request code 1 comes back as requestCode in
        // the callbacks, and simpleParam carries the type, e.g. 1 for used cards.
        RequestParams params = HttpClientUtils.getBaseRequestParams(getActivity());
        params.put("tokenId", APPCache.user.getTokenId());
        params.put("simpleParam", type);
        mClient.post("https://api.community.example/rest/user/ec/getEcRecordList", params, new TextHandler(1, this));
    }

    @Override
    public void onTextFailure(int requestCode, Header[] headers, String responseString, Throwable throwable) {
        super.onTextFailure(requestCode, headers, responseString, throwable);
        // Removing all children drops the spinner and leaves an empty root behind the toast; the
        // request is not retried.
        mRootView.removeAllViews();
        showShortToast("网络异常");
    }

    @Override
    public void onTextSuccess(int requestCode, Header[] headers, String responseString) {
        super.onTextSuccess(requestCode, headers, responseString);


        Gson gson = new Gson();
        ResultList<CardStock> result = null;
        try {
            result = gson.fromJson(responseString,
                    new TypeToken<ResultList<CardStock>>() {
                    }.getType());
        } catch (JsonParseException e) {
            // A body that is no JSON reply is handled as a failed request below.
        }
        // Gson also returns null for an empty body, so both that and a parse error end in
        // onTextFailure with a null throwable.
        if (result == null) {
            onTextFailure(requestCode, headers, responseString, null);
            return;
        }
        // Result code 1 is success and -3 logs the user out. Any other code shows the server's
        // message and leaves the spinner in place.
        if (result.getResultCode() == 1) {
            mDataList = result.getResultList();

            // An empty list swaps the spinner for the no-cards layout; otherwise the prepared list
            // view replaces it and gets a fresh adapter.
            if (mDataList.isEmpty()) {
                View fragment_cardstock_no = mInflater
                        .inflate(R.layout.fragment_cardstock_no, mRootView, false);
                mRootView.removeAllViews();
                mRootView.addView(fragment_cardstock_no);
            } else {
                mRootView.removeAllViews();
                mRootView.addView(view);
                list_cardstock.setAdapter(new MyAdapter());
            }
        } else if (-3 == result.getResultCode()) {
            BusinessUtils.userOut();
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            // NEW_TASK with CLEAR_TASK removes every activity already in the task, so back cannot
            // return to a logged-out screen; finish then closes the host as well.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            getActivity().finish();
        } else {
            showShortToast(result.getResultMsg());

        }


    }

    /**
     * Reads mDataList on every call, so replacing that field without notifying the list leaves the
     * rows stale.
     */
    private class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mDataList.size();
        }

        @Override
        public Object getItem(int position) {
            return mDataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Each row is inflated once, with its five TextViews cached in a ViewHolder on the
            // tag, and recycled rows reuse those lookups.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.item_cardstock_list, null);
                holder.tv_size = convertView.findViewById(R.id.tv_size);
                holder.tv_name = convertView.findViewById(R.id.tv_name);
                holder.tv_desc = convertView.findViewById(R.id.tv_desc);
                holder.tv_date = convertView.findViewById(R.id.tv_date);
                holder.tv_zhangshu = convertView.findViewById(R.id.tv_zhangshu);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();

            }


            holder.tv_size.setText(mDataList.get(position).getEcAmount());
            holder.tv_name.setText(mDataList.get(position).getEcName());
            holder.tv_desc.setText(mDataList.get(position).getEcInfo());

            // 0:可使用 1:已使用 2 : 已失效
            if (type == 0) {
                holder.tv_date.setText("有效期至" + mDataList.get(position).getExpDate());
                holder.tv_zhangshu.setText(mDataList.get(position).getEcCount() + "张");
            } else if (type == 1) {
                holder.tv_date.setText("使用日期" + mDataList.get(position).getUsedDate());
                holder.tv_size.setBackgroundResource(R.drawable.login_gray_bg);

            } else if (type == 2) {
                holder.tv_date.setText("有效期到" + mDataList.get(position).getExpDate());
                holder.tv_size.setBackgroundResource(R.drawable.login_gray_bg);

            }

            return convertView;
        }
    }

    static class ViewHolder {
        TextView tv_size;
        TextView tv_name;
        TextView tv_desc;
        TextView tv_date;
        TextView tv_zhangshu;
    }

}
