/*
 * Drives the board tab of MainActivity through inf/bbs/getBbsPostList replies built by posts. It
 * covers the first load, a pull-down reload, loading more at the end, liking and unliking, opening
 * comments and photos, and the toast for a blank reply. setUp signs in a Register resident and
 * answers the home tab's requests with empty lists. The adapter counts one row above the posts, so
 * 10 posts give 11 rows and the first post is child 1.
 */
package com.quanotra.community.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.quanotra.community.Backend;
import com.quanotra.community.R;
import com.quanotra.community.Resident;
import com.quanotra.community.activity.ArticleCommentActivity;
import com.quanotra.community.activity.LookImageActivity;
import com.quanotra.community.activity.MainActivity;
import com.quanotra.community.activity.ReleaseArticleActivity;
import com.quanotra.community.entity.Article;
import com.quanotra.community.framework.pulltorefresh.Gestures;
import com.quanotra.community.framework.pulltorefresh.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static com.quanotra.community.framework.pulltorefresh.Gestures.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WeQuanFragmentTest {

    @Before
    public void setUp() {
        Resident.signIn("Register");
        Backend.answer("ad/getAdInfoByAdPlace", "{\"resultCode\":1,\"resultList\":[]}");
        Backend.answer("index/getIndexSrItem", "{\"resultCode\":1,\"resultList\":[]}");
    }

    @After
    public void tearDown() {
        Resident.signOut();
    }

    /** count posts by prefix1, prefix2, ...; the first has two photos. */
    public static String posts(String prefix, int count) {
        // For example, posts("B", 2) yields postIds B1 and B2, contents "Post B1" and "Post B2",
        // userNames B1 and B2, zanNum 3 each, and two picList URLs only on B1.
        StringBuilder json = new StringBuilder("{\"resultCode\":1,\"resultList\":[");
        for (int i = 1; i <= count; i++) {
            // A comma goes before every post but the first.
            json.append(i > 1 ? "," : "").append("{\"postId\":\"").append(prefix).append(i)
                    .append("\",\"sectionId\":\"s1\",\"postTitle\":\"Title ").append(i)
                    .append("\",\"postContent\":\"Post ").append(prefix).append(i)
                    .append("\",\"postDate\":\"2026-01-01 10:00:00\",\"userName\":\"").append(prefix).append(i)
                    .append("\",\"zanNum\":\"3\",\"ifZan\":\"0\",\"ifCai\":\"0\",\"picList\":")
                    .append(i == 1 ? "[\"http://oss.community.example/community-images/board/a.png\","
                            + "\"http://oss.community.example/community-images/board/b.png\"]" : "[]").append("}");
        }
        return json.append("]}").toString();
    }

    @Test
    public void theBoardListsPostsReloadsLoadsMoreAndLikesAndOpensThem() {
        Backend.answer("inf/bbs/getBbsPostList", posts("A", 10));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.weiquan).performClick();
        // The board fragment's view exists only after the tab switch has been handled.
        Backend.idleUntil(() -> activity.findViewById(R.id.pull_refresh_list) != null);
        PullToRefreshListView list = activity.findViewById(R.id.pull_refresh_list);
        ListView rows = list.getRefreshableView();
        Backend.idleUntil(() -> rows.getAdapter().getCount() == 11);
        Gestures.frame();
        // tv_title shows the userName A1, not the postTitle "Title 1".
        assertEquals("A1", texts(rows, R.id.tv_title).get(0));
        assertEquals("Post A1", texts(rows, R.id.tv_content).get(0));

        Backend.answer("inf/bbs/getBbsPostList", posts("B", 10));
        Gestures.pullDown(list);
        Backend.idleUntil(() -> texts(rows, R.id.tv_title).contains("B1"));
        // A pull-down reload asks for page 1 again.
        assertEquals(1, Backend.lastBody("/getBbsPostList").get("page").getAsInt());
        // A two-post page appended to 11 rows gives 13, requested as page 2.
        Backend.answer("inf/bbs/getBbsPostList", posts("C", 2));
        Gestures.scrollToEnd(list);
        Backend.idleUntil(() -> rows.getAdapter().getCount() == 13);
        assertEquals(2, Backend.lastBody("/getBbsPostList").get("page").getAsInt());
        // Scrolling to the end again after the two-post page gives the no-more-content toast, and
        // C2 stays listed.
        Gestures.scrollToEnd(list);
        assertEquals("没有更多内容了!", ShadowToast.getTextOfLatestToast());
        assertTrue(texts(rows, R.id.tv_title).contains("C2"));

        // Reloading keeps the C reply, so the list drops to 1 + 2 = 3 rows.
        Gestures.pullDown(list);
        Backend.idleUntil(() -> rows.getAdapter().getCount() == 3);
        Backend.answer("inf/bbs/doCommentBbsPost", "{\"resultCode\":1}");
        View first = rows.getChildAt(1);
        first.findViewById(R.id.ll_zan).performClick();
        Backend.idleUntil(() -> "点赞成功!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Zan", Backend.lastBody("/doCommentBbsPost").get("commentType").getAsString());
        // The like is sent with type Zan for the first post on screen, C1.
        assertEquals("C1", Backend.lastBody("/doCommentBbsPost").get("postId").getAsString());
        Gestures.frame();
        // The like count goes from the reply's 3 to 4.
        assertEquals("4", ((TextView) rows.getChildAt(1).findViewById(R.id.tv_zan)).getText().toString());
        rows.getChildAt(1).findViewById(R.id.ll_zan).performClick();
        Backend.idleUntil(() -> "取消赞成功!".equals(ShadowToast.getTextOfLatestToast()));
        // A second click unlikes it, sent with type Cai.
        assertEquals("Cai", Backend.lastBody("/doCommentBbsPost").get("commentType").getAsString());
        rows.getChildAt(1).findViewById(R.id.ll_zan).performClick();
        // A third click is only refused with a toast.
        assertEquals("又赞又踩, 还想干嘛!", ShadowToast.getTextOfLatestToast());

        rows.getChildAt(1).findViewById(R.id.ll_comment).performClick();
        Intent comments = shadowOf(activity).getNextStartedActivity();
        assertEquals(ArticleCommentActivity.class.getName(), comments.getComponent().getClassName());
        // The comment screen gets the whole Article as a serializable extra.
        assertEquals("C1", ((Article) comments.getSerializableExtra("article")).getPostId());
        GridView photos = rows.getChildAt(1).findViewById(R.id.gv_imagelist);
        // Clicking the second photo of C1 passes index 1 and both of its photo URLs.
        photos.performItemClick(photos.getChildAt(1), 1, 1);
        Intent look = shadowOf(activity).getNextStartedActivity();
        assertEquals(LookImageActivity.class.getName(), look.getComponent().getClassName());
        assertEquals(1, look.getIntExtra("currIndex", 0));
        assertEquals(2, look.getStringArrayListExtra("imageUrlArr").size());
        activity.findViewById(R.id.rl_fabu).performClick();
        assertEquals(ReleaseArticleActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void comingBackOnPageTwoShowsNoPostTwice() {
        Backend.answer("inf/bbs/getBbsPostList", posts("A", 10));
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().findViewById(R.id.weiquan).performClick();
        Backend.idleUntil(() -> main.get().findViewById(R.id.pull_refresh_list) != null);
        PullToRefreshListView list = main.get().findViewById(R.id.pull_refresh_list);
        ListView rows = list.getRefreshableView();
        Backend.idleUntil(() -> rows.getAdapter().getCount() == 11);
        Backend.answer("inf/bbs/getBbsPostList", posts("B", 10));
        Gestures.scrollToEnd(list);
        // The B page is appended: 11 + 10 = 21 rows.
        Backend.idleUntil(() -> rows.getAdapter().getCount() == 21);
        main.pause().resume();
        // Pausing and resuming sends page 1 again, still answered with 10 B posts, so 21 rows
        // become 11 and none is shown twice.
        Backend.idleUntil(() -> rows.getAdapter().getCount() != 21);
        assertEquals(11, rows.getAdapter().getCount());
    }

    @Test
    public void aBlankReplySaysSo() {
        // A blank reply to the post list shows the network-error toast.
        Backend.answer("inf/bbs/getBbsPostList", "");
        Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.weiquan).performClick();
        Backend.idleUntil(() -> "网络异常".equals(ShadowToast.getTextOfLatestToast()));
    }
}
