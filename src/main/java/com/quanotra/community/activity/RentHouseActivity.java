/*
 * Shows the rental listings screen: an auto-playing advert banner above a pull-to-refresh, paged
 * list of rentals that can be filtered by rent range and room count. Two requests share
 * onTextSuccess and are told apart by request code: advertisementCode for the banner and
 * rentHouseListCode for the list. Paging state (page, isNext, isLoading) is advanced by reaching
 * the last row. It is reset to page 1 by pull-to-refresh or a filter change, and rolled back by
 * pageFailed when a page fails. Both filter headers open one shared popup whose rows come from
 * currArr, which paramChoice points at the rent or room labels before showing it.
 */
package com.quanotra.community.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quanotra.community.R;
import com.quanotra.community.entity.Advertis;
import com.quanotra.community.entity.RentHouse;
import com.quanotra.community.entity.ResultList;
import com.quanotra.community.framework.httpclient.RequestParams;
import com.quanotra.community.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.community.framework.httpclient.plus.TextHandler;
import com.quanotra.community.framework.pulltorefresh.PullToRefreshBase;
import com.quanotra.community.framework.pulltorefresh.PullToRefreshListView;
import com.quanotra.community.framework.view.AutoPlayingViewPager;
import com.quanotra.community.util.APPCache;
import com.quanotra.community.util.BusinessUtils;
import com.quanotra.community.util.Constans;
import com.quanotra.community.util.JsonParam;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

/**
 * 租房
 */
@SuppressLint({"InflateParams", "ClickableViewAccessibility"})
public class RentHouseActivity extends BaseActivity implements View.OnClickListener, PullToRefreshBase.OnRefreshListener<ListView>, PullToRefreshBase.OnLastItemVisibleListener, AdapterView.OnItemClickListener {

    // 广告code
    private int advertisementCode = 1;
    /**
     * 租房列表code
     */
    private int rentHouseListCode = 2;

    // 1-based page number sent with each list request. Page 1 replaces the rows, and higher pages
    // append.
    private int page = 1;

    // Backing list for rentHouseAdapter. The adapter reads this field on every call, so swapping
    // the reference on page 1 is picked up on notify.
    private List<RentHouse> dataList = new ArrayList<RentHouse>();
    // Becomes false once a page returns fewer than Constans.pageSize rows, which stops further
    // end-of-list loads.
    private boolean isNext = true;
    // True while an append request is in flight, so repeated end-of-list events do not skip pages.
    private boolean isLoading;

    private AutoPlayingViewPager viewPager;
    // Banner image URLs filled from the advert reply. onResume restarts the banner only when this
    // list is non-empty.
    private List<String> imgUrlList = new ArrayList<String>();

    private LinearLayout ll_zujin_tingshi;
    private TextView tv_zujin, tv_tingshi;
    private ImageView img_zujin, img_tingshi;
    private ZuJinOrTingShiPopupWindow mPopupWindow;

    private PullToRefreshListView house_list;

