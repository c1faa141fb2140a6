/*
 * Shows the service feedback thread for one order as a chat and lets the user post replies. init
 * posts orderShowFollow with the orderId under request code 1, and a success fills mData_list and
 * scrolls to the newest message. Sending posts commitSrReqMsg under code 2 and, once the thread has
 * loaded, appends the message locally at once, without waiting for the reply; the code-2 response
 * only clears the input or shows a toast. Rows whose user type is "Staff" are drawn on the left
 * with an image grid, and all others on the right.
 */
package com.quanotra.community.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quanotra.community.R;
import com.quanotra.community.adapter.MyGridViewAdapter;
import com.quanotra.community.entity.OrderTrack;
import com.quanotra.community.entity.OrderTrackBase;
import com.quanotra.community.entity.ResultEntity;
import com.quanotra.community.framework.httpclient.RequestParams;
import com.quanotra.community.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.community.framework.httpclient.plus.TextHandler;
import com.quanotra.community.framework.view.GridViewViewForScrollView;
import com.quanotra.community.util.APPCache;
import com.quanotra.community.util.APPUtils;
import com.quanotra.community.util.BusinessUtils;
import com.quanotra.community.util.DensityUtils;
import com.quanotra.community.util.JsonParam;
import com.quanotra.community.util.L;

import cz.msebera.android.httpclient.Header;

import java.util.List;

