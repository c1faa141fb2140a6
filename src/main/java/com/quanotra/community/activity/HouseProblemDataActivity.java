/*
 * Shows one inspected-house problem handed over in the launching intent: header fields come from
 * that object, then a request fetches the full record, and a successful reply reveals the scroll
 * view, fills an image grid and a list of handling steps. Replies to both requests arrive in
 * onTextSuccess and are told apart by request code. The fetched record is kept in the result
 * field, which the pass request and the button clicks read. The receiver registered in onCreate
 * and removed in onDestroy closes the screen when a success broadcast of the update action
 * arrives.
 */
package com.quanotra.community.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanotra.community.R;
import com.quanotra.community.adapter.MyGridViewAdapter;
import com.quanotra.community.entity.HouseProblemData;
import com.quanotra.community.entity.InspectHouseProblem;
import com.quanotra.community.entity.ResultEntity;
import com.quanotra.community.framework.httpclient.RequestParams;
import com.quanotra.community.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.community.framework.httpclient.plus.TextHandler;
import com.quanotra.community.framework.view.GridViewViewForScrollView;
import com.quanotra.community.framework.view.ListViewForScrollView;
import com.quanotra.community.util.APPCache;
import com.quanotra.community.util.APPUtils;
import com.quanotra.community.util.DensityUtils;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

