/*
 * Shows a paged list of notices for one notify type, fetched by POST from the server. The first
 * page loads lazily the first time the fragment becomes visible, and the list then replaces the
 * spinner layout in the root view. Pulling down reloads page 1, and reaching the last row asks for
 * the next page. Every reply returns through onTextSuccess or onTextFailure, keyed by request
 * code: 0 for page 1, 1 for a further page, and 3 for the question info of a tapped row. A result
 * code of -3 logs the user out and restarts the app at the login screen.
 */
package com.quanotra.community.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quanotra.community.R;
import com.quanotra.community.activity.AnswerActivity;
import com.quanotra.community.activity.LoginActivity;
import com.quanotra.community.activity.NormalActivity;
import com.quanotra.community.activity.QuestionStatiActivity;
import com.quanotra.community.entity.Answer;
import com.quanotra.community.entity.Notice;
import com.quanotra.community.entity.ResultList;
import com.quanotra.community.framework.httpclient.AsyncHttpClient;
import com.quanotra.community.framework.httpclient.RequestParams;
import com.quanotra.community.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.community.framework.httpclient.plus.TextHandler;
import com.quanotra.community.framework.pulltorefresh.PullToRefreshBase;
import com.quanotra.community.framework.pulltorefresh.PullToRefreshListView;
import com.quanotra.community.util.APPCache;
import com.quanotra.community.util.BusinessUtils;
import com.quanotra.community.util.Constans;
import com.quanotra.community.util.L;

import cz.msebera.android.httpclient.Header;

import java.util.List;

@SuppressLint("InflateParams")
public class NoticeFragment extends BaseLazyFragment implements PullToRefreshBase.OnRefreshListener<ListView>, AdapterView.OnItemClickListener, PullToRefreshBase.OnLastItemVisibleListener{
private static final String TAG="NoticeFragment";
	private PullToRefreshListView mPullToRefreshListView;
	private NoticeAdapter mAdapter;
	private List<Notice> mDataList;
	/**
	 * Last page number requested; sendRequest receives it as the page parameter.
	 */
	private int page=1;
	/**
	 * True until page 1 succeeds. It decides whether a reply installs the list in place of the
	 * spinner or only ends a refresh.
	 */
	private boolean isFirstRequest;
	/**
	 * Set when the latest page came back full, which suggests the server may hold more.
	 */
	private boolean canUpPullRefresh;
	private RelativeLayout mRootView;
	private AsyncHttpClient mClient;
	private LayoutInflater mInflater;
	/**
	 * Lets the "no more content" toast appear once per page-1 load; a successful page-1 reply sets
	 * it again.
	 */
	private boolean needTips=true;
	private String notifyType;
	/**
	 * Codes passed to TextHandler and returned to onTextSuccess; 3 is used as a literal for the
	 * question-info call.
	 */
	private static final int REQUEST_CODE_NOTI=0,REQUEST_CODE_NOTI_UP=1;
/**
 * Row of mDataList that was tapped, kept until the question-info reply arrives.
 */
private int questionIndex;
	public NoticeFragment() {
	}

