/*
 * Shows a paged, pull-to-refresh list of community posts and lets the user like or unlike a post,
 * open its comments or images, and start a new post. httpGetData posts the current page number;
 * the getCode reply replaces articleList on page 1 and appends to it on later pages.
 * onLastItemVisible advances page, while onRefresh and onResume restart at page 1. Likes go
 * through zan, which records the tapped index and direction in currIndex and isZan so the postCode
 * reply can update that post's count locally. Replies are told apart only by request code, and
 * bodies that don't parse are routed to onTextFailure.
 */
package com.quanotra.community.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quanotra.community.R;
import com.quanotra.community.activity.ArticleCommentActivity;
import com.quanotra.community.activity.LoginActivity;
import com.quanotra.community.activity.LookImageActivity;
import com.quanotra.community.activity.ReleaseArticleActivity;
import com.quanotra.community.adapter.MyGridViewAdapter;
import com.quanotra.community.entity.Article;
import com.quanotra.community.entity.ResultList;
import com.quanotra.community.framework.httpclient.RequestParams;
import com.quanotra.community.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.community.framework.httpclient.plus.TextHandler;
import com.quanotra.community.framework.pulltorefresh.PullToRefreshBase;
import com.quanotra.community.framework.pulltorefresh.PullToRefreshListView;
import com.quanotra.community.framework.view.GridViewViewForScrollView;
import com.quanotra.community.util.APPCache;
import com.quanotra.community.util.APPUtils;
import com.quanotra.community.util.BusinessUtils;
import com.quanotra.community.util.Constans;
import com.quanotra.community.util.DensityUtils;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

/**
 * 微圈
 */
