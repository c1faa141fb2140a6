package com.quanotra.community.activity;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.quanotra.community.Backend;
import com.quanotra.community.R;
import com.quanotra.community.alipay.PaidPayTask;
import com.quanotra.community.entity.ArRecodes;
import com.quanotra.community.entity.User;
import com.quanotra.community.util.APPCache;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 6: paying an order. */
@RunWith(RobolectricTestRunner.class)
public class OnlinePaymentActivityTest {

    @Before
    public void setUp() {
        Backend.reset();
        WXAPIFactory.SENT_REQUESTS.clear();
        APPCache.user = new Gson().fromJson("{\"tokenId\":\"tk\",\"xqId\":\"x1\",\"userType\":\"Owner\"}", User.class);
    }

    @After
    public void tearDown() {
        APPCache.user = null;
    }

    /** The extras OrderPayActivity hands on after committing. */
    private static OnlinePaymentActivity start(int type, String payAmount, String vouchersJson) {
        ArrayList<ArRecodes> vouchers = new ArrayList<>();
        for (ArRecodes voucher : new Gson().fromJson(vouchersJson, ArRecodes[].class)) {
            vouchers.add(voucher);
        }
        Intent intent = new Intent().putExtra("arRecodes", vouchers).putExtra("orderId", "o9")
                .putExtra("payAmount", payAmount).putExtra("type", type);
        return Robolectric.buildActivity(OnlinePaymentActivity.class, intent).setup().get();
    }

    @Test
    public void aVoucherChangesTheAmountAndUnpaidAlipayOrWechatShowTheFailure() {
        OnlinePaymentActivity activity = start(3, "15.0", "[{\"ecId\":\"e1\",\"ecName\":\"5 off\",\"useOnceMax\":2,\"ecNums\":3},"
                + "{\"ecId\":\"e2\",\"ecName\":\"2 off\",\"useOnceMax\":1,\"ecNums\":1}]");
        ListView vouchers = activity.findViewById(R.id.lv_pay_vouchers);
        activity.findViewById(R.id.tv_compre_pay_vouchers).performClick();
        Backend.idleUntil(() -> vouchers.getChildCount() == 2);

        Backend.answer("order/useEcRecodeInOrder", "{\"resultCode\":1,\"resultEntity\":{\"payAmount\":\"10.00\"}}");
        vouchers.getChildAt(0).findViewById(R.id.imgbtn_pay_card_number_add).performClick();
        TextView amount = activity.findViewById(R.id.tv_compre_preferential);
        Backend.idleUntil(() -> "¥10.00".equals(amount.getText().toString()));
        JsonObject used = Backend.lastBody("/useEcRecodeInOrder").getAsJsonObject("value");
        assertEquals("1", used.getAsJsonObject("useEcNums").get("e1").getAsString());
        assertEquals("o9", used.get("orderId").getAsString());

        activity.findViewById(R.id.btn_gopay).performClick();
        Backend.idleUntil(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(activity).getNextStartedActivity());

        activity.findViewById(R.id.layout_compre_pay_relative_wechat).performClick();
        activity.findViewById(R.id.btn_gopay).performClick();
        PayReq sent = (PayReq) WXAPIFactory.SENT_REQUESTS.get(0);
        assertTrue(sent.extData, sent.extData.contains("\"amount\":\"10.00\""));
        assertTrue(sent.extData, sent.extData.contains("\"orderId\":\"o9\""));
        assertEquals("您还未安装微信客户端", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    @Config(shadows = PaidPayTask.class, instrumentedPackages = "com.alipay.sdk.app")
    public void aPaidOrderOpensTheSuccessScreenWhichLeadsToTheOrders() {
        OnlinePaymentActivity activity = start(3, "15.0", "[]");
        assertFalse(activity.findViewById(R.id.tv_compre_pay_vouchers).isClickable());

        activity.findViewById(R.id.btn_gopay).performClick();
        Backend.idleUntil(activity::isFinishing);
        assertEquals("支付成功!", ShadowToast.getTextOfLatestToast());
        Intent success = shadowOf(activity).getNextStartedActivity();
        assertEquals(PaySuccessActivity.class.getName(), success.getComponent().getClassName());

        PaySuccessActivity done = Robolectric.buildActivity(PaySuccessActivity.class, success).setup().get();
        assertEquals("¥15.0", ((TextView) done.findViewById(R.id.tv_fees)).getText().toString());
        assertEquals("订单号  o9", ((TextView) done.findViewById(R.id.tv_orderNumber)).getText().toString());
        done.findViewById(R.id.btn_queding).performClick();
        assertEquals(OrderActivity.class.getName(), shadowOf(done).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aZeroWaterOrderNeedsNoPayWayAndGoesThroughThePayCallbackBackToWater() {
        Backend.answer("order/payCallback", "{\"resultCode\":1,\"resultEntity\":{\"resultCode\":\"SUCCESS\"}}");
        OnlinePaymentActivity activity = start(1, "0", "[]");
        activity.findViewById(R.id.layout_compre_pay_relative_wechat).performClick();
        assertEquals("支付金额为0无需选择支付方式", ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.btn_gopay).performClick();
        Backend.idleUntil(activity::isFinishing);
        JsonObject callback = Backend.lastBody("/payCallback").getAsJsonObject("value");
        assertEquals("o9", callback.get("orderId").getAsString());
        assertEquals("SUCCESS", callback.get("resultCode").getAsString());
        assertEquals(WaterActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(WXAPIFactory.SENT_REQUESTS.isEmpty());
    }
}