	/**
	 * Also stores the type in the arguments, so onCreate can read it back after the system
	 * recreates the fragment.
	 */
	public NoticeFragment(String notifyType) {
		this.notifyType=notifyType;
		Bundle args = new Bundle();
		args.putString("notifyType", notifyType);
		setArguments(args);
	}
	
@Override
public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	// The system recreates the fragment with the no-argument constructor and its arguments.
	notifyType = getArguments().getString("notifyType");
	mClient = HttpClientUtils.newClient();
	 mInflater = getActivity().getLayoutInflater();
}
	
	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		// Reuses the root once inflated, so the view returned after the first call keeps the list
		// or placeholder already added to it.
		if (null == mRootView) {
				mRootView = (RelativeLayout) inflater.inflate(R.layout.fragment_spinner_progress,null);
		}
		return mRootView;
	}
	
	@Override
	protected void onFirstUserVisible() {
		L.d(TAG, "onFirstUserVisible");
		// The list comes from mInflater, which onCreate sets. The fragment must therefore be
		// created before it first becomes visible.
		if (null == mRootView) {
			mRootView = (RelativeLayout) mInflater.inflate(R.layout.fragment_spinner_progress,null);
		}
		mPullToRefreshListView = (PullToRefreshListView)
				mInflater.inflate(R.layout.fragment_notice_list, null);
		mPullToRefreshListView.setOnRefreshListener(this);
		mPullToRefreshListView.setOnLastItemVisibleListener(this);
		ListView actualListView = mPullToRefreshListView.getRefreshableView();
		mPullToRefreshListView.setOnItemClickListener(this);
		registerForContextMenu(actualListView);
		isFirstRequest = true;
		sendRequest(1,REQUEST_CODE_NOTI);
	}

	@Override
	public void onTextFailure(int requestCode, Header[] headers, String responseString, Throwable throwable) {
		super.onTextFailure(requestCode, headers, responseString, throwable);
		L.e(TAG,"请求失败", throwable);
		// Undoes the increment from onLastItemVisible, so the next scroll asks for the same page
		// again. For example, page is 2, a scroll makes it 3, the request fails, and page returns
		// to 2.
		if (requestCode == REQUEST_CODE_NOTI_UP) {
			page--;
		}
		// A failed first load takes the spinner away; later ones end the pull indicator.
		if (isFirstRequest) {
			mRootView.removeAllViews();
		} else {
			mPullToRefreshListView.onRefreshComplete();
		}
		showShortToast("网络异常");
	}

	/**
	 * Parses the body as a notice list for codes 0 and 1, and also for 3, where the same body is
	 * parsed again as an answer list.
	 */
	@Override
	public void onTextSuccess(int requestCode, Header[] headers, String responseString) {
		super.onTextSuccess(requestCode, headers, responseString);
		Gson gson = new Gson();
		ResultList<Notice> result = null;
		try {
			result = gson.fromJson(responseString,new TypeToken<ResultList<Notice>>(){}.getType());
		} catch (JsonParseException e) {
			// A body that is no JSON reply is handled as a failed request below.
		}
		if (result == null) {
			// Passes a null throwable, so a malformed body gets the same page rollback and toast
			// as a network error.
			onTextFailure(requestCode, headers, responseString, null);
			return;
		}
		Intent intent;
		switch (requestCode) {
		case REQUEST_CODE_NOTI:
			if (result.getResultCode()==1) {
				needTips=true;
				mDataList=result.getResultList();
				// Compares the reply's size with the page size. If the page size were 10, a
				// 10-item reply enables more loading and a 7-item reply disables it.
				if (mDataList.size()>=Constans.pageSize) {
					canUpPullRefresh= true;
				}else{
					
				// An empty first page swaps in the no-content layout and skips adapter setup.
				if (mDataList.size()==0) {
					View view=mInflater.inflate(R.layout.fragment_no_content, mRootView,false);
					mRootView.removeAllViews();
					mRootView.addView(view);
					break;
				}else{

					canUpPullRefresh=false;
				}
				}
				// The adapter reads the mDataList field on each call, so after a refresh,
				// notifyDataSetChanged alone shows the new list.
				if (isFirstRequest) {
					mAdapter = new NoticeAdapter();
					mPullToRefreshListView.setAdapter(mAdapter);
					mRootView.removeAllViews();
					mRootView.addView(mPullToRefreshListView);
					isFirstRequest=false;
				}else{
					mAdapter.notifyDataSetChanged();
					mPullToRefreshListView.onRefreshComplete();
				}
			}else{
				// -3 signs the user out. The two flags start the login screen in a fresh task that
				// has no other activities.
				if (-3==result.getResultCode()) {
					BusinessUtils.userOut();
			intent=new Intent(getActivity(), LoginActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
			getActivity().finish();
				return;
				}
				showShortToast(result.getResultMsg());
			}
			break;
		case REQUEST_CODE_NOTI_UP:
			if (result.getResultCode()==1) {
				List<Notice> newData=result.getResultList();
				// Appends to the current list, so rows keep their order across pages.
				mDataList.addAll(newData);
			if (newData.size()>=Constans.pageSize) {
				canUpPullRefresh= true;
			}else{
				
				canUpPullRefresh=false;
			}
			mAdapter.notifyDataSetChanged();
			mPullToRefreshListView.onRefreshComplete();
				L.d(TAG, "上拉加载完成了！！");
			}else{
				if (-3==result.getResultCode()) {
					BusinessUtils.userOut();
			intent=new Intent(getActivity(), LoginActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
			getActivity().finish();
				return;
				}
				showShortToast(result.getResultMsg());
			}
			break;
			

		// Reply to the question-info request from onItemClick. The tapped row is found through
		// questionIndex, which was stored before the request was sent.
		case 3:
			intent = null;
			
			ResultList<Answer> answerResult=gson.fromJson(responseString, new TypeToken<ResultList<Answer>>(){}.getType());
			// A "false" message opens the answer screen with the notice's id, title and summary.
			if ("false".equals(answerResult.getResultMsg())) {
				intent = new Intent(getActivity(), AnswerActivity.class);
				intent.putExtra("notifyId", mDataList.get(questionIndex).getNotifyId());
				intent.putExtra("notifyTitle", mDataList.get(questionIndex).getNotifyTitle());
				intent.putExtra("simpleContent", mDataList.get(questionIndex).getSimpleContent());
			}else if ("true".equals(result.getResultMsg())) {
				intent = new Intent(getActivity(), QuestionStatiActivity.class);
				intent.putExtra("notifyId", mDataList.get(questionIndex).getNotifyId());
			}
			
			if (intent != null) {
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Sends the token, the page number and the notify type from the arguments. The reply goes to
	 * this fragment's callbacks with the given code.
	 */
	public void sendRequest(int page,int requestCode) {
		RequestParams params = HttpClientUtils.getBaseRequestParams(getActivity());
		params.put("tokenId", APPCache.user.getTokenId());
		params.put("page", page);
		params.put("simpleParam",notifyType);
		mClient.post("https://api.community.example/rest/sr/notify/getNotifyList", params, new TextHandler(requestCode, this));
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		 String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),
	                DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
	                        | DateUtils.FORMAT_ABBREV_ALL);

	        // Update the LastUpdatedLabel
	        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
	        // Resets paging, so the next scroll after a refresh asks for page 2.
	        page=1;
		sendRequest(1, REQUEST_CODE_NOTI);
	}

	@Override
	public void onLastItemVisible() {
		L.d(TAG, "上拉加载。。。");
// Each scroll to the end while more may exist asks for one further page.
if (canUpPullRefresh) {
	page++;
	sendRequest(page, REQUEST_CODE_NOTI_UP);
}else{
	if (needTips) {
		showShortToast("没有更多内容了");
		needTips=false;
	}
}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions from the pull-to-refresh list are one ahead of mDataList indices, so position
		// 1 is the first notice. A flag of "0" opens the web detail screen, and "1" asks the
		// server for question info first.
		String isQues=mDataList.get(position-1).getIfQues();
		switch (isQues) {
		case "0":
			//IF_QUES=0返回的的url

			 Intent intent = new Intent(getActivity(), NormalActivity.class);
				intent.putExtra("notifyId", mDataList.get(position-1).getNotifyId());
				intent.putExtra("notifyUrl", mDataList.get(position-1).getHtmlUrl());
				intent.putExtra("isComment", mDataList.get(position-1).getIsComment());
				intent.putExtra("notifyImage", mDataList.get(position-1).getNewsImgUrl());
				intent.putExtra("notifyTitle", mDataList.get(position-1).getNotifyTitle());
				intent.putExtra("simpleContent", mDataList.get(position-1).getSimpleContent());
				startActivity(intent);
			break;
		case "1":
			//IF_QUES=1
			questionIndex=position-1;
			RequestParams params = HttpClientUtils.getBaseRequestParams(getActivity());
			params.put("tokenId", APPCache.user.getTokenId());
			params.put("simpleParam", mDataList.get(position-1).getNotifyId());
			HttpClientUtils.newClient().post("https://api.community.example/rest/sr/notify/getQuesInfo", params, new TextHandler(3, this));
			break;


		default:
			break;
		}
		
		
	}
	
	/**
	 * Binds each row from the fragment's mDataList, so any change to that list must be followed by
	 * notifyDataSetChanged.
	 */
	private class NoticeAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return mDataList.size();
		}

		@Override
		public Object getItem(int position) {
			return mDataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Row views are recycled. The holder found through the tag avoids repeating
			// findViewById on reused rows.
			if (convertView==null) {
				holder = new ViewHolder();
				convertView= mInflater.inflate(R.layout.item_notice_layout1, parent,false);
				holder.item_img = convertView.findViewById(R.id.item_img);
				holder.item_tv_title = convertView.findViewById(R.id.item_tv_title);
				holder.item_tv_content = convertView.findViewById(R.id.item_tv_content);
				holder.item_tv_date = convertView.findViewById(R.id.item_tv_date);
				
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			// A notice with no image URL gets a placeholder icon. This also clears any picture
			// left on a recycled row.
			if (TextUtils.isEmpty(mDataList.get(position).getNewsImgUrl())) {
				holder.item_img.setImageResource(R.drawable.icon_noimage);
			}else {
				ImageLoader.getInstance().displayImage(mDataList.get(position).getNewsImgUrl(), holder.item_img);
			}
				holder.item_tv_title.setText(mDataList.get(position).getNotifyTitle());
				holder.item_tv_content.setText(mDataList.get(position).getSimpleContent());
				holder.item_tv_date.setText(mDataList.get(position).getPublishDate());
			return convertView;
		}
		
	}
	
	static class ViewHolder {
		ImageView item_img;
		TextView item_tv_title;
		TextView item_tv_content;
		TextView item_tv_date;
	}
}
