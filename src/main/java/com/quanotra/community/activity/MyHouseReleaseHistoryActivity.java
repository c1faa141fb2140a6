/*
 * Shows the current user's rental listings in a paged pull-to-refresh list and lets each row be
 * marked rented or deleted from a swipe menu. Pull-to-refresh restarts at page 1 and reaching the
 * last row requests the next page; replies come back through onTextSuccess under getCode and
 * either replace or extend dataList. A swipe action stores the row and action in currPosition and
 * isDelete, sends a status update under postCode, and on success edits dataList in place.
 * isLoading and isNext stop a next-page request from repeating while one is pending or after a
 * short page.
 */
package com.quanotra.community.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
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
import com.quanotra.community.entity.RentHouse;
import com.quanotra.community.entity.ResultEntity;
import com.quanotra.community.entity.ResultList;
import com.quanotra.community.framework.httpclient.RequestParams;
import com.quanotra.community.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.community.framework.httpclient.plus.TextHandler;
import com.quanotra.community.framework.pulltorefresh.MyPullToRefreshListView;
import com.quanotra.community.framework.pulltorefresh.PullToRefreshBase;
import com.quanotra.community.framework.swipe.SwipeMenu;
import com.quanotra.community.framework.swipe.SwipeMenuCreator;
import com.quanotra.community.framework.swipe.SwipeMenuItem;
import com.quanotra.community.framework.swipe.SwipeMenuListView;
import com.quanotra.community.util.APPCache;
import com.quanotra.community.util.BusinessUtils;
import com.quanotra.community.util.Constans;
import com.quanotra.community.util.DensityUtils;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的房屋历史发布
 */

