package com.quanotra.community.alipay;

import android.app.Activity;
import android.os.Handler;
import android.util.Base64;

import com.alipay.sdk.app.PayTask;
import com.quanotra.community.util.L;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * Pays an order through Alipay: builds and signs the order string and hands it to PayTask
 * off the main thread; the raw result string comes back to the caller's handler.
 */
public class PayUtils {

    private static final String TAG = "PayUtils";
    private static final String PARTNER = "YOUR_ALIPAY_PARTNER_ID";
    private static final String SELLER = "YOUR_ALIPAY_SELLER_ID";
    /** PKCS8 private key, Base64. */
    private static final String RSA_PRIVATE = "YOUR_ALIPAY_RSA_PRIVATE_KEY";
    /** Where Alipay tells the backend that an order was paid. */
    private static final String NOTIFY_URL = "https://vip.example/rest/order/alipayNotify";

    /**
     * Starts the payment; when PayTask answers, handler receives a Message whose what is the
     * given what and whose obj is the result string (see {@link PayResult}).
     */
    public static void pay(PayEntity entity, final Handler handler, final int what, final Activity activity) {
        String orderInfo = orderInfo(entity);
        final String payInfo = orderInfo + "&sign=\"" + urlEncode(sign(orderInfo)) + "\"&sign_type=\"RSA\"";
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = new PayTask(activity).pay(payInfo, true);
                handler.sendMessage(handler.obtainMessage(what, result));
            }
        }, "alipay").start();
    }

    private static String orderInfo(PayEntity entity) {
        return "partner=\"" + PARTNER + "\""
                + "&seller_id=\"" + SELLER + "\""
                + "&out_trade_no=\"" + entity.getOrderId() + "\""
                + "&subject=\"" + entity.getSubject() + "\""
                + "&body=\"" + entity.getBody() + "\""
                + "&total_fee=\"" + entity.getAmount() + "\""
                + "&notify_url=\"" + NOTIFY_URL + "\""
                + "&service=\"mobile.securitypay.pay\""
                + "&payment_type=\"1\""
                + "&_input_charset=\"utf-8\""
                + "&it_b_pay=\"30m\""
                + "&return_url=\"m.alipay.com\"";
    }

    /** SHA1withRSA signature of content, Base64; "" when the key is not usable (Alipay then refuses the order). */
    private static String sign(String content) {
        try {
            PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(
                    new PKCS8EncodedKeySpec(Base64.decode(RSA_PRIVATE, Base64.DEFAULT)));
            Signature signature = Signature.getInstance("SHA1WithRSA");
            signature.initSign(key);
            signature.update(content.getBytes("UTF-8"));
            return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
        } catch (Exception e) {
            L.e(TAG, "order not signed: " + e);
            return "";
        }
    }

    private static String urlEncode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
