/*
 * Shows the amount due for an order passed in through the launching intent, lets the user apply
 * vouchers and choose between Alipay (payWay 1) and WeChat Pay (payWay 2), then starts payment.
 * Each voucher count change is sent to the server together with every voucher touched so far, kept
 * in useCardMap. The server's reply replaces fastAmount, the amount actually charged, while
 * payAmount keeps the original total. Pressing pay either notifies the server directly when
 * fastAmount is zero or hands fastAmount to the chosen payment utility. Alipay results arrive
 * through mHandler and server replies through onTextSuccess, keyed by request code, and both
 * success paths end in startTypeActivity.
 */
package com.quanotra.community.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.quanotra.community.R;
import com.quanotra.community.adapter.PayCardAdapter;
import com.quanotra.community.alipay.PayEntity;
import com.quanotra.community.alipay.PayResult;
import com.quanotra.community.alipay.PayUtils;
import com.quanotra.community.entity.ArRecodes;
import com.quanotra.community.entity.OrderPayCost;
import com.quanotra.community.entity.PayCallback;
import com.quanotra.community.entity.ResultEntity;
import com.quanotra.community.entity.UseCard;
import com.quanotra.community.framework.httpclient.RequestParams;
import com.quanotra.community.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.community.framework.httpclient.plus.TextHandler;
import com.quanotra.community.util.APPCache;
import com.quanotra.community.util.BusinessUtils;
import com.quanotra.community.util.JsonParam;
import com.quanotra.community.wechatpay.WeChatPayUtil;

import cz.msebera.android.httpclient.Header;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * 在线支付Activity
 */
