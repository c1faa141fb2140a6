/*
 * Shows one bottled-water product for purchase, identified by the goodsId intent extra, and passes
 * the chosen quantity on to the order payment screen. On creation it wires the click handlers,
 * sets the quantity to 1, and sends two POST requests tagged 101 and 102. Their text replies come
 * back through onTextSuccess, which routes by request code to fill either the product views or the
 * single top comment. After initViews sets currentNumber, it changes only through mHandler
 * messages posted by the plus and minus buttons, and it is read again when the order is built.
 * Buying is refused until the product reply has set buyWater.
 */
package com.quanotra.community.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quanotra.community.R;
import com.quanotra.community.entity.BuyWater;
import com.quanotra.community.entity.CommentList;
import com.quanotra.community.entity.OrderPay;
import com.quanotra.community.entity.ResultEntity;
import com.quanotra.community.entity.ResultList;
import com.quanotra.community.entity.WaterDetails;
import com.quanotra.community.framework.httpclient.RequestParams;
import com.quanotra.community.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.community.framework.httpclient.plus.TextHandler;
import com.quanotra.community.framework.view.ListViewForScrollView;
import com.quanotra.community.util.APPCache;
import com.quanotra.community.util.BusinessUtils;
import com.quanotra.community.util.JsonParam;

import cz.msebera.android.httpclient.Header;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * Description :购买桶装水
 */
public class WaterBuyActivity extends BaseActivity implements View.OnClickListener {
    /**
     * 请求码
     */
    private static final int BUY_WATER_INIT_REQUESTCODE = 101;//初始化水数据请求码
    /**
     * Both codes tag the requests, the progress dialog registration and the reply routing in
     * onTextSuccess and onTextFailure, so they must stay distinct.
     */
    private static final int GET_WATER_HOT_COMMENT_LIST_REQUESTCODE = 102;//获取评论数据请求码

    private Button btnBuyNow;//立即购买
    private TextView tvBuyWaterNumber;//购买水的数量
    /**
     * Kept between 0 and 99 by mHandler; 0 can be reached with the minus button, and the buy click
     * rejects it.
     */
    private int currentNumber;//当前购买数量

    /**
     * Stays null until a reply with result code 1 arrives for request 101; the buy click tests
     * this null to detect that loading has not succeeded.
     */
    private BuyWater buyWater;//水品牌的信息订单

