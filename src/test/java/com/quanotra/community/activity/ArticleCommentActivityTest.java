/*
 * Drives one comment screen for a post through the fake Backend. Backend.answer sets the reply
 * that later requests to a path receive, Backend.idleUntil runs the app until a condition holds,
 * and Backend.lastBody reads the newest request body sent to a path. The single test goes in order
 * through paging the comments, a failed page, the end of the list, a like, an empty comment and a
 * real one, and a tap on a picture. Each step relies on the rows, toasts and request bodies the
 * steps before it left.
 */
package com.quanotra.community.activity;

import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.quanotra.community.Backend;
import com.quanotra.community.R;
import com.quanotra.community.Resident;
import com.quanotra.community.entity.Article;
import com.quanotra.community.entity.ResultList;
import com.quanotra.community.framework.pulltorefresh.Gestures;
import com.quanotra.community.framework.pulltorefresh.PullToRefreshListView;
import com.quanotra.community.fragment.WeQuanFragmentTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.quanotra.community.activity.CheckCommentsActivityTest.comments;
import static com.quanotra.community.framework.pulltorefresh.Gestures.texts;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ArticleCommentActivityTest {

    @Before
    public void setUp() {
        Resident.signIn("Register");
    }

    @After
    public void tearDown() {
        Resident.signOut();
    }

    @Test
    public void aPostShowsItsCommentsPageByPageTakesALikeAndAComment() {
        // The article is parsed from the same post fixture WeQuanFragmentTest uses, so its
        // content, id, pictures and section are what the screen is checked against below.
        Article article = new Gson().<ResultList<Article>>fromJson(WeQuanFragmentTest.posts("P", 1),
                new TypeToken<ResultList<Article>>() {}.getType()).getResultList().get(0);
        // Ten comments fill the first page, and the single doCommentBbsPost reply serves both the
        // like and the comment later on.
        Backend.answer("inf/bbs/getCommentList", comments("A", 10));
        Backend.answer("inf/bbs/doCommentBbsPost", "{\"resultCode\":1}");
        ArticleCommentActivity activity = Robolectric.buildActivity(ArticleCommentActivity.class,
                new Intent().putExtra("article", article)).setup().get();
        assertEquals("Post P1", ((TextView) activity.findViewById(R.id.tv_content)).getText().toString());
        PullToRefreshListView list = activity.findViewById(R.id.pull_refresh_comment_list);
        ListView rows = list.getRefreshableView();
        // The adapter counts one row more than there are comments, so ten comments give 11 here,
        // and the single C comment later gives 2.
        Backend.idleUntil(() -> rows.getAdapter().getCount() == 11);
        assertEquals("P1", Backend.lastBody("/getCommentList").get("simpleParam").getAsString());
        // A resultCode of 0 makes the next page fail, and its resultMsg is the toast waited for.
        Backend.answer("inf/bbs/getCommentList", "{\"resultCode\":0,\"resultMsg\":\"稍后再试\"}");
        Gestures.scrollToEnd(list);
        Backend.idleUntil(() -> "稍后再试".equals(ShadowToast.getTextOfLatestToast()));
        // After the failure the retry must still ask for page 2, and 11 rows plus three B comments
        // gives 14. So the rows were added once, although the end was reached twice.
        Backend.answer("inf/bbs/getCommentList", comments("B", 3));
        Gestures.scrollToEnd(list);
        Gestures.scrollToEnd(list);
        Backend.idleUntil(() -> rows.getAdapter().getCount() == 14);
        assertEquals(2, Backend.lastBody("/getCommentList").get("page").getAsInt());
        // This toast is read with no idling, so it must appear synchronously from the scroll.
        Gestures.scrollToEnd(list);
        assertEquals("没有更多内容了!", ShadowToast.getTextOfLatestToast());

        // The like posts with commentType Zan, and tv_zan is read back only after its answer has
        // been handled.
        activity.findViewById(R.id.ll_zan).performClick();
        Backend.idleUntil(() -> "点赞成功!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("4", ((TextView) activity.findViewById(R.id.tv_zan)).getText().toString());
        assertEquals("Zan", Backend.lastBody("/doCommentBbsPost").get("commentType").getAsString());

        // With et_comment empty the send toasts at once. The last doCommentBbsPost body is still
        // the Zan one, which shows no request went out.
        activity.findViewById(R.id.tv_fasong).performClick();
        assertEquals("评论内容为空, 发送中止!", ShadowToast.getTextOfLatestToast());
        assertEquals("Zan", Backend.lastBody("/doCommentBbsPost").get("commentType").getAsString());
        // A sent comment reloads the list from the start, so only the one C comment remains
        // instead of the 14 rows.
        Backend.answer("inf/bbs/getCommentList", comments("C", 1));
        ((EditText) activity.findViewById(R.id.et_comment)).setText(" Agreed ");
        activity.findViewById(R.id.tv_fasong).performClick();
        Backend.idleUntil(() -> rows.getAdapter().getCount() == 2);
        JsonObject body = Backend.lastBody("/doCommentBbsPost");
        assertEquals("Normal", body.get("commentType").getAsString());
        // The text is sent trimmed, the post's sectionId goes with it, and the input is cleared
        // afterwards.
        assertEquals("Agreed", body.get("postContent").getAsString());
        assertEquals("s1", body.get("sectionId").getAsString());
        assertEquals("", ((EditText) activity.findViewById(R.id.et_comment)).getText().toString());
        // Gestures.frame runs before texts collects tv_commentInfo from the rows, so the rows read
        // are those of the reload.
        Gestures.frame();
        assertEquals("[C1]", texts(rows, R.id.tv_commentInfo).toString());

        GridView photos = activity.findViewById(R.id.gv_imagelist);
        // Tapping the first picture opens LookImageActivity with the post's whole picList, not
        // only the tapped picture.
        photos.performItemClick(photos.getChildAt(0), 0, 0);
        Intent look = shadowOf(activity).getNextStartedActivity();
        assertEquals(LookImageActivity.class.getName(), look.getComponent().getClassName());
        assertEquals(article.getPicList(), look.getStringArrayListExtra("imageUrlArr"));
    }
}
