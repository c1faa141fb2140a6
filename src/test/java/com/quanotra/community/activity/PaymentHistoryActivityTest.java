package com.quanotra.community.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.quanotra.community.Backend;
import com.quanotra.community.R;
import com.quanotra.community.entity.Assets;
import com.quanotra.community.entity.User;
import com.quanotra.community.util.APPCache;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** Job 4: payment history with the dues each payment was matched against. */
@RunWith(RobolectricTestRunner.class)
public class PaymentHistoryActivityTest {

    @Before
    public void setUp() {
        Backend.reset();
        APPCache.user = new Gson().fromJson("{\"tokenId\":\"tk\",\"xqId\":\"x1\",\"userType\":\"Owner\"}", User.class);
        APPCache.assets = new Gson().fromJson("{\"assetId\":\"a1\",\"assetKind\":\"Room\",\"assetName\":\"1-101\",\"xqName\":\"Garden\"}", Assets.class);
    }

    @After
    public void tearDown() {
        APPCache.user = null;
        APPCache.assets = null;
    }

    private PaymentHistoryActivity start() {
        return Robolectric.buildActivity(PaymentHistoryActivity.class,
                new Intent().putExtra("itemName", "History").putExtra("itemCode", "SrFeeRec")).setup().get();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void paymentsShowTheirChannelAndExpandToTheirMatchedDues() {
        Backend.answer("sr/fee/getRecHisList", "{\"resultCode\":1,\"resultList\":["
                + "{\"payTime\":\"2026-11-02\",\"totalAmount\":\"30.00\",\"payChannel\":\"OnLine\",\"payType\":\"Alipay\",\"matchs\":["
                + "{\"dueName\":\"Property 2026-10\",\"matchAmount\":\"10.00\"},{\"dueName\":\"Property 2026-11\",\"matchAmount\":\"20.00\"}]},"
                + "{\"payTime\":\"2026-09-01\",\"totalAmount\":\"5.00\",\"payChannel\":\"OffLine\",\"payType\":\"Cash\",\"matchs\":[]}]}");
        PaymentHistoryActivity activity = start();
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
        assertEquals("2026-09-01", text(list.getChildAt(3), R.id.tv_date_or_time_group));
    }

    @Test
    public void noPaymentsShowTheNoHistoryText() {
        Backend.answer("sr/fee/getRecHisList", "{\"resultCode\":1,\"resultList\":[]}");
        PaymentHistoryActivity activity = start();
        View list = activity.findViewById(R.id.expandable_payment_history);
        Backend.idleUntil(() -> list.getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_no_payment_history).getVisibility());
    }
}