@SuppressLint("HandlerLeak")
public class OnlinePaymentActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request code that routes voucher-update replies to the matching branch of onTextSuccess.
     */
    private static final int USE_PAY_COUPON_CARD_REQUESTCODE = 101;
    /**
     * Request code that routes replies to the zero-amount payment callback to their branch of
     * onTextSuccess.
     */
    private static final int PAY_CALLBACK_REQUESTCODE = 103;

    private TextView payCostText;   //应付金额
    /**
     * Selection indicators for the two payment channels; changePaymentSelectionState and the
     * voucher reply switch them between the on and off images.
     */
    private ImageView imgAlipay;
    private ImageView imgWeichat;
    private TextView tvComprePayVouchers;
    private ListView payVouchersList;// 代金券列表
    /**
     * Tracks whether the voucher list is expanded; tapping the voucher label flips it and swaps
     * the arrow icon to match.
     */
    boolean isVoucherListShown = false;
    /**
     * Keeps its previous value when a zero amount blocks selection, and is re-applied after each
     * voucher update that leaves a non-zero amount.
     */
    private int payWay = 1; //1:支付宝支付、2:微信支付

    /**
     * Original total from the intent; voucher requests always send it as payAmount, and fastAmount
     * falls back to it when a voucher count is set to 0.
     */
    private String payAmount;//应付金额，快捷支付金额
    /**
     * Amount to be paid after vouchers; it starts equal to payAmount and is overwritten by each
     * successful voucher reply. The payment utilities, the zero checks and the success screen all
     * use it, and it must be a numeric string because it is parsed with BigDecimal and Double.
     */
    private String fastAmount;
    /**
     * Vouchers offered for this order, read from the intent; initViews calls isEmpty on it, so the
     * launching intent has to supply the extra.
     */
    private List<ArRecodes> arRecodesList;

    private String orderId;//订单编号
    private int type;//1微风家园桶装水交易,2物业费缴纳 ,3微风家园服务商品交易,5装修申请缴费
    /**
     * Arrow icons shown at the right of the voucher label: img_on while the list is hidden,
     * img_off while it is expanded.
     */
    private Drawable img_on;
    private Drawable img_off;
    private Resources res;

    IWXAPI msgApi = WXAPIFactory.createWXAPI(this, null);
    /**
     * Message code that mHandler accepts; it is passed to PayUtils.pay together with mHandler, and
     * mHandler ignores messages with any other what value.
     */
    private int payFlag = 11;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comprehensive_pay);
        initViews();
    }

    /**
     * 初始化views
     */
    @SuppressWarnings("all")
    private void initViews() {

        Intent intent = getIntent();
        arRecodesList = (List) intent.getSerializableExtra("arRecodes");
        payAmount = intent.getStringExtra("payAmount");
        // Before any voucher is used, the charged amount equals the order total.
        fastAmount = payAmount;
        orderId = getIntent().getStringExtra("orderId");
        // -1 marks a missing type; it falls through to the generic payment subject and to the
        // success-screen path.
        type = intent.getIntExtra("type", -1);
        payCostText = $TextView(R.id.tv_compre_preferential);
        payCostText.setText("¥" + payAmount);

        res = getResources();
        img_on = res.getDrawable(R.drawable.icon_black_right_arrow);
        img_off = res.getDrawable(R.drawable.icon_black_top_arrow);
        // 下面的这一步是很重要的点
        img_on.setBounds(0, 0, img_on.getMinimumWidth(), img_on.getMinimumHeight());
        // Both arrows need bounds because setCompoundDrawables draws with the drawable's existing
        // bounds, and zero bounds would leave the icon invisible.
        img_off.setBounds(0, 0, img_off.getMinimumWidth(), img_off.getMinimumHeight());

        $RelativeLayout(R.id.id_title_left).setOnClickListener(this);
        $TextView(R.id.id_title_center).setText("在线支付");

        $RelativeLayout(R.id.layout_compre_pay_relative_alipay).setOnClickListener(this);
        $RelativeLayout(R.id.layout_compre_pay_relative_wechat).setOnClickListener(this);

        imgAlipay = $ImageView(R.id.img_compre_pay_relative_alipay);
        imgWeichat = $ImageView(R.id.img_compre_pay_relative_wechat);

        tvComprePayVouchers = $TextView(R.id.tv_compre_pay_vouchers);
        tvComprePayVouchers.setOnClickListener(this);

        $Button(R.id.btn_gopay).setOnClickListener(this);

        payVouchersList = $ListView(R.id.lv_pay_vouchers);
        // With vouchers, the section is shown and the adapter reports count changes to
        // onPayCardClicklistener. Without them, the label is made unclickable after its listener
        // was set, so the empty list can never be expanded.
        if (!arRecodesList.isEmpty()) {
            findViewById(R.id.layout_user_pay_card).setVisibility(View.VISIBLE);
            PayCardAdapter adapter = new PayCardAdapter(this, arRecodesList);
            adapter.setOnPayCardClicklistener(onPayCardClicklistener);
            payVouchersList.setAdapter(adapter);
        } else {
            tvComprePayVouchers.setClickable(false);
            tvComprePayVouchers.setText("暂无电子券");
        }
    }

    /**
     * 支付金额为0时,直接通知服务端支付成功
     */
    private void payCallback() {
        // Reports a zero-amount payment for orderId with resultCode SUCCESS; the reply is handled
        // in the PAY_CALLBACK_REQUESTCODE branch of onTextSuccess, which opens the follow-up
        // screen.
        RequestParams params = HttpClientUtils.getBaseRequestParams(this);
        params.put("tokenId", APPCache.user.getTokenId());

        JsonParam param = new JsonParam();
        param.put("orderId", orderId);
        param.put("payAmount", String.valueOf(0));
        param.put("resultCode", "SUCCESS");

        params.put("value", param);
        HttpClientUtils.newClient().post("https://vip.example/rest/order/payCallback", params, new TextHandler(PAY_CALLBACK_REQUESTCODE, this));
    }


    /**
     * 订单代金券列表中点击+,-号
     */
    private void usePayCard(JsonParam jsonParam) {
        // Sends the parameters built by jointUsePayCardParam; the reply carries the new amount due
        // and is handled in the USE_PAY_COUPON_CARD_REQUESTCODE branch of onTextSuccess.
        RequestParams params = HttpClientUtils.getBaseRequestParams(this);
        params.put("tokenId", APPCache.user.getTokenId());
        params.put("value", jsonParam);
        HttpClientUtils

                .newClient().post("https://vip.example/rest/order/useEcRecodeInOrder", params, new TextHandler(USE_PAY_COUPON_CARD_REQUESTCODE, this));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_title_left:
                //循环回退
                for (int i = 0; i < arRecodesList.size(); i++) {
                    // Each request reports a count of 0 for one voucher. Because useCardMap
                    // accumulates, the last request lists every voucher with count 0. The requests
                    // are sent without waiting for replies, and finish runs right after the loop.
                    usePayCard(jointUsePayCardParam(arRecodesList.get(i), 0));
                }
                finish();
                break;
            case R.id.btn_gopay:
                // Without an order id nothing is sent, and a toast reports the error.
                if (orderId != null) {
                    // 订单支付金额等于0表示支付成功
                    if (new BigDecimal(fastAmount).compareTo(BigDecimal.ZERO) == 0) {
                        // compareTo ignores scale, so "0", "0.0" and "0.00" all count as zero here
                        // and skip the payment channels entirely.
                        payCallback();
                    } else {
                        String subject;
                        // The subject passed to the payment channel follows the order type; types
                        // 1, 2, 3 and 5 have their own text, and any other value, including the -1
                        // default, gets the generic one.
                        if (type == 1) {
                            subject = "微风家园桶装水购买";
                        } else if (type == 2) {
                            subject = "预缴物业管理费";
                        } else if (type == 3) {
                            subject = "微风家园服务普通缴费";
                        }else if (type==5){
                            subject="装修申请缴费";
                        }else {
                            subject = "微风家园付款";
                        }
                        // payWay picks the channel, and both channels receive fastAmount, the
                        // amount after vouchers, not the original payAmount.
                        switch (payWay) {
                            case 1://支付宝
                                // The result of this call is expected back in mHandler under
                                // payFlag.
                                PayUtils.pay(new PayEntity(orderId, subject, "测试商品不描述", fastAmount), mHandler, payFlag, OnlinePaymentActivity.this);
                                break;
                            case 2://微信
                                WeChatPayUtil weChatPay = new WeChatPayUtil(OnlinePaymentActivity.this, type, orderId, subject, fastAmount);
                                weChatPay.pay();
                                break;
                            default:
                                break;
                        }
                    }
                } else {
                    showShortToast("订单参数错误!");
                }
                break;
            case R.id.layout_compre_pay_relative_alipay:
                changePaymentSelectionState(1);
                break;
            case R.id.layout_compre_pay_relative_wechat:
                changePaymentSelectionState(2);
                break;
            case R.id.tv_compre_pay_vouchers:
                // Toggles the voucher list, swapping the arrow icon together with the visibility
                // so the two stay in step.
                if (isVoucherListShown == true) {
                    tvComprePayVouchers.setCompoundDrawables(null, null, img_on, null);
                    payVouchersList.setVisibility(View.GONE);
                    isVoucherListShown = false;
                } else {
                    tvComprePayVouchers.setCompoundDrawables(null, null, img_off, null);
                    payVouchersList.setVisibility(View.VISIBLE);
                    isVoucherListShown = true;
                }
                break;

            default:
                break;
        }
    }

    /**
     * 订单支付成功后跳转不同界面
     */
    private void startTypeActivity() {
        //订单类型1.购买桶装水,其他类型跳转支付成功界面
        if (type == 1) {
            Intent intent = new Intent(this, WaterActivity.class);
            startActivity(intent);
            finish();
        } else {
            // fees carries fastAmount, so the success screen gets the amount after vouchers; both
            // branches finish this activity so back does not return to payment.
            Intent intent = new Intent(this, PaySuccessActivity.class);
            intent.putExtra("orderId", orderId);
            intent.putExtra("fees", fastAmount);
            startActivity(intent);
            finish();
        }
    }

    /**
     * 支付宝支付结果回调
     */
    private Handler mHandler = new Handler() {
        // The no-argument Handler binds to the looper of the thread that constructs the activity,
        // so results are handled on the UI thread.
        public void handleMessage(Message msg) {
            if (msg.what == payFlag) {
                // msg.obj is taken as the raw result string and wrapped in PayResult to read its
                // status.
                PayResult payResult = new PayResult((String) msg.obj);
                // 同步返回需要验证的信息
                String resultStatus = payResult.getResultStatus();
                // 判断resultStatus 为9000则代表支付成功
                if ("9000".equals(resultStatus)) {
                    // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                    showShortToast("支付成功!");
                    // Only this status leads to the follow-up screen; the other two branches show
                    // a toast and leave the user on this page.
                    startTypeActivity();

                } else if ("8000".equals(resultStatus)) {
                    // 该笔订单真实的支付结果，需要依赖服务端的异步通知。
                    showShortToast("支付结果确认中");
                } else {
                    // 该笔订单真实的支付结果，需要依赖服务端的异步通知。
                    showShortToast("支付失败");
                }
            }
        }
    };

    /**
     * 改变支付方式状态
     *
     * @param type 支付方式
     */
    private void changePaymentSelectionState(int type) {
        // The parameter is the payment channel (1 or 2) and shadows the order-type field. A zero
        // amount keeps the current icons and payWay unchanged and only shows a toast; other values
        // do nothing.
        switch (type) {
            case 1:
                if (new Double(fastAmount) != 0) {
                    imgAlipay.setImageResource(R.drawable.but_on);
                    imgWeichat.setImageResource(R.drawable.but_off);
                    payWay = 1;
                } else {
                    showShortToast("支付金额为0无需选择支付方式");
                }
                break;
            case 2:
                if (new Double(fastAmount) != 0) {
                    imgWeichat.setImageResource(R.drawable.but_on);
                    imgAlipay.setImageResource(R.drawable.but_off);
                    payWay = 2;
                } else {
                    showShortToast("支付金额为0无需选择支付方式");
                }
                break;
            default:
                break;
        }
    }

    /**
     * Receives voucher count changes from PayCardAdapter. A non-zero count is sent as is. A count
     * of 0 first resets the shown and charged amount to the original total, then sends the 0, and
     * a successful reply overwrites the amount again.
     */
    private PayCardAdapter.OnPayCardClicklistener onPayCardClicklistener = new PayCardAdapter.OnPayCardClicklistener() {
        @Override
        public void onChange(ArRecodes arRecodes, int numbers) {
            if (numbers != 0) {
                usePayCard(jointUsePayCardParam(arRecodes, numbers));
            } else {
                fastAmount = payAmount;
                payCostText.setText("¥" + fastAmount);
                usePayCard(jointUsePayCardParam(arRecodes, 0));
            }
        }
    };

    /**
     * 拼接JSONObject
     *
     * @param arRecodes 代金券列表对象
     * @param numbers   数量
     * @return
     */
    private JsonParam jointUsePayCardParam(ArRecodes arRecodes, int numbers) {
        // Records the voucher's new count in useCardMap, replacing any earlier entry with the same
        // ecId. It then builds the request from the whole map, not just this voucher.
        UseCard usePayCard = new UseCard();
        usePayCard.setCardId(arRecodes.getEcId());  //电子券ID
        usePayCard.setCount(numbers);               //电子券使用个数
        usePayCard.setCardName(arRecodes.getEcName());
        usePayCard.setCardInfo(arRecodes.getEcInfo());
        usePayCard.setCardUseMaxNumber(arRecodes.getUseOnceMax());
        usePayCard.setExpDate(arRecodes.getExpDate());
        usePayCard.setEcNums(arRecodes.getEcNums());
        usePayCard.setUnitAndNums(arRecodes.getUnitAndNums());

        useCardMap.put(arRecodes.getEcId(), usePayCard);
        JsonParam valueParam = new JsonParam();
        valueParam.put("orderId", orderId);
        // payAmount is the original total, so the server gets the undiscounted amount alongside
        // the voucher counts.
        valueParam.put("payAmount", payAmount);

        JsonParam useEcNumsParam = new JsonParam();
        JSONArray arRecodesArray = new JSONArray();


        // Example: set voucher A to 2, then B to 1; the second call sends useEcNums {A:"2", B:"1"}
        // and two arRecodes entries. Setting A to 0 afterwards sends {A:"0", B:"1"}. HashMap gives
        // the entries no fixed order.
        for (Map.Entry<String, UseCard> entry : useCardMap.entrySet()) {
            UseCard u = entry.getValue();
            JsonParam arRecodesParam = new JsonParam();
            useEcNumsParam.put(u.getCardId(), String.valueOf(u.getCount()));

            arRecodesParam.put("ecId", u.getCardId());
            arRecodesParam.put("ecName", u.getCardName());
            arRecodesParam.put("ecInfo", u.getCardInfo());
            arRecodesParam.put("useOnceMax", u.getCardUseMaxNumber());
            arRecodesParam.put("expDate", u.getExpDate());
            arRecodesParam.put("ecNums", u.getEcNums());
            arRecodesParam.put("unitAndNums", u.getUnitAndNums());
            arRecodesArray.put(arRecodesParam);
        }
        valueParam.put("useEcNums", useEcNumsParam);
        valueParam.put("arRecodes", arRecodesArray);
        return valueParam;
    }

    /**
     * Latest requested count per voucher id, shared by every jointUsePayCardParam call on this
     * activity instance; entries are only overwritten, never removed.
     */
    private Map<String, UseCard> useCardMap = new HashMap<>();

    @Override
    public void onTextSuccess(int requestCode, Header[] headers, String responseString) {
        super.onTextSuccess(requestCode, headers, responseString);
        switch (requestCode) {
            case USE_PAY_COUPON_CARD_REQUESTCODE:
                ResultEntity<OrderPayCost> result = new Gson().fromJson(responseString, new TypeToken<ResultEntity<OrderPayCost>>() {
                }.getType());
                // On success, the reply's payAmount becomes the charged amount. At zero, both
                // channel icons go off, matching the zero checks that block selection; otherwise
                // changePaymentSelectionState lights the icon for the current payWay, which also
                // restores it after an earlier zero.
                if (result.getResultCode() == 1) {
                    OrderPayCost orderPayCost = result.getResultEntity();
                    payCostText.setText("¥" + orderPayCost.getPayAmount());
                    fastAmount = orderPayCost.getPayAmount();

                    if (new Double(fastAmount) == 0) {
                        imgAlipay.setImageResource(R.drawable.but_off);
                        imgWeichat.setImageResource(R.drawable.but_off);
                    } else {
                        this.changePaymentSelectionState(payWay);
                    }
                } else if (-3 == result.getResultCode()) {
                    // -3 clears the session and restarts at the login screen in a new task, so the
                    // whole back stack is dropped.
                    BusinessUtils.userOut();
                    //后台点了退出
                    Intent intent = new Intent(this, LoginActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);

                    finish();
                } else {
                    showShortToast(result.getResultMsg());
                }
                break;

            case PAY_CALLBACK_REQUESTCODE:
                ResultEntity<PayCallback> payCallbackResult = new Gson().fromJson(responseString, new TypeToken<ResultEntity<PayCallback>>() {
                }.getType());
                // Both the outer result code and the nested SUCCESS flag must hold before the
                // follow-up screen opens; an outer failure shows the server's message instead.
                if (payCallbackResult.getResultCode() == 1 ) {
                    PayCallback payCallback = payCallbackResult.getResultEntity();
                    if ("SUCCESS".equals(payCallback.getResultCode())) {
                        startTypeActivity();
                    }else {
                        showShortToast("服务器异常!");
                    }
                } else {
                    showShortToast(payCallbackResult.getResultMsg());
                }
                break;
            default:
                break;
        }

    }

    @Override
    public void onTextFailure(int requestCode, Header[] headers, String responseString, Throwable throwable) {
        // Failures are left to BaseActivity; nothing here changes the amount, icons or voucher
        // state.
        super.onTextFailure(requestCode, headers, responseString, throwable);
    }

}
