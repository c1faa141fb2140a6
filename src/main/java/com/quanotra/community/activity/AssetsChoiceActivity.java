/*
 * Lets the signed-in user pick a room or a parking stall in their community on a two-column
 * screen: the left column lists building units or parking areas, the right column the rooms or
 * stalls of the selected left entry. A tab indicator flips isLeft between the two kinds. Every
 * server reply is handled in onTextSuccess or onTextFailure, told apart by the request code each
 * TextHandler carries. Opening loads units, and the first unit then triggers a room request; the
 * parking tab chains areas then stalls the same way. Room and stall replies are cached by unit or
 * area id, so revisits redraw from memory, and tapping a right entry opens the binding screen with
 * the asset kind and id.
 */
package com.quanotra.community.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanotra.community.R;
import com.quanotra.community.adapter.AssetsLeftAdapter;
import com.quanotra.community.adapter.AssetsRightAdapter;
import com.quanotra.community.entity.AssetsLeft;
import com.quanotra.community.entity.AssetsRight;
import com.quanotra.community.entity.BuildingUnit;
import com.quanotra.community.entity.ResultList;
import com.quanotra.community.entity.Room;
import com.quanotra.community.entity.Stall;
import com.quanotra.community.entity.StallArea;
import com.quanotra.community.entity.User;
import com.quanotra.community.framework.httpclient.AsyncHttpClient;
import com.quanotra.community.framework.httpclient.RequestParams;
import com.quanotra.community.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.community.framework.httpclient.plus.TextHandler;
import com.quanotra.community.framework.view.ViewIndicator;
import com.quanotra.community.util.BusinessUtils;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.litepal.crud.DataSupport;

/**
 * 资产选择页面
 *
 */
