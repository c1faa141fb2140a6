/*
 * Loads one status's orders from the server into a pull-to-refresh list, one page per request.
 * refresh() resets page to 1 and sends REQUEST_REFRESH, and onLastItemVisible() bumps page and
 * sends REQUEST_MORE. TextHandler hands the reply back to onTextSuccess or onTextFailure with that
 * code, which decides whether mDataList is replaced or appended to and whether page is rolled
 * back. The loading and hasMore flags gate further page requests. openedDetails, set when a row is
 * tapped, makes the next onResume reload from page 1.
 */
package com.quanotra.community.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanotra.community.R;
import com.quanotra.community.activity.LoginActivity;
import com.quanotra.community.activity.OrderDetailsActivity;
import com.quanotra.community.entity.Order;
import com.quanotra.community.entity.OrderBase;
import com.quanotra.community.entity.ResultList;
import com.quanotra.community.framework.httpclient.RequestParams;
import com.quanotra.community.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.community.framework.httpclient.plus.TextHandler;
import com.quanotra.community.framework.pulltorefresh.PullToRefreshBase;
import com.quanotra.community.framework.pulltorefresh.PullToRefreshListView;
import com.quanotra.community.util.APPCache;
import com.quanotra.community.util.BusinessUtils;
import com.quanotra.community.util.Constans;
import com.quanotra.community.util.L;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * One tab of the user's orders: the orders of one status ("" for all), a page at a time; pull
 * down reloads, reaching the last row loads the next page, a row opens the order's details.
 * The list loads when the tab is first shown, and again after coming back from the details
 * (which may have paid, cancelled or deleted the order).
 */
