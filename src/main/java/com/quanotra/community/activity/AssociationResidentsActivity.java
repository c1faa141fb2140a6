/*
 * Lists the people linked to the asset held in APPCache.assets, split into relatives or friends
 * and tenants. On creation it shows the asset's name and posts the asset's id and kind, and the
 * reply fills both lists, each through a new adapter. Tapping the change entry opens
 * AssetsListActivity in picker mode with the user's community id; on RESULT_OK that screen has
 * already replaced APPCache.assets, so the name and lists are loaded again. When no asset is
 * cached, no request is sent and both lists stay empty.
 */
package com.quanotra.community.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanotra.community.R;
import com.quanotra.community.entity.Assets;
import com.quanotra.community.entity.AssociationUser;
import com.quanotra.community.entity.AssociationUserList;
import com.quanotra.community.entity.ResultEntity;
import com.quanotra.community.framework.httpclient.RequestParams;
import com.quanotra.community.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.community.framework.httpclient.plus.TextHandler;
import com.quanotra.community.framework.view.ListViewForScrollView;
import com.quanotra.community.util.APPCache;
import com.quanotra.community.util.BusinessUtils;
import com.quanotra.community.util.JsonParam;

import cz.msebera.android.httpclient.Header;

import java.util.List;

/**
 * 资产关联已有人员
 */
public class AssociationResidentsActivity extends BaseActivity implements View.OnClickListener {
	
	/** 切换资产的REQUESTCODE */
	private static final int CHANGE_ASSETS_LIST_REQUESTCODE = 1;

	/** 获取认证成员列表的REQUESTCODE */
	private static final int GET_ASSOCIATION_RESIDENTS_REQUSETCODE = 101;

	/** 我的亲友的listview */
	private ListViewForScrollView myRelativesAndFriendsListView;
	
	/** 我的租客的listview */
	private ListViewForScrollView myTenantListView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_association_residents);
		
		initViews();
		getAssociationResidentsList();
	}
	
	/** 初始化控件 */
	private void initViews() {
		((TextView)findViewById(R.id.id_title_center)).setText("我的资产关联");
		findViewById(R.id.id_title_left).setOnClickListener(this);
		findViewById(R.id.layout_change_assets).setOnClickListener(this);

		myRelativesAndFriendsListView = findViewById(R.id.list_my_relatives_and_friends);
		myTenantListView = findViewById(R.id.list_tenant);
		
		// The name is shown from the cache straight away, before the resident request returns.
		changeAssetsInfo();
	}

	/** 显示当前资产名称 */
	private void changeAssetsInfo() {
		Assets assets = APPCache.assets;
		// With no cached asset the label keeps whatever text the layout gives it.
		if (assets != null) {
			TextView tvAssetsNmae = findViewById(R.id.tv_assets_name);
			tvAssetsNmae.setText(assets.getAssetName());
		}
	}

	/** 获取认证成员列表 */
	private void getAssociationResidentsList() {
		Assets assets = APPCache.assets;
		
		// Without a cached asset there is nothing to query, so the request is skipped and the
		// lists keep their previous contents.
		if (assets != null) {
			RequestParams params = HttpClientUtils.getBaseRequestParams(this);
			params.put("tokenId", APPCache.user.getTokenId());

			JsonParam simpleArgs = new JsonParam();
			simpleArgs.put("assetId", assets.getAssetId());
			simpleArgs.put("assetKind", assets.getAssetKind());
			params.put("simpleArgs", simpleArgs);

			HttpClientUtils.newClient().post("https://api.community.example/rest/user/asset/getAuthCustList", params,
					new TextHandler(GET_ASSOCIATION_RESIDENTS_REQUSETCODE, this));
		}
	}

	@Override
	public void onClick(View v) {
		Intent changeAssetsIntent = null;
		switch (v.getId()) {
		case R.id.id_title_left:
			finish();
			break;
		case R.id.layout_change_assets:// 切换资产
			changeAssetsIntent = new Intent(this, AssetsListActivity.class);
			// A non-empty xqId makes AssetsListActivity act as a picker that returns the chosen
			// asset instead of offering add and delete.
			changeAssetsIntent.putExtra("xqId", APPCache.user.getXqId());
			startActivityForResult(changeAssetsIntent, CHANGE_ASSETS_LIST_REQUESTCODE);
			break;
		default:
			break;
		}
	}

	@Override
	public void onTextSuccess(int requestCode, Header[] headers, String responseString) {
		super.onTextSuccess(requestCode, headers, responseString);
		
		if (requestCode == GET_ASSOCIATION_RESIDENTS_REQUSETCODE) {
			ResultEntity<AssociationUserList> associationUserListEntity = new Gson().fromJson(
					responseString, new TypeToken<ResultEntity<AssociationUserList>>() {
					}.getType());
			
			if (associationUserListEntity.getResultCode() == 1) {// 请求成功
				// Both lists are read from the entity, so a success reply is expected to carry a
				// non-null entity; either list may be null, and the adapter then shows no rows.
				List<AssociationUser> relativeList = associationUserListEntity.getResultEntity().getRelativeList();
				List<AssociationUser> renterList = associationUserListEntity.getResultEntity().getRenterList();
				
				// Each reply builds new adapters, replacing those from any earlier request, for
				// example after switching asset.
				myRelativesAndFriendsListView.setAdapter(new AssociationAdapter(AssociationResidentsActivity.this, relativeList));
				myTenantListView.setAdapter(new AssociationAdapter(AssociationResidentsActivity.this, renterList));
				
			} else if (-3 == associationUserListEntity.getResultCode()) {
				// token失效
				BusinessUtils.userOut();

				// NEW_TASK together with CLEAR_TASK clears the back stack so the user lands only
				// on the login screen.
				Intent intent = new Intent(this, LoginActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
				finish();
			} else {
				showShortToast(associationUserListEntity.getResultMsg());
			}
		}
	}
	
	@Override
	public void onTextFailure(int requestCode, Header[] headers, String responseString,
			Throwable throwable) {
		// Only the base handling runs on failure; the lists keep their current contents.
		super.onTextFailure(requestCode, headers, responseString, throwable);
	}
	
	class AssociationAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private List<AssociationUser> list;

		public AssociationAdapter(Context context, List<AssociationUser> list) {
			this.inflater = LayoutInflater.from(context);
			this.list = list;
		}

		@Override
		public int getCount() {
			// A null list counts as zero rows, so getItem and getView are never asked for a
			// position in that case.
			return list != null ? list.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			// The 0 fallback is only reachable with a null list, which getCount already reports as
			// empty.
			return list != null ? list.get(position) : 0;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			AssociationUser associationUser = (AssociationUser) getItem(position);
			// Recycled views are reused, but the name view is looked up on every call since no
			// holder is stored.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_association_residents, null);
			}
			TextView tvResidentsName = convertView.findViewById(R.id.tv_item_residents_name);
			tvResidentsName.setText(associationUser.getCustName());
			
			return convertView;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// The picker sets APPCache.assets before returning RESULT_OK, so reading the cache again
		// here picks up the new selection; cancel leaves the screen as it was.
		if (resultCode == RESULT_OK) {
			changeAssetsInfo();
			getAssociationResidentsList();
		}
	}
}
