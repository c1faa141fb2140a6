/*
 * Drives the payment screen under Robolectric with the extras the order confirmation screen hands
 * over, covering vouchers, the unpaid Alipay and WeChat routes, the success screen and the
 * zero-amount callback. Each test first primes Backend with the reply for the request a click will
 * trigger. It then clicks and idles until the screen or the toast shows the expected result. setUp
 * logs in and empties the static list of sent WeChat requests, and tearDown logs out, so no test
 * sees login state or requests left by another.
 */
package com.quanotra.community.activity;

import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.quanotra.community.Backend;
import com.quanotra.community.R;
import com.quanotra.community.alipay.PaidPayTask;
import com.quanotra.community.entity.ArRecodes;
import com.quanotra.community.framework.pulltorefresh.Gestures;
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
import java.util.Arrays;

import static com.quanotra.community.activity.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 6: paying an order. */
@RunWith(RobolectricTestRunner.class)
public class OnlinePaymentActivityTest {

    @Before
    public void setUp() {
        Screens.login();
        // The list is static, so it must be cleared here: the first test reads the request at
        // index 0 and the last test asserts the list is empty, and both would see earlier tests'
        // requests otherwise.
        WXAPIFactory.SENT_REQUESTS.clear();
    }

    @After
    public void tearDown() {
        Screens.logout();
    }

    /** The extras OrderPayActivity gives after committing. */
    private static OnlinePaymentActivity start(int type, String payAmount, String vouchers) {
        // Gson parses the voucher JSON into an ArRecodes array, so "[]" gives an empty list;
        // copying it into an ArrayList gives the value a static type that picks the Serializable
        // overload of putExtra.
        Intent intent = new Intent().putExtra("orderId", "o9").putExtra("payAmount", payAmount).putExtra("type", type)
                .putExtra("arRecodes", new ArrayList<>(Arrays.asList(new Gson().fromJson(vouchers, ArRecodes[].class))));
        // setup() runs the activity through create, start and resume, so its views exist before
        // any findViewById.
        return Robolectric.buildActivity(OnlinePaymentActivity.class, intent).setup().get();
    }

