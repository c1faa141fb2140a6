package com.quanotra.community.activity;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.quanotra.community.Backend;
import com.quanotra.community.R;
import com.quanotra.community.entity.User;
import com.quanotra.community.util.APPCache;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** Job 9: the vouchers, usable, used and expired. */
@RunWith(RobolectricTestRunner.class)
public class CardStockActivityTest {

    @Before
    public void setUp() {
        Backend.reset();
        APPCache.user = new Gson().fromJson("{\"tokenId\":\"tk\",\"xqId\":\"x1\",\"userType\":\"Owner\"}", User.class);
    }

    @After
    public void tearDown() {
        APPCache.user = null;
    }

    /** The page of the tab now shown. */
    private static View page(CardStockActivity activity) {
        ViewPager pager = activity.findViewById(R.id.viewpager_card);
        Fragment tab = activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager_card + ":" + pager.getCurrentItem());
        return tab != null ? tab.getView() : null;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static final String VOUCHERS = "{\"resultCode\":1,\"resultList\":["
            + "{\"ecName\":\"Water voucher\",\"EcInfo\":\"One bottle\",\"ecAmount\":\"18\",\"expDate\":\"2027-03-31\",\"ecCount\":\"3\",\"usedDate\":\"2026-11-20\"},"
            + "{\"ecName\":\"Fee voucher\",\"EcInfo\":\"5 off\",\"ecAmount\":\"5\",\"expDate\":\"2027-01-31\",\"ecCount\":\"1\",\"usedDate\":\"2026-10-02\"}]}";

    @Test
    public void theUsableUsedAndExpiredTabsShowTheirVouchers() {
        Backend.answer("user/ec/getEcRecordList", VOUCHERS);
        CardStockActivity activity = Robolectric.buildActivity(CardStockActivity.class).setup().get();
        Backend.idleUntil(() -> page(activity) != null && page(activity).findViewById(R.id.list_cardstock) != null
                && ((ListView) page(activity).findViewById(R.id.list_cardstock)).getChildCount() == 2);
        assertEquals(0, Backend.lastBody("/getEcRecordList").get("simpleParam").getAsInt());
        ListView usable = page(activity).findViewById(R.id.list_cardstock);
        assertEquals("有效期至2027-03-31", text(usable.getChildAt(0), R.id.tv_date));
        assertEquals("1张", text(usable.getChildAt(1), R.id.tv_zhangshu));
        assertEquals("One bottle", text(usable.getChildAt(0), R.id.tv_desc));

        ViewGroup tabs = activity.findViewById(R.id.layout_viewindicator);
        tabs.getChildAt(1).performClick();
        Backend.idleUntil(() -> Backend.lastBody("/getEcRecordList").get("simpleParam").getAsInt() == 1
                && page(activity).findViewById(R.id.list_cardstock) != null
                && ((ListView) page(activity).findViewById(R.id.list_cardstock)).getChildCount() == 2);
        ListView used = page(activity).findViewById(R.id.list_cardstock);
        assertEquals("使用日期2026-10-02", text(used.getChildAt(1), R.id.tv_date));

        Backend.answer("user/ec/getEcRecordList", "{\"resultCode\":1,\"resultList\":[]}");
        tabs.getChildAt(2).performClick();
        Backend.idleUntil(() -> Backend.lastBody("/getEcRecordList").get("simpleParam").getAsInt() == 2
                && page(activity) != null && page(activity).findViewById(R.id.list_cardstock) == null
                && !(((ViewGroup) page(activity)).getChildAt(0) instanceof ProgressBar));
        TextView none = (TextView) ((ViewGroup) ((ViewGroup) page(activity)).getChildAt(0)).getChildAt(0);
        assertEquals("No vouchers here", none.getText().toString());
    }
}
