/*
 * Tests the notice list screen, which has two tabs, each backed by a pull-to-refresh list. The
 * tests cover paging, routing of questionnaires, reloading after the screen is recreated, and
 * blank or empty replies. notices builds the list replies, and firstTab waits for the first tab's
 * ListView. The ListView's adapter has one extra leading row, so counts and click positions below
 * are offset by one; position 2 is the second notice.
 */
package com.quanotra.community.activity;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.quanotra.community.Backend;
import com.quanotra.community.R;
import com.quanotra.community.Resident;
import com.quanotra.community.framework.pulltorefresh.Gestures;
import com.quanotra.community.framework.pulltorefresh.PullToRefreshListView;
import com.quanotra.community.util.BusinessUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import static com.quanotra.community.framework.pulltorefresh.Gestures.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NoticeActivityTest {

    @Before
    public void setUp() {
        Resident.signIn("Register");
    }

    @After
    public void tearDown() {
        Resident.signOut();
    }

    /** A reply of count notices titled prefix1, prefix2, ...; the first is a questionnaire. */
    static String notices(String prefix, int count) {
        StringBuilder json = new StringBuilder("{\"resultCode\":1,\"resultList\":[");
        for (int i = 1; i <= count; i++) {
            // For prefix Q and count 2 this gives ids and titles Q1 and Q2, contents text 1 and
            // text 2, ifQues 1 only on Q1, and pages n1.html and n2.html. The last digit of
            // publishDate is i % 9 + 1, so i=1 gives 2 and i=9 gives 1. A comma goes before every
            // element after the first.
            json.append(i > 1 ? "," : "").append("{\"notifyId\":\"").append(prefix).append(i)
                    .append("\",\"notifyTitle\":\"").append(prefix).append(i)
                    .append("\",\"simpleContent\":\"text ").append(i)
                    .append("\",\"publishDate\":\"2026-05-0").append(i % 9 + 1)
                    .append("\",\"isComment\":\"1\",\"ifQues\":\"").append(i == 1 ? "1" : "0")
                    .append("\",\"htmlUrl\":\"http://cms.community.example/n").append(i).append(".html\"}");
        }
        return json.append("]}").toString();
    }

    @Test
    public void theTabsListNoticesAndPullingReloadsAndTheEndLoadsTheNextPage() {
        Backend.answer("sr/notify/getNotifyList", notices("A", 10));
        // serviceToIntent with SrNotify gives the intent that opening this service produces
        // elsewhere in the app.
        NoticeActivity activity = Robolectric.buildActivity(NoticeActivity.class,
                BusinessUtils.serviceToIntent(RuntimeEnvironment.getApplication(), "SrNotify")).setup().get();
        ViewPager pager = activity.findViewById(R.id.viewpager_notice);
        Backend.idleUntil(() -> pager.findViewById(android.R.id.list) != null);
        // The ListView found by id sits inside a PullToRefreshListView, which is its parent and
        // the target of the gestures.
        PullToRefreshListView list = (PullToRefreshListView) pager.findViewById(android.R.id.list).getParent();
        ListView rows = list.getRefreshableView();
        Gestures.frame();
        assertEquals("A1", texts(rows, R.id.item_tv_title).get(0));
        // The first tab asks with an empty simpleParam.
        assertEquals("", Backend.lastBody("/getNotifyList").get("simpleParam").getAsString());

        Backend.answer("sr/notify/getNotifyList", notices("B", 10));
        Gestures.pullDown(list);
        Backend.idleUntil(() -> texts(rows, R.id.item_tv_title).contains("B1"));
        // Pulling down reloads from page 1, which replaces the A rows with B rows.
        assertEquals(1, Backend.lastBody("/getNotifyList").get("page").getAsInt());

        Backend.answer("sr/notify/getNotifyList", notices("C", 3));
        Gestures.scrollToEnd(list);
        // Scrolling to the end asks for page 2; the one extra row plus 10 B rows plus 3 C rows
        // gives 14.
        Backend.idleUntil(() -> rows.getAdapter().getCount() == 1 + 13);
        assertEquals(2, Backend.lastBody("/getNotifyList").get("page").getAsInt());
        // After the short page of three, scrolling to the end again shows the no-more toast
        // instead of loading.
        Gestures.scrollToEnd(list);
        assertTrue(texts(rows, R.id.item_tv_title).contains("C3"));
        assertEquals("没有更多内容了", ShadowToast.getTextOfLatestToast());

        ((ViewGroup) activity.findViewById(R.id.layout_viewindicator)).getChildAt(1).performClick();
        Backend.idleUntil(() -> "Cust-Notify".equals(Backend.lastBody("/getNotifyList").get("simpleParam").getAsString()));

        // The first tab still holds the B rows; position 2 is B2 because position 0 is the extra
        // row.
        rows.performItemClick(rows.getChildAt(1), 2, 2);
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(NormalActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("B2", open.getStringExtra("notifyTitle"));
        assertEquals("http://cms.community.example/n2.html", open.getStringExtra("notifyUrl"));
    }

    private ListView firstTab(NoticeActivity activity) {
        ViewPager pager = activity.findViewById(R.id.viewpager_notice);
        Backend.idleUntil(() -> pager.findViewById(android.R.id.list) != null);
        Gestures.frame();
        return pager.findViewById(android.R.id.list);
    }

    @Test
    public void aQuestionnaireOpensTheAnswersUntilAnsweredThenTheStatistics() {
        Backend.answer("sr/notify/getNotifyList", notices("Q", 2));
        NoticeActivity activity = Robolectric.buildActivity(NoticeActivity.class).setup().get();
        ListView rows = firstTab(activity);

        // resultMsg false means the questionnaire is not answered yet, which routes to
        // AnswerActivity; true routes to QuestionStatiActivity.
        Backend.answer("sr/notify/getQuesInfo", "{\"resultCode\":1,\"resultMsg\":\"false\",\"resultList\":[]}");
        // Position 1 is Q1, the only notice with ifQues 1.
        rows.performItemClick(rows.getChildAt(1), 1, 1);
        Backend.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(AnswerActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("text 1", open.getStringExtra("simpleContent"));
        assertEquals("Q1", Backend.lastBody("/getQuesInfo").get("simpleParam").getAsString());

        Backend.answer("sr/notify/getQuesInfo", "{\"resultCode\":1,\"resultMsg\":\"true\",\"resultList\":[]}");
        rows.performItemClick(rows.getChildAt(1), 1, 1);
        Backend.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        open = shadowOf(activity).getNextStartedActivity();
        assertEquals(QuestionStatiActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("Q1", open.getStringExtra("notifyId"));
    }

    @Test
    public void aRecreatedScreenAsksForItsTabsNoticesAgain() {
        Backend.answer("sr/notify/getNotifyList", notices("A", 1));
        ActivityController<NoticeActivity> screen = Robolectric.buildActivity(NoticeActivity.class).setup();
        ((ViewGroup) screen.get().findViewById(R.id.layout_viewindicator)).getChildAt(1).performClick();
        Backend.idleUntil(() -> residentNoticesAsked() > 0);
        long asked = residentNoticesAsked();
        // recreate destroys and rebuilds the activity, and the second tab must request Cust-Notify
        // again, so the count must rise above the earlier value.
        screen.recreate();
        Backend.idleUntil(() -> residentNoticesAsked() > asked);
        assertTrue(residentNoticesAsked() > asked);
    }

    /** How many times the second tab's notices (Cust-Notify) were asked for. */
    private static long residentNoticesAsked() {
        return Backend.bodies("/getNotifyList").stream().filter(b -> "Cust-Notify".equals(b.get("simpleParam").getAsString())).count();
    }

    @Test
    public void aBlankFirstPageStopsTheSpinnerAndSaysSo() {
        // An empty body must produce the network-error toast and leave the first fragment's view
        // with no children.
        Backend.answer("sr/notify/getNotifyList", "");
        NoticeActivity activity = Robolectric.buildActivity(NoticeActivity.class).setup().get();
        Backend.idleUntil(() -> "网络异常".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, ((ViewGroup) activity.getSupportFragmentManager().getFragments().get(0).getView()).getChildCount());
    }

    @Test
    public void anEmptyFirstPageSaysSo() {
        Backend.answer("sr/notify/getNotifyList", "{\"resultCode\":1,\"resultList\":[]}");
        NoticeActivity activity = Robolectric.buildActivity(NoticeActivity.class).setup().get();
        ViewPager pager = activity.findViewById(R.id.viewpager_notice);
        ArrayList<View> empty = new ArrayList<>();
        Backend.idleUntil(() -> {
            // findViewsWithText appends its matches to the list, so the wait ends as soon as any
            // view containing the placeholder text appears.
            pager.findViewsWithText(empty, "暂无", View.FIND_VIEWS_WITH_TEXT);
            return !empty.isEmpty();
        });
    }
}
