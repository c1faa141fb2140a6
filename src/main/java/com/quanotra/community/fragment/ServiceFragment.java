/*
 * Shows the service tab: an auto-playing banner of ads above two grids of service items, each
 * filled by its own POST request. initViews and initDataAll fire all three requests, and
 * onTextSuccess tells their replies apart by request code (201, 202 and 3). In each reply a result
 * code of 1 fills the matching view, -3 logs the user out and restarts at LoginActivity, and any
 * other code's message is shown as a toast. Taps on either grid go through mItemListener, which
 * checks the item's open flag, the user's type and asset state before opening the service's
 * screen.
 */
package com.quanotra.community.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanotra.community.R;
import com.quanotra.community.activity.AssetsChoiceActivity;
import com.quanotra.community.activity.LoginActivity;
import com.quanotra.community.activity.WebViewActivity;
import com.quanotra.community.adapter.CommonServiceGridAdapter;
import com.quanotra.community.entity.Advertis;
import com.quanotra.community.entity.HomeService;
import com.quanotra.community.entity.ResultList;
import com.quanotra.community.framework.httpclient.RequestParams;
import com.quanotra.community.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.community.framework.httpclient.plus.TextHandler;
import com.quanotra.community.framework.view.AutoPlayingViewPager;
import com.quanotra.community.framework.view.GridViewViewForScrollView;
import com.quanotra.community.util.APPCache;
import com.quanotra.community.util.BusinessUtils;
import com.quanotra.community.util.L;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

/**
 * 服务页面
 */
