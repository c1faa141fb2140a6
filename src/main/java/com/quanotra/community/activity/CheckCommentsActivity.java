/*
 * Pages through comments by posting the item id and a page number to the address passed in, then
 * merging each reply into dataList, which CommentAdapter draws. The fields page, hasNext and
 * loading are shared by the pull-to-refresh listener, the end-of-list listener and the text
 * callbacks. A request sets loading and its reply clears it. A successful reply sets hasNext from
 * the page size; a failed later page steps page back, so the same page is asked for again.
 */
package com.quanotra.community.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quanotra.community.R;
import com.quanotra.community.entity.CommentList;
import com.quanotra.community.entity.ResultList;
import com.quanotra.community.framework.httpclient.RequestParams;
import com.quanotra.community.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.community.framework.httpclient.plus.TextHandler;
import com.quanotra.community.framework.pulltorefresh.PullToRefreshBase;
import com.quanotra.community.framework.pulltorefresh.PullToRefreshListView;
import com.quanotra.community.util.APPCache;
import com.quanotra.community.util.BusinessUtils;
import com.quanotra.community.util.Constans;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the comments that the list address in the "url" extra returns for the item in the
 * "notifyId" extra (a notice, a service item or a water brand), a page at a time: pulling down
 * reloads, reaching the end loads the next page.
 */
public class CheckCommentsActivity extends BaseActivity implements View.OnClickListener,
        PullToRefreshBase.OnRefreshListener<ListView>, PullToRefreshBase.OnLastItemVisibleListener {
    private static final int GET_COMMENTS = 1;

    private String url;
    private String notifyId;
    /**
     * Page numbers start at 1. A reply while page is 1 replaces the list instead of adding to it.
     */
    private int page = 1;
    /**
     * Stays true while the last reply filled a whole page.
     */
    private boolean hasNext = true;
    /**
     * Set while a request is out, so reaching the end cannot start a second next-page request.
     */
    private boolean loading = false;
    private final List<CommentList> dataList = new ArrayList<CommentList>();
    private PullToRefreshListView listView;
    private CommentAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_comments);
        url = getIntent().getStringExtra("url");
        notifyId = getIntent().getStringExtra("notifyId");

        $TextView(R.id.id_title_center).setText("评论列表");
        $RelativeLayout(R.id.id_title_left).setOnClickListener(this);
        listView = findViewById(R.id.lv_check_comments);
        adapter = new CommentAdapter();
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(this);
        listView.setOnLastItemVisibleListener(this);
        httpGetData();
    }

    /**
     * Asks for the current page of comments.
     */
    private void httpGetData() {
        loading = true;
        RequestParams params = HttpClientUtils.getBaseRequestParams(this);
        params.put("tokenId", APPCache.user.getTokenId());
        params.put("simpleParam", notifyId);
        params.put("page", page);
        HttpClientUtils.newClient().post(url, params, new TextHandler(GET_COMMENTS, this));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_title_left:
                finish();
                break;
        }
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // A refresh goes back to page 1, and its reply clears dataList before adding the new rows.
        page = 1;
        httpGetData();
    }

    @Override
    public void onLastItemVisible() {
        if (loading) {
            return;
        }
        if (hasNext) {
            page++;
            httpGetData();
        } else if (!dataList.isEmpty()) {
            showShortToast("没有更多评论了");
        }
    }

    @Override
    public void onTextSuccess(int requestCode, Header[] headers, String responseString) {
        super.onTextSuccess(requestCode, headers, responseString);
        if (requestCode != GET_COMMENTS) {
            return;
        }
        loading = false;
        // Called on every reply, which also ends the pull indicator for loads started by
        // scrolling.
        listView.onRefreshComplete();
        ResultList<CommentList> result = new Gson().fromJson(responseString,
                new TypeToken<ResultList<CommentList>>() {
                }.getType());
        if (result.getResultCode() == 1) {
            List<CommentList> list = result.getResultList();
            if (list == null) {
                list = new ArrayList<CommentList>();
            }
            if (page == 1) {
                dataList.clear();
            }
            dataList.addAll(list);
            // A reply as long as Constans.pageSize keeps hasNext true. A shorter reply, including
            // an empty one, ends paging.
            hasNext = list.size() >= Constans.pageSize;
            adapter.notifyDataSetChanged();
            // Only now is an empty list known to be empty, not still loading.
            listView.setEmptyView($(R.id.tv_check_comments_empty));
        } else {
            // A failed later page is stepped back. If page 3 fails, page returns to 2, and the
            // next end-of-list event asks for page 3 again.
            if (page > 1) {
                page--;
            }
            if (-3 == result.getResultCode()) {
                BusinessUtils.userOut();
                Intent intent = new Intent(this, LoginActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            } else {
                showShortToast(result.getResultMsg());
            }
        }
    }

    @Override
    public void onTextFailure(int requestCode, Header[] headers, String responseString, Throwable throwable) {
        if (requestCode == GET_COMMENTS) {
            loading = false;
            // Same step-back as a failed result code, so a transport failure on page 3 also
            // retries page 3.
            if (page > 1) {
                page--;
            }
            listView.onRefreshComplete();
            showShortToast("获取评论失败");
        }
    }

    /**
     * One row per comment: the writer's picture and name, the date and the text.
     */
    private class CommentAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public CommentList getItem(int position) {
            return dataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the row id; comments carry no id of their own here.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            RowHolder holder;
            // Rows are inflated once and then reused through the RowHolder tag, so findViewById
            // runs only for new rows.
            if (convertView == null) {
                convertView = LayoutInflater.from(CheckCommentsActivity.this)
                        .inflate(R.layout.item_check_comments, parent, false);
                holder = new RowHolder();
                holder.icon = convertView.findViewById(R.id.iv_check_comment_icon);
                holder.name = convertView.findViewById(R.id.tv_check_comment_name);
                holder.date = convertView.findViewById(R.id.tv_check_comment_date);
                holder.info = convertView.findViewById(R.id.tv_check_comment_info);
                convertView.setTag(holder);
            } else {
                holder = (RowHolder) convertView.getTag();
            }
            CommentList comment = getItem(position);
            holder.name.setText(comment.getCustName());
            holder.date.setText(comment.getCommentDate());
            holder.info.setText(comment.getCommentInfo());
            // Both branches set the image because rows are reused. Without the default drawable, a
            // comment with no icon would show the previous row's picture.
            if (TextUtils.isEmpty(comment.getCustIcon())) {
                holder.icon.setImageResource(R.drawable.comment_head);
            } else {
                ImageLoader.getInstance().displayImage(comment.getCustIcon(), holder.icon);
            }
            return convertView;
        }
    }

    private static class RowHolder {
        ImageView icon;
        TextView name;
        TextView date;
        TextView info;
    }
}
