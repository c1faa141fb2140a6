/*
 * Lets the user pick a city from a server-supplied list in one of three ways: scrolling an
 * alphabet-indexed list, typing a filter, or tapping a button showing the city found by device
 * location. The city list is requested once in onCreate. The text response is parsed into City
 * objects, turned into SortLetter rows, sorted by letter, and shared with the adapter, the side
 * bar and the search filter. The location listener is registered in onStart and removed in onStop.
 * Choosing a city opens SelectCommunityActivity with the city code and name.
 */
package com.quanotra.community.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanotra.community.R;
import com.quanotra.community.VFunApplication;
import com.quanotra.community.entity.City;
import com.quanotra.community.entity.ResultList;
import com.quanotra.community.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.community.framework.httpclient.plus.TextHandler;
import com.quanotra.community.framework.view.select.LetterComparator;
import com.quanotra.community.framework.view.select.LetterSortAdapter;
import com.quanotra.community.framework.view.select.SearchFilterUtil;
import com.quanotra.community.framework.view.select.SideBar;
import com.quanotra.community.framework.view.select.SortLetter;
import com.quanotra.community.service.LocationService;
import com.quanotra.community.util.BusinessUtils;
import com.quanotra.community.util.L;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * 城市选择的文件
 *
 */
public class SelectCityActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "SelectCityActivity";
	private SearchFilterUtil citySearchFilterUtil;
	private final static int SELECT_CITY_REQUESTCODE = 1;
	/**
	 * Both request codes equal 1, but one tags the HTTP callback and the other tags activity
	 * results, so they are matched in separate callbacks.
	 */
	private final static int GET_CITYLIST_REQUEST = SELECT_CITY_REQUESTCODE;
	/** 城市搜索输入框 */
	private EditText eidtSearchCity;
	/** 定位的城市 */
	private Button btncityName;
	/** 右方的字母表的选择 */
	private SideBar sidebar;
	private ListView sortListView;
	/** 保存city的集合 */
	private List<SortLetter> mSortList = new ArrayList<SortLetter>();
	private LetterSortAdapter sortAdapter;
	/**
	 * Distinct single upper-case letters taken from the full list, shown on the side bar whenever
	 * no filter text is active.
	 */
	private ArrayList<String> mIndexString = new ArrayList<String>();
	// 用于区分申报认证还是切换社区的
	private int selectType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_select_city);
		// Defaults to -1 when the extra is absent; 1 makes the back actions call
		// onBackPressedPopOther, and 3 marks a community switch.
		selectType = getIntent().getIntExtra("selectType", -1);
		initViews();
		// initViews must run first, because the list response is written into the side bar and
		// list view that it looks up.
		initDatas();
	}

	private void initDatas() {
		citySearchFilterUtil = SearchFilterUtil.getInstance();
		HttpClientUtils.newClient().post("https://vip.community.example/rest/login/getCityList",
				HttpClientUtils.getBaseRequestParams(this),
				new TextHandler(GET_CITYLIST_REQUEST, this));
	}

	/** 初始化视图 */
	private void initViews() {
		$RelativeLayout(R.id.id_title_left).setOnClickListener(this);
		$TextView(R.id.id_title_center).setText(R.string.title_select_city);

		eidtSearchCity = $EditText(R.id.edit_search_city);
		btncityName = $Button(R.id.btn_city_name);
		btncityName.setOnClickListener(this);
		// Stays disabled until the location listener receives a usable fix.
		btncityName.setClickable(false);
		sidebar = (SideBar) $(R.id.sidrbar_city);
		sidebar.setOnTouchingLetterChangedListener(mLetterChangedListener);
		sortListView = (ListView) $(R.id.list_city);
		sortListView.setOnItemClickListener(mItemlistener);

		eidtSearchCity.addTextChangedListener(sortCityTextWatcher);
	}
	
	/**
	 * true shows the city layout and hides the not-open message; false does the reverse.
	 */
	private void changeSearchCityState(boolean isData){
		if (isData) {
			this.findViewById(R.id.tv_not_open_services).setVisibility(View.GONE);
			findViewById(R.id.layout_city).setVisibility(View.VISIBLE);
		}else {
			this.findViewById(R.id.tv_not_open_services).setVisibility(View.VISIBLE);
			findViewById(R.id.layout_city).setVisibility(View.GONE);
		}
	}

	/** 侧边栏选择的监听事件 */
	SideBar.OnTouchingLetterChangedListener mLetterChangedListener = new SideBar.OnTouchingLetterChangedListener() {
		@Override
		public void onTouchingLetterChanged(String s) {
			// 该字母首位出现的位置
			if (mSortList.size() > 0) {
				// Looks up the first row for the touched letter; -1 means no row has that letter
				// and the list is left where it is.
				int position = sortAdapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
					sortListView.setSelection(position);
				}
			}
		}
	};
	/** listview的item监听事件 */
	AdapterView.OnItemClickListener mItemlistener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Taken from the parent, so while a filter is active this is the row from the filtered
			// list, not from mSortList.
			SortLetter city = (SortLetter) parent.getItemAtPosition(position);
			Intent intent = new Intent(SelectCityActivity.this,
					SelectCommunityActivity.class);
			intent.putExtra("itemCode", city.getCode());
			intent.putExtra("itemName", city.getName());
			// For a community switch the next screen is started plainly; otherwise it is started
			// for a result so a cancel can clear the search box.
			intent.putExtra("isChangeCommunity", selectType == 3);
			if (selectType == 3) {
				startActivity(intent);
			}else {
				startActivityForResult(intent, SELECT_CITY_REQUESTCODE);
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_title_left:
			if (selectType == 1) {
				onBackPressedPopOther(this);
			} else {
				finish();
			}
			break;
		case R.id.btn_city_name:
			// Compares the located city name exactly with each loaded name. The first match opens
			// community selection for a result, even when selectType is 3. If nothing matches, or
			// the list has not loaded yet, a toast is shown.
			boolean matched = false;
			for (int i = 0; i < mSortList.size(); i++) {
				if (mSortList.get(i).getName()
						.equals(btncityName.getText().toString())) {
					Intent intent = new Intent(SelectCityActivity.this,
							SelectCommunityActivity.class);
					intent.putExtra("itemCode", mSortList.get(i).getCode());
					intent.putExtra("itemName", mSortList.get(i).getName());
					intent.putExtra("isChangeCommunity", selectType == 3);
					startActivityForResult(intent,SELECT_CITY_REQUESTCODE);
					matched = true;
					break;
				}
			}
			if (!matched) {
				showShortToast("当前定位城市暂未开通服务!");
			}
			break;
		}
	}

	@Override
	public void onTextSuccess(int requestCode, Header[] headers,
			String responseString) {
		super.onTextSuccess(requestCode, headers, responseString);
		L.d(TAG, responseString);
		switch (requestCode) {
		case GET_CITYLIST_REQUEST:
			Gson gson = new Gson();
			ResultList<City> result = gson.fromJson(responseString,
					new TypeToken<ResultList<City>>() {
					}.getType());
			// 1 means success, and a null list is ignored; -3 logs the user out and sends them to
			// login; any other code shows the server message.
			if (result.getResultCode() == 1) {
				if (result.getResultList() != null) {
					sortList(result.getResultList());
				}
			} else if (-3 == result.getResultCode()) {
				BusinessUtils.userOut();
				// 如果验证失败，则跳转登录界面，
				Intent loginIntent = new Intent(this, LoginActivity.class);
				// NEW_TASK with CLEAR_TASK removes the existing activities, so back cannot return
				// to this screen.
				loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(loginIntent);
				finish();
			} else {
				showShortToast(result.getResultMsg());
			}
			break;
		}
	}

	@Override
	public void onTextFailure(int requestCode, Header[] headers,
			String responseString, Throwable throwable) {
		switch (requestCode) {
		case GET_CITYLIST_REQUEST:
			// Failure is only logged; mSortList stays empty, so the side bar, the filter and the
			// located-city button find no cities.
			L.e(TAG, "请求失败", throwable);
			break;
		}
	}

	/**
	 * 排序处理
	 * 
	 * @param cityList
	 *            城市列表
	 */
	private void sortList(List<City> cityList) {
		for (int i = 0; i < cityList.size(); i++) {
			SortLetter sortLetter = new SortLetter();
			City city = cityList.get(i);
			
			// The Extend field gives the row's letter. For example, "b" becomes "B"; a value that
			// is not exactly one letter A–Z is still stored on the row but is kept out of the
			// side-bar index.
			String sortString = city.getExtend()
					.toUpperCase(Locale.getDefault());

			sortLetter.setName(city.getItemName());
			sortLetter.setCode(city.getItemCode());
			// Builds the token that the search filter matches typed text against, from the city
			// name and code.
			sortLetter.sortToken = citySearchFilterUtil.parseName(
					city.getItemName(), city.getItemCode());
			// 取得代表Name的字母首字
			if (sortString.matches("[A-Z]")) {
				sortLetter.setSortLetter(sortString);
				if (!mIndexString.contains(sortString)) {
					mIndexString.add(sortString);
				}
			} else {
				sortLetter.setSortLetter(sortString);
			}
			mSortList.add(sortLetter);
		}
		// Index, rows, adapter and search filter are all set up from the same sorted mSortList, so
		// side-bar positions and search results refer to the same rows.
		Collections.sort(mIndexString);
		sidebar.setIndexText(mIndexString);
		Collections.sort(mSortList, new LetterComparator());
		sortAdapter = new LetterSortAdapter(this, mSortList);
		sortListView.setAdapter(sortAdapter);
		citySearchFilterUtil.initSortDatas(mSortList);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelling the community screen clears the search text, and the watcher then restores
		// the full list.
		if (requestCode == SELECT_CITY_REQUESTCODE && resultCode == RESULT_CANCELED) {			
			eidtSearchCity.setText("");
		}
	}
	private TextWatcher sortCityTextWatcher = new TextWatcher() {

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if (mSortList.size() > 0) {
				// Hyphens and whitespace are stripped, so "bei jing" is searched as "beijing";
				// text that strips to empty restores the full list and index.
				String filter = s.toString().replaceAll("\\-|\\s", "");
				if (TextUtils.isEmpty(filter)) {
					Collections.sort(mIndexString);
					sidebar.setIndexText(mIndexString);
					Collections.sort(mSortList, new LetterComparator());
					sortAdapter.update(mSortList, false);
					changeSearchCityState(true);
				} else {
					List<SortLetter> list = citySearchFilterUtil
							.search(filter);
					if (!list.isEmpty()) {
						// Rebuilds the side-bar index from the matched rows only. Matches with
						// letters B, B, S give [B, S], and non-letter values are included here.
						ArrayList<String> indexString = new ArrayList<String>();
						for (SortLetter sortLetter : list) {
							if (!indexString.contains(sortLetter
									.getSortLetter())) {
								indexString.add(sortLetter.getSortLetter());
							}
						}
						Collections.sort(indexString);
						sidebar.setIndexText(indexString);
						Collections.sort(list, new LetterComparator());
						sortAdapter.update(list, true);
						changeSearchCityState(true);
					} else {
						// No match hides the list and shows the service-not-open message.
						changeSearchCityState(false);
					}
				}
			}
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		public void afterTextChanged(Editable s) {
		}
	};

	// 全球定位系统
	private LocationService locationService;

	@Override
	protected void onStop() {
		// Mirrors onStart: the listener is removed before the service stops, so no fix reaches a
		// stopped screen.
		locationService.unregisterListener(mListener);
		locationService.stop();
		super.onStop();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The location service lives on the application object and is shared, which is why it is
		// fetched again on each start.
		locationService = ((VFunApplication) getApplication()).locationService;
		locationService.registerListener(mListener);
		locationService.start();
	}

	/** 定位监听事件 */
	private BDLocationListener mListener = new BDLocationListener() {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// A null location or a server-error fix is ignored; any other fix sets the button text
			// to the reported city and enables the button.
			if (null != location
					&& location.getLocType() != BDLocation.TypeServerError) {
				String city;
				city = location.getCity();
				btncityName.setText(city);
				btncityName.setClickable(true);
				L.d(TAG, city);
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// With selectType 1, Back calls onBackPressedPopOther. For other types it returns false,
		// reporting Back as not handled here, while every non-Back key returns true.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (selectType == 1) {
				onBackPressedPopOther(this);
			} else {
				return false;
			}
		}
		return true;
	}
}
