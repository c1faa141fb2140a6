/*
 * Shows a paged list of parking spaces for rent, under an auto-playing advertisement banner.
 * onCreate sends the banner request and the first list request, then wires the views. Both replies
 * come back through onTextSuccess and are told apart by advertisementCode and rentParkingListCode.
 * The refresh and load-more callbacks share page, isNext and dataList with the adapter.
 * Pull-to-refresh sets page back to 1, and reaching the last row moves it forward while isNext
 * holds. Each reply either replaces or extends dataList before the adapter is notified.
 */
package com.quanotra.community.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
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
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quanotra.community.R;
import com.quanotra.community.entity.Advertis;
import com.quanotra.community.entity.RentParking;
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

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("InflateParams")
public class RentParkingActivity extends BaseActivity
		implements
			View.OnClickListener,
			PullToRefreshBase.OnRefreshListener<ListView>,
			PullToRefreshBase.OnLastItemVisibleListener,
			AdapterView.OnItemClickListener {
	/**
	 * Request codes given to TextHandler, so onTextSuccess can tell the banner reply (1) from the
	 * list reply (2).
	 */
	private int advertisementCode = 1;
	private int rentParkingListCode = 2;
	private PullToRefreshListView parking_list;

	/**
	 * Page number sent with the list request, starting at 1. Refresh sets it back to 1 and
	 * load-more adds one to it.
	 */
	private int page = 1;
	/**
	 * Backing list for rentParkingAdapter. The server's list replaces it on page 1 and is appended
	 * to it on later pages.
	 */
	private List<RentParking> dataList = new ArrayList<RentParking>();
	/**
	 * Set to false when a page returns fewer than Constans.pageSize rows, which stops
	 * onLastItemVisible from asking for more.
	 */
	private boolean isNext = true;

	/**
	 * Banner image URLs taken from the advertisement reply. onResume restarts playback only when
	 * this list is not empty.
	 */
	private List<String> imgUrlList = new ArrayList<String>();
	private AutoPlayingViewPager viewPager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rent_parking);
		// Both requests are sent before initViews runs. Their reply handlers use viewPager,
		// parking_list and the adapter that initViews sets up.
		httpGetData();
		initViews();
	}

	private void initViews() {
		$TextView(R.id.id_title_center).setText("租车位");
		$RelativeLayout(R.id.id_title_left).setOnClickListener(this);
		$ImageView(R.id.imgbut_href1).setOnClickListener(this);
		$ImageView(R.id.imgbut_href2).setOnClickListener(this);

		viewPager = findViewById(R.id.apvp_listview);
		parking_list = findViewById(R.id.pull_refresh_parking_list);
		parking_list.setAdapter(rentParkingAdapter);
		parking_list.setOnItemClickListener(this);
		parking_list.setOnRefreshListener(this);
		parking_list.setOnLastItemVisibleListener(this);
	}

	private void httpGetData() {
		RequestParams params = HttpClientUtils
				.getBaseRequestParams(RentParkingActivity.this);
		params.put("tokenId", APPCache.user.getTokenId());
		// simpleParam selects the advertisement placement whose banner images are fetched.
		params.put("simpleParam", "SrRentCP");
		HttpClientUtils.newClient().post("https://api.example/rest/ad/getAdInfoByAdPlace", params,
				new TextHandler(advertisementCode, RentParkingActivity.this));
		// The first list page is requested right after the banner request, with page still at its
		// initial value of 1.
		sendRequest();
	}

	private void sendRequest() {
		RequestParams params = HttpClientUtils
				.getBaseRequestParams(RentParkingActivity.this);
		params.put("tokenId", APPCache.user.getTokenId());
		// The page value sent here decides whether onTextSuccess replaces dataList or appends to
		// it.
		params.put("page", page);

		HttpClientUtils.newClient().post("https://api.example/rest/sr/rent/getRentCpList", params,
				new TextHandler(rentParkingListCode, RentParkingActivity.this));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.id_title_left) {
			finish();
		} else if (v.getId() == R.id.imgbut_href1) {
			startActivity(new Intent(this, ParkingReleaseActivity.class));
		} else if (v.getId() == R.id.imgbut_href2) {// 我的车位
			startActivity(new Intent(this, MyParkingReleaseHistoryActivity.class));
		}
	}

	@Override
	public void onTextSuccess(int requestCode, Header[] headers,
			String responseString) {
		super.onTextSuccess(requestCode, headers, responseString);
		if (advertisementCode == requestCode) {
			ResultList<Advertis> result = new Gson().fromJson(responseString,
					new TypeToken<ResultList<Advertis>>() {
					}.getType());
			// A resultCode of 1 means success. A code of -3 logs the user out and restarts at
			// LoginActivity in a cleared task. Any other code shows the server message.
			if (result.getResultCode() == 1) {
				final List<Advertis> resultList = result.getResultList();
				// Each ad adds one URL, so a banner page position matches its index in resultList,
				// which the click listener uses to find the ad's page link.
				for (Advertis advertis : resultList) {
					imgUrlList.add(advertis.getAdImgUrl());
				}
				viewPager.initialize(imgUrlList, true).build();
				viewPager.startPlaying();
				viewPager
						.setOnPageItemClickListener(new AutoPlayingViewPager.OnPageItemClickListener() {
							@Override
							public void onPageItemClick(int position) {
								String url = resultList.get(position)
										.getAdHtmlUrl();
								// Tapping an ad with an empty link does nothing.
								if (!TextUtils.isEmpty(url)) {
									Intent intent = new Intent(
											RentParkingActivity.this,
											WebViewActivity.class);
									intent.putExtra("url", resultList
											.get(position).getAdHtmlUrl());
									intent.putExtra("title", "广告");
									startActivity(intent);
								}
							}
						});
			} else {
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
		} else if (rentParkingListCode == requestCode) {
			ResultList<RentParking> result = new Gson().fromJson(
					responseString,
					new TypeToken<ResultList<RentParking>>() {
					}.getType());
			if (result.getResultCode() == 1) {
				// Page 1 is a refresh and replaces the list outright, while later pages append.
				// isNext is set again on refresh so load-more works once more.
				if (page == 1) {
					dataList = result.getResultList();
					isNext = true;
				} else {
					dataList.addAll(result.getResultList());
				}
				// A short page marks the end. For example, with a page size of 10, a reply of 7
				// rows sets isNext to false.
				if (result.getResultList().size() < Constans.pageSize) {
					isNext = false;
				}
				rentParkingAdapter.notifyDataSetChanged();
				parking_list.onRefreshComplete();
			} else {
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
	}

	/**
	 * Reads straight from the dataList field, so a list swapped in by onTextSuccess shows up on
	 * the next notifyDataSetChanged.
	 */
	private BaseAdapter rentParkingAdapter = new BaseAdapter() {
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			CacheView cache;
			// A row view is inflated only when no recycled view is given. Its child views are
			// cached in a CacheView tag so later binds skip findViewById.
			if (convertView == null) {
				cache = new CacheView();
				convertView = LayoutInflater.from(RentParkingActivity.this)
						.inflate(R.layout.item_rent_parking, null);
				cache.imgurl = convertView
						.findViewById(R.id.img_imgurl);
				cache.rentTitle = convertView
						.findViewById(R.id.tv_rentTitle);
				cache.cpAlign = convertView
						.findViewById(R.id.tv_cpAlign);
				cache.cpName = convertView
						.findViewById(R.id.tv_cpName);
				cache.imgBut_boda = convertView
						.findViewById(R.id.imgBut_boda);
				cache.elaseType = convertView
						.findViewById(R.id.tv_elaseType);
				cache.rentPrice = convertView
						.findViewById(R.id.tv_rentPrice);
				cache.publishTime = convertView
						.findViewById(R.id.tv_publishTime);
				convertView.setTag(cache);
			} else {
				cache = (CacheView) convertView.getTag();
			}
			// Rows without an image URL show a local placeholder; otherwise ImageLoader loads the
			// URL into the cached ImageView.
			if (TextUtils.isEmpty(dataList.get(position).getImgurl())) {
				cache.imgurl.setImageResource(R.drawable.icon_noimage);
			} else {
				ImageLoader.getInstance().displayImage(
						dataList.get(position).getImgurl(), cache.imgurl);
			}
			cache.rentTitle.setText(dataList.get(position).getRentTitle());
			cache.cpName.setText(dataList.get(position).getCpName());
			cache.cpAlign.setText(dataList.get(position).getCpAlign());
			cache.elaseType.setText(dataList.get(position).getRelaseType());
			cache.rentPrice.setText(dataList.get(position).getRentPrice()
					+ " 元/月");
			cache.publishTime
					.setText(dataList.get(position).getPublishTime());

			// The listener is set again on every bind, so a recycled row's call button dials the
			// number for its current position.
			cache.imgBut_boda.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					boda(position);
				}
			});
			return convertView;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Object getItem(int position) {
			return dataList.get(position);
		}

		@Override
		public int getCount() {
			return dataList.size();
		}
	};

	/**
	 * ACTION_CALL dials the listing's mobile number straight away, which Android allows only with
	 * the call-phone permission.
	 */
	private void boda(int pos) {
		startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
				+ dataList.get(pos).getMobile())));
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// The current time, as an abbreviated date and time, becomes the pull-to-refresh
		// last-updated label.
		String label = DateUtils.formatDateTime(RentParkingActivity.this,
				System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
						| DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
		// Setting page back to 1 makes the reply replace dataList rather than append to it.
		page = 1;
		sendRequest();
	}

	@Override
	public void onLastItemVisible() {
		// Each time the last row shows while isNext holds, the next page is requested. After a
		// short page, a toast says there is no more content.
		if (isNext) {
			page++;
			sendRequest();
		} else {
			showShortToast("没有更多内容了!");
		}
	}

	/**
	 * Holds one row's child views and is stored as that row view's tag.
	 */
	private class CacheView {
		ImageView imgurl;
		TextView rentTitle;
		TextView cpAlign;
		TextView cpName;
		ImageButton imgBut_boda;
		TextView elaseType;
		TextView rentPrice;
		TextView publishTime;
	}

	@Override
	public void onStop() {
		super.onStop();
		// Banner playback stops while the screen is not visible, and onResume restarts it once
		// images have loaded.
		if (viewPager != null) {
			viewPager.stopPlaying();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (viewPager != null && imgUrlList.size() > 0) {
			viewPager.startPlaying();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int info_position, long id) {
		Intent intent = new Intent(this, ParkingDetailsActivity.class);
		// The clicked position is one more than the dataList index, so position 1 opens dataList
		// item 0. The rent id is passed as simpleParam.
		intent.putExtra("simpleParam", dataList.get(info_position-1).getRentId());
		startActivity(intent);
	}
}