public class AssetsChoiceActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "AssetsChoiceActivity";
    /**
     * Request codes given to each TextHandler so that the shared success and failure callbacks can
     * tell which of the four requests a reply belongs to; the values must stay distinct.
     */
    private static final int GET_BUILDING_UNIT_LIST_REQUESTCODE = 1;
    private static final int GET_ROOM_LIST_REQUESTCODE = 2;
    private static final int GET_STALL_AREA_LIST_REQUESTCODE = 3;
    private static final int GET_STALL_LIST_REQUESTCODE = 4;
    /**
     * Created in initDatas before the first request; all four requests are posted through this one
     * client.
     */
    private AsyncHttpClient mClient;
    /**
     * True while the rooms tab is active and false on the parking tab. It decides which list
     * changeAsstesLeftList reads, whether a left tap's code is taken as a unit id or an area id,
     * and which assetKind a right tap sends.
     */
    private boolean isLeft = true;
    private ListView LeftListView;
    private ListView rightListView;
    private TextView communityNameTv;
    /**
     * Ids of the currently selected unit and area. A room or stall reply is drawn only when its
     * requested id still equals one of these.
     */
    private String unitId = "";
    private String areaId = "";
    private String communityId = "";
    private String communityName = "";
    /**
     * Session token read from the stored user and sent as tokenId with every request.
     */
    private String tokenId = "";
    private AssetsLeftAdapter asstesLeftAdapter;
    private AssetsRightAdapter asstesRightAdapter;
    private List<BuildingUnit> buildingUnitList;
    private List<AssetsLeft> asstesLeftList;
    /**
     * Right-column entries currently handed to the right adapter, rebuilt from rooms or stalls.
     */
    private List<AssetsRight> asstesRightList;
    /**
     * Rooms and stalls already fetched, keyed by the unit or area id they were requested for.
     * Entries are only added, never removed, so a cached left entry is redrawn without a request.
     * An empty map also marks that no reply of that kind has been handled yet, which is when the
     * right adapter is created.
     */
    private Map<String, List<Room>> roomMapList;
    private Map<String, List<Stall>> stallMapList;
    private List<StallArea> stallAreaList;
    /** The unit and the area that the room or stall reply being handled was requested for. */
    private String roomUnitId = "";
    private String stallAreaId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_assets_choice);
        // The most recently stored User supplies community id, name and token; with no stored user
        // these fields keep their initial values. This must run before initViews, which shows
        // communityName.
        User user = DataSupport.findLast(User.class);
        if (user != null) {
            communityId = user.getXqId();
            communityName = user.getXqName();
            tokenId = user.getTokenId();
        }
        initViews();
        // Runs after initViews because it starts the unit request, whose reply fills the list
        // views bound there.
        initDatas();
    }


    /**
     * 初始化视图
     */
    private void initViews() {
        RelativeLayout back = $RelativeLayout(R.id.id_title_left);
        TextView title = $TextView(R.id.id_title_center);
        communityNameTv = $TextView(R.id.tv_current_community_name);
        ViewIndicator indicator = (ViewIndicator) $(R.id.indicator_assets_choice);
        LeftListView = (ListView) $(R.id.lv_assets_left);
        rightListView = (ListView) $(R.id.lv_assets_right);


        title.setText(R.string.title_assets_choice);
        communityNameTv.setText(communityName);


        // Both list views share mItemListener, which tells them apart by the parent view's id.
        back.setOnClickListener(this);
        LeftListView.setOnItemClickListener(mItemListener);
        rightListView.setOnItemClickListener(mItemListener);
        indicator.setOnIndicatorItemClickListener(indicatorItemListener);

    }

    /**
     * 初始化数据，设置默认数据
     */
    private void initDatas() {
        mClient = HttpClientUtils.newClient();
        // The caches must exist before any reply arrives, since the room and stall branches read
        // and write them.
        roomMapList = new HashMap<String, List<Room>>();
        stallMapList = new HashMap<String, List<Stall>>();
        // Only the rooms tab's data is loaded at start; parking areas are first requested when the
        // parking tab is chosen.
        getBuildingUnitList();
    }


    /**
     * 视图控件点击事件处理
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_title_left:
                finish();
                break;
        }
    }

    /**
     * 获取楼宇单元列表
     */
    private void getBuildingUnitList() {
        RequestParams requset = HttpClientUtils.getBaseRequestParams(this);
        // simpleParam carries the id the server filters on: the community id for units and areas,
        // the unit id for rooms and the area id for stalls.
        requset.put("tokenId", tokenId);
        requset.put("simpleParam", communityId);
        mClient.post(this, "https://assets.example/rest/login/getBdUnitListByXq", requset, new TextHandler(GET_BUILDING_UNIT_LIST_REQUESTCODE, this));
    }

    /**
     * 获取房屋列表
     */
    private void getRoomList(final String unitId) {
        // Only room and stall requests show the progress dialog, which is why only their reply and
        // failure branches dismiss it.
        showProgressDialog("加载中...");
        RequestParams requset = HttpClientUtils.getBaseRequestParams(this);
        requset.put("tokenId", tokenId);
        requset.put("simpleParam", unitId);
        mClient.post(this, "https://assets.example/rest/login/getRoomListByUnit", requset, new TextHandler(GET_ROOM_LIST_REQUESTCODE, this) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // The anonymous handler records which unit this request was for before the shared
                // success handling runs, so a late reply is cached under its own unit rather than
                // under whatever unitId holds by then.
                roomUnitId = unitId;
                super.onSuccess(statusCode, headers, responseString);
            }
        });
    }

    /**
     * 获取停车区域列表
     */
    private void getStallAreaList() {
        RequestParams requset = HttpClientUtils.getBaseRequestParams(this);
        requset.put("tokenId", tokenId);
        requset.put("simpleParam", communityId);
        mClient.post(this, "https://assets.example/rest/login/getCpAreaListByXq", requset, new TextHandler(GET_STALL_AREA_LIST_REQUESTCODE, this));
    }

    /**
     * 获取车位列表
     */
    private void getStallList(final String areaId) {
        showProgressDialog("加载中...");
        RequestParams requset = HttpClientUtils.getBaseRequestParams(this);
        requset.put("tokenId", tokenId);
        requset.put("simpleParam", areaId);
        mClient.post(this, "https://assets.example/rest/login/getCpListByCpArea", requset, new TextHandler(GET_STALL_LIST_REQUESTCODE, this) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // Same bookkeeping as for rooms, recording the area this stall request was for.
                stallAreaId = areaId;
                super.onSuccess(statusCode, headers, responseString);
            }
        });
    }

    /**
     * 请求成功回调
     *
     * @param requestCode    请求码
     * @param headers
     * @param responseString 服务端响应数据
     */
    @Override
    public void onTextSuccess(int requestCode, Header[] headers, String responseString) {
        super.onTextSuccess(requestCode, headers, responseString);
        // Each reply is parsed into a ResultList of the matching entity; the TypeToken keeps the
        // generic element type that a plain class literal would lose. Result code 1 is success, -3
        // sends the user to the login screen, and any other code shows the server's message.
        Gson asstesChioceGson = new Gson();
        switch (requestCode) {
            case GET_BUILDING_UNIT_LIST_REQUESTCODE:
                ResultList<BuildingUnit> buildUnitResult = asstesChioceGson.fromJson(responseString, new TypeToken<ResultList<BuildingUnit>>() {
                }.getType());
                if (buildUnitResult.getResultCode() == 1) {
                    if (buildUnitResult.getResultList() != null && !buildUnitResult.getResultList().isEmpty()) {
                        buildingUnitList = buildUnitResult.getResultList();
                        asstesLeftList = changeAsstesLeftList();
                        asstesLeftAdapter = new AssetsLeftAdapter(this, asstesLeftList);
                        LeftListView.setAdapter(asstesLeftAdapter);
                        // The first unit is selected to match the left list, whose index 0 is
                        // marked selected, and its rooms are fetched at once.
                        unitId = buildingUnitList.get(0).getUnitId();
                        getRoomList(unitId);
                        findViewById(R.id.layout_assets_list).setVisibility(View.VISIBLE);
                        findViewById(R.id.tv_no_data).setVisibility(View.GONE);
                    } else {
                        // An empty or missing list hides the two-column layout and shows the
                        // no-data view. A loaded list or a tab drawn from the caches makes the
                        // layout visible again.
                        findViewById(R.id.layout_assets_list).setVisibility(View.GONE);
                        findViewById(R.id.tv_no_data).setVisibility(View.VISIBLE);
                    }
                } else if (-3 == buildUnitResult.getResultCode()) {
                    // 清空用户数据
                    BusinessUtils.userOut();
                    // 登陆过期
                    Intent intent = new Intent(this, LoginActivity.class);
                    // CLEAR_TASK together with NEW_TASK removes every activity in the task, so
                    // pressing back after login does not return here.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                            | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    finish();
                } else {
                    showShortToast(buildUnitResult.getResultMsg());
                }
                break;
            case GET_ROOM_LIST_REQUESTCODE:
                // Dismissed before parsing, so the dialog closes whatever result code the reply
                // carries.
                dismissProgressDialog();
                ResultList<Room> roomResult = asstesChioceGson.fromJson(responseString, new TypeToken<ResultList<Room>>() {
                }.getType());
                // For example, while unit A is loading, a tap on uncached unit B sets unitId to B
                // and requests B. If A's reply arrives first, roomUnitId is A, the shown list
                // stays as it is and A is cached; B's reply then matches and is drawn and cached.
                if (roomResult.getResultCode() == 1) {
                    List<Room> roomList = roomResult.getResultList();
                    // Only the selected unit's rooms are shown; a reply for another unit is only
                    // cached.
                    if (roomUnitId.equals(unitId)) {
                        asstesRightList = roomChangeRightList(roomList);
                    }
                    // An empty cache means this is the first room reply, so the right adapter is
                    // created here; later replies reuse it through update.
                    if (roomMapList.isEmpty()) {
                        asstesRightAdapter = new AssetsRightAdapter(this, asstesRightList);
                        rightListView.setAdapter(asstesRightAdapter);
                        // The rooms are cached under the unit they were requested for, even when
                        // the selection changed while they were loading.
                        roomMapList.put(roomUnitId, roomList);
                    } else {
                        asstesRightAdapter.update(asstesRightList);
                        roomMapList.put(roomUnitId, roomList);
                    }
                } else if (-3 == roomResult.getResultCode()) {
                    // 清空用户数据
                    BusinessUtils.userOut();
                    // 登陆过期
                    Intent intent = new Intent(this, LoginActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                            | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    finish();
                } else {
                    showShortToast(roomResult.getResultMsg());
                }
                break;
            case GET_STALL_AREA_LIST_REQUESTCODE:
                ResultList<StallArea> stallAreaResult = asstesChioceGson.fromJson(responseString, new TypeToken<ResultList<StallArea>>() {
                }.getType());
                if (stallAreaResult.getResultCode() == 1) {
                    Log.i("车位数据", "" + stallAreaResult.getResultList());
                    if (stallAreaResult.getResultList() != null && !stallAreaResult.getResultList().isEmpty()) {
                        stallAreaList = stallAreaResult.getResultList();
                        asstesLeftList = changeAsstesLeftList();
                        asstesLeftAdapter = new AssetsLeftAdapter(this, asstesLeftList);
                        LeftListView.setAdapter(asstesLeftAdapter);
                        // As for units, the first area is selected and its stalls are requested,
                        // which completes the area-then-stall chain.
                        areaId = stallAreaList.get(0).getCpAreaId();
                        getStallList(areaId);
                        findViewById(R.id.layout_assets_list).setVisibility(View.VISIBLE);
                        findViewById(R.id.tv_no_data).setVisibility(View.GONE);
                    } else {
                        findViewById(R.id.layout_assets_list).setVisibility(View.GONE);
                        findViewById(R.id.tv_no_data).setVisibility(View.VISIBLE);
                    }
                } else if (-3 == stallAreaResult.getResultCode()) {
                    // 清空用户数据
                    BusinessUtils.userOut();
                    // 登陆过期
                    Intent intent = new Intent(this, LoginActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                            | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    finish();
                } else {
                    showShortToast(stallAreaResult.getResultMsg());
                }
                break;
            case GET_STALL_LIST_REQUESTCODE:
                dismissProgressDialog();
                ResultList<Stall> stallResult = asstesChioceGson.fromJson(responseString, new TypeToken<ResultList<Stall>>() {
                }.getType());
                if (stallResult.getResultCode() == 1) {
                    List<Stall> stallList = stallResult.getResultList();
                    // Same rule as for rooms: the shown list changes only when the reply's area is
                    // still the selected one.
                    if (stallAreaId.equals(areaId)) {
                        asstesRightList = stallChangeRightList(stallList);
                    }
                    // The first stall reply creates a new right adapter, replacing the room
                    // adapter in the shared field and on the view. From then on both tabs update
                    // that single adapter.
                    if (stallMapList.isEmpty()) {
                        asstesRightAdapter = new AssetsRightAdapter(this, asstesRightList);
                        rightListView.setAdapter(asstesRightAdapter);
                        // The stalls are cached under the area they were requested for.
                        stallMapList.put(stallAreaId, stallList);
                    } else {
                        asstesRightAdapter.update(asstesRightList);
                        stallMapList.put(stallAreaId, stallList);
                    }
                } else if (-3 == stallResult.getResultCode()) {
                    // 清空用户数据
                    BusinessUtils.userOut();
                    // 登陆过期
                    Intent intent = new Intent(this, LoginActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                            | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    finish();
                } else {
                    showShortToast(stallResult.getResultMsg());
                }
                break;
        }
    }

    /**
     * 请求失败回调
     *
     * @param requestCode
     * @param headers
     * @param responseString
     * @param throwable
     */
    @Override
    public void onTextFailure(int requestCode, Header[] headers, String responseString, Throwable throwable) {
        super.onTextFailure(requestCode, headers, responseString, throwable);
        switch (requestCode) {
            // Only the requests that showed the progress dialog need cleanup here; a failed unit
            // or area request changes nothing in this method.
            case GET_ROOM_LIST_REQUESTCODE:
                dismissProgressDialog();
                break;
            case GET_STALL_LIST_REQUESTCODE:
                dismissProgressDialog();
                break;
        }
    }


    // 列表项点击事件监听器
    private AdapterView.OnItemClickListener mItemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            switch (parent.getId()) {
                case R.id.lv_assets_left:
                    // The tapped row is highlighted first. Its leftCode is a unit id on the rooms
                    // tab or an area id on the parking tab, and it becomes the new selection
                    // before the cache is checked.
                    asstesLeftAdapter.changeSelect(position);
                    AssetsLeft leftItem = (AssetsLeft) parent.getItemAtPosition(position);
                    if (isLeft) {
                        unitId = leftItem.getLeftCode();
                        // A cached unit is redrawn at once. Otherwise getRoomList shows the
                        // dialog, and the reply handler draws the rooms only if this unit is still
                        // selected when they arrive.
                        if (roomMapList.containsKey(unitId)) {
                            asstesRightList = roomChangeRightList(roomMapList.get(unitId));
                            asstesRightAdapter.update(asstesRightList);
                        } else {
                            getRoomList(unitId);
                        }
                    } else {
                        areaId = leftItem.getLeftCode();
                        // Same cache-or-request choice for the selected parking area.
                        if (stallMapList.containsKey(areaId)) {
                            asstesRightList = stallChangeRightList(stallMapList.get(areaId));
                            asstesRightAdapter.update(asstesRightList);
                        } else {
                            getStallList(areaId);
                        }
                    }
                    break;
                case R.id.lv_assets_right:
                    AssetsRight rightItem = (AssetsRight) parent.getItemAtPosition(position);
                    Intent bindIntent = new Intent(AssetsChoiceActivity.this, BindingAssetsActivity.class);
                    // assetKind tells the binding screen what assetId refers to: a room id on the
                    // rooms tab, or a stall's cp id on the parking tab.
                    if (isLeft) {
                        bindIntent.putExtra("assetKind", "Room");
                    } else {
                        bindIntent.putExtra("assetKind", "Carport");
                    }
                    bindIntent.putExtra("assetId", rightItem.getRightId());
                    startActivity(bindIntent);
                    break;
            }
        }

    };

    // viewIndicator视图选择监听器
    private ViewIndicator.OnIndicatorItemClickListener indicatorItemListener = new ViewIndicator.OnIndicatorItemClickListener() {
        @Override
        public void onIndicatorItemClick(View v, int position) {
            switch (v.getId()) {
                case R.id.tv_house_property:
                    // Set before the left list is rebuilt, since changeAsstesLeftList reads it to
                    // choose the unit list.
                    isLeft = true;
                    // Switching back to rooms uses the cached first unit when its rooms are
                    // cached; otherwise (or with no units loaded) the whole unit list is fetched
                    // again from scratch.
                    if (buildingUnitList == null || !buildingUnitList.isEmpty()) {
                        if (buildingUnitList != null && roomMapList.containsKey(buildingUnitList.get(0).getUnitId())) {
                            asstesLeftList = changeAsstesLeftList();
                            asstesLeftAdapter.update(asstesLeftList);
                            // The first unit is selected again to match changeAsstesLeftList,
                            // which always marks index 0 as selected. Its rooms are in the cache,
                            // as checked above.
                            unitId = buildingUnitList.get(0).getUnitId();
                            asstesRightList = roomChangeRightList(roomMapList.get(unitId));
                            asstesRightAdapter.update(asstesRightList);
                            findViewById(R.id.layout_assets_list).setVisibility(View.VISIBLE);
                            findViewById(R.id.tv_no_data).setVisibility(View.GONE);
                        } else {
                            getBuildingUnitList();
                        }
                    }
                    break;
                case R.id.tv_parking_space:
                    // Set first for the same reason, so changeAsstesLeftList reads stallAreaList.
                    isLeft = false;
                    if (stallAreaList == null || !stallAreaList.isEmpty()) {
                        // Without the first area's stalls cached, the area request starts the
                        // chain that ends in a stall request.
                        if (stallAreaList != null && stallMapList.containsKey(stallAreaList.get(0).getCpAreaId())) {
                            // Cached path: the area list is redrawn with its first entry selected,
                            // and that area's cached stalls fill the right column without any
                            // request.
                            asstesLeftList = changeAsstesLeftList();
                            asstesLeftAdapter.update(asstesLeftList);
                            if (!stallAreaList.isEmpty()) {
                                areaId = stallAreaList.get(0).getCpAreaId();
                            }
                            asstesRightList = stallChangeRightList(stallMapList.get(areaId));
                            asstesRightAdapter.update(asstesRightList);
                            findViewById(R.id.layout_assets_list).setVisibility(View.VISIBLE);
                            findViewById(R.id.tv_no_data).setVisibility(View.GONE);
                        } else {
                            getStallAreaList();
                        }
                    }
                    break;
            }
        }
    };


    /**
     * 改变左侧资产选择数据
     *
     * @return
     */
    private List<AssetsLeft> changeAsstesLeftList() {

        // Builds one left entry per unit or area, depending on the active tab, copying its display
        // name and id. For example, units with ids u1 and u2 become two entries with codes u1 and
        // u2, and only the first is selected. The list read for the tab must be non-null; an empty
        // list yields an empty result.
        List<AssetsLeft> leftList = new ArrayList<AssetsLeft>();
        if (isLeft) {
            for (int i = 0; i < buildingUnitList.size(); i++) {
                AssetsLeft asstesLeft = new AssetsLeft();
                BuildingUnit buildingUnit = buildingUnitList.get(i);
                // 设置显示内容
                asstesLeft.setLeftName(buildingUnit.getBdUnitName());
                asstesLeft.setLeftCode(buildingUnit.getUnitId());
                // 第一个选中，其他未选中
                if (i == 0) {
                    asstesLeft.setSelect(true);
                } else {
                    asstesLeft.setSelect(false);
                }
                leftList.add(asstesLeft);
            }
        } else {
            for (int i = 0; i < stallAreaList.size(); i++) {
                AssetsLeft asstesLeft = new AssetsLeft();
                StallArea stallArea = stallAreaList.get(i);
                // 设置显示内容
                asstesLeft.setLeftName(stallArea.getCpAreaName());
                asstesLeft.setLeftCode(stallArea.getCpAreaId());
                // 第一个选中，其他未选中
                if (i == 0) {
                    asstesLeft.setSelect(true);
                } else {
                    asstesLeft.setSelect(false);
                }
                leftList.add(asstesLeft);
            }
        }
        return leftList;
    }

    /**
     * 将房屋列表转换为资产选择右侧列表
     *
     * @param roomList
     * @return
     */
    private List<AssetsRight> roomChangeRightList(List<Room> roomList) {

        // Maps each room to a right entry in order: roomId becomes rightId, which a right tap
        // sends as assetId, and roomCode becomes rightCode. The room list must be non-null.
        List<AssetsRight> rightList = new ArrayList<AssetsRight>();
        for (int j = 0; j < roomList.size(); j++) {
            AssetsRight asstesRight = new AssetsRight();
            asstesRight.setRightId(roomList.get(j).getRoomId());
            asstesRight.setRightCode(roomList.get(j).getRoomCode());
            rightList.add(asstesRight);
        }
        return rightList;
    }

    /**
     * 将停车位列表转换为资产选择右侧列表
     *
     * @param stallList
     * @return
     */
    private List<AssetsRight> stallChangeRightList(List<Stall> stallList) {

        // Same mapping for stalls, taking cpId as rightId and cpCode as rightCode, so a right tap
        // on the parking tab sends the stall's cp id.
        List<AssetsRight> rightList = new ArrayList<AssetsRight>();
        for (int i = 0; i < stallList.size(); i++) {
            AssetsRight asstesRight = new AssetsRight();
            asstesRight.setRightId(stallList.get(i).getCpId());
            asstesRight.setRightCode(stallList.get(i).getCpCode());
            rightList.add(asstesRight);
        }
        return rightList;
    }

}
