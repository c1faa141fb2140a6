/*
 * Shows the signed-in user's authenticated assets for one community in a swipeable list, loaded
 * from the server with the user's token. The "xqId" extra picks the mode: when it is empty the
 * screen manages assets (an add entry plus swipe-to-delete behind a confirmation dialog), and when
 * it is set the screen acts as a picker that stores the tapped asset in APPCache.assets and
 * returns RESULT_OK. Both requests are posted asynchronously with a request code through
 * TextHandler, and onTextSuccess parses each reply by that code. A delete that succeeds empties
 * the list and fetches it again, while result code -3 logs the user out and restarts at the login
 * screen.
 */
package com.quanotra.community.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanotra.community.R;
import com.quanotra.community.entity.Assets;
import com.quanotra.community.entity.ResultEntity;
import com.quanotra.community.entity.ResultList;
import com.quanotra.community.entity.User;
import com.quanotra.community.framework.httpclient.RequestParams;
import com.quanotra.community.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.community.framework.httpclient.plus.TextHandler;
import com.quanotra.community.framework.swipe.SwipeMenu;
import com.quanotra.community.framework.swipe.SwipeMenuCreator;
import com.quanotra.community.framework.swipe.SwipeMenuItem;
import com.quanotra.community.framework.swipe.SwipeMenuListView;
import com.quanotra.community.util.APPCache;
import com.quanotra.community.util.BusinessUtils;
import com.quanotra.community.util.DensityUtils;
import com.quanotra.community.util.JsonParam;

import cz.msebera.android.httpclient.Header;

import java.util.List;