@SuppressLint("InflateParams")
public class MyHouseReleaseHistoryActivity extends BaseActivity implements View.OnClickListener, PullToRefreshBase.OnRefreshListener<ListView>,
        PullToRefreshBase.OnLastItemVisibleListener {

    private MyPullToRefreshListView houseReleaseHistoryList;
    /**
     * Page number sent with each list request; it is raised before a next-page request and lowered
     * again by pageFailed when that page does not load.
     */
    private int page = 1;
    /**
     * onTextSuccess treats getCode as a list page and every other code as a status-update reply.
     */
    private int getCode = 8888;
    private int postCode = 8889;

    /**
     * Replaced outright on page 1 and appended to on later pages; the adapter reads this field on
     * every call, so a swapped reference is picked up on notifyDataSetChanged.
     */
    private List<RentHouse> dataList = new ArrayList<>();
    /**
     * isNext turns false after a short page; isLoading blocks further scroll loads until a list
     * reply or failure arrives; isDelete and currPosition describe the last swipe action and are
     * read when its reply arrives.
     */
    private boolean isNext = true;
    private boolean isLoading;
    private boolean isDelete;
    private int currPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_house_release_history);
        initViews();
        httpGetData();
    }

    private void initViews() {
        $TextView(R.id.id_title_center).setText("历史发布");
        $RelativeLayout(R.id.id_title_left).setOnClickListener(this);

        houseReleaseHistoryList = findViewById(R.id.pull_refresh_house_list);

        SwipeMenuListView listView = (SwipeMenuListView) houseReleaseHistoryList.getRefreshableView();
        // adapter is a field initializer, so it already exists here even though it is declared
        // further down.
        listView.setAdapter(adapter);

        houseReleaseHistoryList.setOnRefreshListener(this);
        houseReleaseHistoryList.setOnLastItemVisibleListener(this);

        // 设置侧滑菜单
        setSideslipMenu(listView);

    }

    private void setSideslipMenu(SwipeMenuListView listView) {
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                // The menu is built per row from dataList: a row whose status is 未出租 gets two
                // items (mark rented, then delete) and any other row gets delete alone, so delete
                // is always last.
                if ("未出租".equals(dataList.get(menu.getPosition()).getStatus())) {
                    // create "已出租" item
                    SwipeMenuItem yiChuZu = new SwipeMenuItem(MyHouseReleaseHistoryActivity.this);
                    yiChuZu.setIcon(R.drawable.ico_yichuzu);
                    yiChuZu.setBackground(new ColorDrawable(Color.parseColor("#60D467")));
                    yiChuZu.setWidth(DensityUtils.dip2px(MyHouseReleaseHistoryActivity.this, 100));
                    yiChuZu.setTitle("已出租");
                    yiChuZu.setTitleSize(20);
                    yiChuZu.setTitleColor(Color.WHITE);
                    menu.addMenuItem(yiChuZu);
                }
                // create "delete" item
                SwipeMenuItem delete = new SwipeMenuItem(MyHouseReleaseHistoryActivity.this);
                delete.setIcon(R.drawable.ico_shanchu);
                delete.setBackground(new ColorDrawable(Color.parseColor("#FFB75B")));
                delete.setWidth(DensityUtils.dip2px(MyHouseReleaseHistoryActivity.this, 100));
                delete.setTitle("删除");
                delete.setTitleSize(20);
                delete.setTitleColor(Color.WHITE);
                menu.addMenuItem(delete);
            }
        };
        listView.setMenuCreator(creator);
        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                currPosition = position;
                // Because delete is always last, on an unrented row index 0 is mark rented and 1
                // is delete; on any other row index 0 is delete.
                isDelete = index == (menu.getMenuItems().size() - 1);
                if (isDelete) {// delete
                    // Delete asks for confirmation and sends Revoke only on 确定; cancelling sends
                    // nothing.
                    new AlertDialog.Builder(MyHouseReleaseHistoryActivity.this)
                            .setTitle("系统提示")//这里是表头的内容
                            .setMessage("您确定要删除吗?")//这里是中间显示的具体信息

                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            httpPostData("Revoke");
                        }
                    })
                            .show();
                } else {// 已出租
                    // Marking rented needs no confirmation and sends Rent at once.
                    httpPostData("Rent");
                }
                return false;
            }
        });
    }

    private void httpGetData() {
        RequestParams params = HttpClientUtils.getBaseRequestParams(this);
        params.put("tokenId", APPCache.user.getTokenId());
        // Only the page number varies between list requests; the reply is matched by getCode.
        params.put("page", page);


        HttpClientUtils.newClient().post("https://api.community.example/rest/sr/rent/getRentRoomByMe", params, new TextHandler(getCode, this));
    }


    private void httpPostData(String rentStatus) {
        RequestParams params = HttpClientUtils.getBaseRequestParams(this);
        params.put("tokenId", APPCache.user.getTokenId());
        // Takes the listing id from the row picked by the last swipe, through currPosition.
        params.put("rentId", dataList.get(currPosition).getRentId());
        params.put("rentStatus", rentStatus);

        HttpClientUtils.newClient().post("https://api.community.example/rest/sr/rent/updateRentStatus", params, new TextHandler(postCode, this));
    }

    @Override
    public void onClick(View v) {
        // Only the title's left button registers this listener, so any click here closes the
        // screen.
        finish();
    }

    @Override
    public void onTextSuccess(int requestCode, Header[] headers, String resString) {
        super.onTextSuccess(requestCode, headers, resString);
        if (requestCode == getCode) {
            // Cleared before the result code is checked, so any reply reopens scroll loading.
            isLoading = false;
            ResultList<RentHouse> result = new Gson().fromJson(resString, new TypeToken<ResultList<RentHouse>>() {
            }.getType());

            if (result.getResultCode() == 1) {
                // Page 1 (first load or pull-to-refresh) replaces the list and re-enables isNext;
                // later pages append.
                if (page == 1) {
                    dataList = result.getResultList();
                    isNext = true;
                } else {
                    dataList.addAll(result.getResultList());
                }
                // A page smaller than Constans.pageSize is taken as the last: if pageSize were 10,
                // a reply with 4 rows sets isNext false while 10 rows keep it true.
                if (result.getResultList().size() < Constans.pageSize) isNext = false;
                adapter.notifyDataSetChanged();
                houseReleaseHistoryList.onRefreshComplete();
            } else if (-3 == result.getResultCode()) {
                // -3 logs out through BusinessUtils.userOut and restarts at LoginActivity with the
                // task cleared.
                BusinessUtils.userOut();
                Intent intent = new Intent(this, LoginActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            } else {
                pageFailed();
                showShortToast(result.getResultMsg());
            }
        } else {
            // A status-update reply carries no list, so it is parsed as a ResultEntity.
            ResultEntity<?> result = new Gson().fromJson(resString, new TypeToken<ResultEntity<?>>() {
            }.getType());

            if (result.getResultCode() == 1) {
                // The local row changes only after the server accepts: delete removes the entry at
                // currPosition, otherwise its status becomes 已出租, which drops the mark-rented item
                // the next time its menu is created.
                if (isDelete) {
                    dataList.remove(currPosition);
                } else {
                    dataList.get(currPosition).setStatus("已出租");
                }
                adapter.notifyDataSetChanged();
            } else if (-3 == result.getResultCode()) {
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
    public void onTextFailure(int requestCode, Header[] headers, String resString, Throwable throwable) {
        super.onTextFailure(requestCode, headers, resString, throwable);
        // Only list failures are handled; a failed status update leaves the row unchanged with no
        // message here.
        if (requestCode == getCode) {
            isLoading = false;
            pageFailed();
        }
    }

    /** 未加载到的页不算数, 结束刷新 */
    private void pageFailed() {
        // Example: a failed load of page 3 sets page back to 2, so the next scroll asks for page 3
        // again; a failed page 1 stays at 1.
        if (page > 1) {
            page--;
        }
        houseReleaseHistoryList.onRefreshComplete();
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // Stamps the refresh header with the current date and time, then reloads from page 1.
        String label = DateUtils.formatDateTime(this, System.currentTimeMillis(),
                DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

        // Update the LastUpdatedLabel
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
        page = 1;
        httpGetData();
    }

    @Override
    public void onLastItemVisible() {
        // isLoading is set only by this method, so it guards scroll loads but not pull-to-refresh.
        if (isLoading) {
            return;
        }
        if (isNext) {
            isLoading = true;
            page++;
            httpGetData();
        } else {
            showShortToast("没有更多内容了!");
        }
    }


    private BaseAdapter adapter = new BaseAdapter() {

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
            // The row position serves as the item id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CacheView cacheView;
            // Child views are looked up once when a row is inflated and cached in its tag, so
            // reused rows skip findViewById.
            if (convertView == null) {
                cacheView = new CacheView();

                convertView = LayoutInflater.from(MyHouseReleaseHistoryActivity.this).inflate(R.layout.item_my_rent_house_history, null);
                //ListView视图的各个控件
                cacheView.imgurl = convertView.findViewById(R.id.img_imgurl);
                cacheView.rentTitle = convertView.findViewById(R.id.tv_rentTitle);
                cacheView.publishTime = convertView.findViewById(R.id.tv_publishTime);
                cacheView.status = convertView.findViewById(R.id.tv_status);
                cacheView.roomDesc = convertView.findViewById(R.id.tv_roomDesc);
                cacheView.fitmentType = convertView.findViewById(R.id.tv_fitmentType);
                cacheView.rentPrice = convertView.findViewById(R.id.tv_rentPrice);
                convertView.setTag(cacheView);
            } else {
                cacheView = (CacheView) convertView.getTag();    //重复利用，提高效率
            }
            //为每个控件赋值

            if (TextUtils.isEmpty(dataList.get(position).getImgurl())) {
                // A null or empty image URL shows the placeholder; otherwise ImageLoader loads the
                // URL into the reused view.
                cacheView.imgurl.setImageResource(R.drawable.icon_noimage);
            } else {
                ImageLoader.getInstance().displayImage(dataList.get(position).getImgurl(), cacheView.imgurl);
            }

            cacheView.rentTitle.setText(dataList.get(position).getRentTitle());
            cacheView.roomDesc.setText(dataList.get(position).getRoomDesc());
            cacheView.fitmentType.setText(dataList.get(position).getFitmentType());
            // Price is shown with a space and the 元 unit appended, e.g. 1500 becomes 1500 元.
            cacheView.rentPrice.setText(dataList.get(position).getRentPrice() + " " + "元");
            cacheView.publishTime.setText(dataList.get(position).getPublishTime());
            cacheView.status.setText(dataList.get(position).getStatus());
            return convertView;
        }

    };

    /**
     * Holder stored in each row's tag, one field per child view bound in getView.
     */
    private static class CacheView {
        ImageView imgurl;
        TextView rentTitle;
        TextView publishTime;
        TextView status;
        TextView roomDesc;
        TextView fitmentType;
        TextView rentPrice;
    }

}
