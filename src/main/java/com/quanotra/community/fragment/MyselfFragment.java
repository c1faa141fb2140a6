/*
 * Builds the user's own page: profile header, order entries with count badges, and a grid of
 * function cells. onCreateView stores the inflater, registers with the WeChat API, binds views,
 * fills the name and phone from APPCache.user, and requests order counts. onTextSuccess turns the
 * counts into badges. orderStatus stays null until the first successful reply, and onResume uses
 * that to decide whether to refresh. The grid cells and the header and order entries each open
 * activities through their click handlers.
 */
package com.quanotra.community.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jauker.widget.BadgeView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.quanotra.community.R;
import com.quanotra.community.activity.ApplySettingActivity;
import com.quanotra.community.activity.AssetsListActivity;
import com.quanotra.community.activity.AssociationResidentsActivity;
import com.quanotra.community.activity.CardStockActivity;
import com.quanotra.community.activity.FeedBackActivity;
import com.quanotra.community.activity.InviteFriendActivity;
import com.quanotra.community.activity.MyInformationActivity;
import com.quanotra.community.activity.ChangeMyAddress;
import com.quanotra.community.activity.OrderActivity;
import com.quanotra.community.entity.OrderStatus;
import com.quanotra.community.entity.ResultEntity;
import com.quanotra.community.framework.httpclient.RequestParams;
import com.quanotra.community.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.community.framework.httpclient.plus.TextHandler;
import com.quanotra.community.framework.view.GridViewViewForScrollView;
import com.quanotra.community.framework.view.XCRoundRectImageView;
import com.quanotra.community.util.APPCache;

import cz.msebera.android.httpclient.Header;

@SuppressLint({ "ViewHolder", "InflateParams" })
public class MyselfFragment extends BaseFragmet implements View.OnClickListener {

	private XCRoundRectImageView img_userhead;
	private TextView user_name, user_phone;
	private LinearLayout layoutToEvaluate, layoutForPayment, layoutToProcess;
	private IWXAPI api;
	private BadgeView badgeViewPay, badgeViewPassing, badgeViewAppraise;
	private OrderStatus orderStatus;
	private ScrollView layout_scroll;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Kept in a field because MyAdapter.getView inflates every grid cell with it; it must be
		// set before initViews attaches the grid.
		mInflater = inflater;
		View view = inflater.inflate(R.layout.fragment_myself, null);