public class WeQuanFragment extends BaseFragmet implements View.OnClickListener,
		PullToRefreshBase.OnRefreshListener<ListView>, PullToRefreshBase.OnLastItemVisibleListener,
		AdapterView.OnItemClickListener {
	private RelativeLayout fabu;
	private PullToRefreshListView refreshLV;
	/**
	 * 1-based page number sent with each list request; raised before loading more and lowered
	 * again if that load fails.
	 */
	private int page = 1;
	/**
	 * Request codes that route replies in onTextSuccess: getCode for the post list, and any other
	 * code, in practice postCode, for like requests.
	 */
	private int getCode = 8888, postCode = 8889;
	private List<Article> articleList = new ArrayList<Article>();
	/**
	 * Becomes false once a page returns fewer than Constans.pageSize posts; reset on each
	 * first-page load.
	 */
	private boolean isNext = true;
	/**
	 * Direction of the last like request, read when its reply arrives.
	 */
	private boolean isZan;
	/**
	 * Index in articleList of the post whose like request was last sent.
	 */
	private int currIndex;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_weiquan, container, false);
		initViews(v);
		return v;
	}

	private void initViews(View v) {
		fabu = v.findViewById(R.id.rl_fabu);
		fabu.setOnClickListener(this);
		refreshLV = v.findViewById(R.id.pull_refresh_list);
		refreshLV.setOnRefreshListener(this);
		refreshLV.setOnLastItemVisibleListener(this);
		// The divider height is in pixels, giving a fixed gap between post cards.
		refreshLV.getRefreshableView().setDividerHeight(15);
		refreshLV.setAdapter(adapter);
		refreshLV.setOnItemClickListener(this);
	}

	/** 刷新方法 */
	public void initDataAll() {
		httpGetData();
	}

	private void httpGetData() {
		RequestParams params = HttpClientUtils.getBaseRequestParams(getActivity());
		params.put("tokenId", APPCache.user.getTokenId());
		params.put("page", page);
		HttpClientUtils.newClient().post("https://api.community.example/rest/inf/bbs/getBbsPostList", params,
				new TextHandler(getCode, this));
	}

	/**
	 * Holds a row's child views in the row's tag, so recycled rows skip the findViewById lookups.
	 */
	private static class CacheView {
		ImageView regIcon;
		TextView tv_title, tv_time, tv_content, tv_zan;
		GridViewViewForScrollView gv_imagelist;
		LinearLayout ll_zan, ll_comment;
	}

	private BaseAdapter adapter = new BaseAdapter() {

		@Override
		public int getCount() {
			// articleList is replaced by the list from a first-page reply, so count and lookup
			// both guard against null.
			return articleList != null ? articleList.size() : 0;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Object getItem(int position) {
			return articleList != null ? articleList.get(position) : null;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			CacheView cache;
			final Article article = (Article) getItem(position);
			if (convertView == null) {
				cache = new CacheView();
				convertView = getActivity().getLayoutInflater().inflate(
						R.layout.item_article, null);
				cache.regIcon = convertView.findViewById(R.id.iv_touxiang);
				cache.tv_title = convertView.findViewById(R.id.tv_title);
				cache.tv_time = convertView.findViewById(R.id.tv_time);
				cache.tv_content = convertView.findViewById(R.id.tv_content);
				cache.ll_zan = convertView.findViewById(R.id.ll_zan);
				cache.tv_zan = convertView.findViewById(R.id.tv_zan);
				cache.ll_comment = convertView.findViewById(R.id.ll_comment);
				cache.gv_imagelist = convertView.findViewById(R.id.gv_imagelist);

				convertView.setTag(cache);
			} else {
				cache = (CacheView) convertView.getTag();
			}

			//图像
			if (TextUtils.isEmpty(articleList.get(position).getRegIcon())) {
				cache.regIcon.setImageResource(R.drawable.icon_noimage);
			} else {
				ImageLoader.getInstance().displayImage(articleList.get(position).getRegIcon(), cache.regIcon);
			}

			cache.tv_title.setText(articleList.get(position).getUserName());// 标题
			cache.tv_time.setText(BusinessUtils.getHowLongByStrDate(articleList
					.get(position).getPostDate()));// 时间
			cache.tv_content.setText(articleList.get(position).getPostContent());// 内容
			// The like count is a string, so it is set as text rather than as a resource id.
			cache.tv_zan.setText(articleList.get(position).getZanNum());// 点赞数

			//图片
			MyGridViewAdapter gridAdapter = null;
			// Cell width is the screen width minus 80dp, times 2/3 for a single picture, or a
			// third of it minus 4 px for several; on a 1080 px screen where 80dp is 240 px, that
			// is 560 px for one picture and 276 px for each of several.
			if (article.getPicList().size() == 1) {// 有一张图片
				gridAdapter = new MyGridViewAdapter(articleList.get(position).getPicList(),
					    getActivity(),
					    (APPUtils.getWidth(getActivity()) - DensityUtils.dip2px(
								getActivity(), 80)) * 2 /3 );
			} else if (article.getPicList().size() > 1) {// 有多张图片
				gridAdapter = new MyGridViewAdapter(articleList.get(position).getPicList(),
						getActivity(),
						(APPUtils.getWidth(getActivity()) - DensityUtils.dip2px(
								getActivity(), 80)) / 3 - 4);
			}
			if(!article.getPicList().isEmpty()){
				cache.gv_imagelist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int index,long id) {
						Intent intent = new Intent(getActivity(),LookImageActivity.class);
						// Opens the image viewer at the tapped picture, passing the post's full
						// picture list.
						intent.putStringArrayListExtra("imageUrlArr", articleList.get(position).getPicList());
						intent.putExtra("currIndex", index);
						startActivity(intent);
					}
				});
			}
			
			cache.gv_imagelist.setAdapter(gridAdapter);

			cache.ll_zan.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {// 按钮点赞
					// position is captured per bind, so each row's buttons act on the post
					// currently shown in it.
					zan(position);
				}
			});

			cache.ll_comment.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {//评论
					getCommentList(position);
				}
			});

			return convertView;
		}
	};

	// 点赞 取消点赞
	private void zan(int position) {
		// Stored for the reply handler, which updates the post at currIndex once the server
		// confirms.
		currIndex = position;
		Article article = articleList.get(position);
		RequestParams params = HttpClientUtils.getBaseRequestParams(getActivity());
		params.put("tokenId", APPCache.user.getTokenId());
		params.put("postId", article.getPostId());
		// A post not yet liked sends Zan; one already liked but with ifCai still "0" sends Cai; a
		// post with both flags set sends nothing.
		if ("0".equals(article.getIfZan())) {// 点赞
			isZan = true;
			params.put("commentType", "Zan");
		} else if ("0".equals(article.getIfCai())) {// 取消点赞
			isZan = false;
			params.put("commentType", "Cai");
		} else {
			showShortToast("又赞又踩, 还想干嘛!");
			return;
		}
		HttpClientUtils.newClient().post("https://api.community.example/rest/inf/bbs/doCommentBbsPost", params,
				new TextHandler(postCode, this));
	}

	// 获取评论
	private void getCommentList(int position) {
		Intent intent = new Intent(getActivity(), ArticleCommentActivity.class);
		intent.putExtra("article", articleList.get(position));
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(getActivity(), ReleaseArticleActivity.class);// 跳转到发布文章页面
		startActivity(intent);
	}

	@Override
	public void onTextSuccess(int requestCode, Header[] headers,
			String resString) {
		super.onTextSuccess(requestCode, headers, resString);
		if (requestCode == getCode) {
			ResultList<Article> result = null;
			// Gson throws on a malformed body and returns null for an empty one; both cases end in
			// onTextFailure.
			try {
				result = new Gson().fromJson(resString, new TypeToken<ResultList<Article>>() {
				}.getType());
			} catch (JsonParseException e) {
				// A body that is no JSON reply is handled as a failed request below.
			}
			if (result == null) {
				onTextFailure(requestCode, headers, resString, null);
				return;
			}

			if (result.getResultCode() == 1) {
				// Page 1 replaces the list and reopens paging; later pages append. Example: with a
				// page size of 10, a reply of 7 posts sets isNext false, so the next scroll to the
				// bottom only shows a toast.
				if (page == 1) {
					articleList = result.getResultList();
					isNext = true;
				} else {
					articleList.addAll(result.getResultList());
				}

				if (result.getResultList().size() < Constans.pageSize) {// 没更多内容
					isNext = false;
				}
				adapter.notifyDataSetChanged();
				// Stops the pull or load-more spinner once the rows are updated.
				refreshLV.onRefreshComplete();

			} else if (-3 == result.getResultCode()) {// 用户退出
				BusinessUtils.userOut();
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
				getActivity().finish();
			} else {
				showShortToast(result.getResultMsg());
			}
		} else {
			// The like reply's list isn't used, only its code and message, so the wildcard type is
			// enough to parse it.
			ResultList<?> result = null;
			try {
				result = new Gson().fromJson(resString, new TypeToken<ResultList<?>>() {
				}.getType());
			} catch (JsonParseException e) {
				// A body that is no JSON reply is handled as a failed request below.
			}
			if (result == null) {
				onTextFailure(requestCode, headers, resString, null);
				return;
			}
			if (result.getResultCode() == 1) {// 点赞或取消点赞成功
				// Updates the post locally instead of reloading: a like sets ifZan to "1" and
				// raises the count by one, e.g. "12" becomes "13"; an unlike sets ifCai to "1" and
				// lowers it by one.
				Article article = articleList.get(currIndex);
				if (isZan) {
					article.setIfZan("1");
					int zanNum = Integer.parseInt(article.getZanNum()) + 1;
					article.setZanNum(zanNum + "");
					showShortToast("点赞成功!");
				} else {
					article.setIfCai("1");
					int zanNum = Integer.parseInt(article.getZanNum()) - 1;
					article.setZanNum(zanNum + "");
					showShortToast("取消赞成功!");
				}
				adapter.notifyDataSetChanged();
			} else if (-3 == result.getResultCode()) {//用户退出
				BusinessUtils.userOut();
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
				getActivity().finish();
			} else {
				showShortToast(result.getResultMsg());
			}
		}
	}

	@Override
	public void onTextFailure(int requestCode, Header[] headers, String resString, Throwable throwable) {
		super.onTextFailure(requestCode, headers, resString, throwable);
		// A failed load-more asks for the same page next time; a reload is already on page 1.
		if (requestCode == getCode && page > 1) {
			page--;
		}
		// Ends the spinner for failed like requests too, not only list loads.
		refreshLV.onRefreshComplete();
		showShortToast("网络异常");
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(getActivity(), ArticleCommentActivity.class);
		// position is taken here as one ahead of the articleList index.
		intent.putExtra("article", articleList.get(position - 1));
		startActivity(intent);
	}

	@Override
	public void onLastItemVisible() {
		// Each time the last row comes into view while isNext holds, the next page is requested.
		if (isNext) {
			page++;
			httpGetData();
		} else {
			showShortToast("没有更多内容了!");
		}

	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
						| DateUtils.FORMAT_ABBREV_ALL);
		refreshLV.getLoadingLayoutProxy().setLastUpdatedLabel(label);
		// A pull resets to page 1 so the reply replaces the list; the label records when the pull
		// happened.
		page = 1;
		httpGetData();
	}

	@Override
	public void onResume() {
		super.onResume();
		// refreshLV is null until onCreateView has run initViews, so no request is sent before the
		// views exist.
		if(refreshLV!=null){
			// Reloads from the first page, which replaces the list instead of appending to it.
			page = 1;
			httpGetData();
			adapter.notifyDataSetChanged();
		}
	}
}