    @Test
    public void aVoucherChangesTheAmountAndUnpaidAlipayOrWechatShowTheFailure() {
        // Type 3 with an amount of 15.0 and two vouchers: e1 may be used at most twice at once and
        // e2 at most once.
        OnlinePaymentActivity activity = start(3, "15.0", "[{\"ecId\":\"e1\",\"useOnceMax\":2},{\"ecId\":\"e2\",\"useOnceMax\":1}]");
        ListView vouchers = activity.findViewById(R.id.lv_pay_vouchers);
        activity.findViewById(R.id.tv_compre_pay_vouchers).performClick();
        // The voucher rows are drawn only after the list is opened, so the test idles until both
        // rows are children of the list.
        Backend.idleUntil(() -> vouchers.getChildCount() == 2);
        // The reply must be primed before the plus click, because that click sends
        // useEcRecodeInOrder and the returned payAmount of 10.00 is what the discount field then
        // shows as ¥10.00.
        Backend.answer("order/useEcRecodeInOrder", "{\"resultCode\":1,\"resultEntity\":{\"payAmount\":\"10.00\"}}");
        vouchers.getChildAt(0).findViewById(R.id.imgbtn_pay_card_number_add).performClick();
        Backend.idleUntil(() -> "¥10.00".equals(text(activity, R.id.tv_compre_preferential)));
        // The request maps each ecId to its count under value.useEcNums; one click on the first
        // row gives e1 the count "1".
        JsonObject used = Backend.lastBody("/useEcRecodeInOrder").getAsJsonObject("value");
        assertEquals("1", used.getAsJsonObject("useEcNums").get("e1").getAsString());
        assertEquals("o9", used.get("orderId").getAsString());

        // The default pay way ends in the failure toast here, because PaidPayTask is shadowed only
        // in the third test.
        activity.findViewById(R.id.btn_gopay).performClick();
        Backend.idleUntil(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        activity.findViewById(R.id.layout_compre_pay_relative_wechat).performClick();
        activity.findViewById(R.id.btn_gopay).performClick();
        // The WeChat PayReq carries the order in extData with amount 10.00 rather than 15.0, which
        // shows the voucher result feeds the payment.
        String order = ((PayReq) WXAPIFactory.SENT_REQUESTS.get(0)).extData;
        assertTrue(order, order.contains("\"amount\":\"10.00\"") && order.contains("\"orderId\":\"o9\""));
        assertEquals("您还未安装微信客户端", ShadowToast.getTextOfLatestToast());
        // With no WeChat client, the screen shows the install toast and starts no other activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aRedrawnVoucherRowKeepsItsCount() {
        // A single voucher that may be used up to three times, so a second click is still allowed.
        OnlinePaymentActivity activity = start(3, "15.0", "[{\"ecId\":\"e1\",\"useOnceMax\":3}]");
        ListView vouchers = activity.findViewById(R.id.lv_pay_vouchers);
        activity.findViewById(R.id.tv_compre_pay_vouchers).performClick();
        Backend.idleUntil(() -> vouchers.getChildCount() == 1);
        Backend.answer("order/useEcRecodeInOrder", "{\"resultCode\":1,\"resultEntity\":{\"payAmount\":\"10.00\"}}");
        vouchers.getChildAt(0).findViewById(R.id.imgbtn_pay_card_number_add).performClick();
        Backend.idleUntil(() -> "¥10.00".equals(text(activity, R.id.tv_compre_preferential)));
        ((BaseAdapter) vouchers.getAdapter()).notifyDataSetChanged();
        Gestures.frame();
        assertEquals("1", text(vouchers.getChildAt(0), R.id.tv_pay_card_number));
        Backend.answer("order/useEcRecodeInOrder", "{\"resultCode\":1,\"resultEntity\":{\"payAmount\":\"5.00\"}}");
        vouchers.getChildAt(0).findViewById(R.id.imgbtn_pay_card_number_add).performClick();
        Backend.idleUntil(() -> "¥5.00".equals(text(activity, R.id.tv_compre_preferential)));
        // After the redraw, the next click sends 2, so the count carried on from 1 instead of
        // restarting at 0.
        assertEquals("2", Backend.lastBody("/useEcRecodeInOrder").getAsJsonObject("value").getAsJsonObject("useEcNums").get("e1").getAsString());
    }

    @Test
    @Config(shadows = PaidPayTask.class, instrumentedPackages = "com.alipay.sdk.app")
    public void aPaidOrderOpensTheSuccessScreenWhichLeadsToTheOrders() {
        OnlinePaymentActivity activity = start(3, "15.0", "[]");
        activity.findViewById(R.id.btn_gopay).performClick();
        // The screen shows the success toast, starts PaySuccessActivity and finishes itself, so
        // the test waits for the finish.
        Backend.idleUntil(activity::isFinishing);
        assertEquals("支付成功!", ShadowToast.getTextOfLatestToast());
        Intent success = shadowOf(activity).getNextStartedActivity();
        assertEquals(PaySuccessActivity.class.getName(), success.getComponent().getClassName());

        // Building the success screen from the started intent proves the amount "15.0" and order
        // o9 were passed on, shown as ¥15.0 and as the order number label with two spaces.
        PaySuccessActivity done = Robolectric.buildActivity(PaySuccessActivity.class, success).setup().get();
        assertEquals("¥15.0", text(done, R.id.tv_fees));
        assertEquals("订单号  o9", text(done, R.id.tv_orderNumber));
        done.findViewById(R.id.btn_queding).performClick();
        assertEquals(OrderActivity.class.getName(), shadowOf(done).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aZeroWaterOrderNeedsNoPayWayAndGoesThroughThePayCallbackBackToWater() {
        // Type 1 with an amount of "0" skips the pay SDKs and reports the payment itself through
        // payCallback.
        Backend.answer("order/payCallback", "{\"resultCode\":1,\"resultEntity\":{\"resultCode\":\"SUCCESS\"}}");
        OnlinePaymentActivity activity = start(1, "0", "[]");
        // With nothing to pay, choosing WeChat is refused with a toast.
        activity.findViewById(R.id.layout_compre_pay_relative_wechat).performClick();
        assertEquals("支付金额为0无需选择支付方式", ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.btn_gopay).performClick();
        // Paying sends payCallback with orderId o9 and resultCode SUCCESS, then opens
        // WaterActivity and finishes, while sending no WeChat request.
        Backend.idleUntil(activity::isFinishing);
        JsonObject callback = Backend.lastBody("/payCallback").getAsJsonObject("value");
        assertEquals("o9", callback.get("orderId").getAsString());
        assertEquals("SUCCESS", callback.get("resultCode").getAsString());
        assertEquals(WaterActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(WXAPIFactory.SENT_REQUESTS.isEmpty());
    }
}
