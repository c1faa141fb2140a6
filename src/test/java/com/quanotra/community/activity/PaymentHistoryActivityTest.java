/*
 * Tests the payment history screen. It loads the asset's payments into an ExpandableListView, with
 * one group per payment showing its channel and amount. Expanding a group shows the dues that
 * payment was matched against. Picking another property through AssetsListActivity reloads the
 * list for the newly cached asset.
 */
package com.quanotra.community.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.ExpandableListView;

import com.google.gson.Gson;
import com.quanotra.community.Backend;
import com.quanotra.community.R;
import com.quanotra.community.entity.Assets;
import com.quanotra.community.util.APPCache;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.quanotra.community.activity.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Job 4: payment history with the dues each payment was matched against. */
@RunWith(RobolectricTestRunner.class)
public class PaymentHistoryActivityTest {

    @Before
    public void setUp() {
        Screens.login();
    }

    @After
    public void tearDown() {
        Screens.logout();
    }

    @Test
    public void paymentsShowTheirChannelAndExpandToTheirMatchedDues() {
        // Two payments: one OnLine with two matched dues, and one OffLine with an empty matchs
        // list, so only the first can expand to rows.
        Backend.answer("sr/fee/getRecHisList", "{\"resultCode\":1,\"resultList\":["
                + "{\"payTime\":\"2026-11-02\",\"totalAmount\":\"30.00\",\"payChannel\":\"OnLine\",\"matchs\":["
                + "{\"dueName\":\"Property 2026-10\",\"matchAmount\":\"10.00\"},{\"dueName\":\"Property 2026-11\",\"matchAmount\":\"20.00\"}]},"
                + "{\"payTime\":\"2026-09-01\",\"totalAmount\":\"5.00\",\"payChannel\":\"OffLine\",\"matchs\":[]}]}");
        PaymentHistoryActivity activity = Robolectric.buildActivity(PaymentHistoryActivity.class,
                new Intent().putExtra("itemName", "History").putExtra("itemCode", "SrFeeRec")).setup().get();
        ExpandableListView list = activity.findViewById(R.id.expandable_payment_history);
        Backend.idleUntil(() -> list.getChildCount() == 2);
        // The request's assetId "a1" is expected to come from the logged-in session's property.
        assertEquals("a1", Backend.lastBody("/getRecHisList").getAsJsonObject("simpleArgs").get("assetId").getAsString());
        // Channel codes map to labels: OnLine to "线上付" and OffLine to "线下付".
        assertEquals("线上付", text(list.getChildAt(0), R.id.tv_payment_way));
        assertEquals("￥30.00", text(list.getChildAt(0), R.id.tv_payment_group));
        assertEquals("线下付", text(list.getChildAt(1), R.id.tv_payment_way));

        // Expanding group 0 puts its two children at rows 1 and 2 and moves the second payment to
        // row 3, so there are four rows. Row 2 is the second match, with 20.00.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Backend.idleUntil(() -> list.getChildCount() == 4);
        assertEquals("Property 2026-11", text(list.getChildAt(2), R.id.tv_date_or_time_child));
        assertEquals("20.00", text(list.getChildAt(2), R.id.tv_payment_child));
    }

    @Test
    public void switchingThePropertyShowsItsPayments() {
        Backend.answer("sr/fee/getRecHisList", "{\"resultCode\":1,\"resultList\":[{\"totalAmount\":\"30.00\"}]}");
        PaymentHistoryActivity activity = Robolectric.buildActivity(PaymentHistoryActivity.class).setup().get();
        ExpandableListView list = activity.findViewById(R.id.expandable_payment_history);
        Backend.idleUntil(() -> list.getChildCount() == 1);
        activity.findViewById(R.id.layout_change_assets).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(AssetsListActivity.class.getName(), pick.getComponent().getClassName());
        // Sets the cached property before delivering the picker result; the reload should then
        // show the new name and three payments.
        APPCache.assets = new Gson().fromJson("{\"assetId\":\"a2\",\"assetName\":\"2-202\"}", Assets.class);
        Backend.answer("sr/fee/getRecHisList", "{\"resultCode\":1,\"resultList\":[{\"totalAmount\":\"1.00\"},{\"totalAmount\":\"2.00\"},{\"totalAmount\":\"3.00\"}]}");
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent());
        Backend.idleUntil(() -> list.getChildCount() == 3);
        assertEquals("2-202", text(activity, R.id.tv_assets_name));
        assertEquals("￥3.00", text(list.getChildAt(2), R.id.tv_payment_group));
    }
}
