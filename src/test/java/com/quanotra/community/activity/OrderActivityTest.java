package com.quanotra.community.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.quanotra.community.Backend;
import com.quanotra.community.R;
import com.quanotra.community.entity.OrderPay;
import com.quanotra.community.entity.User;
import com.quanotra.community.framework.pulltorefresh.PullToRefreshListView;
import com.quanotra.community.util.APPCache;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Job 7: the orders, their tabs and hotline, and an order's details. */
@RunWith(RobolectricTestRunner.class)
public class OrderActivityTest {

    @Before
    public void setUp() {
        Backend.reset();
        APPCache.user = new Gson().fromJson("{\"tokenId\":\"tk\",\"xqId\":\"x1\",\"userType\":\"Owner\"}", User.class);
    }

    @After
    public void tearDown() {
        APPCache.user = null;
    }

    private static ListView visibleList(OrderActivity activity) {
        ViewPager pager = activity.findViewById(R.id.viewpager_order);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (page.getLeft() - pager.getScrollX() == 0) {
                return ((PullToRefreshListView) page.findViewById(R.id.order_list)).getRefreshableView();
            }
        }
        return null;
    }

    @Test
    public void theTabsListTheirOrdersAndAnOrderOpensItsDetailsAndTheHotlineDials() {
        Backend.answer("order/getOrderList", "{\"resultCode\":1,\"resultList\":["
                + "{\"orderId\":\"o1\",\"busiName\":\"Water shop\",\"status\":\"1\",\"payAmount\":12,\"orderTime\":\"2026-12-01\","
                + "\"orderDetail\":[{\"entityId\":\"g1\",\"itemName\":\"Spring water\",\"itemNum\":2}]},"
                + "{\"orderId\":\"o2\",\"busiName\":\"Repairs\",\"status\":\"5\",\"payAmount\":30.5}]}");
        OrderActivity activity = Robolectric.buildActivity(OrderActivity.class, new Intent().putExtra("positon", 0)).setup().get();
        Backend.idleUntil(() -> visibleList(activity) != null && visibleList(activity).getCount() == 3);
        assertEquals("", Backend.lastBody("/getOrderList").get("simpleParam").getAsString());
        ListView list = visibleList(activity);
        View first = list.getChildAt(1);
        assertEquals("Spring water  X 2", ((TextView) first.findViewById(R.id.tv_order_items)).getText().toString());
        assertEquals("¥30.50", ((TextView) list.getChildAt(2).findViewById(R.id.tv_order_amount)).getText().toString());

        list.performItemClick(first, 1, 0);
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(OrderDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("o1", details.getStringExtra("orderId"));
        assertEquals("g1", details.getStringExtra("entityId"));

        ViewGroup tabs = activity.findViewById(R.id.order_viewindicator);
        tabs.getChildAt(2).performClick();
        Backend.idleUntil(() -> "5".equals(Backend.lastBody("/getOrderList").get("simpleParam").getAsString()));

        Backend.answer("public/getParamsValue", "{\"resultCode\":1,\"resultMsg\":\"4001234567\"}");
        activity.findViewById(R.id.id_right).performClick();
        Backend.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4001234567", dial.getDataString());
    }

    private static final String DETAILS = "{\"resultCode\":1,\"resultEntity\":{"
            + "\"baseInfo\":{\"orderId\":\"o1\",\"orderTime\":\"2026-12-01 10:00\",\"mobile\":\"13800000000\",\"orderAddress\":\"Block 2, 302\"},"
            + "\"feeInfo\":[{\"itemName\":\"Spring water\",\"itemNum\":2,\"itemAmount\":10.0},{\"itemName\":\"Delivery\",\"itemNum\":1,\"itemAmount\":2.5}],"
            + "\"payInfo\":{\"orderAmount\":12.5,\"promAmount\":1.0,\"recordsAmount\":0.0,\"payAmount\":11.5,\"payChannel\":\"Offline\"},"
            + "\"reqInfo\":{\"reqMsg\":\"Please bring two\",\"pics\":[],\"firstRespon\":\"On the way\"},"
            + "\"btnFlags\":{\"showPayButton\":true,\"showRevokeButton\":true,\"showAppraiseButton\":true,\"showRemoveButton\":true,\"showReqButton\":true}}}";

    private static void confirm() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void theDetailsLeadToPayRateAndFollowAndARefusedDeleteLeavesThemOpenWhileCancelCloses() {
        Backend.answer("order/getOrderDetailInfo2", DETAILS);
        OrderDetailsActivity activity = Robolectric.buildActivity(OrderDetailsActivity.class,
                new Intent().putExtra("orderId", "o1").putExtra("entityId", "g1")).setup().get();
        ListView fees = activity.findViewById(R.id.lv_detailed_fees);
        Backend.idleUntil(() -> fees.getChildCount() == 2);
        assertEquals("o1", Backend.lastBody("/getOrderDetailInfo2").get("simpleParam").getAsString());
        assertEquals("¥11.5", ((TextView) activity.findViewById(R.id.tv_actualPayment)).getText().toString());
        assertEquals("在线支付", ((TextView) activity.findViewById(R.id.tv_paymentMode)).getText().toString());
        assertEquals("Spring water", ((TextView) activity.findViewById(R.id.tv_service_name)).getText().toString());

        activity.findViewById(R.id.but_payment).performClick();
        Intent pay = shadowOf(activity).getNextStartedActivity();
        assertEquals(OrderPayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("o1", pay.getStringExtra("orderId"));
        assertEquals(2.5, ((List<OrderPay>) pay.getSerializableExtra("data")).get(1).getDueAmount(), 0);

        activity.findViewById(R.id.but_evaluate).performClick();
        Intent rate = shadowOf(activity).getNextStartedActivity();
        assertEquals(OrderCommentActivity.class.getName(), rate.getComponent().getClassName());
        assertEquals("g1", rate.getStringExtra("entityId"));

        activity.findViewById(R.id.btn_chakanjilu).performClick();
        Intent follow = shadowOf(activity).getNextStartedActivity();
        assertEquals(OrderTrackActivity.class.getName(), follow.getComponent().getClassName());
        assertEquals("o1", follow.getStringExtra("orderId"));

        Backend.answer("order/removeOrder", "{\"resultCode\":0,\"resultMsg\":\"Paid orders cannot be deleted\"}");
        activity.findViewById(R.id.but_delete).performClick();
        confirm();
        Backend.idleUntil(() -> "Paid orders cannot be deleted".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());

        Backend.answer("order/cancelOrder", "{\"resultCode\":1}");
        activity.findViewById(R.id.but_revoke).performClick();
        confirm();
        Backend.idleUntil(activity::isFinishing);
        assertEquals("o1", Backend.lastBody("/cancelOrder").get("simpleParam").getAsString());
    }
}