public class AssetsListActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = "AssetsListActivity";
	
	// 请求CODE - 获取个人资产列表
	private static final int GET_ASSETS_LIST_REQUESTCODE = 101;
	// 请求CODE - 删除个人资产
	private static final int DELETE_ASSETS_REQUESTCODE = 102;
	
	private SwipeMenuListView assetsListView;
	
	private List<Assets> assetsList;
	
	private MyAdapter adapter;
	
	/**
	 * Read once in initViews; when it is null or empty the screen also shows the add entry and
	 * enables swipe-to-delete.
	 */
	private String xqId; // 小区id, 不为空时点击列表项返回所选资产
	
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_assets_list);
		initViews();
	}
	
	private void initViews() {
		xqId = getIntent().getStringExtra("xqId");
		$RelativeLayout(R.id.id_title_left).setOnClickListener(this);
		$TextView(R.id.id_title_center).setText("资产认证列表");
		
		assetsListView = findViewById(R.id.swipe_list_assets);

		// Picker mode hides the add entry, so only selection is possible there.
		if(!TextUtils.isEmpty(xqId)) {
			$LinearLayout(R.id.layout_add_assets).setVisibility(View.GONE);
		} else {
			$LinearLayout(R.id.layout_add_assets).setOnClickListener(this);
		}
		
		// The call is asynchronous: the adapter, item click listener and swipe menu are only set
		// up when the first non-empty reply reaches onTextSuccess.
		getAssetsList(); //获取资产列表
	}

	/**
	 * 获取资产列表
	 */
	private void getAssetsList() {
		RequestParams params = HttpClientUtils.getBaseRequestParams(this);
		params.put("tokenId", APPCache.user.getTokenId());
		//如果xqId为空，用登录成功后的小区id查询
		if(xqId != null && !xqId.isEmpty()) {
			params.put("xqId", xqId);
		} else {
			params.put("xqId", APPCache.user.getXqId());
		}
		
		HttpClientUtils.newClient().post("https://api.community.example/rest/user/asset/getAuthAssetList",
				params, new TextHandler(GET_ASSETS_LIST_REQUESTCODE, this));
	}
	
	/**
	 * 删除资产
	 * 
	 * */
	private void deleteAssets(int position) {
		// The position comes from the swipe menu and indexes assetsList, which is the same list
		// object the adapter was built with on first load.
		Assets assets = assetsList.get(position);
		//获取基础参数
		RequestParams params = HttpClientUtils.getBaseRequestParams(this);
		//放入tokenId
		params.put("tokenId", APPCache.user.getTokenId());
		//放入资产信息
		JsonParam jsonParam = new JsonParam();
		jsonParam.put("assetId", assets.getAssetId());
		jsonParam.put("assetKind", assets.getAssetKind());
		// The asset's id and kind travel together as one JSON object under "simpleArgs", the same
		// shape used by the resident-list request.
		params.put("simpleArgs", jsonParam);
		
		//发出请求
		HttpClientUtils.newClient().post("https://api.community.example/rest/user/asset/delAuthAsset",
				params, new TextHandler(DELETE_ASSETS_REQUESTCODE, this));
	}
	
	/**
	 * 用于实现 资产列表 侧滑的
	 */
	public void initViewSwipe() {
		// The swipe menu exists only in management mode; it is called once, right after the
		// adapter is first attached.
		if(TextUtils.isEmpty(xqId)) {
			//Listview items左滑删除等状态
			SwipeMenuCreator creator = new SwipeMenuCreator() {
				@Override
				public void create(SwipeMenu menu) {
					// 创建删除item
					SwipeMenuItem deleteItem = new SwipeMenuItem(
							AssetsListActivity.this);
					// 背景颜色
					deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
							0x3F, 0x25)));
					// 设置item宽度
					deleteItem.setWidth(DensityUtils.dip2px(
							AssetsListActivity.this, 90));
					// 设置item 图片为垃圾桶
					deleteItem.setIcon(R.drawable.icon_delete);
					// 添加menu item
					menu.addMenuItem(deleteItem);
				}
			};
			assetsListView.setMenuCreator(creator);
			
			// listview item 在左滑的时候的item点击响应
			assetsListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
				
				@Override
				public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
					// The creator adds exactly one menu item, so index 0 is always the delete
					// button.
					switch (index) {
					case 0:// 删除资产
						showMDialog(position);
						break;
					default:
						break;
					}
					return false;
				}
			});
		}
	}
	
	private void showMDialog(final int position) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("删除认证资产");
		builder.setMessage("删除本项认证资产可能会影响您在当前小区的权限,你确定要删除吗?");
		builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The delete request is only sent after confirmation; position is captured
						// as final so the listener sees the row that was swiped.
						deleteAssets(position);
						dialog.dismiss();
					}
				});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
	
	@Override
	public void onTextSuccess(int requestCode, Header[] headers,
			String responseString) {
		super.onTextSuccess(requestCode, headers, responseString);

		Gson gson = new Gson();

		switch (requestCode) {
		case GET_ASSETS_LIST_REQUESTCODE:
			ResultList<Assets> assetsResult = gson.fromJson(responseString,
					new TypeToken<ResultList<Assets>>() {
					}.getType());

			if (1 == assetsResult.getResultCode()) {// 请求成功
				// An empty reply leaves assetsList as it was; after a delete it has already been
				// cleared, so update() redraws an empty list.
				if (!assetsResult.getResultList().isEmpty()) {
					assetsList = assetsResult.getResultList();
					// The first non-empty reply wires up the adapter and listeners; later replies
					// only swap the data and reset APPCache.assets to the asset of kind "Room",
					// with the last match winning if several exist.
					if(adapter == null) {
						adapter = new MyAdapter(this, assetsList);
						assetsListView.setAdapter(adapter);
						assetsListView.setOnItemClickListener(new MyOnItemClickListener());
						initViewSwipe();
					} else {
						for(Assets assets : assetsList) {
							if("Room".equals(assets.getAssetKind())) {
								APPCache.assets = assets;
							}
						}
						adapter.update(assetsList);
					}
				} else {
					// With no assets left there is no current asset, so the cached selection is
					// cleared.
					APPCache.assets = null;
					
					if(adapter != null) {
						adapter.update(assetsList);
					}
				}
			} else if (-3 == assetsResult.getResultCode()){
				// token失效
				BusinessUtils.userOut();
				
				// NEW_TASK together with CLEAR_TASK removes every existing activity, so back
				// cannot return here after the session was dropped.
				Intent intent = new Intent(this, LoginActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
				finish();
			} else {
				showShortToast(assetsResult.getResultMsg());
			}
			break;
		case DELETE_ASSETS_REQUESTCODE:
			ResultEntity<User> userResult = gson.fromJson(responseString,
					new TypeToken<ResultEntity<User>>() {
					}.getType());

			if (1 == userResult.getResultCode()) {// 请求成功

				// A success reply without an entity does nothing at all: no cache update, no
				// refresh and no toast.
				if (userResult.getResultEntity() != null) {
					User user = userResult.getResultEntity();
					// The returned user is only written to storage when the server sets isChgCache
					// to "1".
					if("1".equals(userResult.getIsChgCache())){
						BusinessUtils.saveUserInfo(user);
					}
					//清空资产列表
					assetsList.clear();
					// The adapter holds this same list object, so clearing it in place and
					// notifying blanks the rows until getAssetsList() brings the new data.
					adapter.notifyDataSetChanged();
					//重新获取资产列表
					getAssetsList();
					showShortToast("删除成功!");
				}
			} else if(-3 == userResult.getResultCode()){
				// token失效
				BusinessUtils.userOut();
				
				Intent intent = new Intent(this, LoginActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
				finish();
			}else{
				showShortToast(userResult.getResultMsg());
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.id_title_left:
			// In picker mode the caller is told the selection was cancelled, so its
			// onActivityResult skips its refresh.
			if(xqId != null && !xqId.isEmpty()) {
				setResult(RESULT_CANCELED);
			}
			finish();
			break;
		case R.id.layout_add_assets:
			intent = new Intent(this, AssetsChoiceActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * Keeps a reference to the list it is given rather than a copy; update() swaps that reference
	 * and redraws.
	 */
	class MyAdapter extends BaseAdapter {
		private List<Assets> data;
		private LayoutInflater inflater;

		public MyAdapter(Context context, List<Assets> data) {
			this.data = data;
			this.inflater = LayoutInflater.from(context);
		}

		public void update(List<Assets> data) {
			this.data = data;
			this.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Assets assets = (Assets) getItem(position);
			Holder holder;
			// Rows are recycled: a new view is inflated and its holder stored as the tag only when
			// convertView is null, otherwise the tagged holder is reused.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_assetslist, null);

				holder = new Holder();

				holder.tv_communityName = convertView
						.findViewById(R.id.tv_community_name);
				holder.tv_assetsName = convertView
						.findViewById(R.id.tv_asset_name);
				holder.tv_user_identity = convertView
						.findViewById(R.id.tv_user_identity);

				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}

			holder.tv_communityName.setText(assets.getXqName());
			holder.tv_assetsName.setText(assets.getAssetName());
			holder.tv_user_identity.setText(assets.getRealTypeName());

			return convertView;
		}
	}

	class Holder {
		/** 头像 */
		ImageView img_head;
		/** 小区名 */
		TextView tv_communityName;
		/** 资产名称 */
		TextView tv_assetsName;
		/** 用户身份 */
		TextView tv_user_identity;
	}
	
	/**
	 * Taps only act in picker mode; the chosen asset is handed back through APPCache.assets, and
	 * the result intent carries no extras.
	 */
	class MyOnItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if(xqId != null && !xqId.isEmpty()) {
				
				Intent intent = new Intent();
				
				APPCache.assets = (Assets) parent.getItemAtPosition(position);
				
				setResult(RESULT_OK, intent);
				finish();
			}
		}
		
	}
}
