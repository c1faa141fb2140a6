/*
 * Checks the order confirmation screen under Robolectric for property fees, prepay and water
 * orders, including pricing, promotions, refusals and the hand-off to payment. order() builds the
 * extras the fee screens pass: two fee lines and the order details JSON. Each test primes
 * initOrderInfo before the activity is built, because pricing is requested on startup. Committing
 * then sends commitOrder, and its reply becomes the extras for OnlinePaymentActivity.
 */
package com.quanotra.community.activity;

import android.content.Intent;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.quanotra.community.Backend;
import com.quanotra.community.R;
import com.quanotra.community.entity.ArRecodes;
import com.quanotra.community.entity.OrderPay;
import com.quanotra.community.util.APPCache;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.quanotra.community.activity.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Job 5: confirming an order. */
@RunWith(RobolectricTestRunner.class)
public class OrderPayActivityTest {

    @Before
    public void setUp() {
        Screens.login();
    }

    @After
    public void tearDown() {
        Screens.logout();
    }

    /** The extras the fee screens give. */
    private static Intent order(int type) {
        // Two fee lines, 12.5 for Nov and 7.5 for Dec, and one entity i1 with due ids d1 and d2,
        // passed as a JSON string.
        return new Intent().putExtra("type", type)
                .putExtra("data", new ArrayList<>(Arrays.asList(new OrderPay("Nov", 12.5), new OrderPay("Dec", 7.5))))
                .putExtra("orderDetails", "[{\"entityId\":\"i1\",\"fees\":[{\"dueId\":\"d1\"},{\"dueId\":\"d2\"}]}]");
    }