public class HouseProblemDataActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Request codes handed to TextHandler so onTextSuccess can tell the fetch reply from the
	 * accept reply; the two values must stay distinct.
	 */
	private static final int GET_INSPECT_HOUSE_PROBLEM_DATA = 100;
	private static final int PASS_INSPECT_HOUSE_PROBLEM_DATA = 101;
	/**
	 * Taken from the intent in onCreate; supplies the header texts and the problem id for the
	 * fetch and the not-pass screen.
	 */
	private InspectHouseProblem problem;
	private GridViewViewForScrollView gv_imagelist;
	private ListViewForScrollView list_reform_process;
	private List<String> problemImgList;
	private List<HouseProblemData.ResultEntityBean.ProcessListBean> processList;
	private Context mContext;
	private MyListAdapter listAdapter;
	private ProgressBar progressBar1;
	private ScrollView scrollView1;
	/**
	 * Parsed fetch reply; its status decides whether pass and not-pass proceed, and its problem id
	 * goes into the accept request.
	 */
	private HouseProblemData result;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_house_problem_details);
		mContext = this;
		Intent intent = getIntent();
		// The extra key must match the one the launching screen used, and the stored object must
		// be an InspectHouseProblem or the cast throws.
		problem = (InspectHouseProblem) intent.getExtras().get("mInspectHouseProblem");
		initView();
		// Runs after initView so the progress bar, scroll view and lists already exist when the
		// reply is handled.
		getProblemData();
		//注册广播
		IntentFilter filter = new IntentFilter();
		// Only this one action is received, so other broadcasts never reach the receiver.
		filter.addAction(HouseInputActivity.ACTION_SUCCESS_UPDATE_PROBLEM);
		registerReceiver(receiver, filter);
	}
	
	@Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate; unregistering a receiver that is not registered
        // throws IllegalArgumentException.
        super.onDestroy();
      //注销广播
        unregisterReceiver(receiver);
    }
	//广播接收器
	BroadcastReceiver receiver = new BroadcastReceiver() {  
 
        @Override  
        public void onReceive(Context context, Intent intent) {  
            // Defaulting to the fail code means a broadcast without a result extra does not close
            // the screen.
            int result=intent.getIntExtra("result", HouseInputActivity.FAIL_UPDATE_HOUSE_PROBLEM);
            switch(result){
            case HouseInputActivity.SUCCESS_UPDATE_HOUSE_PROBLEM://状态改变
            	HouseProblemDataActivity.this.finish();
            	break;
            }
        }  
    }; 
	//问题验收通过
	private void pass() {
		// Skips the request when the fetched record has no entity, leaving the progress bar shown
		// by onClick visible.
		if (result.getResultEntity() != null) {
			RequestParams params = HttpClientUtils.getBaseRequestParams(HouseProblemDataActivity.this);
			params.put("tokenId", APPCache.user.getTokenId());
			params.put("simpleParam", "1");
			// The problem id comes from the fetched entity, while the room id comes from the
			// cached current asset.
			params.put("problemId", result.getResultEntity().getProblemId());
			params.put("roomId", APPCache.assets.getAssetId());
			HttpClientUtils.newClient().post("https://community.example/rest/sr/accept/acceptRoomProblem", params,
					new TextHandler(PASS_INSPECT_HOUSE_PROBLEM_DATA, HouseProblemDataActivity.this));
		}
	}

	private void getProblemData() {
		RequestParams params = HttpClientUtils.getBaseRequestParams(HouseProblemDataActivity.this);
		params.put("tokenId", APPCache.user.getTokenId());
		// Here simpleParam carries the problem id, unlike the fixed value sent by pass.
		params.put("simpleParam", problem.getProblemId());
		HttpClientUtils.newClient().post("https://community.example/rest/sr/accept/getRoomProblemInfo", params,
				new TextHandler(GET_INSPECT_HOUSE_PROBLEM_DATA, HouseProblemDataActivity.this));
	}

	@Override
	public void onTextSuccess(int requestCode, Header[] headers, String responseBody) {
		super.onTextSuccess(requestCode, headers, responseBody);
		Gson gson = new Gson();
		switch (requestCode) {
		case GET_INSPECT_HOUSE_PROBLEM_DATA:
			// Stored in the field rather than a local so later clicks and pass can read it.
			result = gson.fromJson(responseBody, new TypeToken<HouseProblemData>() {}.getType());
			// Only code 1 reveals the content; on any other code the scroll view stays hidden and
			// just the message is shown.
			if (result.getResultCode() == 1) {
				progressBar1.setVisibility(View.GONE);
				scrollView1.setVisibility(View.VISIBLE);
				problemImgList = result.getResultEntity().getProblemImgList();// 问题图列表
				processList = result.getResultEntity().getProcessList();// 问题处理过程
				// The buttons were hidden in initView; they appear only while the fetched status
				// is 4.
				if (result.getResultEntity().getZgStatus() == 4) {//待验收状态时才显示通过、不通过按钮
					$Button(R.id.btn_not_go).setVisibility(View.VISIBLE);
					$Button(R.id.btn_go).setVisibility(View.VISIBLE);
				}
				// 问题处理过程列表
				listAdapter = new MyListAdapter();
				list_reform_process.setAdapter(listAdapter);
				MyGridViewAdapter mGridViewAdapter = new MyGridViewAdapter(problemImgList, mContext,
						(APPUtils.getWidth(mContext) - DensityUtils.dip2px(mContext, 80)) / 4 - 4);
				gv_imagelist.setAdapter(mGridViewAdapter);
				// Without images no click listener is set, so the viewer is never opened with an
				// empty list.
				if (!problemImgList.isEmpty()) {
					gv_imagelist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent, View view, final int position,
								long id) {
							Intent intent = new Intent(mContext, LookImageActivity.class);
							// The cast needs the list to be an ArrayList at runtime, which holds
							// for lists Gson builds for a List field.
							intent.putStringArrayListExtra("imageUrlArr", (ArrayList<String>) problemImgList);
							intent.putExtra("currIndex", position);
							startActivity(intent);
						}
					});
				}
			} else {
				progressBar1.setVisibility(View.GONE);
				showShortToast(result.getResultMsg());
			}

			break;
		case PASS_INSPECT_HOUSE_PROBLEM_DATA:
			// This local shadows the field within this case, so the fetched record stays
			// untouched.
			ResultEntity<?> result = gson.fromJson(responseBody, new TypeToken<ResultEntity<?>>() {}.getType());
			if (result.getResultCode() == 1) {
				progressBar1.setVisibility(View.GONE);
				showShortToast("已通过");
				//发送广播，更新UI
				Intent intent = new Intent(HouseInputActivity.ACTION_SUCCESS_UPDATE_PROBLEM);  
                intent.putExtra("result",HouseInputActivity.SUCCESS_UPDATE_HOUSE_PROBLEM);  
                sendBroadcast(intent);  
                //关闭
				HouseProblemDataActivity.this.finish();
			} else {
				// On failure the screen stays open and the buttons stay visible, so the pass can
				// be tried again.
				progressBar1.setVisibility(View.GONE);
				showShortToast(result.getResultMsg());
			}

			break;

		}
	}

	private void initView() {
		$TextView(R.id.id_title_center).setText("问题详情");// 标题
		$TextView(R.id.house_problem_type).setText(problem.getProblemKind());// 问题类型
		$TextView(R.id.house_problem_time).setText(problem.getAskDate());// 问题时间
		$TextView(R.id.house_problem_status).setText(problem.getZgStatusName());// 问题状态
		$TextView(R.id.house_problem_info).setText(problem.getProblemContent());// 问题描述
		$RelativeLayout(R.id.id_title_left).setOnClickListener(this);
		$Button(R.id.btn_not_go).setOnClickListener(this);
		$Button(R.id.btn_go).setOnClickListener(this);
		// Hidden until the fetch reply shows status 4.
		$Button(R.id.btn_not_go).setVisibility(View.GONE);
		$Button(R.id.btn_go).setVisibility(View.GONE);
		progressBar1 = findViewById(R.id.progressBar1);
		scrollView1 = findViewById(R.id.ScrollView1);
		// Kept hidden until a reply with code 1 arrives.
		scrollView1.setVisibility(View.GONE);
		gv_imagelist = findViewById(R.id.gv_problem_imagelist);// 问题图片列表
		list_reform_process = findViewById(R.id.list_reform_process);// 处理过程
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_title_left:
			finish();
			break;
		case R.id.btn_go:
			// The status is checked again before sending, so a record in any other state shows a
			// message instead.
			if (result.getResultEntity().getZgStatus()==4) {//待验收状态时才能点击通过
				// The progress bar is hidden again in both branches of the accept reply.
				progressBar1.setVisibility(View.VISIBLE);
				pass();
			} else {
				showShortToast("当前问题非待验收状态");
			}
			break;
		case R.id.btn_not_go:
			if (result.getResultEntity().getZgStatus()==4) {//待验收状态时才能点击不通过
				Intent intent = new Intent(mContext, ProblemNotGoActivity.class);
				// Uses the id from the intent's problem, not from the fetched record.
				intent.putExtra("problemId", problem.getProblemId());
				startActivity(intent);
			} else {
				showShortToast("当前问题非待验收状态");
			}
			break;
		}
	}

	/**
	 * Reads the processList field, which onTextSuccess assigns before it creates and attaches this
	 * adapter.
	 */
	class MyListAdapter extends BaseAdapter {
		private LayoutInflater mInflater = null;

		public MyListAdapter() {
			mInflater = LayoutInflater.from(mContext);
		}

		@Override
		public int getCount() {
			return processList.size();
		}

		@Override
		public HouseProblemData.ResultEntityBean.ProcessListBean getItem(int position) {
			return processList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			// The holder is stored as the row's tag, so recycled rows skip the findViewById
			// lookups.
			ViewHodler mViewHodler = null;
			if (convertView == null) {
				mViewHodler = new ViewHodler();
				convertView = mInflater.inflate(R.layout.item_list_house_reform_process, null);
				mViewHodler.reform_process_time = convertView.findViewById(R.id.reform_process_time);
				mViewHodler.reform_process_info = convertView.findViewById(R.id.reform_process_info);
				mViewHodler.gv_reform_process_imagelist = convertView
						.findViewById(R.id.gv_reform_process_imagelist);
				convertView.setTag(mViewHodler);
			} else {
				mViewHodler = (ViewHodler) convertView.getTag();
			}
			mViewHodler.reform_process_time.setText(getItem(position).getAcceptanceDate());
			mViewHodler.reform_process_info.setText(getItem(position).getAcceptanceContent());

			// A new grid adapter is built on every bind because a recycled row may have shown
			// another step's images; this grid subtracts 90 dp rather than 80.
			MyGridViewAdapter adapter = new MyGridViewAdapter(
					(ArrayList<String>) processList.get(position).getImgList(), mContext,(APPUtils.getWidth(mContext) - DensityUtils.dip2px(mContext, 90)) / 4 - 4);
			mViewHodler.gv_reform_process_imagelist.setAdapter(adapter);
			if (!processList.get(position).getImgList().isEmpty()) {
				mViewHodler.gv_reform_process_imagelist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
						Intent intent = new Intent(mContext, LookImageActivity.class);
						// The final position picks this row's step, while pos picks the tapped
						// image within its grid.
						intent.putStringArrayListExtra("imageUrlArr",
								(ArrayList<String>) processList.get(position).getImgList());
						intent.putExtra("currIndex", pos);
						startActivity(intent);
					}
				});
			}
			return convertView;
		}
	}

	/**
	 * Holds the three views of one process row, created once per inflated row.
	 */
	class ViewHodler {
		TextView reform_process_time;
		TextView reform_process_info;
		GridViewViewForScrollView gv_reform_process_imagelist;
	}

}
