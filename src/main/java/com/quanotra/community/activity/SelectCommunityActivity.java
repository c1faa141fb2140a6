/*
 * Lets the user pick a community inside the city whose code and name arrive in the launching
 * Intent, and registers that choice with the server. The flow runs in order: onCreate, then
 * initDatas, then getCityAreaList; the area response builds the area list and loads the first
 * area's communities. sortList turns each community response into sorted SortLetter rows and
 * caches them per area code. mSortList and mIndexString always hold the area currently shown, and
 * the search box and side bar both act on them. Tapping a community posts the choice and, on
 * success, moves to the next screen.
 */
package com.quanotra.community.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanotra.community.R;
import com.quanotra.community.adapter.CityAreaAdapter;
import com.quanotra.community.entity.CityArea;
import com.quanotra.community.entity.Community;
import com.quanotra.community.entity.ResultEntity;
import com.quanotra.community.entity.ResultList;
import com.quanotra.community.entity.User;
import com.quanotra.community.framework.httpclient.AsyncHttpClient;
import com.quanotra.community.framework.httpclient.RequestParams;
import com.quanotra.community.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.community.framework.httpclient.plus.TextHandler;
import com.quanotra.community.framework.view.select.LetterComparator;
import com.quanotra.community.framework.view.select.LetterSortAdapter;
import com.quanotra.community.framework.view.select.SearchFilterUtil;
import com.quanotra.community.framework.view.select.SideBar;
import com.quanotra.community.framework.view.select.SortLetter;
import com.quanotra.community.util.APPCache;
import com.quanotra.community.util.BusinessUtils;
import com.quanotra.community.util.JsonParam;
import com.quanotra.community.util.L;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Each TextHandler is built with this activity, so every HTTP result comes back through
 * onTextSuccess or onTextFailure, tagged with one of the request codes below.
 */