@SuppressLint("InflateParams")
public class ServiceFragment extends BaseFragmet {
    private final static String TAG = "ServiceFragment";
    /**
     * These request codes are the keys onTextSuccess switches on; the banner request uses the
     * literal 3, so these values must stay distinct from it.
     */
    private final static int PROPERTY_HOUSEKEEPER_REQUEST = 201;//物业管家
    private final static int LIFE_SERVICE_REQUEST = 202;//生活服务
    private AutoPlayingViewPager mAutoPlayingViewPager;
    /**
     * Kept as a field because the banner click listener reads it later, so a click always resolves
     * against the latest successful ad reply.
     */
    private ResultList<Advertis> result_advertis;
    /**
     * Image URLs fed to the banner; onResume uses its size to tell whether a banner has been built
     * yet.
     */
    private List<String> list_img = new ArrayList<String>();
    private TextView tvPropertyHousekeeper,tvlifeService;
    private GridViewViewForScrollView propertyHousekeeperGrid,lifeServiceGrid;
    private ScrollView layout_scroll;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_service, null);
        mAutoPlayingViewPager = view.findViewById(R.id.slideshowView_service);
        initViews(view);
        return view;
    }
    
    private void initViews(View view){
    	layout_scroll = view.findViewById(R.id.layout_scroll);
    	propertyHousekeeperGrid = view.findViewById(R.id.grid_property_housekeeper);
    	lifeServiceGrid = view.findViewById(R.id.grid_Life_service);
    	tvPropertyHousekeeper = $TextView(view, R.id.tv_property_housekeeper);
    	tvlifeService = $TextView(view, R.id.tv_life_service);
    	
    	// The three requests run asynchronously and their replies may arrive in any order, which
    	// is harmless since each reply touches only its own views.
    	getData("WySrKind",PROPERTY_HOUSEKEEPER_REQUEST);
    	getData("ShSrKind",LIFE_SERVICE_REQUEST);
    	getUrl();
    }
    
    /** 刷新方法 */
    public void initDataAll(){
    	// Repeats the three requests of initViews; it needs the views to exist already, since the
    	// replies write into them.
    	getData("WySrKind",PROPERTY_HOUSEKEEPER_REQUEST);
    	getData("ShSrKind",LIFE_SERVICE_REQUEST);
    	getUrl();
    }
    
   
    
    //获取图片
    private void getUrl(){
    	// Asks for the ads of place SrIndexTop; the reply comes back with request code 3 and is
    	// handled by the third case in onTextSuccess.
    	RequestParams params = HttpClientUtils.getBaseRequestParams(getActivity());
    	params.put("tokenId", APPCache.user.getTokenId());
    	params.put("simpleParam", "SrIndexTop");
    	HttpClientUtils.newClient().post("https://api.community.example/rest/ad/getAdInfoByAdPlace", params,new TextHandler(3, this));
    }
    
    /**
     * 获取物业管家、生活服务数据
     * @param simpleParam	物业管家：WySrKind	生活服务:ShSrKind
     */
    public void getData(String simpleParam,int requestCode) {
        // Both grids share this endpoint: only simpleParam picks the kind, and requestCode routes
        // the reply to the matching grid.
        RequestParams params = HttpClientUtils.getBaseRequestParams(getActivity());
        params.put("tokenId", APPCache.user.getTokenId());
        params.put("simpleParam", simpleParam);
        HttpClientUtils.newClient()
                .post("https://api.community.example/rest/sr/getSrItemByKind", params,
                        new TextHandler(requestCode, this));

    }
    
    @Override
    public void onTextFailure(int requestCode, Header[] headers,
    		String responseString, Throwable throwable) {
    	super.onTextFailure(requestCode, headers, responseString, throwable);
    	L.e(TAG, "请求失败", throwable);
    }
    
    @Override
    public void onHiddenChanged(boolean hidden) {
    	super.onHiddenChanged(hidden);
    	// Each time the tab is shown again, the page scrolls back to the top.
    	if(!hidden){
        	layout_scroll.smoothScrollTo(0,0);
        }
    }
    
    @Override
    public void onTextSuccess(int requestCode, Header[] headers,
    		String responseString) {
    	super.onTextSuccess(requestCode, headers, responseString);
    	// Every case parses the same ResultList envelope: code 1 means success, -3 means the
    	// session has ended, and any other code's message is shown.
    	Gson gson = new Gson();
    	ResultList<HomeService> result;
		switch (requestCode) {		
			case PROPERTY_HOUSEKEEPER_REQUEST:	//物业管家
				result = gson.fromJson(responseString, new TypeToken<ResultList<HomeService>>() {
				}.getType());
				if (result.getResultCode() == 1) {
					// The section heading is only made visible here, once its items have arrived.
					tvPropertyHousekeeper.setVisibility(View.VISIBLE);
					propertyHousekeeperGrid.setAdapter(new CommonServiceGridAdapter(getActivity(), result.getResultList()));
					propertyHousekeeperGrid.setOnItemClickListener(mItemListener);
				}else if (-3 == result.getResultCode()) {// 用户退出
					BusinessUtils.userOut();
					Intent intent = new Intent(getActivity(), LoginActivity.class);
					// NEW_TASK with CLEAR_TASK drops the whole back stack, so Back from the login
					// screen can't return here; finish ends the host activity as well.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(intent);
					getActivity().finish();
				} else {
					showShortToast(result.getResultMsg());
				}
				break;
	
			case LIFE_SERVICE_REQUEST: //生活服务
				// Same handling as the housekeeper case, but for the life-service heading and
				// grid.
				result = gson.fromJson(responseString, new TypeToken<ResultList<HomeService>>() {
				}.getType());
				if (result.getResultCode() == 1) {
					tvlifeService.setVisibility(View.VISIBLE);
					lifeServiceGrid.setAdapter(new CommonServiceGridAdapter(getActivity(), result.getResultList()));
					lifeServiceGrid.setOnItemClickListener(mItemListener);
				}else if (-3 == result.getResultCode()) {// 用户退出
					BusinessUtils.userOut();
					Intent intent = new Intent(getActivity(), LoginActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(intent);
					getActivity().finish();
				} else {
					showShortToast(result.getResultMsg());
				}
				break;	
			case 3:
		    	result_advertis =
	            gson.fromJson(responseString,
	                    new TypeToken<ResultList<Advertis>>() {
	                    }.getType());
	    	    if (result_advertis.getResultCode() == 1) {
	    	    	List<Advertis> list_advertis =  result_advertis.getResultList();
	    	    	// Cleared first so a repeated ad request replaces the banner images instead of
	    	    	// appending to them.
	    	    	list_img.clear();
	    	    	for (int i = 0; i < list_advertis.size(); i++) {
						list_img.add(list_advertis.get(i).getAdImgUrl());
					}
	    	    	mAutoPlayingViewPager.initialize(list_img, true).build();
		    	   	mAutoPlayingViewPager.startPlaying();
		    	   	mAutoPlayingViewPager.setOnPageItemClickListener(new AutoPlayingViewPager.OnPageItemClickListener() {
		 				
		 				@Override
		 				public void onPageItemClick(int pos) {
		 					// pos indexes the same list the image URLs were taken from, so each
		 					// banner page maps to its own ad.
		 					if(!result_advertis.getResultList().isEmpty()){
		 					    String url = result_advertis.getResultList().get(pos).getAdHtmlUrl();
						    	// An empty link means the ad opens nothing.
						    	if(!"".equals(url)){
			 						Intent intent = new Intent(getActivity(),WebViewActivity.class);
		 							intent.putExtra("url", result_advertis.getResultList().get(pos).getAdHtmlUrl());
		 							intent.putExtra("title", "广告");
		 							startActivity(intent);
						    	}
		 					}else{
		 						showShortToast("该小区未开通此功能");
		 					}
		 				}
		 			});
	    	   	
	    	    }else if(-3 == result_advertis.getResultCode()) {
					BusinessUtils.userOut();
					Intent intent = new Intent(getActivity(),
							LoginActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(intent);
					getActivity().finish();
				} else {
					showShortToast(result_advertis.getResultMsg());
				}
	    	    break;
	    	 default:
	    		break;
		}

    }
    
	/** 服务条目点击事件监听器 */
    private AdapterView.OnItemClickListener mItemListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        	// Both grids use CommonServiceGridAdapter with HomeService items, so this one listener
        	// and cast serve both.
        	HomeService propertyService = (HomeService) parent.getItemAtPosition(position);
        	String useFlag = propertyService.getUseFlag();
        	String custType = propertyService.getCustType();
        	String itemCode = propertyService.getItemCode();
        	L.d("TAG",APPCache.user.toString());
        	// useFlag "0" stops here whatever the customer type; any other value falls through to
        	// the type checks.
        	if(useFlag.equals("0")){	//判断是否开通
        		showShortToast("该服务在当前小区暂未开通，敬请期待");
        		return;
        	}else{
        		// Type "011" needs only a login, "001" also needs asset verification, and any
        		// other type goes straight to the service screen.
        		if (custType.equals("011")) {// 判断是否登陆
        			if(APPCache.user.getUserType().equals("Visitor")){//游客
        				startActivity(new Intent(getActivity(),LoginActivity.class));
        				return;
        			}
				}else if (custType.equals("001")) {	//业主服务
					if (APPCache.user.getUserType().equals("Visitor")) {	 //游客
						startActivity(new Intent(getActivity(),LoginActivity.class));
						return;
					}
					// 已注册用户或未选择资产时进行资产认证选择
					if ("Register".equals(APPCache.user.getUserType()) || APPCache.assets==null) {
						showAssetsChoiceDialog();
						return;
					}
				}
        		// serviceToIntent maps the item code to a screen; a null result opens nothing.
        		Intent intent = BusinessUtils.serviceToIntent(getActivity(), itemCode);
    			if (intent != null) {
    				intent.putExtra("itemCode", itemCode);
    				startActivity(intent);
    			}
    		}

        }
    };
    
    
    //动画停止
    @Override
    public void onStop() {
    	 // Stops the banner while the fragment isn't visible.
    	 mAutoPlayingViewPager.stopPlaying();
    	super.onStop();
    }

    //动画开始
    @Override
    public void onResume() {
    	// Restarts the banner only if an ad reply has already filled list_img; before that the
    	// pager has not been initialized.
    	if(list_img.size()>0){
    		mAutoPlayingViewPager.startPlaying();
		}
    	layout_scroll.smoothScrollTo(0,0);
    	super.onResume();
    }
    /**提示是否资产认证**/
    private void showAssetsChoiceDialog(){
        android.app.AlertDialog.Builder builder =new AlertDialog.Builder(getActivity());
        builder.setTitle("提示");
        builder.setMessage("您还没有进行资产认证，是否去认证资产");
        builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
         @Override
         public void onClick(DialogInterface dialog, int which) {
             // Only the positive button leads to AssetsChoiceActivity; both buttons close the
             // dialog.
             startActivity(new Intent(getActivity(),AssetsChoiceActivity.class));
        	 dialog.dismiss();
         }
        });
        builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
         @Override
         public void onClick(DialogInterface dialog, int which) {        
           dialog.dismiss();
         }
        });
        builder.create().show();
    } 

}
