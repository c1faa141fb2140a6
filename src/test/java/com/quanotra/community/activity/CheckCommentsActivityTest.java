/*
 * Checks the paged comment list of a notice against canned replies. A first page of ten comments
 * loads on start, scrolling to the end asks for page 2, and a short page ends the loading with a
 * toast. Pulling down reloads from the first page and replaces the rows. The adapter always counts
 * one entry more than the comments shown: 10 comments give 11, and 12 give 13.
 */
package com.quanotra.community.activity;

import android.content.Intent;
import android.widget.ListView;

import com.quanotra.community.Backend;
import com.quanotra.community.R;
import com.quanotra.community.Resident;
import com.quanotra.community.framework.pulltorefresh.Gestures;
import com.quanotra.community.framework.pulltorefresh.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.quanotra.community.framework.pulltorefresh.Gestures.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CheckCommentsActivityTest {

    @Before
    public void setUp() {
        Resident.signIn("Register");
    }

    @After
    public void tearDown() {
        Resident.signOut();
    }

    /** The list reply of count comments, whose texts are prefix1, prefix2... */
    static String comments(String prefix, int count) {
        // Builds a JSON reply by hand; for example comments("A", 2) yields two objects whose
        // commentInfo values are A1 and A2.
        StringBuilder json = new StringBuilder("{\"resultCode\":1,\"resultList\":[");
        for (int i = 1; i <= count; i++) {
            // The comma goes before every object except the first, so the array stays valid JSON.
            json.append(i > 1 ? "," : "").append("{\"custName\":\"Ann\",\"commentDate\":\"2026-01-01 10:00:00\",\"commentInfo\":\"")
                    .append(prefix).append(i).append("\"}");
        }
        return json.append("]}").toString();
    }

    @Test
    public void theCommentsOfANoticeLoadPageByPageAndReloadWhenPulled() {
        Backend.answer("sr/notify/getCommentList", comments("A", 10));
        // The notice id and the list URL both come from the intent; the id is sent as simpleParam.
        Intent intent = new Intent().putExtra("notifyId", "n7")
                .putExtra("url", "https://api.portal.example/rest/sr/notify/getCommentList");
        CheckCommentsActivity activity = Robolectric.buildActivity(CheckCommentsActivity.class, intent).setup().get();
        PullToRefreshListView list = activity.findViewById(R.id.lv_check_comments);
        ListView rows = list.getRefreshableView();
        // Ten comments plus the one extra adapter entry make 11.
        Backend.idleUntil(() -> rows.getAdapter().getCount() == 11);
        Gestures.frame();
        assertEquals("A1", texts(rows, R.id.tv_check_comment_info).get(0));
        assertEquals("n7", Backend.lastBody("/getCommentList").get("simpleParam").getAsString());

        Backend.answer("sr/notify/getCommentList", comments("B", 2));
        // Scrolling to the bottom of a full page of ten asks for the next page.
        Gestures.scrollToEnd(list);
        Backend.idleUntil(() -> rows.getAdapter().getCount() == 13);
        // Page numbers start at 1, so the first scroll asks for page 2.
        assertEquals(2, Backend.lastBody("/getCommentList").get("page").getAsInt());
        // The second page held only 2 comments, fewer than ten, so a further scroll loads nothing
        // and only shows the no-more-comments toast.
        Gestures.scrollToEnd(list);
        assertTrue(texts(rows, R.id.tv_check_comment_info).contains("B2"));
        assertEquals("没有更多评论了", ShadowToast.getTextOfLatestToast());

        Backend.answer("sr/notify/getCommentList", comments("C", 1));
        // A pull-down starts again from the first page; the count drops to 2, which shows the rows
        // were replaced rather than appended.
        Gestures.pullDown(list);
        Backend.idleUntil(() -> rows.getAdapter().getCount() == 2);
        Gestures.frame();
        assertEquals("C1", texts(rows, R.id.tv_check_comment_info).get(0));
    }
}