public class SelectCommunityActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "SelectCommunityActivity";

    /**
     * onTextSuccess switches on these codes to tell the three posts apart, so each value must stay
     * distinct.
     */
    private static final int GET_CITY_AREA_LIST_REQUESTCODE = 1;
    private static final int GET_COMMUNITY_LIST_REQUESTCODE = 2;
    private static final int SELECT_COMMUNITY_REQUESTCODE = 3;

    /**
     * itemCode is the city code: it is sent as simpleParam for the area list and as "city" in the
     * community query; when it is empty, nothing is requested and both lists stay empty.
     */
    private String itemCode;
    private String itemName;

    private SideBar sidebar;

    private CityAreaAdapter areaAdapter;
    private LetterSortAdapter sortAdapter;

    private ListView cityAreaListView;
    private ListView sortComunityListView;

    /**
     * Built by addFirstAll, so element 0 is always the synthetic "all" entry and the real areas
     * follow in server order.
     */
    private LinkedList<CityArea> areaList;

    /**
     * Starts as an empty list so the size checks in the text watcher and side bar listener pass
     * safely before any community data has loaded.
     */
    private List<SortLetter> mSortList=new ArrayList<SortLetter>();
    private ArrayList<String> mIndexString =new ArrayList<String>();

    private List<Community> communityList;
    /**
     * Both maps are keyed by area code and filled together in sortList, so a second tap on the
     * same area reuses the cached rows instead of fetching them again.
     */
    private Map<String,List<SortLetter>> communityMapList;
    private Map<String,ArrayList<String>> mIndexStringList;

    /**
     * sortList reads this when a community response arrives to choose the cache key, so the
     * response is stored under whichever area is selected at that moment.
     */
    private String areaCode;

    private SearchFilterUtil communitySearchFilterUtil;

    private AsyncHttpClient mClient;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_communty);
        itemCode = getIntent().getStringExtra("itemCode");
        itemName = getIntent().getStringExtra("itemName");
        // The client must exist before initDatas, because getCityAreaList posts through it
        // immediately.
        mClient = HttpClientUtils.newClient();
        // Views are bound first because the network callbacks write to the side bar and both list
        // views.
        initViews();
        initDatas();
    }

    private void initViews() {

        RelativeLayout back = $RelativeLayout(R.id.id_title_left);
        TextView title = $TextView(R.id.id_title_center);
        EditText editSerachComunity = $EditText(R.id.edit_search_commuity);
        TextView currentCity = $TextView(R.id.tv_the_current_location_city);
        Button changeCity = $Button(R.id.btn_change_city);
        sidebar = (SideBar) $(R.id.sidrbar_community);
        cityAreaListView = (ListView) $(R.id.list_city_area);
        sortComunityListView = (ListView)$(R.id.list_community);

        title.setText(R.string.title_select_community);
        currentCity.setText(itemName);
        back.setOnClickListener(this);
        editSerachComunity.addTextChangedListener(sortCommunityTextWatcher);
        changeCity.setOnClickListener(this);
        cityAreaListView.setOnItemClickListener(mItemListener);
        sortComunityListView.setOnItemClickListener(mItemListener);
        sidebar.setOnTouchingLetterChangedListener(mLetterChangedListener);
    }

    private void initDatas() {
        communitySearchFilterUtil = SearchFilterUtil.getInstance();
        communityMapList = new HashMap<>();
        mIndexStringList = new HashMap<>();
        getCityAreaList();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_title_left:
                // Both the back button and the change-city button cancel the screen and return
                // RESULT_CANCELED to the caller.
                setResult(RESULT_CANCELED);
                finish();
                break;
            case R.id.btn_change_city:
                setResult(RESULT_CANCELED);
                finish();
            default:
                break;
        }

    }

    /**
     * One listener serves both lists and tells them apart by the parent view's id.
     */
    AdapterView.OnItemClickListener mItemListener=new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            switch (parent.getId()){
                case R.id.list_city_area:
                    CityArea cityArea = (CityArea) areaAdapter.getItem(position);
                    areaAdapter.changeSelect(position);
                    areaCode=cityArea.getItemCode();
                    // extend holds the area's community count as a string; for an area with a zero
                    // count, the tap only moves the selection and the community list keeps its
                    // previous contents.
                    if(Integer.valueOf(cityArea.getExtend())!=0){
                        if(!communityMapList.containsKey(areaCode)){
                            getCommunityList(areaCode);
                        }else{
                            // On a cache hit, the cached rows become the current state again and
                            // the search utility is re-seeded, so filtering and side bar jumps
                            // apply to this area.
                            mSortList = communityMapList.get(areaCode);
                            mIndexString = mIndexStringList.get(areaCode);
                            // With an empty letter index, the side bar keeps whatever letters it
                            // showed before.
                            if(mIndexString.size()!=0){
                                sidebar.setIndexText(mIndexString);
                            }
                            sortAdapter.update(mSortList, false);
                            communitySearchFilterUtil.initSortDatas(mSortList);
                        }
                    }
                    break;
                case R.id.list_community:
                    // The row comes from whatever the adapter shows now, so after a search the
                    // position refers to the filtered list.
                    SortLetter community = (SortLetter) sortAdapter.getItem(position);
                    String communityId = community.getCode();
                    selectCommunity(communityId);
                    break;
                default:
                    break;

            }
        };

    };
    private TextWatcher sortCommunityTextWatcher =new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            // Typing does nothing until a community list has been loaded.
            if (mSortList.size()>0) {
                // Hyphens and whitespace are stripped, so "ab c-d" becomes "abcd"; input made only
                // of those characters counts as empty and restores the full list.
                String filter = s.toString().replaceAll("\\-|\\s", "");
                if(TextUtils.isEmpty(filter)){
                    // Re-sorting restores alphabetical order in both the index and the rows before
                    // the unfiltered list is shown again.
                    Collections.sort(mIndexString);
                    sidebar.setIndexText(mIndexString);
                    Collections.sort(mSortList, new LetterComparator());
                    sortAdapter.update(mSortList,false);
                }else{
                    // The search runs over the rows last given to initSortDatas; the distinct
                    // section letters of the matches become the side bar index.
                    List<SortLetter> filterList=communitySearchFilterUtil.search(filter);
                    if (!filterList.isEmpty()) {
                        ArrayList<String> IndexString = new ArrayList<>();
                        for (SortLetter sortLetter : filterList) {
                            if (!IndexString.contains(sortLetter.getSortLetter())) {
                                IndexString.add(sortLetter.getSortLetter());
                            }
                            Collections.sort(IndexString);
                            sidebar.setIndexText(IndexString);
                            Collections.sort(filterList, new LetterComparator());
                            sortAdapter.update(filterList,true);
                        }
                    }else{
                        // When nothing matches, a "community not found" toast appears and the list
                        // keeps showing what it showed before.
                        showShortToast("找不到该小区");
                    }
                }

            }


        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * 获取地区列表
     */
    private void getCityAreaList() {
        // Without a city code no request is made, so the area and community lists never fill.
        if (!TextUtils.isEmpty(itemCode)) {
            RequestParams request = HttpClientUtils.getBaseRequestParams(this);
            request.put("simpleParam", itemCode);
            mClient.post("https://server.example/rest/login/getAreaList", request, new TextHandler(GET_CITY_AREA_LIST_REQUESTCODE, this));
        }
    }

    /**
     * 查询该城市下的小区
     */
    private void getCommunityList(String area) {
        showProgressDialog("加载中...");
        // The synthetic "all" entry maps to an empty area, which queries the whole city: areaCode
        // "all" is sent as area "".
        String s = "all".equals(area) ? "" : area;
        JsonParam jsonParam = new JsonParam();
        jsonParam.put("city", itemCode);
        jsonParam.put("area", s);
        RequestParams requestParams = HttpClientUtils.getBaseRequestParams(this);
        // City and area travel together as one JSON object under simpleArgs.
        requestParams.put("simpleArgs", jsonParam);
        mClient.post("https://server.example/rest/login/getXqList", requestParams, new TextHandler(GET_COMMUNITY_LIST_REQUESTCODE, this));
    }

    /**
     * 选择小区
     */
    private void selectCommunity(String communityCode) {
        RequestParams request = HttpClientUtils.getBaseRequestParams(this);
        request.put("simpleParam", communityCode);
        // The choice is posted only when a cached user with a non-empty token exists; otherwise
        // the tap has no visible effect.
        if (APPCache.user != null && !APPCache.user.getTokenId().isEmpty()) {
            request.put("tokenId", APPCache.user.getTokenId());
            mClient.post("https://server.example/rest/login/chooseXq", request, new TextHandler(SELECT_COMMUNITY_REQUESTCODE, this));
        }
    }


    @Override
    public void onTextSuccess(int requestCode, Header[] headers, String responseString) {
        // The base class handles the result first, then the response is parsed as the type that
        // matches the request code.
        super.onTextSuccess(requestCode, headers, responseString);
        Gson gson = new Gson();
        switch (requestCode) {
            case GET_CITY_AREA_LIST_REQUESTCODE:
                ResultList<CityArea> areaResult = gson.fromJson(responseString, new TypeToken<ResultList<CityArea>>() {
                }.getType());
                if (areaResult.getResultCode() == 1) {
                    // Only the first successful area response builds the adapter; any later area
                    // response is ignored.
                    if (areaAdapter == null) {
                        areaList = addFirstAll(areaResult.getResultList());
                        areaAdapter = new CityAreaAdapter(this, areaList);
                        cityAreaListView.setAdapter(areaAdapter);
                        // Index 0 is the "all" entry, so the first load fetches every community in
                        // the city.
                        areaCode = areaList.get(0).getItemCode();
                        getCommunityList(areaCode);
                    }
                }
                break;
            case GET_COMMUNITY_LIST_REQUESTCODE:
                // This closes the loading dialog opened in getCommunityList, whatever the result
                // code.
                dismissProgressDialog();
                ResultList<Community> commuityResult = gson.fromJson(responseString, new TypeToken<ResultList<Community>>() {
                }.getType());
                if (commuityResult.getResultCode() == 1) {
                    communityList=commuityResult.getResultList();
                    sortList(communityList);
                }else{
                    showShortToast(commuityResult.getResultMsg());
                }
                break;
            case SELECT_COMMUNITY_REQUESTCODE:
                ResultEntity<User> userResult = gson.fromJson(responseString, new TypeToken<ResultEntity<User>>() {
                }.getType());
                // The success path is taken only when isChgCache equals "1"; any other value shows
                // the server's message instead.
                if (userResult.getIsChgCache().equals("1")) {
                    // The isChangeCommunity extra picks the path: true returns to
                    // AssetsChoiceActivity with the activities above it cleared; false saves the
                    // returned user, clears the cached fragments and restarts MainActivity in a
                    // fresh task.
                    if (getIntent().getBooleanExtra("isChangeCommunity", false)) {
                        Intent intent = new Intent(this, AssetsChoiceActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    } else {
                        showShortToast("新增小区成功!");
                        //重新获取缓存
                        Intent intent = new Intent(this, MainActivity.class);
                        // The message and image are forwarded only when both are non-empty.
                        if (!TextUtils.isEmpty(userResult.getResultMsg()) && !TextUtils.isEmpty(userResult.getResultImg())) {
                            intent.putExtra("resultMsg", userResult.getResultMsg());
                            intent.putExtra("resultImg", userResult.getResultImg());
                        }
                        intent.putExtra("isUpdate", false);
                        BusinessUtils.saveUserInfo(userResult.getResultEntity());
                        APPCache.fragments.clear();
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        finish();
                    }
                } else {
                    showShortToast(userResult.getResultMsg());
                }
                break;
        }
    }

    @Override
    public void onTextFailure(int requestCode, Header[] headers, String responseString, Throwable throwable) {
        super.onTextFailure(requestCode, headers, responseString, throwable);
        L.d(TAG, responseString, throwable);
        // Only these two codes clear the dialog; a failed area list request leaves the screen
        // empty and only logs the error.
        if (requestCode == SELECT_COMMUNITY_REQUESTCODE || requestCode == GET_COMMUNITY_LIST_REQUESTCODE) {
            dismissProgressDialog();
        }
    }



    /**
     * Builds one SortLetter per community: the first character of xqFLetter is its section, with
     * the name, id and a search token from parseName. Only letters A to Z enter the side bar
     * index, without repeats; rows with other first characters are still listed. For example,
     * first letters B, A, B give the index [A, B].
     */
    private void sortList(List<Community> list){
        List<SortLetter> sortList=new ArrayList<>();
        SortLetter sortLetter=null;
        ArrayList<String> indexString = new ArrayList<String>();
        for (int i=0;i<list.size();i++) {
            sortLetter=new SortLetter();
            Community community = list.get(i);
            String sortString = community.getXqFLetter().substring(0, 1);
            sortLetter.setName(community.getXqName());
            sortLetter.setSortLetter(sortString);
            sortLetter.setCode(community.getXqId());
            sortLetter.sortToken=communitySearchFilterUtil.parseName(community.getXqName(),community.getXqFLetter());
            if (sortString.matches("[A-Z]")) {
                if (!indexString.contains(sortString)) {
                    indexString.add(sortString);
                }
            }
            sortList.add(sortLetter);
        }
        mIndexString=indexString;
        mSortList=sortList;
        // When no community starts with A to Z, the side bar is left unchanged.
        if(mIndexString.size()!=0){
            Collections.sort(mIndexString);
            sidebar.setIndexText(mIndexString);
        }

        Collections.sort(mSortList,new LetterComparator());
        // The cache entries go under the current areaCode so a later tap on that area skips the
        // request.
        mIndexStringList.put(areaCode,mIndexString);
        communityMapList.put(areaCode,mSortList);
        // The first load creates and attaches the adapter; later loads just swap in the new rows.
        if(sortAdapter==null){
            sortAdapter=new LetterSortAdapter(this,mSortList);
            sortComunityListView.setAdapter(sortAdapter);
        }
        else {
            sortAdapter.update(sortList,true);
        }
        // Re-seeding the search utility makes typed filters search only this area's rows.
        communitySearchFilterUtil.initSortDatas(mSortList);
    }
    /**
     * Jumps the community list to the first row of the touched letter; when the adapter returns -1
     * for a letter with no rows, the list does not scroll.
     */
    SideBar.OnTouchingLetterChangedListener mLetterChangedListener=new SideBar.OnTouchingLetterChangedListener() {
        @Override
        public void onTouchingLetterChanged(String s) {
            if (mSortList.size() > 0) {
                int position=sortAdapter.getPositionForSection(s.charAt(0));
                if(position!=-1){
                    sortComunityListView.setSelection(position);
                }
            }
        }
    };


    /**
     * 在列表首位加入“所有”项，其小区数为各地区之和
     */
    public LinkedList<CityArea> addFirstAll(List<CityArea> areaList){
        // Copies the areas with each one unselected and sums their extend counts into a new entry
        // marked selected, coded "all", which goes first. For example, counts "3" and "5" give an
        // "all" count of "8"; a null input yields a list holding only the "all" entry.
        LinkedList<CityArea> list= new LinkedList<CityArea>();
        CityArea cityArea =new CityArea();
        int communityall=0;
        if(areaList!=null){
            for (int i = 0; i < areaList.size(); i++) {
                areaList.get(i).setSelect(false);
                list.add(areaList.get(i));
                communityall+= Integer.valueOf(areaList.get(i).getExtend());
            }
        }

        cityArea.setItemName("所   有");
        cityArea.setExtend(String.valueOf(communityall));
        cityArea.setItemCode("all");
        cityArea.setSelect(true);
        list.addFirst(cityArea);

        return list;
    }

}
