/*
 * Checks the community notice list: it loads on start, searches by a trimmed keyword, and opens a
 * notice as a web page. Each reply is queued before the action that triggers it, and the request
 * body is read back to check its simpleArgs. The adapter holds one entry more than the notices, so
 * adapter positions are one ahead of the reply's indexes. A second test shows the web screen's
 * toast when no address is given.
 */
package com.quanotra.community.activity;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quanotra.community.Backend;
import com.quanotra.community.R;
import com.quanotra.community.Resident;
import com.quanotra.community.framework.pulltorefresh.Gestures;
import com.quanotra.community.util.BusinessUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static com.quanotra.community.framework.pulltorefresh.Gestures.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DistrictNoticeActivityTest {

    @Before
    public void setUp() {
        Resident.signIn("Register");
    }

    @After
    public void tearDown() {
        Resident.signOut();
    }

    /**
     * Builds a notice reply whose infoUrl ends in the zero-based index, so the second title links
     * to 1.html.
     */
    private static String notices(String... titles) {
        StringBuilder json = new StringBuilder("{\"resultCode\":1,\"resultList\":[");
        for (int i = 0; i < titles.length; i++) {
            json.append(i > 0 ? "," : "").append("{\"infoTitle\":\"").append(titles[i])
                    .append("\",\"infoUrl\":\"http://cms.community.example/").append(i).append(".html\"}");
        }
        return json.append("]}").toString();
    }

    @Test
    public void theNoticesAreSearchedAndOneOpensAsAWebPage() {
        Backend.answer("sr/notice/getNoticeList", notices("Pets", "Parking", "Rubbish"));
        DistrictNoticeActivity activity = Robolectric.buildActivity(DistrictNoticeActivity.class,
                BusinessUtils.serviceToIntent(RuntimeEnvironment.getApplication(), "SrNotice")).setup().get();
        ListView list = activity.findViewById(R.id.lv_notice_list);
        // Three notices plus one extra adapter entry make 4.
        Backend.idleUntil(() -> list.getAdapter().getCount() == 4);
        Gestures.frame();
        assertEquals("[Pets, Parking, Rubbish]", texts(list, R.id.tv_notice_title).toString());
        // Notices are asked for with infoType XQ, and infoTitle is left out when no keyword is
        // entered.
        assertEquals("XQ", Backend.lastBody("/getNoticeList").getAsJsonObject("simpleArgs").get("infoType").getAsString());
        assertFalse(Backend.lastBody("/getNoticeList").getAsJsonObject("simpleArgs").has("infoTitle"));

        Backend.answer("sr/notice/getNoticeList", notices("Parking", "Parking at night"));
        ((EditText) activity.findViewById(R.id.et_keyword)).setText(" Parking ");
        activity.findViewById(R.id.imgbut_search).performClick();
        Backend.idleUntil(() -> list.getAdapter().getCount() == 3);
        Gestures.frame();
        assertEquals("Parking", Backend.lastBody("/getNoticeList").getAsJsonObject("simpleArgs").get("infoTitle").getAsString());
        assertEquals("[Parking, Parking at night]", texts(list, R.id.tv_notice_title).toString());

        // Adapter position 2 is reply index 1, the second notice, so its page is 1.html.
        list.performItemClick(list.getChildAt(2), 2, 2);
        Intent page = shadowOf(activity).getNextStartedActivity();
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, page).setup().get();
        WebView view = web.findViewById(R.id.wv_web_view);
        assertEquals("http://cms.community.example/1.html", shadowOf(view).getLastLoadedUrl());
        assertEquals("小区须知详情", ((TextView) web.findViewById(R.id.id_title_center)).getText().toString());
    }

    @Test
    public void aPageWithoutAddressSaysSo() {
        // Without a url extra the web screen only shows a toast.
        Robolectric.buildActivity(WebViewActivity.class, new Intent().putExtra("title", "Help")).setup();
        assertEquals("页面地址为空", ShadowToast.getTextOfLatestToast());
    }
}
