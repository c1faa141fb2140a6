/*
 * Covers the water service. The main screen lists the user's water cards and the brands on sale,
 * delivery books cards against an address and a time, and buying orders a chosen quantity of one
 * brand. Each test registers the server replies it needs before building its screen, then runs the
 * looper until the loaded rows appear before it clicks anything. Screens.login and Screens.logout
 * wrap every test. Screens started by a click are checked through their intents rather than run,
 * except the address picker, whose result is handed back by hand.
 */
package com.quanotra.community.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.google.gson.JsonObject;
import com.quanotra.community.Backend;
import com.quanotra.community.R;
import com.quanotra.community.entity.OrderPay;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static com.quanotra.community.activity.Screens.confirm;
import static com.quanotra.community.activity.Screens.idle;
import static com.quanotra.community.activity.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 8: water cards lead to delivery, brands to buying. */
@RunWith(RobolectricTestRunner.class)
public class WaterActivityTest {

    @Before
    public void setUp() {
        Screens.login();
    }

    @After
    public void tearDown() {
        Screens.logout();
    }

    /**
     * Returns the message of the newest alert dialog, which is used for both the card confirmation
     * and the success notice.
     */
    private static String dialogMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void myCardsLeadToDeliveryAndBrandsToBuying() {
        Backend.answer("ad/getAdInfoByAdPlace", "{\"resultCode\":1,\"resultList\":[{\"adImgUrl\":\"http://img.example/w.png\"}]}");
        // Card c1 has count 5 and card c2 count 2. Brand g1 sells at 18 against 20 and has no
        // name, while brand g2 sells at its initial price of 15.
        Backend.answer("sr/water/getBrandListAndCard", "{\"resultCode\":1,\"resultEntity\":{\"cardValue\":[{\"cardId\":\"c1\",\"count\":\"5\"},{\"cardId\":\"c2\",\"count\":\"2\"}],"
                + "\"brandValue\":[{\"goodsId\":\"g1\",\"goodsPrice\":\"18\",\"initPrice\":\"20\"},{\"goodsId\":\"g2\",\"brandName\":\"Mineral\",\"goodsPrice\":\"15\",\"initPrice\":\"15\"}]}}");
        WaterActivity activity = Robolectric.buildActivity(WaterActivity.class,
                new Intent().putExtra("itemName", "Water").putExtra("itemCode", "SrWater")).setup().get();
        ListView cards = activity.findViewById(R.id.list_water_crad);
        ListView brands = activity.findViewById(R.id.list_in_selling_goods);
        // Both lists fill from one reply, and the looper runs until each has two rows.
        Backend.idleUntil(() -> cards.getChildCount() == 2 && brands.getChildCount() == 2);
        assertEquals("5", text(cards.getChildAt(0), R.id.tv_water_card_count));
        // g1's goodsPrice differs from its initPrice, so the original price ¥20 is shown. For g2
        // both prices are 15, so that label is hidden.
        assertEquals("¥20", text(brands.getChildAt(0), R.id.tv_bucket_water_original_price));
        assertEquals("Mineral", text(brands.getChildAt(1), R.id.tv_water_brand_name));
        assertEquals(View.GONE, brands.getChildAt(1).findViewById(R.id.tv_bucket_water_original_price).getVisibility());

        // Clicking a card opens delivery. Clicking a brand opens buying with that brand's goodsId,
        // here g2 from the second row.
        cards.performItemClick(cards.getChildAt(1), 1, 1);
        assertEquals(SendwaterActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        brands.performItemClick(brands.getChildAt(1), 1, 1);
        Intent buy = shadowOf(activity).getNextStartedActivity();
        assertEquals(WaterBuyActivity.class.getName(), buy.getComponent().getClassName());
        assertEquals("g2", buy.getStringExtra("goodsId"));
    }

    @Test
    public void deliveryAsksForAnAddressThenSendsTheChosenTimeAndCardsButNotNone() {
        // The delivery window runs from 08:00 to 10:00, and the same two cards are offered.
        Backend.answer("sr/water/initSendWater", "{\"resultCode\":1,\"resultEntity\":{\"startDateTime\":\"08:00\",\"endDateTime\":\"10:00\","
                + "\"cardValue\":[{\"cardId\":\"c1\",\"count\":\"5\"},{\"cardId\":\"c2\",\"count\":\"2\"}]}}");
        Backend.answer("user/addr/getAddrList", "{\"resultCode\":1,\"resultList\":[{\"addressId\":\"ad1\",\"name\":\"Li\",\"address\":\"Gate 1\"},"
                + "{\"addressId\":\"ad2\",\"name\":\"Wang\",\"address\":\"Block 2, 302\"}]}");
        SendwaterActivity activity = Robolectric.buildActivity(SendwaterActivity.class).setup().get();
        ListView cards = activity.findViewById(R.id.list_send_water_card);
        Backend.idleUntil(() -> cards.getChildCount() == 2);
        // With no address chosen yet, confirming the prompt starts the address picker. That intent
        // is then used to build ChangeMyAddress directly.
        confirm();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        ChangeMyAddress addresses = Robolectric.buildActivity(ChangeMyAddress.class, pick).setup().get();
        ListView list = addresses.findViewById(R.id.lv_change_address);
        Backend.idleUntil(() -> list.getChildCount() == 2);
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertEquals(Activity.RESULT_OK, shadowOf(addresses).getResultCode());
        // Robolectric does not deliver the picker's result by itself, so its result intent is
        // passed back. This fills in the consignee Wang and the address of ad2.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, shadowOf(addresses).getResultIntent());
        assertEquals("Wang", text(activity, R.id.tv_consignee));
        assertEquals("Block 2, 302", text(activity, R.id.tv_ship_address));

        activity.findViewById(R.id.layout_expect_send_water_time).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View picker = popup.getContentView().findViewById(R.id.city);
        // Treats one picker row as 40 dp and converts that to pixels, so the drag covers three
        // rows at any screen density.
        float item = 40 * activity.getResources().getDisplayMetrics().density;
        long t = SystemClock.uptimeMillis();
        // A down, a move three rows up one second later and an up make a slow scroll. The test
        // expects it to land on 9:00 from the 08:00 start.
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 300, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, 10, 300 - 3 * item, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, 10, 300 - 3 * item, 0));
        // The popup's cancel button closes it, and the scrolled time stays on the screen.
        popup.getContentView().findViewById(R.id.item_popupwindows_cancel).performClick();
        assertEquals("9点00分", text(activity, R.id.tv_send_water_date));

