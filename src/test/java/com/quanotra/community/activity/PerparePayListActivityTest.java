/*
 * Tests the prepay screen. setUp loads promotions and leaves the screen ready. The screen shows a
 * start month, which defaults to next month, and a period count, which defaults to 12. Both can be
 * stepped with buttons. Pay first checks the period count and the loaded page, then asks
 * perpayList to price the order and opens OrderPayActivity with type 2.
 */
package com.quanotra.community.activity;

import android.content.Intent;
import android.widget.ListView;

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
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import static com.quanotra.community.activity.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Job 3: prepaying the property fee. */
@RunWith(RobolectricTestRunner.class)
public class PerparePayListActivityTest {

    /**
     * Shared by setUp and the tests; one test replaces it with a second instance, and tap then
     * acts on that one.
     */
    private PerparePayListActivity activity;

    @Before
    public void setUp() {
        Screens.login();
        // The two strings in resultList become the two promotion rows that setUp waits for.
        Backend.answer("sr/fee/initPerPayPage", "{\"resultCode\":1,\"otherMsg\":\"6\",\"resultList\":[\"Pay 12, get 1 free\",\"Pay 24, get 3 free\"]}");
        activity = Robolectric.buildActivity(PerparePayListActivity.class,
                new Intent().putExtra("itemName", "Prepay").putExtra("itemCode", "SrFeePrepay")).setup().get();
        ListView promotions = activity.findViewById(R.id.activity_show_list);
        Backend.idleUntil(() -> promotions.getChildCount() == 2);
    }

    @After
    public void tearDown() {
        Screens.logout();
    }

    /**
     * Clicks the view the given number of times, then idles once, so the screen's state is read
     * after all clicks have run.
     */
    private void tap(int id, int times) {
        for (int i = 0; i < times; i++) {
            activity.findViewById(id).performClick();
        }
        Screens.idle();
    }

    @Test
    public void theStartIsNextMonthAndTooFewPeriodsAreRefusedThenTheOrderOpens() throws Exception {
        // Calendar months are zero-based, hence the +1. For example, from December 2026, next
        // month gives YEAR 2027 and MONTH 0, so the expected text is "2027-01".
        Calendar next = Calendar.getInstance();
        next.add(Calendar.MONTH, 1);
        String start = String.format(Locale.US, "%d-%02d", next.get(Calendar.YEAR), next.get(Calendar.MONTH) + 1);
        assertEquals(start, text(activity, R.id.tv_start_date));
        assertEquals("12", text(activity, R.id.tv_periods_date));

        // 12 - 7 = 5 periods, below the minimum the toast names, so pay sends nothing.
        tap(R.id.imgbtn_end_reduce, 7);
        tap(R.id.btn_go_pay1, 1);
        assertEquals("预缴期数最少6个月", ShadowToast.getTextOfLatestToast());
        assertNull(Backend.lastBody("/perpayList"));

        Backend.answer("sr/fee/perpayList", "{\"resultCode\":1,\"resultEntity\":{\"dueAmount\":\"600\",\"adjustAmount\":\"50\",\"dueList\":["
                + "{\"dueId\":\"p1\",\"itemId\":\"wy\",\"dueTotalAmount\":\"100\"},{\"dueId\":\"p2\",\"itemId\":\"wy\",\"dueTotalAmount\":\"100.5\"}]}}");
        // 5 + 1 = 6, the smallest count accepted, and it is sent as prepayCount "6" along with the
        // start month.
        tap(R.id.imgbtn_end_add, 1);
        tap(R.id.btn_go_pay1, 1);
        // Pricing is a request, so the order screen starts only after its answer is handled.
        Backend.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        JsonObject sent = Backend.lastBody("/perpayList").getAsJsonObject("simpleArgs");
        assertEquals(start, sent.get("beginYmd").getAsString());
        assertEquals("6", sent.get("prepayCount").getAsString());
        Intent order = shadowOf(activity).getNextStartedActivity();
        assertEquals(OrderPayActivity.class.getName(), order.getComponent().getClassName());
        assertEquals(2, order.getIntExtra("type", -1));
        // The second due line carries the 100.5 amount from dueList.
        assertEquals(100.5, ((List<OrderPay>) order.getSerializableExtra("data")).get(1).getDueAmount(), 0);
        JSONArray details = new JSONArray(order.getStringExtra("orderDetails"));
        assertEquals("wy", details.getJSONObject(0).getString("entityId"));
        assertEquals("p2", details.getJSONObject(0).getJSONArray("fees").getJSONObject(1).getString("dueId"));
    }

    @Test
    public void theStartMonthWrapsAcrossTheYearBothWaysAndPeriodsStayWithin0To24() {
        String start = text(activity, R.id.tv_start_date);
        // Keeps the year so the month part can be compared unchanged after a full year of steps.
        int year = Integer.parseInt(start.substring(0, 4));
        // Twelve forward steps change only the year. Twenty-four back steps then land one year
        // before the start, so the month wraps across January both ways.
        tap(R.id.imgbut_start_add, 12);
        assertEquals((year + 1) + start.substring(4), text(activity, R.id.tv_start_date));
        tap(R.id.imgbut_start_reduce, 24);
        assertEquals((year - 1) + start.substring(4), text(activity, R.id.tv_start_date));
        // 12 + 20 would be 32, but the count stops at 24. Thirty steps down from 24 stop at 0
        // rather than going negative.
        tap(R.id.imgbtn_end_add, 20);
        assertEquals("24", text(activity, R.id.tv_periods_date));
        tap(R.id.imgbtn_end_reduce, 30);
        assertEquals("0", text(activity, R.id.tv_periods_date));
    }

    @Test
    public void payIsRefusedWhenThePageFailedToLoad() {
        Backend.answer("sr/fee/initPerPayPage", "{\"resultCode\":0,\"resultMsg\":\"Busy\"}");
        // Builds a fresh screen whose init answer failed. The field is reassigned so tap clicks
        // this instance.
        activity = Robolectric.buildActivity(PerparePayListActivity.class).setup().get();
        Backend.idleUntil(() -> "Busy".equals(ShadowToast.getTextOfLatestToast()));
        tap(R.id.btn_go_pay1, 1);
        // After a failed init, pay shows the network toast and no pricing request is sent.
        assertEquals("网络异常", ShadowToast.getTextOfLatestToast());
        assertNull(Backend.lastBody("/perpayList"));
    }

    @Test
    public void aRefusedCalculationShowsTheServerMessageAndGreysOutPay() {
        Backend.answer("sr/fee/perpayList", "{\"resultCode\":0,\"resultMsg\":\"No fee standard\"}");
        tap(R.id.btn_go_pay1, 1);
        Backend.idleUntil(() -> "No fee standard".equals(ShadowToast.getTextOfLatestToast()));
        // A refused pricing shows the server's resultMsg and leaves pay unclickable.
        assertFalse(activity.findViewById(R.id.btn_go_pay1).isClickable());
    }
}
