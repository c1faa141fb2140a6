package com.quanotra.community.wechatpay;

import android.app.Activity;
import android.widget.Toast;

import com.quanotra.community.util.Constans;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

/**
 * Pays an order through WeChat: builds a pay request for the order and hands it to the WeChat
 * app. When WeChat does not take the request the user is told and the order stays unpaid.
 */
public class WeChatPayUtil {

    private final Activity activity;
    private final int type;
    private final String orderId;
    private final String subject;
    private final String amount;

    /**
     * @param type    order type (1 water, 2 property fee, 3 service, 5 decoration)
     * @param amount  amount to pay, in yuan
     */
    public WeChatPayUtil(Activity activity, int type, String orderId, String subject, String amount) {
        this.activity = activity;
        this.type = type;
        this.orderId = orderId;
        this.subject = subject;
        this.amount = amount;
    }

    /** Sends the pay request. */
    public void pay() {
        IWXAPI api = WXAPIFactory.createWXAPI(activity, Constans.APP_ID);
        api.registerApp(Constans.APP_ID);

        PayReq req = new PayReq();
        req.appId = Constans.APP_ID;
        req.nonceStr = UUID.randomUUID().toString().replace("-", "");
        req.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
        req.packageValue = "Sign=WXPay";
        req.transaction = "pay" + orderId;
        JSONObject order = new JSONObject();
        try {
            order.put("orderId", orderId);
            order.put("type", type);
            order.put("subject", subject);
            order.put("amount", amount);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        req.extData = order.toString();

        if (!api.sendReq(req)) {
            Toast.makeText(activity, api.isWXAppInstalled() ? "微信支付未完成" : "您还未安装微信客户端",
                    Toast.LENGTH_SHORT).show();
        }
    }
}