    /**
     * Set from buyWater in loadWaterInfoViews; the buy click reads its name for the order line.
     */
    private WaterDetails waterDetails;
    private String goodsId;/*商品id*/

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_water);

        // initViews must run first because initDatas passes btnBuyNow to showProgressDialog, and
        // that field is only assigned in initViews.
        initViews();
        initDatas();
    }

    /**
     * 初始化View
     */
    private void initViews() {
        //标题
        $RelativeLayout(R.id.id_title_left).setOnClickListener(this);
        $TextView(R.id.id_title_center).setText("购买桶装水");
        //购买的数量
        $(R.id.imgbtn_buy_water_number_reduce).setOnClickListener(this);
        $(R.id.imgbtn_buy_water_number_add).setOnClickListener(this);
        //更多评论
        $(R.id.imgbtn_more_comment).setOnClickListener(this);

        //立即购买
        btnBuyNow = $Button(R.id.btn_buy_now);
        btnBuyNow.setOnClickListener(this);

        tvBuyWaterNumber = $TextView(R.id.tv_buy_water_number);
        // Display and counter both start at 1 so the shown number matches what the order will use.
        tvBuyWaterNumber.setText("1");//默认是一桶
        currentNumber = 1;
    }

    /**
     * 加载水数据
     *
     * @param buyWater
     */
    private void loadWaterInfoViews(BuyWater buyWater) {
        waterDetails = buyWater.getProviderValue();

        ImageView waterBrandLogo = findViewById(R.id.water_brand_logo);

        //价格优惠活动
        TextView bucketWaterPrice = findViewById(R.id.tv_bucket_water_present_price);
        TextView bucketOriginalPrice = findViewById(R.id.tv_bucket_water_original_price);//原价的中划线
        //水品牌名称
        TextView waterBrandBame = findViewById(R.id.tv_water_brand_name);

        TextView waterBrandDescribe = findViewById(R.id.tv_water_brand_describe);//水品牌描述
        TextView waterSalesAmount = findViewById(R.id.tv_water_sales_amount);//水的销量
        TextView waterGoodRate = findViewById(R.id.tv_water_good_rate);//水的评分
        //加载桶装水数据
        if (buyWater.getPromPrice() == buyWater.getWaterPrice()) {
            bucketOriginalPrice.setVisibility(View.GONE);
        } else {
            bucketOriginalPrice.setVisibility(View.VISIBLE);
            bucketOriginalPrice.setText("¥" + buyWater.getWaterPrice());
        }
        bucketWaterPrice.setText("¥" + buyWater.getPromPrice());
        bucketOriginalPrice.setVisibility(View.VISIBLE);
        bucketOriginalPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

        waterBrandBame.setText(waterDetails.getName());
        waterBrandDescribe.setText(waterDetails.getGoodsBrief());
        /*设置桶装水的销量*/
        waterSalesAmount.setText("已售" + (TextUtils.isEmpty(waterDetails.getSaleNumber()) ? "0" : waterDetails.getSaleNumber()) + "桶");
        /*设置桶装水的好评度*/
        waterGoodRate.setText((TextUtils.isEmpty(waterDetails.getGoodsScore()) ? "0" : waterDetails.getGoodsScore()) + "%" + "好评");
        ImageLoader.getInstance().displayImage(waterDetails.getLogo(), waterBrandLogo);
        /*显示水的活动*/
        ListViewForScrollView waterActiveListView = findViewById(R.id.lv_water_active);
        // One list row per promotion string; the adapter reads the array length, so getPromotion
        // must not return null.
        waterActiveListView.setAdapter(new waterActiveAdapter(WaterBuyActivity.this, buyWater.getPromotion()));
    }

    private void initDatas() {
        /*获取商品id*/
        goodsId = getIntent().getStringExtra("goodsId");
        // Without a goodsId no request is sent and no dialog is shown, so buyWater stays null and
        // the buy button only shows the network toast.
        if (!TextUtils.isEmpty(goodsId)) {

            /*初始化水数据*/
            List<Integer> requestCodeList = new ArrayList<>();
            requestCodeList.add(BUY_WATER_INIT_REQUESTCODE);
            requestCodeList.add(GET_WATER_HOT_COMMENT_LIST_REQUESTCODE);
            // The dialog is registered against both request codes; each success or failure path
            // later dismisses its own code.
            showProgressDialog(btnBuyNow, "加载中...", requestCodeList);
            /*请求初始化购买水的信息*/
            initWaterBuyInfo(goodsId);
            /*请求获取最热一条评论*/
            getWaterHotComment(goodsId);
        }
    }

    /**
     * 初始化水数据
     * 请求码是101
     */
    private void initWaterBuyInfo(String goodsId) {
        /*拼接请求参数*/
        RequestParams params = HttpClientUtils.getBaseRequestParams(this);
        // Reads the token from APPCache.user, which WelcomeActivity fills from the local database,
        // so a user must be cached before this screen opens.
        params.put("tokenId", APPCache.user.getTokenId());
        params.put("simpleParam", goodsId);
        HttpClientUtils
                .newClient()
                .post("https://api.community.example/rest/sr/water/initOrderWaterInfo", params, new TextHandler(BUY_WATER_INIT_REQUESTCODE, this));
    }

    /**
     * 获取最热一条评论
     * 请求码是102
     */
    private void getWaterHotComment(String goodsId) {
        /*拼接请求参数*/
        RequestParams params = HttpClientUtils.getBaseRequestParams(this);
        // Same parameters as the product request; only the endpoint and the request code differ.
        params.put("tokenId", APPCache.user.getTokenId());
        params.put("simpleParam", goodsId);
        HttpClientUtils
                .newClient()
                .post("https://api.community.example/rest/sr/water/getWaterCommentList", params, new TextHandler(GET_WATER_HOT_COMMENT_LIST_REQUESTCODE, this));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_title_left:
                finish();
                break;
            case R.id.btn_buy_now:
                /*水数据未加载成功时不能购买*/
                if (buyWater == null) {
                    showShortToast("网络异常");
                } else if (currentNumber > 0) {
                    /*跳入购买桶装水确认订单页面*/
                    Intent intent = new Intent(WaterBuyActivity.this, OrderPayActivity.class);
                    intent.putExtra("type", 1);//水
                    List<OrderPay> dataList = new ArrayList<OrderPay>();
                    // The line total is the promotional price string parsed to double times the
                    // quantity, e.g. "18.5" and 2 give 37.0.
                    dataList.add(new OrderPay(waterDetails.getName(), Double.parseDouble(buyWater.getPromPrice()) * currentNumber));
                    // The ArrayList is cast so it can travel as a Serializable extra.
                    intent.putExtra("data", (Serializable) dataList);
                    // Carries a one-element JSON array holding goodsId and currentNumber, built by
                    // jointOrderDetails at click time.
                    intent.putExtra("orderDetails", jointOrderDetails());
                    intent.putExtra("request", "waterBuy");
                    startActivity(intent);
                } else {
                    showShortToast("购水数量不能为0");
                }
                break;

            case R.id.imgbtn_buy_water_number_reduce:
                /*购买桶装水数量减1*/
                mHandler.sendEmptyMessage(2);
                break;
            case R.id.imgbtn_buy_water_number_add:
                /*购买桶装水数量加1*/
                mHandler.sendEmptyMessage(1);
                break;
            case R.id.imgbtn_more_comment:
                Intent commentsIntent = new Intent(WaterBuyActivity.this, CheckCommentsActivity.class);
                commentsIntent.putExtra("notifyId", goodsId);
                // The comments screen gets the goods id as notifyId and the same comment-list
                // endpoint used for the top comment here.
                commentsIntent.putExtra("url", "https://api.community.example/rest/sr/water/getWaterCommentList");
                startActivity(commentsIntent);
                break;
            default:
                break;
        }
    }

    /**
     * 拼接购买单据中商品列表
     *
     * @return 商品列表的JSON字符串
     */
    private String jointOrderDetails() {
        // Re-reads the same intent extra that initDatas stored in the goodsId field.
        String goodsId = this.getIntent().getStringExtra("goodsId");
        /*订单列表*/
        JSONArray jsonarrayWaterBuy = new JSONArray();
        final JsonParam jsonParam = new JsonParam();
        jsonParam.put("entityId", goodsId);
        // The quantity is taken when the order is built, so it reflects the latest plus and minus
        // presses.
        jsonParam.put("entityNum", currentNumber);
        jsonarrayWaterBuy.put(jsonParam);
        return jsonarrayWaterBuy.toString();
    }


    @Override
    public void onTextSuccess(int requestCode, Header[] headers, String responseString) {
        super.onTextSuccess(requestCode, headers, responseString);
        Gson gson = new Gson();
        switch (requestCode) {
            case BUY_WATER_INIT_REQUESTCODE:
                /*dissmiss progress dialog*/
                dismissProgressDialog(requestCode);
                /*init water view*/
                ResultEntity<BuyWater> buyWaterResult = gson.fromJson(responseString, new TypeToken<ResultEntity<BuyWater>>() {
                }.getType());
                // Result code 1 means success; -3 and any other code take the branches below.
                if (buyWaterResult.getResultCode() == 1) {
                    buyWater = buyWaterResult.getResultEntity();
                    loadWaterInfoViews(buyWater);
                    //加载商品详情
                    WebView goodDescWeb = findViewById(R.id.tv_good_desc);
                    // The product description is HTML and is rendered in a WebView with an empty
                    // base URL and UTF-8 encoding.
                    goodDescWeb.loadDataWithBaseURL("", buyWater.getProviderValue().getGoodsDesc(), "text/html", "UTF-8", "");
                } else if (-3 == buyWaterResult.getResultCode()) {
                    BusinessUtils.userOut();
                    Intent intent = new Intent(this, LoginActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    this.finish();
                } else {
                    // Any other code shows the server's message, and buyWater stays null.
                    showShortToast(buyWaterResult.getResultMsg());
                }
                break;
            case GET_WATER_HOT_COMMENT_LIST_REQUESTCODE:
                /*dissmiss progress dialog*/
                dismissProgressDialog(requestCode);
                /*check water's hot a single comment*/
                ResultList<CommentList> commentListResult = gson.fromJson(responseString, new TypeToken<ResultList<CommentList>>() {
                }.getType());
                if (commentListResult.getResultCode() == 1) {
                    List<CommentList> commentList = commentListResult.getResultList();
                    // Only the first entry is shown; an empty or null list leaves the comment
                    // views as the layout defines them.
                    if (commentList != null && !commentList.isEmpty()) {
                        CommentList hotComment = commentList.get(0);
                        //comment user's icon
                        ImageView commentPersonIcon = findViewById(R.id.img_comment_person_icon);
                        ImageLoader.getInstance().displayImage(hotComment.getCustIcon(), commentPersonIcon);
                        //comment user's name and comment's time
                        TextView commentPersonName = findViewById(R.id.tv_comment_person_name);
                        TextView commentTime = findViewById(R.id.tv_comment_time);
                        //comment's details
                        TextView commentContent = findViewById(R.id.tv_comment_content);
                        commentPersonName.setText(hotComment.getCustName());
                        commentTime.setText(hotComment.getCommentDate());
                        commentContent.setText(hotComment.getCommentInfo());
                    }
                } else if (-3 == commentListResult.getResultCode()) {
                    BusinessUtils.userOut();
                    Intent intent = new Intent(this, LoginActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    this.finish();
                } else {
                    showShortToast(commentListResult.getResultMsg());
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onTextFailure(int requestCode, Header[] headers, String responseString, Throwable throwable) {
        super.onTextFailure(requestCode, headers, responseString, throwable);
        /*dissmiss process dialog*/
        dismissProgressDialog(requestCode);
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                /*增加购买桶装水数量*/
                case 1:
                    // Caps the quantity at 99; pressing plus at 99 changes nothing.
                    if (currentNumber < 99) {
                        currentNumber++;
                        tvBuyWaterNumber.setText(String.valueOf(currentNumber));
                    }
                    break;
                /*减少购买桶装水数量*/
                case 2:
                    // Floors the quantity at 0, e.g. pressing minus at 1 gives 0, and the buy
                    // click then shows the zero-quantity toast.
                    if (currentNumber > 0) {
                        currentNumber--;
                        tvBuyWaterNumber.setText(String.valueOf(currentNumber));
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /*加载水的优惠活动*/
    class waterActiveAdapter extends BaseAdapter {
        private String[] promotion;
        private LayoutInflater inflater;

        /**
         * Holds the promotion strings directly; each row index maps to one array element.
         */
        public waterActiveAdapter(Context context, String[] promotion) {
            this.promotion = promotion;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return promotion.length;
        }

        @Override
        public Object getItem(int position) {
            return promotion[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            String content = (String) getItem(position);
            // Recycled rows are reused and only new rows are inflated; the text is reset on every
            // call so a reused row never keeps old content.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_water_active, null);
            }
            TextView waterActiveContent = convertView.findViewById(R.id.tv_water_active_content);
            waterActiveContent.setText(content);
            return convertView;
        }
    }
}
