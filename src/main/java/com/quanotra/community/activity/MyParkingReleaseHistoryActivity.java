/*
 * Lists the user's own parking rental posts page by page, with pull-to-refresh and load-more at
 * the end of the list. Each row has a swipe menu to mark the post rented or to delete it. The list
 * fetch and the status update both post to the server and return through onTextSuccess, which
 * tells them apart by request code (getCode or postCode). dataList is the single backing list: the
 * fetch fills or extends it, the update edits the row at currPosition, and the adapter renders it.
 * A result code of -3 in either reply signs the user out and clears the task into LoginActivity.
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
import com.quanotra.community.entity.RentParking;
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

@SuppressLint("InflateParams")
public class MyParkingReleaseHistoryActivity extends BaseActivity implements View.OnClickListener,
		PullToRefreshBase.OnRefreshListener<ListView>,PullToRefreshBase.OnLastItemVisibleListener {

	/**
	 * page is 1-based. It is reset to 1 on refresh and incremented before each load-more request.
	 */
	private int page = 1;
	private int getCode = 8888;
	private int postCode = 8889;
	/**
	 * currPosition and isDelete are set on a swipe-menu click and read when the update reply
	 * arrives, so they must still describe that row at that point.
	 */
	private int currPosition;
	private boolean isDelete;
	private MyPullToRefreshListView parkingReleaseHistoryList;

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
		parkingReleaseHistoryList = findViewById(R.id.pull_refresh_house_list);
		// The refreshable view is cast to SwipeMenuListView, so the layout must contain that list
		// type.
		SwipeMenuListView parkingListView = (SwipeMenuListView) parkingReleaseHistoryList.getRefreshableView();
		// adapter is a field initializer, so it already exists when onCreate runs.
		parkingListView.setAdapter(adapter);
		parkingReleaseHistoryList.setOnRefreshListener(this);
		parkingReleaseHistoryList.setOnLastItemVisibleListener(this);
		setSideslipMenu(parkingListView);
	}

	private void setSideslipMenu(SwipeMenuListView parkingListView) {
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				// Rows with status 未出租 get two items, 已出租 at index 0 and 删除 at index 1. Every
				// other row gets only 删除 at index 0.
				if ("未出租".equals(dataList.get(menu.getPosition()).getStatus())) {
					SwipeMenuItem yiChuZu = new SwipeMenuItem(MyParkingReleaseHistoryActivity.this);
					yiChuZu.setIcon(R.drawable.ico_yichuzu);
					yiChuZu.setBackground(new ColorDrawable(Color.parseColor("#60D467")));
					yiChuZu.setWidth(DensityUtils.dip2px(MyParkingReleaseHistoryActivity.this, 100));
					yiChuZu.setTitle("已出租");
					yiChuZu.setTitleSize(20);
					yiChuZu.setTitleColor(Color.WHITE);
					menu.addMenuItem(yiChuZu);
				}
				SwipeMenuItem shanChu = new SwipeMenuItem(MyParkingReleaseHistoryActivity.this);
				shanChu.setIcon(R.drawable.ico_shanchu);
				shanChu.setBackground(new ColorDrawable(Color.parseColor("#FFB75B")));
				shanChu.setWidth(DensityUtils.dip2px(MyParkingReleaseHistoryActivity.this, 100));
				shanChu.setTitle("删除");
				shanChu.setTitleSize(20);
				shanChu.setTitleColor(Color.WHITE);
				menu.addMenuItem(shanChu);
			}
		};
		parkingListView.setMenuCreator(creator);
		parkingListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
				currPosition = position;
				// Delete is always the last menu item, so comparing with size minus one works for
				// both layouts. Index 1 of 2 or index 0 of 1 means delete; index 0 of 2 means mark
				// rented.
				isDelete = index == menu.getMenuItems().size() -1;
				if (isDelete) {
					// Only deletion asks for confirmation; the Rent update is sent at once.
					new AlertDialog.Builder(MyParkingReleaseHistoryActivity.this)
					.setTitle("系统提示")
					.setMessage("您确定要删除吗?")
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							
						}
					}).setPositiveButton("确定", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// When this succeeds, the reply handler removes the row instead of
							// changing its status.
							httpPostData("Revoke");
						}
					}).show();
				} else {
					httpPostData("Rent");
				}
				return false;
			}
		});
	}

	private void httpGetData() {
		RequestParams params = HttpClientUtils.getBaseRequestParams(this);
		params.put("tokenId", APPCache.user.getTokenId());
		params.put("page", page);
		// Fetches one page for the current page value; the reply is routed by getCode.
		HttpClientUtils.newClient().post("https://vip.community.example/rest/sr/rent/getRentCpByMe", params, new TextHandler(getCode, this));
	}

	/**
	 * Sends the rentId of the row at currPosition, so currPosition must be a valid index into
	 * dataList when this runs.
	 */
	private void httpPostData(String rentStatus) {
		RequestParams params = HttpClientUtils.getBaseRequestParams(this);
		params.put("tokenId", APPCache.user.getTokenId());
		//出租Id
		params.put("rentId",dataList.get(currPosition).getRentId());
		//状态 撤回 Revoke	，出租  Rent
		params.put("rentStatus",rentStatus);
		HttpClientUtils.newClient().post("https://vip.community.example/rest/sr/rent/updateRentStatus", params, new TextHandler(postCode, this));
	}
	
	@Override
	public void onClick(View v) {
		// Only the title back button registers this listener, so any click here closes the screen.
		finish();
	}

	@Override
	public void onTextSuccess(int requestCode, Header[] headers, String resString) {
		super.onTextSuccess(requestCode, headers, resString);
		if (requestCode ==getCode) {
			Gson gson = new Gson();
			ResultList<RentParking> result = gson.fromJson(resString, new TypeToken<ResultList<RentParking>>(){}.getType());
			if (result.getResultCode() == 1) {
				// Page 1 replaces the list and re-enables load-more; later pages are appended. A
				// page shorter than Constans.pageSize marks the end: with a pageSize of 10, a page
				// of 7 rows sets isNext to false, so the next end-of-list only shows a toast.
				if (page == 1) {
					dataList = result.getResultList();
					isNext = true;
				} else {
					dataList.addAll(result.getResultList());
				}
				if (result.getResultList().size() < Constans.pageSize) {
					isNext = false;
				}
				adapter.notifyDataSetChanged();
				parkingReleaseHistoryList.onRefreshComplete();
			}else if (-3 == result.getResultCode()) {
				BusinessUtils.userOut();
				Intent intent = new Intent(MyParkingReleaseHistoryActivity.this, LoginActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
				finish();
			}  else {
				// Any other result code shows the server message and leaves the list unchanged.
				showShortToast(result.getResultMsg());
			}
		}else {
			Gson gson = new Gson();
			// Parsed with a wildcard type because only the result code and message are read.
			ResultEntity<?> result = gson.fromJson(resString, new TypeToken<ResultEntity<?>>(){}.getType());
			if (result.getResultCode() == 1) {
				// isDelete selects the local change: either remove the row, or set its status to
				// 已出租 so the row shows the new state without a refetch.
				if (isDelete) {
					dataList.remove(currPosition);
				} else {
					dataList.get(currPosition).setStatus("已出租");
				}
				adapter.notifyDataSetChanged();
			}else if (-3 == result.getResultCode()) {
				BusinessUtils.userOut();
				Intent intent = new Intent(MyParkingReleaseHistoryActivity.this, LoginActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
				finish();
			}  else {
				showShortToast(result.getResultMsg());
			}
		}
	}

	/**
	 * Backing list shared by the adapter, the swipe menu creator and the update request. It is
	 * replaced outright whenever page 1 loads.
	 */
	private List<RentParking> dataList = new ArrayList<RentParking>();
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
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CacheView cacheView = null;
			// Recycled rows reuse the CacheView stored as their tag, so findViewById runs only
			// when a row is first inflated.
			if (convertView == null) {
				cacheView = new CacheView();
				// Inflated with a null parent, which the InflateParams suppression on the class
				// covers.
				convertView = LayoutInflater.from(MyParkingReleaseHistoryActivity.this).inflate(R.layout.item_my_rent_parking_history, null);
				cacheView.imgurl = convertView.findViewById(R.id.img_imgurl);
				cacheView.rentTitle = convertView.findViewById(R.id.tv_rentTitle);
				cacheView.cpName = convertView.findViewById(R.id.tv_cpName);
				cacheView.cpAlign = convertView.findViewById(R.id.tv_cpAlign);
				cacheView.relaseType = convertView.findViewById(R.id.tv_relaseType);
				cacheView.rentPrice = convertView.findViewById(R.id.tv_rentPrice);
				cacheView.publishTime = convertView.findViewById(R.id.tv_publishTime);
				cacheView.status = convertView.findViewById(R.id.tv_status);
				convertView.setTag(cacheView);
			} else {
				cacheView = (CacheView) convertView.getTag();
			}
			// An empty or null image URL shows the bundled placeholder instead of calling
			// ImageLoader.
			if (TextUtils.isEmpty(dataList.get(position).getImgurl())) {
				cacheView.imgurl.setImageResource(R.drawable.icon_noimage);
			} else {
				ImageLoader.getInstance().displayImage(dataList.get(position).getImgurl(), cacheView.imgurl);
			}
			cacheView.rentTitle.setText(dataList.get(position).getRentTitle());
			cacheView.cpName.setText(dataList.get(position).getCpName());
			cacheView.cpAlign.setText(dataList.get(position).getCpAlign());
			cacheView.relaseType.setText(dataList.get(position).getRelaseType());
			// The price gets a per-month suffix, so 800 is shown as "800 元/月".
			cacheView.rentPrice.setText(dataList.get(position).getRentPrice()+" 元/月");
			cacheView.publishTime.setText(dataList.get(position).getPublishTime());
			cacheView.status.setText(dataList.get(position).getStatus());
			return convertView;
		}

	};
	/**
	 * Holds one row's views so getView can rebind them without looking them up again.
	 */
	private static class CacheView{
		ImageView imgurl;
		TextView rentTitle;
		TextView cpName;
		TextView cpAlign;
		TextView relaseType;
		TextView rentPrice;
		TextView publishTime;
		TextView status;
	}
	

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// Stamps the refresh header with the current date and abbreviated time, then reloads from
		// page 1.
		String label = DateUtils.formatDateTime(MyParkingReleaseHistoryActivity.this, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
		page = 1;
		httpGetData();
		
	}

	/**
	 * 是否有下一页 true：有 false：没有
	 */
	private boolean isNext = true;

	/**
	 * 上拉加载更多
	 */
	@Override
	public void onLastItemVisible() {
		// isNext turns false once a short page has arrived. Otherwise page is incremented before
		// the request is sent.
		if (isNext) {
			page += 1;
			httpGetData();
		} else {
			showShortToast("没有更多内容了!");
		}

	}



}
