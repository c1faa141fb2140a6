package com.quanotra.community.activity;

import android.content.Intent;
import android.widget.ExpandableListView;

import com.quanotra.community.Backend;
import com.quanotra.community.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.quanotra.community.activity.Screens.text;
import static org.junit.Assert.assertEquals;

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
        Backend.answer("sr/fee/getRecHisList", "{\"resultCode\":1,\"resultList\":["
                + "{\"payTime\":\"2026-11-02\",\"totalAmount\":\"30.00\",\"payChannel\":\"OnLine\",\"matchs\":["
                + "{\"dueName\":\"Property 2026-10\",\"matchAmount\":\"10.00\"},{\"dueName\":\"Property 2026-11\",\"matchAmount\":\"20.00\"}]},"
                + "{\"payTime\":\"2026-09-01\",\"totalAmount\":\"5.00\",\"payChannel\":\"OffLine\",\"matchs\":[]}]}");
        PaymentHistoryActivity activity = Robolectric.buildActivity(PaymentHistoryActivity.class,
                new Intent().putExtra("itemName", "History").putExtra("itemCode", "SrFeeRec")).setup().get();
        ExpandableListView list = activity.findViewById(R.id.expandable_payment_history);
        Backend.idleUntil(() -> list.getChildCount() == 2);
        assertEquals("a1", Backend.lastBody("/getRecHisList").getAsJsonObject("simpleArgs").get("assetId").getAsString());
        assertEquals("线上付", text(list.getChildAt(0), R.id.tv_payment_way));
        assertEquals("￥30.00", text(list.getChildAt(0), R.id.tv_payment_group));
        assertEquals("线下付", text(list.getChildAt(1), R.id.tv_payment_way));

        list.performItemClick(list.getChildAt(0), 0, 0);
        Backend.idleUntil(() -> list.getChildCount() == 4);
        assertEquals("Property 2026-11", text(list.getChildAt(2), R.id.tv_date_or_time_child));
        assertEquals("20.00", text(list.getChildAt(2), R.id.tv_payment_child));
    }
}