		// 微信app_id 注册
		regToWx();
		// initViews has to run first, because initData writes into user_name and user_phone, which
		// it looks up.
		initViews(view);
		initData(null, null);
		//代付款、已处理、待评价 订单状态
		getOrderStatus();
		return view;
	}
	
	// Public refresh that re-registers with WeChat and asks for order counts again, without
	// rebuilding any views.
	public void initDataAll(){
		// 微信app_id 注册
		regToWx();
		getOrderStatus();
	}

	// 代付款、已处理、待评价 订单状态
	private void getOrderStatus() {
		String url = "https://service.example/rest/user/getOrderStatus";
		RequestParams params = HttpClientUtils.getBaseRequestParams(getActivity());
		params.put("tokenId", APPCache.user.getTokenId());
		// The reply is handled in onTextSuccess below; failures have no override in this class.
		HttpClientUtils.newClient().post(url, params, new TextHandler(1, this));
	}

	// Each call creates a new IWXAPI instance and replaces the api field before registering the
	// app id.
	private void regToWx() {
		// 通过WXAPIFactory工厂，获取IWXAPI的实例
		api = WXAPIFactory.createWXAPI(getActivity(), "YOUR_WX_APP_ID", true);

		// 将该app注册到微信
		api.registerApp("YOUR_WX_APP_ID");
	}

	@Override
	public void onTextSuccess(int requestCode, Header[] headers, String responseString) {
		super.onTextSuccess(requestCode, headers, responseString);
		ResultEntity<OrderStatus> status = new Gson().fromJson(responseString, new TypeToken<ResultEntity<OrderStatus>>() {
		}.getType());
		// Only a result code of 1 updates the badges; any other code leaves them as they were.
		// Each count follows the same steps. For example, payNum 3 creates the pay badge if it is
		// missing, attaches it to layoutForPayment and shows 3. A later payNum of 0 sets that
		// badge's count back to 0.
		if (1 == status.getResultCode()) {
			orderStatus = status.getResultEntity();
			int payNum = orderStatus.getPayNum(); // 待支付
			int passingNum = orderStatus.getPassingNum(); // 已经处理
			int appraiseNum = orderStatus.getAppraiseNum(); // 待评价
			if (payNum != 0) {
				// Badges are created lazily, so a count that has always been zero never adds a
				// BadgeView to the layout.
				if (badgeViewPay == null) {
					badgeViewPay = new BadgeView(getActivity());
				}
				badgeViewPay.setTargetView(layoutForPayment);
				badgeViewPay.setBadgeCount(payNum);
			} else {
				// A zero count with no badge yet does nothing; an existing badge is reset to 0
				// rather than removed.
				if (badgeViewPay != null) {
					badgeViewPay.setBadgeCount(0);
				}
			}

			if (passingNum != 0) {
				if (badgeViewPassing == null) {
					badgeViewPassing = new BadgeView(getActivity());
				}
				badgeViewPassing.setTargetView(layoutToProcess);
				badgeViewPassing.setBadgeCount(passingNum);
			} else {
				if (badgeViewPassing != null) {
					badgeViewPassing.setBadgeCount(0);
				}
			}

			if (appraiseNum != 0) {
				if (badgeViewAppraise == null) {
					badgeViewAppraise = new BadgeView(getActivity());
				}
				badgeViewAppraise.setTargetView(layoutToEvaluate);
				badgeViewAppraise.setBadgeCount(appraiseNum);
			} else {
				if (badgeViewAppraise != null) {
					badgeViewAppraise.setBadgeCount(0);
				}
			}
		}
	}

	private void initViews(View view) {

		layout_scroll = view.findViewById(R.id.layout_scroll);
		img_userhead = view.findViewById(R.id.img_userhead);
		// The avatar and name are set only when non-empty, so the layout's defaults stay
		// otherwise.
		if (!TextUtils.isEmpty(APPCache.user.getCustIcon()))
			ImageLoader.getInstance().displayImage(APPCache.user.getCustIcon(), img_userhead);
		user_name = view.findViewById(R.id.tv_username);
		if (!TextUtils.isEmpty(APPCache.user.getUserName()))
			user_name.setText(APPCache.user.getUserName());
		user_phone = view.findViewById(R.id.tv_userphone);

		view.findViewById(R.id.layout_user_information).setOnClickListener(this);

		// 申请服务
		view.findViewById(R.id.tv_apply_setting).setOnClickListener(this);

		// 全部订单
		view.findViewById(R.id.layout_order_all).setOnClickListener(this);
		// 订单-进行中
		view.findViewById(R.id.layout_jxz).setOnClickListener(this);
		// 订单-待评价
		view.findViewById(R.id.layout_dpj).setOnClickListener(this);
		// 订单-已完成
		view.findViewById(R.id.layout_ywc).setOnClickListener(this);

		// 待付款
		layoutForPayment = view.findViewById(R.id.layout_for_payment);
		// 已处理
		layoutToProcess = view.findViewById(R.id.layout_to_processed);
		// 待评价
		layoutToEvaluate = view.findViewById(R.id.layout_to_evaluate);

		DisplayMetrics metric = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);
		// screenWidth is the screen width in pixels; getView uses a third of it as each grid
		// cell's side. For example, a width of 1080 gives 360 by 360 cells.
		screenWidth = metric.widthPixels;

		GridViewViewForScrollView gridview = view.findViewById(R.id.grid_myself);
		gridview.setAdapter(new MyAdapter());
		// mItemClick is set when the fragment is constructed, so it is already non-null here.
		gridview.setOnItemClickListener(mItemClick);

	}

	private int screenWidth;
	private LayoutInflater mInflater;
	// names and images are parallel arrays: index i gives cell i its label and icon. getCount uses
	// names.length, so images needs at least as many entries.
	private String[] names = { "我的资产", "我的地址", "卡券包", "关联住户", "意见反馈", "邀请好友", "敬请期待" };
	private String tvColors = "#444444";

	private int[] images = { R.drawable.icon_my_assets, R.drawable.icon_my_address, R.drawable.icon_card_voucher_package,
			R.drawable.icon_relevance_residents, R.drawable.icon_feedback, R.drawable.icon_invite_friends, R.drawable.icon_coming_soon };

	private class MyAdapter extends BaseAdapter {

		public int getCount() {
			return names.length;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// A new cell is inflated on every call, and its container is resized to a square whose
			// side is a third of screenWidth.
			View view = mInflater.inflate(R.layout.item_myself_gridview, null);
			LinearLayout myselfFunctionLayout = view.findViewById(R.id.layout_myself_function);
			ViewGroup.LayoutParams myselfFunctionLayoutParams = myselfFunctionLayout
					.getLayoutParams();
			myselfFunctionLayoutParams.height = screenWidth / 3;
			myselfFunctionLayoutParams.width = screenWidth / 3;
			myselfFunctionLayout.setLayoutParams(myselfFunctionLayoutParams);

			ImageView img_item = view.findViewById(R.id.img_item);
			TextView tv_item = view.findViewById(R.id.tv_item);
			// The icon is set as the image view's background rather than its source.
			img_item.setBackgroundResource(images[position]);
			tv_item.setText(names[position]);
			// The fixed colour string is parsed again on every call.
			tv_item.setTextColor(Color.parseColor(tvColors));
			return view;
		}
	}

	// 我的资产、我的地址、卡券包、关联住户、意见反馈、邀请好友、敬请期待 的点击事件
	private AdapterView.OnItemClickListener mItemClick = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Intent intent = null;
			// Positions 0 to 5 open activities; position 6, the last cell, has no case, so tapping
			// it does nothing.
			switch (position) {
			case 0: // 我的资产
				intent = new Intent(getActivity(), AssetsListActivity.class);
				intent.putExtra("isChange", false);
				startActivity(intent);
				break;
			case 1: // 我的地址
				intent = new Intent(getActivity(), ChangeMyAddress.class);
				startActivity(intent);
				break;
			case 2:// 卡券包
				intent = new Intent(getActivity(), CardStockActivity.class);
				startActivity(intent);
				break;
			case 3: // 关联住户
				// This entry opens only after assets are bound in APPCache; otherwise it shows a
				// toast and stays here.
				if (APPCache.assets != null) {
					intent = new Intent(getActivity(), AssociationResidentsActivity.class);
					startActivity(intent);
				} else {
					showShortToast("请先绑定资产!");
				}
				break;
			case 4: // 意见反馈
				intent = new Intent(getActivity(), FeedBackActivity.class);
				startActivity(intent);
				break;
			case 5: // 邀请好友
				intent = new Intent(getActivity(), InviteFriendActivity.class);
				startActivity(intent);
				break;
			}
		}
	};

	// A null argument keeps the current name or avatar, while the phone is always reloaded from
	// APPCache.user. onCreateView passes two nulls, so only the phone is set there.
	public void initData(String mImagePath, String name) {
		if (name != null) {
			user_name.setText(name);
		}
		user_phone.setText(APPCache.user.getUserMobile());
		if (mImagePath != null) {
			ImageLoader.getInstance().displayImage(mImagePath, img_userhead);
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// When a hidden fragment is shown again, the order counts are reloaded and the page
		// scrolls back to the top.
		if (!hidden) {
			getOrderStatus();
			layout_scroll.smoothScrollTo(0, 0);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		layout_scroll.smoothScrollTo(0, 0);
		// orderStatus is set only after a successful reply, so the first resume does not repeat
		// the request onCreateView already sent.
		if (orderStatus != null)
			getOrderStatus();
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		// The four order entries all open OrderActivity and differ only in the "positon" extra, 0
		// to 3 in the order they appear.
		switch (v.getId()) {
		case R.id.tv_apply_setting: // 申请服务
			intent = new Intent(getActivity(), ApplySettingActivity.class);
			startActivity(intent);
			break;
		case R.id.layout_user_information: // 标题:“我”
			intent = new Intent(getActivity(), MyInformationActivity.class);
			startActivity(intent);
			break;
		case R.id.layout_order_all: // 全部订单
			intent = new Intent(getActivity(), OrderActivity.class);
			intent.putExtra("positon", 0);
			startActivity(intent);
			break;
		case R.id.layout_jxz: // 进行中
			intent = new Intent(getActivity(), OrderActivity.class);
			intent.putExtra("positon", 1);
			startActivity(intent);
			break;
		case R.id.layout_dpj: // 待评价
			intent = new Intent(getActivity(), OrderActivity.class);
			intent.putExtra("positon", 2);
			startActivity(intent);
			break;
		case R.id.layout_ywc: // 已完成
			intent = new Intent(getActivity(), OrderActivity.class);
			intent.putExtra("positon", 3);
			startActivity(intent);
			break;
		}
	}
}
