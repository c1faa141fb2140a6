/*
 * Screen listing the inspection problems for the current asset; an item opens its detail on tap
 * and can be deleted with a long press. The list is loaded in onCreate, and again whenever a
 * broadcast with ACTION_SUCCESS_UPDATE_PROBLEM carries result 111. Two requests share
 * onTextSuccess, tagged 101 for loading the list and 102 for a delete. A successful delete empties
 * the list, refreshes the adapter and reloads it from the server. The adapter reads mProblemList
 * directly, so replacing that field and notifying the adapter is how the rows update.
 */
package com.quanotra.community.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanotra.community.R;
import com.quanotra.community.entity.InspectHouseProblem;
import com.quanotra.community.entity.ResultEntity;
import com.quanotra.community.entity.ResultList;
import com.quanotra.community.framework.httpclient.RequestParams;
import com.quanotra.community.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.community.framework.httpclient.plus.TextHandler;
import com.quanotra.community.util.APPCache;
import com.quanotra.community.util.BusinessUtils;
import com.quanotra.community.util.L;

import cz.msebera.android.httpclient.Header;

import java.util.List;

public class HouseInputActivity extends BaseActivity implements OnClickListener {

	private Context mContext;
	private ImageButton btn_add_problem;
	/**
	 * Values of the "result" extra in the update broadcast; only the success value triggers a
	 * reload.
	 */
	protected static final int SUCCESS_UPDATE_HOUSE_PROBLEM = 111;
	protected static final int FAIL_UPDATE_HOUSE_PROBLEM = 112;
	/**
	 * Made visible when a delete starts; each branch of onTextSuccess hides it again.
	 */
	private ProgressBar progressBar1;
	/** 获取验房问题 */
	private static final int GET_INSPECT_HOUSE_PROBLEM = 101;
	private static final int DELETE_INSPECT_HOUSE_PROBLEM = 102;
	private ListView problemListView;
	/**
	 * Replaced by the list from each successful load and null before the first one; the adapter
	 * reads it on every call.
	 */
	private List<InspectHouseProblem> mProblemList;
	/**
	 * Created on the first successful load, then only notified afterwards.
	 */
	private InspectProblemAdapter inspectProblemAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_house_inspect__problem);
		mContext = this;
		initView();
		getInspuctHouseProblemList();

		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_SUCCESS_UPDATE_PROBLEM);
		// Registered here and unregistered in onDestroy, so reloads can happen for the whole life
		// of the activity, even while another screen is on top.
		registerReceiver(receiver, filter);

	}

	private void initView() {
		$TextView(R.id.id_title_center).setText("验房问题");
		problemListView = $ListView(R.id.list_inspect_house);
		$RelativeLayout(R.id.id_title_left).setOnClickListener(this);
		btn_add_problem = findViewById(R.id.btn_title_ringht);
		btn_add_problem.setImageResource(R.drawable.add_more_min);

		RelativeLayout id_title_ringht = $RelativeLayout(R.id.id_title_ringht);
		id_title_ringht.setBackgroundResource(R.drawable.button_click_back);
		id_title_ringht.setOnClickListener(this);

		progressBar1 = findViewById(R.id.progressBar1);

	}

	/**
	 * Any sender must use this exact action string for the list to refresh.
	 */
	static final String ACTION_SUCCESS_UPDATE_PROBLEM = "ACTION_SUCCESS_UPDATE_PROBLEM";
	BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing extra defaults to the failure value, so such broadcasts are ignored.
			int result = intent.getIntExtra("result",
					FAIL_UPDATE_HOUSE_PROBLEM);
			switch (result) {
			case SUCCESS_UPDATE_HOUSE_PROBLEM:
				getInspuctHouseProblemList();
				break;
			}
		}
	};

	/**
	 * 长按删除对话框
	 * 
	 * @param position
	 */
	private void showMaterialDialog(final int position) {
		// Built on mContext, which is this activity.
		AlertDialog.Builder mMaterialDialog = new AlertDialog.Builder(mContext);
		mMaterialDialog.setTitle("删除验房问题");
		mMaterialDialog.setMessage("确定删除该验房问题吗？");
		mMaterialDialog.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					// 确定之后的操作
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Position is the one captured when the row was bound; the item is looked
						// up in mProblemList only when the user confirms.
						deleteInspectHouseProblem(position);
						dialog.dismiss();
					}
				});
		mMaterialDialog.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					// 取消之后的操作
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		mMaterialDialog.create().show();
	}

	private void deleteInspectHouseProblem(int position) {
		progressBar1.setVisibility(View.VISIBLE);
		RequestParams requestParams = HttpClientUtils
				.getBaseRequestParams(this);
		requestParams.put("tokenId", APPCache.user.getTokenId());
		// Only the problem's id is sent; the server performs the deletion.
		requestParams.put("simpleParam", mProblemList.get(position)
				.getProblemId());
		HttpClientUtils.newClient().post("https://api.community.example/rest/sr/accept/delRoomProblem", requestParams,
				new TextHandler(DELETE_INSPECT_HOUSE_PROBLEM, this));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Balances the registerReceiver call in onCreate.
		unregisterReceiver(receiver);
	}

	private void getInspuctHouseProblemList() {
		RequestParams requestParams = HttpClientUtils
				.getBaseRequestParams(this);
		requestParams.put("tokenId", APPCache.user.getTokenId());
		// The list is scoped to the asset in APPCache.assets, which must be set along with the
		// user.
		requestParams.put("simpleParam", APPCache.assets.getAssetId());
		HttpClientUtils.newClient().post("https://api.community.example/rest/sr/accept/getRoomProblemList",
				requestParams, new TextHandler(GET_INSPECT_HOUSE_PROBLEM, this));
	}

	@Override
	public void onTextFailure(int requestCode, Header[] headers,
			String responseString, Throwable throwable) {
		super.onTextFailure(requestCode, headers, responseString, throwable);
		L.e("TAG", "请求失败！！！");
	}

	@Override
	public void onTextSuccess(int requestCode, Header[] headers,
			String responseString) {
		super.onTextSuccess(requestCode, headers, responseString);
		Gson gson = new Gson();
		switch (requestCode) {
		// 获取验房问题
		case GET_INSPECT_HOUSE_PROBLEM:
			ResultList<InspectHouseProblem> problemResult = gson
					.fromJson(
							responseString,
							new TypeToken<ResultList<InspectHouseProblem>>() {
							}.getType());
			if (problemResult.getResultCode() == 1) {
				// 服务器请求成功
				progressBar1.setVisibility(View.GONE);
				// The adapter reads this field, so the new list becomes visible as soon as it is
				// attached or notified below.
				mProblemList = problemResult.getResultList();
				// The first load attaches the adapter; later loads only notify it, because it
				// already reads the updated field.
				if (inspectProblemAdapter == null) {
					inspectProblemAdapter = new InspectProblemAdapter();
					problemListView.setAdapter(inspectProblemAdapter);
				} else {
					inspectProblemAdapter.notifyDataSetChanged();
				}
			} else if (-3 == problemResult
					.getResultCode()) {
				// 通知登录失效
				progressBar1.setVisibility(View.GONE);
				BusinessUtils.userOut();
				Intent loginIntent = new Intent(this,
						LoginActivity.class);
				loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(loginIntent);
				this.finish();
			} else {
				progressBar1.setVisibility(View.GONE);
				showShortToast(problemResult.getResultMsg());
			}
			break;
		case DELETE_INSPECT_HOUSE_PROBLEM:
			ResultEntity<?> resultEnntity = gson.fromJson(responseString,
					new TypeToken<ResultEntity<?>>() {
					}.getType());
			if (resultEnntity.getResultCode() == 1) {
				// 服务器请求成功
				mProblemList.clear();
				inspectProblemAdapter.notifyDataSetChanged();
				getInspuctHouseProblemList();
				// Hidden right away, without waiting for the reload to finish.
				progressBar1.setVisibility(View.GONE);
				showShortToast("删除成功!");
			} else {
				progressBar1.setVisibility(View.GONE);
				showShortToast("删除失败," + resultEnntity.getResultMsg());
			}

			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_title_left:
			finish();
			break;
		case R.id.id_title_ringht:
			// 新增
			startActivity(new Intent(this, AddHouseProblemActivity.class));
			break;
		}
	}

	class InspectProblemAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		/**
		 * One field reused by every getView call, so it holds the holder of the most recently
		 * bound row only.
		 */
		ViewHolder mViewHolder;

		public InspectProblemAdapter() {
			mInflater = LayoutInflater.from(mContext);
		}

		@Override
		public int getCount() {
			// Returns 0 before the first load, so the list can be attached before any data exists
			// without failing.
			return mProblemList != null ? mProblemList.size() : 0;
		}

		@Override
		public InspectHouseProblem getItem(int position) {
			return mProblemList.get(position);
		}

		@Override
		public long getItemId(final int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// A view is inflated only when none is recycled; its holder travels in the view's tag,
			// so recycled rows skip findViewById.
			if (convertView == null) {
				mViewHolder = new ViewHolder();
				convertView = mInflater.inflate(
						R.layout.item_list_inspect_problem, null);
				mViewHolder.type_problem = convertView
						.findViewById(R.id.type_problem);
				mViewHolder.problem_time = convertView
						.findViewById(R.id.problem_time);
				mViewHolder.problem_process = convertView
						.findViewById(R.id.problem_process);
				mViewHolder.problem_info = convertView
						.findViewById(R.id.problem_info);
				convertView.setTag(mViewHolder);
			} else {
				mViewHolder = (ViewHolder) convertView.getTag();
			}
			mViewHolder.type_problem.setText(getItem(position)
					.getProblemKind());
			mViewHolder.problem_time.setText(getItem(position)
					.getAskDate());
			mViewHolder.problem_process.setText(getItem(position)
					.getZgStatusName());
			mViewHolder.problem_info.setText(getItem(position)
					.getProblemContent());
			// Listeners are set again on every bind so a recycled row acts on its current
			// position, not the one it was first built for.
			convertView.setOnLongClickListener(new OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					showMaterialDialog(position);
					return true;
				}
			});
			convertView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(new Intent(mContext,
							HouseProblemDataActivity.class));
					InspectHouseProblem mInspectHouseProblem = getItem(position);
					Bundle bundle = new Bundle();
					// The whole item is passed as a Serializable under "mInspectHouseProblem"; the
					// detail screen must read that exact key.
					bundle.putSerializable("mInspectHouseProblem",
							mInspectHouseProblem);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			});

			return convertView;
		}
	}

	/**
	 * Caches the four text views of one row for reuse when the row is recycled.
	 */
	class ViewHolder {
		TextView type_problem;
		TextView problem_time;
		TextView problem_process;
		TextView problem_info;
	}

}