    @Test
    public void feeLinesAndPromotionsShowAndCommittingOpensThePayment() {
        // Promotion p1 comes back as already used, out of two promotions offered; the screen shows
        // a payAmount of 15.00.
        Backend.answer("order/initOrderInfo", "{\"resultCode\":1,\"resultEntity\":{\"orderAmount\":\"20.00\",\"deduntionAmount\":\"5.00\",\"payAmount\":\"15.00\","
                + "\"useProms\":[\"p1\"],\"orderProms\":[{\"promId\":\"p1\",\"promTitle\":\"New user -5\"},{\"promId\":\"p2\",\"promTitle\":\"Autumn -3\"}]}}");
        OrderPayActivity activity = Robolectric.buildActivity(OrderPayActivity.class, order(3)).setup().get();
        ListView lines = activity.findViewById(R.id.list_orderpay);
        ListView proms = activity.findViewById(R.id.list_preferential);
        // The test waits until both promotion rows are drawn and two requests are recorded, so
        // that the initial pricing has finished.
        Backend.idleUntil(() -> proms.getChildCount() == 2 && Backend.requests().size() == 2);
        // Fee lines use a full-width yen sign and show the amount as given, so 7.5 reads ￥7.5.
        assertEquals("￥7.5", text(lines.getChildAt(1), R.id.tv_fee));
        assertEquals("Garden", text(activity, R.id.tv_name));
        assertEquals("￥15.00", text(activity, R.id.tv_actualamount));
        JsonObject first = Backend.lastBody("/initOrderInfo").getAsJsonObject("orderValue");
        // Type 3 prices the order as the "Payment" scene and sends the used promotion p1.
        assertEquals("Payment", first.get("sceneType").getAsString());
        assertEquals("p1", first.getAsJsonArray("useProms").get(0).getAsString());

        // Ticking the second promotion sends initOrderInfo again, a third request, with p2 as its
        // first used promotion.
        proms.getChildAt(1).findViewById(R.id.check_a).performClick();
        Backend.idleUntil(() -> Backend.requests().size() == 3);
        assertEquals("p2", Backend.lastBody("/initOrderInfo").getAsJsonObject("orderValue").getAsJsonArray("useProms").get(0).getAsString());

        Backend.answer("order/commitOrder", "{\"resultCode\":1,\"resultEntity\":{\"orderId\":\"o9\",\"payAmount\":15.0,\"arRecodes\":[{\"ecId\":\"e1\"}]}}");
        activity.findViewById(R.id.btn_gopay).performClick();
        Backend.idleUntil(activity::isFinishing);
        JsonObject committed = Backend.lastBody("/commitOrder").getAsJsonObject("orderValue");
        // The committed order carries "1-101" as its address on this property route.
        assertEquals("1-101", committed.get("orderAddress").getAsString());
        Intent pay = shadowOf(activity).getNextStartedActivity();
        assertEquals(OnlinePaymentActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("o9", pay.getStringExtra("orderId"));
        // The numeric payAmount 15.0 from the commit reply is passed on as the string "15.0", next
        // to the order id, the type and the voucher list.
        assertEquals("15.0", pay.getStringExtra("payAmount"));
        assertEquals(3, pay.getIntExtra("type", -1));
        assertEquals("e1", ((List<ArRecodes>) pay.getSerializableExtra("arRecodes")).get(0).getEcId());
    }

    @Test
    public void payIsRefusedWhenThePriceWasNotComputed() {
        // If pricing fails, the paying click is refused with the network toast and no commitOrder
        // request is sent.
        Backend.answer("order/initOrderInfo", "{\"resultCode\":0,\"resultMsg\":\"Busy\"}");
        OrderPayActivity activity = Robolectric.buildActivity(OrderPayActivity.class, order(3)).setup().get();
        Backend.idleUntil(() -> "Busy".equals(ShadowToast.getTextOfLatestToast()));
        activity.findViewById(R.id.btn_gopay).performClick();
        assertEquals("网络异常", ShadowToast.getTextOfLatestToast());
        assertNull(Backend.lastBody("/commitOrder"));
    }

    @Test
    public void aPrepayOrderOpensWithNoPropertyChosen() {
        // With no cached assets, a type 2 order still opens and is priced as "Prepay".
        APPCache.assets = null;
        Backend.answer("order/initOrderInfo", "{\"resultCode\":1,\"resultEntity\":{\"payAmount\":\"9.00\"}}");
        OrderPayActivity activity = Robolectric.buildActivity(OrderPayActivity.class, order(2)).setup().get();
        Backend.idleUntil(() -> "￥9.00".equals(text(activity, R.id.tv_actualamount)));
        assertEquals("Prepay", Backend.lastBody("/initOrderInfo").getAsJsonObject("orderValue").get("sceneType").getAsString());
    }

    @Test
    public void aWaterOrderWithoutAddressIsRefusedUntilOneIsChosen() {
        Backend.answer("order/initOrderInfo", "{\"resultCode\":1,\"resultEntity\":{\"payAmount\":\"20.00\",\"orderProms\":[]}}");
        // Type 1 with request "waterBuy" is priced as the "goods" scene and needs a delivery
        // address before it can be committed.
        OrderPayActivity activity = Robolectric.buildActivity(OrderPayActivity.class, order(1).putExtra("request", "waterBuy")).setup().get();
        Backend.idleUntil(() -> "￥20.00".equals(text(activity, R.id.tv_actualamount)));
        assertEquals("goods", Backend.lastBody("/initOrderInfo").getAsJsonObject("orderValue").get("sceneType").getAsString());
        // With no address set, paying is refused with a toast and nothing is committed.
        activity.findViewById(R.id.btn_gopay).performClick();
        assertEquals("请在我的地址设置收货地址", ShadowToast.getTextOfLatestToast());
        assertNull(Backend.lastBody("/commitOrder"));

        activity.findViewById(R.id.rl_my_address).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        Backend.answer("user/addr/getAddrList", "{\"resultCode\":1,\"resultList\":[{\"name\":\"Li\",\"mobile\":\"13800000001\",\"address\":\"Gate 1\"},"
                + "{\"mobile\":\"13800000002\",\"address\":\"Block 2, 302\"}]}");
        // The address picker is built from the intent the order screen started.
        ChangeMyAddress addresses = Robolectric.buildActivity(ChangeMyAddress.class, pick).setup().get();
        ListView list = addresses.findViewById(R.id.lv_change_address);
        Backend.idleUntil(() -> list.getChildCount() == 2);
        // The second address has no name, so its row shows the mobile number where the consignee
        // goes.
        assertEquals("13800000002", text(list.getChildAt(1), R.id.tv_item_consignee));
        list.performItemClick(list.getChildAt(1), 1, 1);
        // Picking an address finishes with result code 200. Feeding that result back fills in the
        // order screen's address.
        assertEquals(200, shadowOf(addresses).getResultCode());
        shadowOf(activity).receiveResult(pick, 200, shadowOf(addresses).getResultIntent());
        assertEquals("Block 2, 302", text(activity, R.id.tv_address));

        Backend.answer("order/commitOrder", "{\"resultCode\":1,\"resultEntity\":{\"orderId\":\"o10\",\"payAmount\":20.0,\"arRecodes\":[]}}");
        activity.findViewById(R.id.btn_gopay).performClick();
        Backend.idleUntil(activity::isFinishing);
        JsonObject committed = Backend.lastBody("/commitOrder").getAsJsonObject("orderValue");
        // The commit sends the chosen address's mobile and address text.
        assertEquals("13800000002", committed.get("mobile").getAsString());
        assertEquals("Block 2, 302", committed.get("orderAddress").getAsString());
    }
}
