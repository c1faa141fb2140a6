/*
 * Tests the voucher screen, a ViewPager of three tabs whose pages ask getEcRecordList with
 * simpleParam 0, 1 or 2. The helpers find the page now shown through its fragment tag. They tell
 * from the newest request body and the page's ListView whether a tab has finished loading, or
 * count how often a tab asked. The tests cover filled tabs, an empty tab, a recreated screen and a
 * blank reply.
 */
package com.quanotra.community.activity;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.quanotra.community.Backend;
import com.quanotra.community.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static com.quanotra.community.activity.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 9: the vouchers, usable, used and expired. */
@RunWith(RobolectricTestRunner.class)
public class CardStockActivityTest {

    @Before
    public void setUp() {
        Screens.login();
    }

    @After
    public void tearDown() {
        Screens.logout();
    }

    /** The page of the tab now shown. */
    private static ViewGroup page(CardStockActivity activity) {
        ViewPager pager = activity.findViewById(R.id.viewpager_card);
        // The tag is the one FragmentPagerAdapter gives its pages: android:switcher, the pager id
        // and the position. A null result means that page is not made yet.
        Fragment tab = activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager_card + ":" + pager.getCurrentItem());
        return tab != null ? (ViewGroup) tab.getView() : null;
    }

    private static boolean listed(CardStockActivity activity, int type, int rows) {
        ListView list = page(activity) == null ? null : (ListView) page(activity).findViewById(R.id.list_cardstock);
        // A tab counts as loaded only when the newest request asked for its type and its list
        // holds the given number of rows. The type check keeps a page that still shows older rows
        // from passing.
        return sent(type) && list != null && list.getChildCount() == rows;
    }

    private static boolean sent(int type) {
        // lastBody is null before the first request, hence the check before simpleParam is read.
        return Backend.lastBody("/getEcRecordList") != null
                && Backend.lastBody("/getEcRecordList").get("simpleParam").getAsInt() == type;
    }

    @Test
    public void theUsableUsedAndExpiredTabsShowTheirVouchers() {
        Backend.answer("user/ec/getEcRecordList", "{\"resultCode\":1,\"resultList\":["
                + "{\"EcInfo\":\"One bottle\",\"expDate\":\"2027-03-31\",\"ecCount\":\"3\",\"usedDate\":\"2026-11-20\"},"
                + "{\"EcInfo\":\"5 off\",\"expDate\":\"2027-01-31\",\"ecCount\":\"1\",\"usedDate\":\"2026-10-02\"}]}");
        CardStockActivity activity = Robolectric.buildActivity(CardStockActivity.class).setup().get();
        Backend.idleUntil(() -> listed(activity, 0, 2));
        View usable = page(activity).findViewById(R.id.list_cardstock);
        // The usable tab prefixes expDate in tv_date and suffixes ecCount in tv_zhangshu.
        assertEquals("有效期至2027-03-31", text(((ViewGroup) usable).getChildAt(0), R.id.tv_date));
        assertEquals("1张", text(((ViewGroup) usable).getChildAt(1), R.id.tv_zhangshu));

        ViewGroup tabs = activity.findViewById(R.id.layout_viewindicator);
        tabs.getChildAt(1).performClick();
        Backend.idleUntil(() -> listed(activity, 1, 2));
        View used = page(activity).findViewById(R.id.list_cardstock);
        // The used tab shows usedDate in tv_date instead.
        assertEquals("使用日期2026-10-02", text(((ViewGroup) used).getChildAt(1), R.id.tv_date));

        Backend.answer("user/ec/getEcRecordList", "{\"resultCode\":1,\"resultList\":[]}");
        tabs.getChildAt(2).performClick();
        // An empty result leaves no list on the page. The ProgressBar check stops the wait from
        // ending while the spinner is still the page's content, so the text read next is the empty
        // message.
        Backend.idleUntil(() -> sent(2) && page(activity) != null
                && page(activity).findViewById(R.id.list_cardstock) == null && !(page(activity).getChildAt(0) instanceof ProgressBar));
        assertEquals("暂无电子券", ((android.widget.TextView) ((ViewGroup) page(activity).getChildAt(0)).getChildAt(0)).getText().toString());
    }

    @Test
    public void aRecreatedScreenAsksForItsTabsVouchersAgain() {
        Backend.answer("user/ec/getEcRecordList", "{\"resultCode\":1,\"resultList\":[]}");
        ActivityController<CardStockActivity> screen = Robolectric.buildActivity(CardStockActivity.class).setup();
        ((ViewGroup) screen.get().findViewById(R.id.layout_viewindicator)).getChildAt(1).performClick();
        Backend.idleUntil(() -> asked(1) > 0);
        // The local asked shares its name with the method, and Java tells them apart by the call.
        // The lambda compares against the count taken before recreate.
        long asked = asked(1);
        // The recreated screen must ask again for its restored tab's vouchers, so the count for
        // type 1 rises.
        screen.recreate();
        Backend.idleUntil(() -> asked(1) > asked);
        assertTrue(asked(1) > asked);
    }

    /** How many times the type's vouchers were asked for. */
    private static long asked(int type) {
        // Counts every recorded body for the path, not only the newest, so a repeated request is
        // seen.
        return Backend.bodies("/getEcRecordList").stream().filter(b -> b.get("simpleParam").getAsInt() == type).count();
    }

    @Test
    public void aBlankReplyStopsTheSpinnerAndSaysSo() {
        // The reply body is empty. The screen toasts its network error and the page ends with no
        // children: the spinner is gone and neither a list nor a message was added.
        Backend.answer("user/ec/getEcRecordList", "");
        CardStockActivity activity = Robolectric.buildActivity(CardStockActivity.class).setup().get();
        Backend.idleUntil(() -> "网络异常".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, page(activity).getChildCount());
    }
}