    // Filter values sent in simpleArgs: the chosen row index as text, or null when the first row
    // is picked.
    private String price;
    private String room;
    private String[] zujinArr = {"不限", "1000以下", "1000-2000", "2000-3000", "3000-5000", "5000以上"};
    private String[] tingshiArr = {"不限", "一室", "两室", "三室", "四室", "四室以上"};
    // Rows shown in the popup. popupItemClick compares it by reference with zujinArr to tell which
    // filter was chosen.
    private String[] currArr = zujinArr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rent_house);

        // Field initialisers have already created popupAdapter and popupItemClick at this point,
        // so both are non-null here.
        mPopupWindow = new ZuJinOrTingShiPopupWindow(RentHouseActivity.this, popupAdapter, popupItemClick);

        // Starts the advert request and the first page request; their replies arrive through
        // onTextSuccess.
        httpGetData();
        initViews();
    }

    private void initViews() {
        $TextView(R.id.id_title_center).setText("租房");
        $RelativeLayout(R.id.id_title_left).setOnClickListener(this);

        $ImageView(R.id.imgbut_href1).setOnClickListener(this);
        $ImageView(R.id.imgbut_href2).setOnClickListener(this);

        viewPager = findViewById(R.id.apvp_listview);

        ll_zujin_tingshi = $LinearLayout(R.id.ll_zujin_tingshi);
        $LinearLayout(R.id.ll_zujin).setOnClickListener(RentHouseActivity.this);
        $LinearLayout(R.id.ll_tingshi).setOnClickListener(RentHouseActivity.this);
        tv_zujin = $TextView(R.id.tv_zujin);
        tv_tingshi = $TextView(R.id.tv_tingshi);
        img_zujin = $ImageView(R.id.img_zujin);
        img_tingshi = $ImageView(R.id.img_tingshi);

        house_list = findViewById(R.id.pull_refresh_house_list);
        house_list.setAdapter(rentHouseAdapter);
        house_list.setOnItemClickListener(this);
        // Pulling down reloads page 1, and reaching the last row loads the next page.
        house_list.setOnRefreshListener(this);
        house_list.setOnLastItemVisibleListener(this);
    }

    private void httpGetData() {
        //广告请求
        RequestParams params = HttpClientUtils.getBaseRequestParams(this);
        // Asks for adverts for the place named in simpleParam; the reply is handled under
        // advertisementCode.
        params.put("tokenId", APPCache.user.getTokenId());
        params.put("simpleParam", "SrRentHSTop");
        HttpClientUtils.newClient().post("https://vip.portal.example/rest/ad/getAdInfoByAdPlace", params, new TextHandler(advertisementCode, this));

        // The first list page is requested straight away, without waiting for the advert reply.
        sendRequest();
    }

    private void sendRequest() {
        RequestParams params = HttpClientUtils.getBaseRequestParams(this);
        params.put("tokenId", APPCache.user.getTokenId());
        params.put("page", page);
        JsonParam simpleParam = new JsonParam();

        // Both filters go into every list request, so paging and refresh keep the current filter.
        simpleParam.put("price", price);
        simpleParam.put("room", room);
        params.put("simpleArgs", simpleParam);
        HttpClientUtils.newClient().post("https://vip.portal.example/rest/sr/rent/getRentRoomList", params, new TextHandler(rentHouseListCode, RentHouseActivity.this));
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.id_title_left) {
            RentHouseActivity.this.finish();
        } else if (v.getId() == R.id.imgbut_href1) {
            startActivity(new Intent(this, HouseReleaseActivity.class));
        } else if (v.getId() == R.id.imgbut_href2) {
            startActivity(new Intent(this, MyHouseReleaseHistoryActivity.class));
        } else if (v.getId() == R.id.ll_zujin || v.getId() == R.id.ll_tingshi) {
            paramChoice(v.getId());
        }
    }

    private void paramChoice(int id) {
        // Both headers are reset first, so only the tapped one shows the up arrow and blue text.
        restore();
        if (id == R.id.ll_zujin) {
            img_zujin.setImageResource(R.drawable.ico_shang);
            tv_zujin.setTextColor(Color.parseColor("#1F7EF2"));
            currArr = zujinArr;
        } else {
            img_tingshi.setImageResource(R.drawable.ico_shang);
            tv_tingshi.setTextColor(Color.parseColor("#1F7EF2"));
            currArr = tingshiArr;
        }
        // currArr has just changed, so the popup list must redraw with the new labels.
        popupAdapter.notifyDataSetChanged();
        // The popup opens just below the header row.
        mPopupWindow.showAsDropDown(ll_zujin_tingshi);
    }

    // Returns both filter headers to the down arrow and grey text.
    private void restore() {
        img_zujin.setImageResource(R.drawable.ico_xia);
        tv_zujin.setTextColor(Color.parseColor("#212121"));
        img_tingshi.setImageResource(R.drawable.ico_xia);
        tv_tingshi.setTextColor(Color.parseColor("#212121"));
    }

    @Override
    public void onTextSuccess(int requestCode, Header[] headers, String responseString) {
        super.onTextSuccess(requestCode, headers, responseString);
        if (advertisementCode == requestCode) {
            ResultList<Advertis> result = new Gson().fromJson(responseString, new TypeToken<ResultList<Advertis>>() {
            }.getType());
            if (result.getResultCode() == 1) {
                final List<Advertis> resultList = result.getResultList();
                // Image URLs are added in reply order, so banner position n matches resultList
                // entry n in the click listener.
                for (Advertis advertis : resultList) {
                    imgUrlList.add(advertis.getAdImgUrl());
                }
                viewPager.initialize(imgUrlList, true).build();
                viewPager.startPlaying();
                viewPager.setOnPageItemClickListener(new AutoPlayingViewPager.OnPageItemClickListener() {

                    @Override
                    public void onPageItemClick(int position) {
                        String url = resultList.get(position).getAdHtmlUrl();
                        // Adverts without a link URL do nothing when tapped.
                        if(!TextUtils.isEmpty(url)){
                            Intent intent = new Intent(RentHouseActivity.this, WebViewActivity.class);
                            intent.putExtra("url", resultList.get(position).getAdHtmlUrl());
                            intent.putExtra("title", "广告");
                            startActivity(intent);
                        }
                    }
                });
            } else if (-3 == result.getResultCode()) {
                BusinessUtils.userOut();
                Intent intent = new Intent(this, LoginActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            } else {
                showShortToast(result.getResultMsg());
            }
        } else if (rentHouseListCode == requestCode) {
            // Cleared on any list reply so the next end-of-list event can load again.
            isLoading = false;
            ResultList<RentHouse> result = new Gson().fromJson(responseString, new TypeToken<ResultList<RentHouse>>() {
            }.getType());
            if (result.getResultCode() == 1) {
                // Page 1 (first load, refresh or filter change) replaces the rows and re-allows
                // paging; later pages append.
                if (page == 1) {
                    dataList = result.getResultList();
                    isNext = true;
                } else {
                    dataList.addAll(result.getResultList());
                }

                // A short page ends paging. If pageSize were 10 and 7 rows came back, isNext would
                // become false.
                if (result.getResultList().size() < Constans.pageSize) {
                    isNext = false;
                }

                rentHouseAdapter.notifyDataSetChanged();
                // Ends the pull-to-refresh animation whether this reply came from a refresh or an
                // append.
                house_list.onRefreshComplete();
            } else if (-3 == result.getResultCode()) {
                BusinessUtils.userOut();
                Intent intent = new Intent(this, LoginActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            } else {
                // A failed page is given back so the next scroll asks for it again.
                pageFailed();
                showShortToast(result.getResultMsg());
            }
        }
    }

    @Override
    public void onTextFailure(int requestCode, Header[] headers, String responseString, Throwable throwable) {
        super.onTextFailure(requestCode, headers, responseString, throwable);
        // Only list failures touch the paging state; advert failures get no extra handling here.
        if (rentHouseListCode == requestCode) {
            isLoading = false;
            pageFailed();
        }
    }

    /** 未加载到的页不算数, 结束刷新 */
    private void pageFailed() {
        // For example, if page 2 fails, page goes back to 1 and the next end-of-list event
        // requests 2 again. Page 1 is never lowered.
        if (page > 1) {
            page--;
        }
        house_list.onRefreshComplete();
    }

    // Adapter for the rental list. Because it reads dataList on each call, replacing or appending
    // rows only needs notifyDataSetChanged.
    private BaseAdapter rentHouseAdapter = new BaseAdapter() {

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
        public View getView(final int position, View contentView, ViewGroup parent) {
            // Row views are recycled. Child views are looked up once per inflated row and kept in
            // a CacheView tag.
            CacheView cache = null;
            if (contentView == null) {
                cache = new CacheView();
                contentView = LayoutInflater.from(RentHouseActivity.this).inflate(R.layout.item_rent_house, null);
                cache.imgurl = contentView.findViewById(R.id.img_imgurl);
                cache.rentTitle = contentView.findViewById(R.id.tv_rentTitle);
                cache.roomDesc = contentView.findViewById(R.id.tv_roomDesc);
                cache.imgBut_boda = contentView.findViewById(R.id.imgBut_boda);
                cache.fitmentType = contentView.findViewById(R.id.tv_fitmentType);
                cache.rentPrice = contentView.findViewById(R.id.tv_rentPrice);
                cache.publishTime = contentView.findViewById(R.id.tv_publishTime);
                contentView.setTag(cache);
            } else {
                cache = (CacheView) contentView.getTag();
            }

            // Rows without an image URL get the placeholder drawable, which also clears a picture
            // left in a recycled view.
            if (TextUtils.isEmpty(dataList.get(position).getImgurl())) {
                cache.imgurl.setImageResource(R.drawable.icon_noimage);
            } else {
                ImageLoader.getInstance().displayImage(dataList.get(position).getImgurl(), cache.imgurl);
            }
            cache.rentTitle.setText(dataList.get(position).getRentTitle());
            cache.roomDesc.setText(dataList.get(position).getRoomDesc());
            cache.fitmentType.setText(dataList.get(position).getFitmentType());
            cache.rentPrice.setText(dataList.get(position).getRentPrice() + " 元");
            cache.publishTime.setText(dataList.get(position).getPublishTime());

            // A new listener is set on every bind so a recycled row dials the number for its
            // current position.
            cache.imgBut_boda.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    boda(position);
                }
            });
            return contentView;
        }
    };

    private class CacheView {
        ImageView imgurl;
        TextView rentTitle, roomDesc;
        ImageButton imgBut_boda;
        TextView fitmentType;
        TextView rentPrice;
        TextView publishTime;
    }

    private void boda(int position) {
        // Dials the row's mobile number directly with ACTION_CALL, which needs the CALL_PHONE
        // permission.
        startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + dataList.get(position).getMobile())));
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // Stamps the pull header with the current date and time before reloading from page 1.
        String label = DateUtils.formatDateTime(RentHouseActivity.this, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
        page = 1;
        sendRequest();
    }

    @Override
    public void onLastItemVisible() {
        // Ignores the event while a page is still loading.
        if (isLoading) {
            return;
        }
        if (isNext) {
            isLoading = true;
            // page is raised before the request, and pageFailed lowers it again if the load fails.
            ++page;
            sendRequest();
        } else {
            showShortToast("没有更多内容了!");
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        //广告切换，释放资源
        if (viewPager != null) {
            // Stops the banner's auto-play while the screen is hidden; onResume restarts it.
            viewPager.stopPlaying();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts only if the advert reply has already filled the banner.
        if (viewPager != null && imgUrlList.size() > 0) {
            viewPager.startPlaying();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, HouseDetailsActivity.class);
        // List positions here are one higher than dataList indices, so position 1 opens
        // dataList.get(0); the rentId is passed as simpleParam.
        intent.putExtra("simpleParam", dataList.get(position - 1).getRentId());
        startActivity(intent);
    }

    // Adapter for the filter popup; its rows follow whichever array currArr points to.
    private BaseAdapter popupAdapter = new BaseAdapter() {

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public Object getItem(int position) {
            return currArr[position];
        }

        @Override
        public int getCount() {
            return currArr.length;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView textView = null;
            if (convertView == null) {
                // The row layout's root is a TextView, so the inflated view is used directly as
                // the row.
                textView = (TextView) LayoutInflater.from(RentHouseActivity.this).inflate(R.layout.item_zujin_tingshi, null);
                convertView = textView;
            } else {
                textView = (TextView) convertView;
            }
            textView.setText(currArr[position]);
            return convertView;
        }
    };

    private AdapterView.OnItemClickListener popupItemClick = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The row index is the filter value: "2000-3000" (index 3) sends price "3", and "两室"
            // (index 2) sends room "2". Index 0 clears that filter, and the other filter keeps its
            // value.
            if (currArr == zujinArr) {
                if (position == 0) {
                    price = null;
                } else {
                    price = String.valueOf(position);
                }
            } else {
                if (position == 0) {
                    room = null;
                } else {
                    room = String.valueOf(position);
                }
            }
            // A filter change reloads from the first page, then resets the headers and closes the
            // popup.
            page = 1;
            sendRequest();
            restore();
            mPopupWindow.dismiss();
        }
    };

    // Drop-down list shared by both filter headers. Its content is a single ListView with the
    // given adapter and click listener.
    private class ZuJinOrTingShiPopupWindow extends PopupWindow {

        public ZuJinOrTingShiPopupWindow(Context context,
                                         BaseAdapter baseAdapter, AdapterView.OnItemClickListener listener) {
            super(context);
            ListView listView = (ListView) ((LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.layout_popupwindow_zujin_tingshi, null);
            listView.setAdapter(baseAdapter);
            listView.setOnItemClickListener(listener);
            setContentView(listView);
            setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            // Being focusable with a background set, the popup closes on a touch outside it or on
            // back.
            setFocusable(true);
            // Half-transparent black background (alpha 0x80) behind the rows.
            ColorDrawable dw = new ColorDrawable(0x80000000);
            setBackgroundDrawable(dw);
        }
    }
}
