/*
 * Exercises four order screens under Robolectric. These are the tabbed order list with its
 * hotline, the details screen with its pay, rate, follow-up, delete and cancel actions, the rating
 * form with its photo upload, and the follow-up message thread. Each test primes Backend with JSON
 * replies before building the activity or clicking. It then idles until the views or the recorded
 * request bodies match. Screens.login and Screens.logout frame every test. shownTab and photo are
 * helpers shared by the tests for finding the visible tab's list and for writing image files.
 */
package com.quanotra.community.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.quanotra.community.Backend;
import com.quanotra.community.R;
import com.quanotra.community.entity.OrderPay;
import com.quanotra.community.framework.pulltorefresh.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import static com.quanotra.community.activity.Screens.confirm;
import static com.quanotra.community.activity.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 7: the orders and their tabs and hotline; an order's details, rating and follow-up. */
@RunWith(RobolectricTestRunner.class)
public class OrderActivityTest {

    @Before
    public void setUp() {
        Screens.login();
    }

    @After
    public void tearDown() {
        Screens.logout();
    }

    /**
     * Finds the visible tab's fragment by the tag the support FragmentPagerAdapter gives each
     * page, "android:switcher:<pager id>:<position>", then unwraps its pull-to-refresh list into
     * the plain ListView.
     */
    private static ListView shownTab(OrderActivity activity) {
        ViewPager pager = activity.findViewById(R.id.viewpager_order);
        Fragment tab = activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager_order + ":" + pager.getCurrentItem());
        // This returns null while the fragment or its view does not exist yet, so idle conditions
        // can poll it from the first frame without throwing.
        return tab == null || tab.getView() == null ? null
                : ((PullToRefreshListView) tab.getView().findViewById(R.id.order_list)).getRefreshableView();
    }

    @Test
    public void theTabsListTheirOrdersAndAnOrderOpensItsDetailsAndTheHotlineDials() {
        // Two orders are returned: o1 has one detail line of two Spring water, and o2 has no
        // detail lines and a payAmount of 30.5.
        Backend.answer("order/getOrderList", "{\"resultCode\":1,\"resultList\":[{\"orderId\":\"o1\",\"status\":\"1\",\"payAmount\":12,"
                + "\"orderDetail\":[{\"entityId\":\"g1\",\"itemName\":\"Spring water\",\"itemNum\":2}]},{\"orderId\":\"o2\",\"status\":\"5\",\"payAmount\":30.5}]}");
        // The extra key "positon" is read as spelled; 0 selects the first tab.
        OrderActivity activity = Robolectric.buildActivity(OrderActivity.class, new Intent().putExtra("positon", 0)).setup().get();
        // Two orders give three children: child 0 is not an order row, so o1 is child 1 and o2 is
        // child 2.
        Backend.idleUntil(() -> shownTab(activity) != null && shownTab(activity).getChildCount() == 3);
        // The first tab asks for its orders with an empty simpleParam.
        assertEquals("", Backend.lastBody("/getOrderList").get("simpleParam").getAsString());
        ListView list = shownTab(activity);
        // A detail line is shown as its name, two spaces, "X" and its count.
        assertEquals("Spring water  X 2", text(list.getChildAt(1), R.id.tv_order_items));
        // A payAmount of 30.5 is formatted with two decimals, giving ¥30.50.
        assertEquals("¥30.50", text(list.getChildAt(2), R.id.tv_order_amount));
        // Clicking o1 opens its details with the order id and the entityId of its first detail
        // line, g1.
        list.performItemClick(list.getChildAt(1), 1, 0);
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(OrderDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("o1", details.getStringExtra("orderId"));
        assertEquals("g1", details.getStringExtra("entityId"));

        ViewGroup tabs = activity.findViewById(R.id.order_viewindicator);
        String[] labels = {"全部", "进行中", "待评价", "已完成", "商家已接单"};
        for (int i = 0; i < labels.length; i++) {
            assertEquals(labels[i], ((TextView) tabs.getChildAt(i)).getText().toString());
        }
        // The third tab, the one awaiting a rating, reloads the list with simpleParam "5".
        tabs.getChildAt(2).performClick();
        Backend.idleUntil(() -> "5".equals(Backend.lastBody("/getOrderList").get("simpleParam").getAsString()));

        // The hotline number is read from resultMsg. The dial intent starts only after that reply
        // arrives, so the test polls with peek before taking the intent.
        Backend.answer("public/getParamsValue", "{\"resultCode\":1,\"resultMsg\":\"4001234567\"}");
        activity.findViewById(R.id.id_right).performClick();
        Backend.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4001234567", dial.getDataString());
        assertNotNull(Backend.lastBody("/getParamsValue"));
    }

    @Test
    public void theDetailsLeadToPayRateAndFollowAndARefusedDeleteLeavesThemOpenWhileCancelCloses() {
        // Two fee items, a payAmount of 11.5 and every button flag set, so each action button is
        // shown and clickable below.
        Backend.answer("order/getOrderDetailInfo2", "{\"resultCode\":1,\"resultEntity\":{\"baseInfo\":{\"orderId\":\"o1\"},"
                + "\"feeInfo\":[{\"itemName\":\"Spring water\",\"itemNum\":2,\"itemAmount\":10.0},{\"itemName\":\"Delivery\",\"itemNum\":1,\"itemAmount\":2.5}],"
                + "\"payInfo\":{\"orderAmount\":12.5,\"promAmount\":1.0,\"recordsAmount\":0.0,\"payAmount\":11.5,\"payChannel\":\"Offline\"},"
                + "\"reqInfo\":{\"reqMsg\":\"Please bring two\",\"pics\":[],\"firstRespon\":\"On the way\"},\"btnFlags\":{\"showPayButton\":true,"
                + "\"showRevokeButton\":true,\"showAppraiseButton\":true,\"showRemoveButton\":true,\"showReqButton\":true}}}");
        OrderDetailsActivity activity = Robolectric.buildActivity(OrderDetailsActivity.class,
                new Intent().putExtra("orderId", "o1").putExtra("entityId", "g1")).setup().get();
        ListView fees = activity.findViewById(R.id.lv_detailed_fees);
        // The fee list fills only after the detail reply, so the test waits for its two rows.
        Backend.idleUntil(() -> fees.getChildCount() == 2);
        assertEquals("o1", Backend.lastBody("/getOrderDetailInfo2").get("simpleParam").getAsString());
        // Unlike the order list, the details show payAmount without padding it to two decimals:
        // 11.5 stays ¥11.5.
        assertEquals("¥11.5", text(activity, R.id.tv_actualPayment));
        assertEquals("在线支付", text(activity, R.id.tv_paymentMode));

        activity.findViewById(R.id.but_payment).performClick();
        Intent pay = shadowOf(activity).getNextStartedActivity();
        assertEquals(OrderPayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("o1", pay.getStringExtra("orderId"));
        // The fee items become the OrderPay list handed to the pay screen in order, so entry 1 is
        // Delivery with a due amount of 2.5.
        assertEquals(2.5, ((List<OrderPay>) pay.getSerializableExtra("data")).get(1).getDueAmount(), 0);
        activity.findViewById(R.id.but_evaluate).performClick();
        Intent rate = shadowOf(activity).getNextStartedActivity();
        assertEquals(OrderCommentActivity.class.getName(), rate.getComponent().getClassName());
        // The rating screen gets the entityId that came in with the details intent.
        assertEquals("g1", rate.getStringExtra("entityId"));
        activity.findViewById(R.id.btn_chakanjilu).performClick();
        Intent follow = shadowOf(activity).getNextStartedActivity();
        assertEquals(OrderTrackActivity.class.getName(), follow.getComponent().getClassName());
        assertEquals("o1", follow.getStringExtra("orderId"));

        // A refused delete, with resultCode 0, shows the server's resultMsg as a toast and leaves
        // the screen open; confirm() accepts the confirmation dialog first.
        Backend.answer("order/removeOrder", "{\"resultCode\":0,\"resultMsg\":\"Paid orders cannot be deleted\"}");
        activity.findViewById(R.id.but_delete).performClick();
        confirm();
        Backend.idleUntil(() -> "Paid orders cannot be deleted".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
        // A successful cancel sends the order id as simpleParam and closes the screen.
        Backend.answer("order/cancelOrder", "{\"resultCode\":1}");
        activity.findViewById(R.id.but_revoke).performClick();
        confirm();
        Backend.idleUntil(activity::isFinishing);
        assertEquals("o1", Backend.lastBody("/cancelOrder").get("simpleParam").getAsString());
    }

    @Test
    public void anOrderWithoutFeeItemsShowsItsDetails() {
        // The reply has no feeInfo, no reqInfo and empty btnFlags; the screen must still fill in
        // the order number and leave the fee list empty.
        Backend.answer("order/getOrderDetailInfo2", "{\"resultCode\":1,\"resultEntity\":{\"baseInfo\":{\"orderId\":\"o1\"},"
                + "\"payInfo\":{\"orderAmount\":0,\"promAmount\":0,\"recordsAmount\":0,\"payAmount\":0},\"btnFlags\":{}}}");
        OrderDetailsActivity activity = Robolectric.buildActivity(OrderDetailsActivity.class, new Intent().putExtra("orderId", "o1")).setup().get();
        Backend.idleUntil(() -> "o1".equals(text(activity, R.id.tv_orderNumber)));
        assertEquals(0, ((ListView) activity.findViewById(R.id.lv_detailed_fees)).getChildCount());
    }

    /**
     * Writes a few bytes to a file in the app's files directory and returns its absolute path, for
     * use as a picked photo.
     */
    private static String photo(Activity activity, String name) throws IOException {
        File file = new File(activity.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3});
        }
        return file.getAbsolutePath();
    }

    @Test
    public void aShortRatingIsRefusedThenStarsTextAnonymityAndTwoPhotosAreSent() throws IOException {
        OrderCommentActivity activity = Robolectric.buildActivity(OrderCommentActivity.class,
                new Intent().putExtra("orderId", "o1").putExtra("entityId", "g1")).setup().get();
        EditText text = activity.findViewById(R.id.edi_content);
        // "Good" has four characters, below the minimum of eight, so submitting is refused with a
        // toast and no evaluateOrder request is sent.
        text.setText("Good");
        activity.findViewById(R.id.bt_submit).performClick();
        assertEquals("评论字数最少8个!", ShadowToast.getTextOfLatestToast());
        assertNull(Backend.lastBody("/evaluateOrder"));

        GridView grid = activity.findViewById(R.id.gv_image_upload);
        // Clicking the first grid cell opens a choice dialog. Item 1 of that dialog starts the
        // picker, whose result returns the paths under "select_result".
        grid.performItemClick(null, 0, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent picker = shadowOf(activity).getNextStartedActivity();
        ArrayList<String> paths = new ArrayList<>();
        paths.add(photo(activity, "a.jpg"));
        paths.add(photo(activity, "b.jpg"));
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", paths));
        // Two picked photos give three grid cells, one more than the number of photos.
        assertEquals(3, grid.getAdapter().getCount());

        ((RatingBar) activity.findViewById(R.id.ratingBar)).setRating(4);
        text.setText("Quick and friendly delivery");
        // Ticking this box sends isAnonymous as "1".
        activity.findViewById(R.id.check_pj).performClick();
        // Deleting the first photo before submitting makes the upload fail, so the retry toast
        // shows and no evaluateOrder request is sent: the photos are uploaded before the rating is
        // posted.
        assertTrue(new File(paths.get(0)).delete());
        activity.findViewById(R.id.bt_submit).performClick();
        Backend.idleUntil(() -> "提交失败,请重试".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(Backend.lastBody("/evaluateOrder"));
        // Writing the photo again lets the second submission upload both photos and post the
        // rating.
        photo(activity, "a.jpg");
        Backend.answer("order/evaluateOrder", "{\"resultCode\":1}");
        activity.findViewById(R.id.bt_submit).performClick();
        Backend.idleUntil(activity::isFinishing);
        assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
        JsonObject body = Backend.lastBody("/evaluateOrder");
        assertEquals("o1", body.get("orderId").getAsString());
        // The first commentList entry carries the entityId g1, the 4 stars as "4", the anonymity
        // flag and the uploaded photo URLs.
        JsonObject comment = body.getAsJsonArray("commentList").get(0).getAsJsonObject();
        assertEquals("g1", comment.get("entityId").getAsString());
        assertEquals("4", comment.get("commentScore").getAsString());
        assertEquals("1", comment.get("isAnonymous").getAsString());
        // The second photo's URL lies under the comment image folder and ends in .jpg. Its path
        // after the host is the key the upload PUT must have used, so the test waits for a PUT
        // request to that path.
        String url = comment.getAsJsonArray("picList").get(1).getAsString();
        assertTrue(url, url.startsWith("http://oss.community.example/community-images/comment/") && url.endsWith(".jpg"));
        String key = url.substring("http://oss.community.example".length());
        Backend.idleUntil(() -> Backend.requests().stream().anyMatch(r -> "PUT".equals(r.get("method").getAsString())
                && key.equals(r.get("path").getAsString())));
    }

    @Test
    public void theFollowUpMessagesShowAndANewOneIsSentButAnEmptyOneIsNot() {
        // The thread holds one customer message and one staff message with an image.
        Backend.answer("order/orderShowFollow", "{\"resultCode\":1,\"resultEntity\":{\"msgList\":["
                + "{\"msgInfo\":\"The pipe leaks\",\"msgUserType\":\"AuthCustomer\",\"msgUserIcon\":\"\",\"reqImgs\":[]},"
                + "{\"msgInfo\":\"We come at 3pm\",\"msgUserType\":\"Staff\",\"msgUserIcon\":\"\",\"reqImgs\":[\"http://img.example/p.png\"]}]}}");
        OrderTrackActivity activity = Robolectric.buildActivity(OrderTrackActivity.class, new Intent().putExtra("orderId", "o1")).setup().get();
        ListView messages = activity.findViewById(R.id.lv_message);
        Backend.idleUntil(() -> messages.getChildCount() == 2);
        assertEquals("o1", Backend.lastBody("/orderShowFollow").get("simpleParam").getAsString());
        // The staff message is the second row and shows its text in the incoming-message view.
        assertEquals("We come at 3pm", text(messages.getChildAt(1), R.id.tv_chatcontent_from));
        activity.findViewById(R.id.tv_fasong).performClick();
        // Sending with an empty field sends nothing.
        assertNull(Backend.lastBody("/commitSrReqMsg"));

        Backend.answer("order/commitSrReqMsg", "{\"resultCode\":1}");
        ((EditText) activity.findViewById(R.id.et_comment)).setText("Thank you");
        activity.findViewById(R.id.tv_fasong).performClick();
        Backend.idleUntil(() -> messages.getChildCount() == 3 && Backend.lastBody("/commitSrReqMsg") != null);
        // The new message goes out under simpleArgs with info and orderId, is added as a third
        // row, and the input is cleared.
        JsonObject sent = Backend.lastBody("/commitSrReqMsg").getAsJsonObject("simpleArgs");
        assertEquals("Thank you", sent.get("info").getAsString());
        assertEquals("o1", sent.get("orderId").getAsString());
        assertEquals("Thank you", text(messages.getChildAt(2), R.id.tv_chatcontent));
        assertEquals("", text(activity, R.id.et_comment));
    }

    @Test
    public void aMessageIsSentWhenTheThreadFailedToLoad() {
        // The thread fails to load with resultCode 0, which shows "Busy" as a toast; sending a
        // message must still reach commitSrReqMsg afterwards.
        Backend.answer("order/orderShowFollow", "{\"resultCode\":0,\"resultMsg\":\"Busy\"}");
        OrderTrackActivity activity = Robolectric.buildActivity(OrderTrackActivity.class, new Intent().putExtra("orderId", "o1")).setup().get();
        Backend.idleUntil(() -> "Busy".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) activity.findViewById(R.id.et_comment)).setText("Hello");
        activity.findViewById(R.id.tv_fasong).performClick();
        Backend.idleUntil(() -> Backend.lastBody("/commitSrReqMsg") != null);
    }
}
