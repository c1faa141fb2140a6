/*
 * Shows one community post with its images and like count, lists its comments page by page, and
 * lets the user like or dislike the post or send a comment. onCreate reads the Article extra,
 * builds the views and requests page 1. Every request goes out through HttpClientUtils with a
 * TextHandler carrying one of three request codes, and onTextSuccess and onTextFailure branch on
 * that code. The page, isNext and isLoading fields are shared by pull-to-refresh, load-more and
 * the response handler, and dataList is the only data the inline list adapter reads.
 */
package com.quanotra.community.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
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
import com.quanotra.community.entity.Article;
import com.quanotra.community.entity.CommentList;
import com.quanotra.community.entity.ResultEntity;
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
 * 微圈评论
 */
@SuppressLint("InflateParams")
public class ArticleCommentActivity extends BaseActivity implements View.OnClickListener,
        PullToRefreshBase.OnRefreshListener<ListView>, PullToRefreshBase.OnLastItemVisibleListener {
    /**
     * One-based page number sent with each comment request. Pull-to-refresh resets it to 1,
     * load-more increments it before the request, and pageFailed steps it back when that page
     * could not be loaded.
     */
    private int page = 1;
    /**
     * Request codes for the comment-list fetch, the like or dislike post and the new-comment post,
     * so the shared response callbacks can tell the replies apart.
     */
    private int getCode = 8888;
    private int zanCode = 8889;
    private int commentCode = 8890;

    private List<CommentList> dataList = new ArrayList<CommentList>();
    private PullToRefreshListView comment_list;
    /**
     * isNext turns false once a page comes back shorter than Constans.pageSize. isLoading blocks a
     * second load-more while one is pending, and it is cleared on any success or failure of the
     * list request.
     */
    private boolean isNext = true;
    private boolean isLoading;

    private Article article;
    private TextView tv_zan;
    /**
     * Records whether the last like request sent "Zan" (true) or "Cai" (false), so the success
     * branch knows which way to move the counter.
     */
    private boolean zanOrCai;

    private EditText et_comment;
    private TextView tv_fasong;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The launching Intent must carry a Serializable Article under "article", because
        // initViews and every request read it without a null check.
        article = (Article) getIntent().getSerializableExtra("article");
        // Keeps the soft keyboard closed when the screen opens, even though the comment box is on
        // screen.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setContentView(R.layout.activity_article_comment);
        initViews();
        httpGetData();
    }

    private void initViews() {
        $TextView(R.id.id_title_center).setText("微圈评论");
        $RelativeLayout(R.id.id_title_left).setOnClickListener(this);

        if (!TextUtils.isEmpty(article.getRegIcon())) {
            ImageLoader.getInstance().displayImage(article.getRegIcon(),
                    (ImageView) findViewById(R.id.iv_touxiang));
        }
        $TextView(R.id.tv_title).setText(article.getPostTitle());
        $TextView(R.id.tv_time).setText(BusinessUtils.getHowLongByStrDate(article.getPostDate()));
        $TextView(R.id.tv_content).setText(article.getPostContent());

        // The image grid is set up only when the post has pictures; otherwise it keeps whatever
        // the layout defines.
        if (article.getPicList().size() > 0) {
            GridViewViewForScrollView gv = findViewById(R.id.gv_imagelist);
            // 宽度= 总宽度减掉前边的，之后除以列数
            MyGridViewAdapter adapter = new MyGridViewAdapter(article
                    .getPicList(), ArticleCommentActivity.this,
                    (APPUtils.getWidth(ArticleCommentActivity.this) - DensityUtils.dip2px(this, 25 * 4.4f)) / 3);
            gv.setAdapter(adapter);
            gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
                    Intent intent = new Intent(ArticleCommentActivity.this, LookImageActivity.class);
                    // Passes the whole picture list plus the tapped index, so the viewer can open
                    // at that picture and page through the rest.
                    intent.putStringArrayListExtra("imageUrlArr", article.getPicList());
                    intent.putExtra("currIndex", index);
                    startActivity(intent);
                }
            });
        }

        tv_zan = $TextView(R.id.tv_zan);
        tv_zan.setText(article.getZanNum());
        $LinearLayout(R.id.ll_zan).setOnClickListener(this);

        comment_list = findViewById(R.id.pull_refresh_comment_list);
        comment_list.setOnRefreshListener(this);
        comment_list.setOnLastItemVisibleListener(this);
        // The adapter field is assigned by its initializer before onCreate runs, so it is already
        // non-null here.
        comment_list.setAdapter(adapter);

        et_comment = $EditText(R.id.et_comment);
        tv_fasong = $TextView(R.id.tv_fasong);
        tv_fasong.setOnClickListener(this);
        et_comment.addTextChangedListener(new EditChangedListener());
    }

    /**
     * 获取评论数据
     */
    private void httpGetData() {
        RequestParams params = HttpClientUtils.getBaseRequestParams(this);
        // tokenId comes from APPCache.user, so a logged-in user must be cached before this screen
        // is used.
        params.put("tokenId", APPCache.user.getTokenId()); // 用户登录令牌
        params.put("page", page); // 页号:第几页数据
        params.put("simpleParam", article.getPostId()); // 帖子Id
        HttpClientUtils.newClient().post("https://api.community.example/rest/inf/bbs/getCommentList", params,
                new TextHandler(getCode, this));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.id_title_left) {
            finish();
        } else if (v.getId() == R.id.ll_zan) {
            httpPostData(true);
        } else if (v.getId() == R.id.tv_fasong) {
            httpPostData(false);
        }
    }

    /**
     * 发表评论或点赞或踩
     */
    private void httpPostData(boolean isZan) {
        RequestParams params = HttpClientUtils.getBaseRequestParams(this);
        params.put("tokenId", APPCache.user.getTokenId()); // 用户登录令牌
        params.put("sectionId", article.getSectionId()); // 版块id
        params.put("postId", article.getPostId()); // 帖子Id

        if (isZan) {
            // A like is sent only when getIfZan() is exactly "0"; any other value, null included,
            // falls through to the dislike path.
            if ("0".equals(article.getIfZan())) {
                zanOrCai = true;
                params.put("commentType", "Zan"); // 评论类型
            } else {
                // When both the like and dislike flags are already set, nothing is sent and the
                // user only gets a toast.
                if (!"0".equals(article.getIfCai())) {
                    showShortToast("又赞又踩, 还想干嘛!");
                    return;
                }
                zanOrCai = false;
                params.put("commentType", "Cai"); // 评论类型
            }
            HttpClientUtils.newClient().post("https://api.community.example/rest/inf/bbs/doCommentBbsPost", params,
                    new TextHandler(zanCode, this));
        } else {
            params.put("commentType", "Normal"); // 评论类型
            String content = et_comment.getText().toString();
            // Only an empty box is rejected here; the content is trimmed just before it is sent.
            if (TextUtils.isEmpty(content)) {
                showShortToast("评论内容为空, 发送中止!");
            } else {
                params.put("postContent", content.trim());
                HttpClientUtils.newClient().post("https://api.community.example/rest/inf/bbs/doCommentBbsPost",
                        params, new TextHandler(commentCode, this));
            }
        }
    }

    @Override
    public void onTextSuccess(int rspCode, Header[] headers, String rspString) {
        super.onTextSuccess(rspCode, headers, rspString);
        if (rspCode == getCode) {
            // Cleared before parsing so that load-more works again whatever result code comes
            // back.
            isLoading = false;
            // 评论
            ResultList<CommentList> result = new Gson().fromJson(rspString,
                    new TypeToken<ResultList<CommentList>>() {
                    }.getType());
            if (result.getResultCode() == 1) {
                // Page 1 replaces the list, which is what a refresh needs; later pages append so
                // the earlier comments stay in place.
                if (page == 1) {
                    // The adapter reads the dataList field on each call, so the
                    // notifyDataSetChanged below picks up the swapped reference.
                    dataList = result.getResultList();
                    isNext = true;
                } else {
                    dataList.addAll(result.getResultList());
                }
                // A short page marks the end. For example, if pageSize were 10 and 4 comments came
                // back, isNext turns false and further load-more attempts only show a toast.
                if (result.getResultList().size() < Constans.pageSize) {
                    isNext = false;
                }
                adapter.notifyDataSetChanged();
                comment_list.onRefreshComplete();
            } else if (-3 == result.getResultCode()) {
                BusinessUtils.userOut();
                Intent intent = new Intent(this, LoginActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            } else {
                // Any other result code is treated as a failed page, so the page number is rolled
                // back before the server message is shown.
                pageFailed();
                showShortToast(result.getResultMsg());
            }
        } else {
            // Like, dislike and comment replies share one generic envelope; only its result code
            // and message are used.
            ResultEntity<?> result = new Gson().fromJson(rspString,
                    new TypeToken<ResultEntity<?>>() {
                    }.getType());
            if (result.getResultCode() == 1) {
                if (rspCode == zanCode) {
                    // 赞或踩
                    if (zanOrCai) {
                        // 赞
                        article.setIfZan("1");
                        // The count is kept as a string on the Article, so it is parsed, changed
                        // by one and written back. A non-numeric count would throw here.
                        article.setZanNum(String.valueOf(Integer.parseInt(article.getZanNum()) + 1));
                        showShortToast("点赞成功!");
                    } else {
                        // 取消赞
                        article.setIfCai("1");
                        article.setZanNum(String.valueOf(Integer.parseInt(article.getZanNum()) - 1));
                        showShortToast("取消赞成功!");
                    }
                    tv_zan.setText(article.getZanNum());
                } else if (rspCode == commentCode) {
                    // 发送评论
                    showShortToast("评论发送成功!");
                    et_comment.setText(null);
                    // Reloads from page 1 so the newly posted comment appears, and also refreshes
                    // the last-updated label.
                    onRefresh(comment_list);
                }
            } else if (-3 == result.getResultCode()) {
                BusinessUtils.userOut();
                Intent intent = new Intent(this, LoginActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            } else {
                showShortToast(result.getResultMsg());
            }
        }
    }

    @Override
    public void onTextFailure(int rspCode, Header[] headers, String rspString, Throwable throwable) {
        super.onTextFailure(rspCode, headers, rspString, throwable);
        // Only list-fetch failures need handling here, because they must release isLoading and
        // undo the page step. Like and comment failures are left to the base class.
        if (rspCode == getCode) {
            isLoading = false;
            pageFailed();
        }
    }

    /** 未加载到的页不算数, 结束刷新 */
    private void pageFailed() {
        // Page 1 is never decremented, so a failed refresh leaves page at 1 and the next load-more
        // asks for page 2.
        if (page > 1) {
            page--;
        }
        comment_list.onRefreshComplete();
    }

    // 监听下拉刷新数据
    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // Stamps the pull header with the current date and time in abbreviated form before
        // reloading.
        String label = DateUtils.formatDateTime(this, System.currentTimeMillis(),
                DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
        page = 1;
        httpGetData();
    }

    // 监听上拉加载更多数据
    @Override
    public void onLastItemVisible() {
        // Ignores repeated last-item callbacks while a page request is pending, so the page number
        // is not advanced twice for one load.
        if (isLoading) {
            return;
        }
        if (isNext) {
            isLoading = true;
            page++;
            httpGetData();
        } else {
            showShortToast("没有更多内容了!");
        }
    }

    /**
     * Row adapter backed by dataList; each position doubles as the item id.
     */
    private BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public Object getItem(int position) {
            return dataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses recycled rows through the holder stored in the view tag, so findViewById runs
            // only when a row is first inflated.
            CacheView cv;
            if (convertView == null) {
                cv = new CacheView();
                convertView = LayoutInflater.from(ArticleCommentActivity.this).inflate(
                        R.layout.item_article_comment, null);
                cv.custName = convertView.findViewById(R.id.tv_custName);
                cv.commentDate = convertView.findViewById(R.id.tv_commentDate);
                cv.commentInfo = convertView.findViewById(R.id.tv_commentInfo);
                convertView.setTag(cv);
            } else {
                cv = (CacheView) convertView.getTag();
            }
            cv.custName.setText(dataList.get(position).getCustName());
            cv.commentDate.setText(BusinessUtils.getHowLongByStrDate(dataList.get(position)
                    .getCommentDate()));
            cv.commentInfo.setText(dataList.get(position).getCommentInfo());
            return convertView;
        }
    };

    private static class CacheView {
        TextView custName;
        TextView commentDate;
        TextView commentInfo;
    }

    /** 评论输入变化，发送按钮文字颜色变化 **/
    class EditChangedListener implements TextWatcher {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Switches the send button to the title colour once the box holds at least one
            // character, and back to text_2 when it is emptied. Whitespace counts as a character
            // here.
            if (et_comment.getText().toString().length() >= 1) {
                ColorStateList csl = getBaseContext().getResources().getColorStateList(
                        R.color.activity_title_color);
                tv_fasong.setTextColor(csl);
            } else {
                ColorStateList csl = getBaseContext().getResources().getColorStateList(R.color.text_2);
                tv_fasong.setTextColor(csl);
            }

        }
    }
}