public class OrderTrackActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * imagePath is the icon of the last non-Staff message in the loaded thread, reused as the
	 * avatar for messages added locally.
	 */
	private String orderId, imagePath;
	private LayoutInflater mInflater;
	private ListView lv_message;
	private EditText et_comment;
	private MyAdapter adapter;
	/**
	 * Filled by a successful code-1 response; sending appends to it and to adapter, which both
	 * exist only after that response.
	 */
	private List<OrderTrackBase> mData_list;

	@Override protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ordertrack);
		mInflater = getLayoutInflater();
		init();
	}

	private void init() {
		$TextView(R.id.id_title_center).setText("服务反馈");
		$RelativeLayout(R.id.id_title_left).setOnClickListener(this);
		Intent intent = getIntent();
		orderId = intent.getStringExtra("orderId");
		lv_message = (ListView) $(R.id.lv_message);
		et_comment = $EditText(R.id.et_comment);
		$TextView(R.id.tv_fasong).setOnClickListener(this);

		RequestParams params = HttpClientUtils.getBaseRequestParams(this);
		params.put("tokenId", APPCache.user.getTokenId());
		// The whole request argument is the bare orderId string.
		params.put("simpleParam", orderId);

		HttpClientUtils.newClient().post("https://vip.community.example/rest/order/orderShowFollow", params,
				new TextHandler(1, this));
	}

	@Override public void onTextSuccess(int requestCode, Header[] headers, String responseString) {
		super.onTextSuccess(requestCode, headers, responseString);

		switch (requestCode) {
		case 1:
			ResultEntity<OrderTrack> result = new Gson().fromJson(responseString, new TypeToken<ResultEntity<OrderTrack>>() {
			}.getType());
			if (result.getResultCode() == 1) {
				mData_list = result.getResultEntity().getMsgList();
				// Later matches overwrite earlier ones, so the last customer-side icon wins; if
				// every message is Staff, imagePath stays null.
				for (OrderTrackBase message : mData_list) {
					if (!"Staff".equals(message.getMsgUserType())) {
						imagePath = message.getMsgUserIcon();
					}
				}

				adapter = new MyAdapter();
				lv_message.setAdapter(adapter);
				// Scrolls to the last item so the newest message is visible.
				lv_message.setSelection(mData_list.size() - 1);// 初始为底部

			} else if (-3 == result.getResultCode()) {
				//  无效TOKEN
				BusinessUtils.userOut();
				Intent intent = new Intent(this, LoginActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				finish();
			} else {
				showShortToast(result.getResultMsg());
			}
			break;
		case 2:
			// A wildcard type is enough, because only the result code is read.
			ResultEntity<?> result_data = new Gson().fromJson(responseString, new TypeToken<ResultEntity<?>>() {
			}.getType());

			if (result_data.getResultCode() == 1) {
				et_comment.setText("");
			} else if (-3 == result_data.getResultCode()) {
				//  无效TOKEN
				BusinessUtils.userOut();
				Intent intent = new Intent(this, LoginActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				finish();
			} else {
				// After a failure the text is cleared too; the message has already been appended
				// locally in either case.
				showShortToast("发送失败");
				et_comment.setText("");

			}
			break;
		}
	}

	@Override
	public void onTextFailure(int requestCode, Header[] headers, String responseString, Throwable throwable) {
		super.onTextFailure(requestCode, headers, responseString, throwable);
		// Only logs; this screen shows no progress dialog to close.
		L.e("OrderTrackActivity", "请求失败");
	}

	@Override public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_title_left:
			finish();
			break;
		case R.id.tv_fasong:
			String info = et_comment.getText().toString();
			// Only a fully empty input is skipped; whitespace-only text is still sent.
			if (!"".equals(info)) {
				RequestParams params = HttpClientUtils.getBaseRequestParams(this);
				params.put("tokenId", APPCache.user.getTokenId());
				JsonParam jp = new JsonParam();
				jp.put("info", info);
				jp.put("orderId", orderId);
				params.put("simpleArgs", jp);
				HttpClientUtils.newClient().post("https://vip.community.example/rest/order/commitSrReqMsg", params,
						new TextHandler(2, this));

				// The input is cleared and the local message is added straight away, before the
				// server replies.
				et_comment.setText("");
				// 添加新节点
				OrderTrackBase orderTrackBase = new OrderTrackBase();
				orderTrackBase.setMsgInfo(info);
				// Any type other than "Staff" is drawn on the right side, as the user's own
				// message.
				orderTrackBase.setMsgUserType("AuthCustomer");
				// A null or empty imagePath is stored as "", which getView treats as having no
				// icon and shows the default head.
				if (TextUtils.isEmpty(imagePath)) {
					orderTrackBase.setMsgUserIcon("");
				} else {
					orderTrackBase.setMsgUserIcon(imagePath);
				}

				// Before the thread has loaded there is no list to add to; the message is still sent.
				if (mData_list != null) {
					mData_list.add(orderTrackBase);// 添加
					adapter.notifyDataSetChanged();// 刷新
					lv_message.setSelection(mData_list.size() - 1);// 定位到底部
				}
			}
			break;
		}
	}

	/**
	 * Builds each row fresh from mData_list, choosing the layout by message type.
	 */
	private class MyAdapter extends BaseAdapter {

		@Override public int getCount() {
			return mData_list.size();
		}

		@Override public Object getItem(int position) {
			return mData_list.get(position);
		}

		@Override public long getItemId(int position) {
			return position;
		}

		/**
		 * Every row is disabled, so messages cannot be selected or clicked.
		 */
		@Override public boolean areAllItemsEnabled() {
			return false;
		}

		@Override public boolean isEnabled(int position) {
			return false;
		}

		@Override public View getView(int position, View convertView, ViewGroup parent) {
			OrderTrackBase trackBase = mData_list.get(position);
			if ("Staff".equals(trackBase.getMsgUserType())) {
				convertView = mInflater.inflate(R.layout.item_ordertrack_list_left, null);
				GridViewViewForScrollView img_list = convertView.findViewById(R.id.img_list);
				ImageView img_userhead = convertView.findViewById(R.id.img_head_from);
				TextView tv_chatcontent = convertView.findViewById(R.id.tv_chatcontent_from);
				tv_chatcontent.setText(trackBase.getMsgInfo());
				// Only an exact empty string falls back to the default head image.
				if (!"".equals(trackBase.getMsgUserIcon())) {
					ImageLoader.getInstance().displayImage(trackBase.getMsgUserIcon(), img_userhead);
				} else {
					img_userhead.setImageResource(R.drawable.comment_head);
				}

				MyGridViewAdapter adapter = null;
				// Width example: on a 1080 px screen with 80 dp equal to 240 px, there are 840 px
				// available, so one image gets 560 px and several get 840/3 − 4 = 276 px each.
				// With no images the adapter stays null.
				if (trackBase.getReqImgs().size() == 1) {
					// 单张图片占可用宽度的三分之二
					adapter = new MyGridViewAdapter(mData_list.get(position).getReqImgs(), OrderTrackActivity.this,
							(APPUtils.getWidth(OrderTrackActivity.this) - DensityUtils
									.dip2px(OrderTrackActivity.this, 80)) * 2 / 3);
				} else if (trackBase.getReqImgs().size() > 1) {
					// 多张图片每张占可用宽度的三分之一
					adapter = new MyGridViewAdapter(mData_list.get(position).getReqImgs(), OrderTrackActivity.this,
							(APPUtils.getWidth(OrderTrackActivity.this) - DensityUtils.dip2px(OrderTrackActivity.this, 80)) / 3 - 4);
				}
				img_list.setAdapter(adapter);

			} else {
				// The right-hand layout has no image grid, so reqImgs are not shown for non-Staff
				// messages.
				convertView = mInflater.inflate(R.layout.item_ordertack_list_right, null);
				ImageView img_userhead = convertView.findViewById(R.id.img_userhead1);
				TextView tv_chatcontent = convertView.findViewById(R.id.tv_chatcontent);
				tv_chatcontent.setText(trackBase.getMsgInfo());
				if (!"".equals(trackBase.getMsgUserIcon())) {
					ImageLoader.getInstance().displayImage(trackBase.getMsgUserIcon(), img_userhead);
				} else {
					img_userhead.setImageResource(R.drawable.comment_head);
				}
			}

			return convertView;
		}
	}
}