public class OrderFragment extends BaseLazyFragment implements PullToRefreshBase.OnRefreshListener<ListView>,
        PullToRefreshBase.OnLastItemVisibleListener, AdapterView.OnItemClickListener {
    private static final String TAG = "OrderFragment";
    /**
     * Request codes passed to TextHandler and returned with the reply; REQUEST_REFRESH replaces
     * the list, REQUEST_MORE appends and is the only kind that rolls page back on failure.
     */
    private static final int REQUEST_REFRESH = 1, REQUEST_MORE = 2;

    private final String status;
    /**
     * Shared with OrderAdapter, which reads it directly; it is only cleared or filled in
     * onTextSuccess, followed by notifyDataSetChanged.
     */
    private final List<Order> mDataList = new ArrayList<Order>();
    private final OrderAdapter mAdapter = new OrderAdapter();
    private PullToRefreshListView mListView;
    private TextView tv_hint;
    /**
     * 1-based page last asked for; raised before a "more" request and lowered again if that
     * request fails, so after each reply it is the last page actually loaded.
     */
    private int page = 1;
    /**
     * True when the last reply held a full page; with a pageSize of 10, a reply of 10 orders
     * allows another page and one of 7 stops paging.
     */
    private boolean hasMore;
    /**
     * Set when a request is sent and cleared by either callback; it keeps scrolling to the last
     * row from firing a second "more" request meanwhile.
     */
    private boolean loading;
    /**
     * Set in onItemClick before the details open; onResume reads it to reload on return.
     */
    private boolean openedDetails;

    public OrderFragment() {
        this("");
    }

    /**
     * @param status the order status of this tab, sent to the server; "" lists every order
     */
    public OrderFragment(String status) {
        // A null status is sent as "", the same as the no-argument constructor.
        this.status = status == null ? "" : status;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_order, container, false);
        mListView = view.findViewById(R.id.order_list);
        tv_hint = $TextView(view, R.id.tv_order_hint);
        mListView.setAdapter(mAdapter);
        mListView.setOnRefreshListener(this);
        mListView.setOnLastItemVisibleListener(this);
        mListView.setOnItemClickListener(this);
        return view;
    }

    @Override
    protected void onFirstUserVisible() {
        refresh();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared before reloading, so later resumes that did not follow a row tap do
        // not reload.
        if (openedDetails) {
            openedDetails = false;
            refresh();
        }
    }

    private void refresh() {
        page = 1;
        sendRequest(REQUEST_REFRESH);
    }

    private void sendRequest(int requestCode) {
        loading = true;
        RequestParams params = HttpClientUtils.getBaseRequestParams(getActivity());
        params.put("tokenId", APPCache.user.getTokenId());
        // The server gets the tab's status as "simpleParam"; page and pageSize pick the slice.
        params.put("simpleParam", status);
        params.put("page", page);
        params.put("pageSize", Constans.pageSize);
        // The reply comes back on this fragment's onTextSuccess or onTextFailure, tagged with
        // requestCode.
        HttpClientUtils.newClient().post(Constans.GETORDERLIST, params, new TextHandler(requestCode, this));
    }

    @Override
    public void onTextSuccess(int requestCode, Header[] headers, String responseString) {
        super.onTextSuccess(requestCode, headers, responseString);
        // Cleared before the activity check, so a reply arriving after detaching does not leave
        // paging blocked.
        loading = false;
        // Without an activity the views may be gone, so nothing is shown.
        if (getActivity() == null) {
            return;
        }
        // Stops the pull-down spinner whichever kind of request this was.
        mListView.onRefreshComplete();
        ResultList<Order> result = new Gson().fromJson(responseString, new TypeToken<ResultList<Order>>() {
        }.getType());
        if (result.getResultCode() == 1) {
            // A missing list counts as empty, so a refresh still clears old rows and shows the
            // hint.
            List<Order> list = result.getResultList() != null ? result.getResultList() : new ArrayList<Order>();
            if (requestCode == REQUEST_REFRESH) {
                // Only a refresh drops the old rows; a "more" reply is appended below them.
                mDataList.clear();
            }
            mDataList.addAll(list);
            // Judged on this reply's size, not the list's total.
            hasMore = list.size() >= Constans.pageSize;
            mAdapter.notifyDataSetChanged();
            tv_hint.setVisibility(mDataList.isEmpty() ? View.VISIBLE : View.GONE);
        } else if (-3 == result.getResultCode()) {
            BusinessUtils.userOut();
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            getActivity().finish();
        } else {
            if (requestCode == REQUEST_MORE) {
                // The failed page is given back, so the next scroll to the bottom asks for the
                // same page again.
                page--;
            }
            showShortToast(result.getResultMsg());
        }
    }

    @Override
    public void onTextFailure(int requestCode, Header[] headers, String responseString, Throwable throwable) {
        super.onTextFailure(requestCode, headers, responseString, throwable);
        loading = false;
        L.e(TAG, "请求失败", throwable);
        // Same rollback as for an error result; a failed refresh keeps page at 1.
        if (requestCode == REQUEST_MORE) {
            page--;
        }
        mListView.onRefreshComplete();
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        refresh();
    }

    @Override
    public void onLastItemVisible() {
        // Asks for the next page only after a full page came back and while nothing is in flight.
        if (hasMore && !loading) {
            page++;
            sendRequest(REQUEST_MORE);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The refresh header is the list's first row.
        int index = position - mListView.getRefreshableView().getHeaderViewsCount();
        // Rows outside the data, such as the header, are ignored; with one header, position 3
        // opens mDataList.get(2).
        if (index < 0 || index >= mDataList.size()) {
            return;
        }
        Order order = mDataList.get(index);
        Intent intent = new Intent(getActivity(), OrderDetailsActivity.class);
        intent.putExtra("orderId", order.getOrderId());
        List<OrderBase> details = order.getOrderDetail();
        if (details != null && !details.isEmpty()) {
            // Only the first detail line's entityId is passed; an order without details sends just
            // orderId.
            intent.putExtra("entityId", details.get(0).getEntityId());
        }
        openedDetails = true;
        startActivity(intent);
    }

    /** Status code of an order (see {@link Order}) as a label. */
    private static String statusLabel(String status) {
        // A null status shows an empty label; a code not listed, such as "3", is shown as it is.
        if (status == null) {
            return "";
        }
        switch (status) {
            case "1":
                return "新订单";
            case "2":
                return "商家已接单";
            case "4":
                return "已配送";
            case "5":
                return "已完成";
            case "9":
                return "撤消";
            default:
                return status;
        }
    }

    /**
     * Reads mDataList directly; item ids are list positions.
     */
    private class OrderAdapter extends BaseAdapter {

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
            // A new row gets a ViewHolder stored as its tag; a reused row takes its views from the
            // tag instead of looking them up again.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_order_item, parent, false);
                holder = new ViewHolder();
                holder.busi = convertView.findViewById(R.id.tv_order_busi);
                holder.status = convertView.findViewById(R.id.tv_order_status);
                holder.items = convertView.findViewById(R.id.tv_order_items);
                holder.time = convertView.findViewById(R.id.tv_order_time);
                holder.amount = convertView.findViewById(R.id.tv_order_amount);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            Order order = mDataList.get(position);
            holder.busi.setText(order.getBusiName());
            holder.status.setText(statusLabel(order.getStatus()));
            // One text line per detail line, "name  X count", joined by newlines; e.g. two lines
            // give "A  X 2\nB  X 1". The view is hidden when there are none.
            StringBuilder items = new StringBuilder();
            if (order.getOrderDetail() != null) {
                for (OrderBase line : order.getOrderDetail()) {
                    if (items.length() > 0) {
                        items.append('\n');
                    }
                    items.append(line.getItemName()).append("  X ").append(line.getItemNum());
                }
            }
            holder.items.setText(items);
            holder.items.setVisibility(items.length() > 0 ? View.VISIBLE : View.GONE);
            holder.time.setText(order.getOrderTime());
            // Locale.US keeps a dot as the decimal mark; 12.5 shows as "¥12.50".
            holder.amount.setText(String.format(Locale.US, "¥%.2f", order.getPayAmount()));
            return convertView;
        }
    }

    /**
     * Caches a row's five TextViews for reuse in getView.
     */
    private static class ViewHolder {
        TextView busi;
        TextView status;
        TextView items;
        TextView time;
        TextView amount;
    }
}