        cards.getChildAt(0).findViewById(R.id.lists_send_water_minus).performClick();
        activity.findViewById(R.id.btn_send_water_commit).performClick();
        // After the minus press on the first card, committing is refused with the toast asking the
        // user to book with water cards.
        assertEquals("请使用水券进行预约送水服务", ShadowToast.getTextOfLatestToast());
        // Two plus presses on the second card give a count of 2, and the confirmation dialog
        // quotes that same 2.
        cards.getChildAt(1).findViewById(R.id.lists_send_water_plus).performClick();
        cards.getChildAt(1).findViewById(R.id.lists_send_water_plus).performClick();
        idle();
        assertEquals("2", text(cards.getChildAt(1), R.id.lists_send_water_count));
        activity.findViewById(R.id.btn_send_water_commit).performClick();
        assertEquals("请您再次确认使用2张水劵进行预约送水服务。", dialogMessage());
        // The send reply is registered only after the confirmation dialog appears, and confirming
        // posts the booking.
        Backend.answer("sr/water/sendWater", "{\"resultCode\":1}");
        confirm();
        Backend.idleUntil(() -> "提交成功!".equals(dialogMessage()));
        JsonObject sent = Backend.lastBody("/sendWater");
        assertEquals("ad2", sent.get("addressId").getAsString());
        // The body carries the picked address ad2 and the time as 9:00, a different format from
        // the label on screen.
        assertEquals("9:00", sent.get("appointTime").getAsString());
        assertEquals(2, sent.getAsJsonArray("cardValue").size());
        // Dismissing the success dialog finishes the screen with RESULT_OK for the screen that
        // started it.
        confirm();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void buyingShowsTheProductAndCommentAndOrdersTheChosenQuantityButNotZero() throws Exception {
        // The list price is 20 and the offer price 18. Two promotions fill two rows, and the
        // provider supplies the name and a sale count of 120.
        Backend.answer("sr/water/initOrderWaterInfo", "{\"resultCode\":1,\"resultEntity\":{\"waterPrice\":\"20\",\"promPrice\":\"18\","
                + "\"promotion\":[\"Buy 10, get 1\",\"Free delivery\"],\"providerValue\":{\"name\":\"Spring water\",\"saleNumber\":\"120\"}}}");
        Backend.answer("sr/water/getWaterCommentList", "{\"resultCode\":1,\"resultList\":[{\"commentInfo\":\"Tastes fine\"},{\"commentInfo\":\"Late\"}]}");
        WaterBuyActivity activity = Robolectric.buildActivity(WaterBuyActivity.class, new Intent().putExtra("goodsId", "g1")).setup().get();
        ListView promotions = activity.findViewById(R.id.lv_water_active);
        // The product and the comments come from separate replies, so the looper waits for both
        // the promotion rows and the first comment.
        Backend.idleUntil(() -> promotions.getChildCount() == 2 && text(activity, R.id.tv_comment_content).length() > 0);
        assertEquals("Spring water", text(activity, R.id.tv_water_brand_name));
        assertEquals("g1", Backend.lastBody("/initOrderWaterInfo").get("simpleParam").getAsString());
        assertEquals("¥18", text(activity, R.id.tv_bucket_water_present_price));
        assertEquals("已售120桶", text(activity, R.id.tv_water_sales_amount));
        assertEquals("Tastes fine", text(activity, R.id.tv_comment_content));

        // The reduce press brings the quantity to zero. Buying is then refused with a toast, and
        // no screen is started.
        activity.findViewById(R.id.imgbtn_buy_water_number_reduce).performClick();
        idle();
        activity.findViewById(R.id.btn_buy_now).performClick();
        assertEquals("购水数量不能为0", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Two add presses take the quantity to 2.
        activity.findViewById(R.id.imgbtn_buy_water_number_add).performClick();
        activity.findViewById(R.id.imgbtn_buy_water_number_add).performClick();
        idle();
        assertEquals("2", text(activity, R.id.tv_buy_water_number));
        activity.findViewById(R.id.btn_buy_now).performClick();
        Intent order = shadowOf(activity).getNextStartedActivity();
        assertEquals(OrderPayActivity.class.getName(), order.getComponent().getClassName());
        assertEquals(1, order.getIntExtra("type", -1));
        assertEquals("waterBuy", order.getStringExtra("request"));
        // The due amount is 2 times the offer price of 18, which is 36, not 2 times the list price
        // of 20. The order details carry the same quantity as entityNum.
        assertEquals(36.0, ((List<OrderPay>) order.getSerializableExtra("data")).get(0).getDueAmount(), 0);
        assertEquals(2, new JSONArray(order.getStringExtra("orderDetails")).getJSONObject(0).getInt("entityNum"));
    }

    @Test
    public void buyingIsRefusedWhenTheProductFailedToLoad() {
        // A failed product load toasts the server's resultMsg. The buy button then shows its own
        // network toast and starts nothing.
        Backend.answer("sr/water/initOrderWaterInfo", "{\"resultCode\":0,\"resultMsg\":\"Busy\"}");
        WaterBuyActivity activity = Robolectric.buildActivity(WaterBuyActivity.class, new Intent().putExtra("goodsId", "g1")).setup().get();
        Backend.idleUntil(() -> "Busy".equals(ShadowToast.getTextOfLatestToast()));
        activity.findViewById(R.id.btn_buy_now).performClick();
        assertEquals("网络异常", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
