/*
 * Lists community notices of type "XQ" and opens the chosen one in WebViewActivity. The list is
 * loaded once, without a keyword, when the screen opens. The search button clears the shown rows
 * and asks again with the typed keyword. Each response replaces dataList, which the inner adapter
 * reads directly, and then the adapter is told to refresh. An empty ViewStub added as the list
 * header shifts every row down by one, so item clicks subtract one to find the notice. Result code
 * -3 clears the session and restarts at login.
 */
package com.quanotra.community.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanotra.community.R;
import com.quanotra.community.entity.DistrictNotice;
import com.quanotra.community.entity.ResultList;
import com.quanotra.community.framework.httpclient.RequestParams;
import com.quanotra.community.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.community.framework.httpclient.plus.TextHandler;
import com.quanotra.community.util.APPCache;
import com.quanotra.community.util.BusinessUtils;
import com.quanotra.community.util.JsonParam;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.util.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description 小区须知
 */
@SuppressLint("InflateParams")
public class DistrictNoticeActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    private ListView lv_notice_list;
    private EditText et_keyword;
    private MyAdapter adapter;
    /**
     * Starts as an empty list so that the adapter can be set before any response arrives. A
     * successful response replaces it with the server's list.
     */
    private List<DistrictNotice> dataList = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_district_notice);
        // Keeps the soft keyboard hidden when the screen opens, even though the screen has a
        // keyword field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        $RelativeLayout(R.id.id_title_left).setOnClickListener(this);
        $TextView(R.id.id_title_center).setText("小区须知");
        initView();
    }

    private void initView() {
        lv_notice_list = $ListView(R.id.lv_notice_list);
        lv_notice_list.setOnItemClickListener(this);
        // An empty header makes list position 0 the header, so the notice at dataList index i
        // appears at position i + 1.
        lv_notice_list.addHeaderView(new ViewStub(this));
        adapter = new MyAdapter(this);
        lv_notice_list.setAdapter(adapter);
        $ImageView(R.id.imgbut_search).setOnClickListener(this);
        et_keyword = $EditText(R.id.et_keyword);
        // A null keyword leaves out infoTitle, so the first load asks for every notice of this
        // type.
        httpGetData(null);
    }

    /**
     * Sends the notice-list request. The keyword is added as infoTitle only when it is not empty.
     * A blank keyword such as "  " is not empty, so it is sent trimmed as "".
     */
    private void httpGetData(String keyword) {
        RequestParams params = HttpClientUtils.getBaseRequestParams(this);
        params.put("tokenId", APPCache.user.getTokenId());
        JsonParam simpleArgs = new JsonParam();
        simpleArgs.put("infoType", "XQ");
        if (!TextUtils.isEmpty(keyword))
            simpleArgs.put("infoTitle", keyword.trim());
        params.put("simpleArgs", simpleArgs);
        HttpClientUtils.newClient().post("https://portal.example/rest/sr/notice/getNoticeList", params, new TextHandler(1, this));
    }

    @Override
    public void onTextSuccess(int requestCode, Header[] headers, String responseString) {
        super.onTextSuccess(requestCode, headers, responseString);
        ResultList<DistrictNotice> result = new Gson().fromJson(responseString,
                new TypeToken<ResultList<DistrictNotice>>() {}.getType());
        if (result.getResultCode() == 1) {
            // The list object is replaced, not copied into, and the adapter reads the field
            // itself, so notifyDataSetChanged is enough for it to show the new rows.
            dataList = result.getResultList();
            adapter.notifyDataSetChanged();
        } else if (-3 == result.getResultCode()) {
            BusinessUtils.userOut();
            Intent intent = new Intent(this, LoginActivity.class);
            // NEW_TASK together with CLEAR_TASK empties the task, so login becomes the only screen
            // left.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        } else
            showShortToast(result.getResultMsg());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, WebViewActivity.class);
        // Subtracting 1 undoes the header offset. For example, a tap at position 3 opens
        // dataList.get(2).
        intent.putExtra("url", dataList.get(position - 1).getInfoUrl());
        intent.putExtra("title", "小区须知详情");
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.id_title_left)
            finish();
        else if (v.getId() == R.id.imgbut_search) {
            // Clearing the list before the new request empties the list on screen while the search
            // is in progress.
            dataList.clear();
            adapter.notifyDataSetChanged();
            httpGetData(et_keyword.getText().toString());
        }
    }

    /**
     * Shows one title per notice. Rows are recycled through convertView, with a Holder stored in
     * the view's tag.
     */
    private class MyAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public MyAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public Object getItem(int position) {
            return dataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            // A new view is inflated only when nothing can be recycled. A recycled view already
            // carries its Holder in the tag.
            if (convertView == null) {
                holder = new Holder();
                convertView = inflater.inflate(R.layout.item_district_notice, null);
                holder.tv_notice_title = convertView.findViewById(R.id.tv_notice_title);
                convertView.setTag(holder);
            } else
                holder = (Holder) convertView.getTag();
            holder.tv_notice_title.setText(dataList.get(position).getInfoTitle());
            return convertView;
        }
    }

    /**
     * Caches the title view of a row so that recycled rows do not need findViewById again.
     */
    private static class Holder {
        TextView tv_notice_title;
    }
}
