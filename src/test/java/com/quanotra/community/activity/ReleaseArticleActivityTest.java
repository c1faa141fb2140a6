/*
 * Tests posting to the community board. An empty post is refused before any request. Photos are
 * uploaded and listed with 1-based sortNo values before the post is committed, and success shows a
 * toast and closes the screen. A refused post, or a photo that cannot be read, keeps the screen
 * and its photos. Photo picking reuses ServiceRequestActivitiesTest.addPhotos.
 */
package com.quanotra.community.activity;

import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.quanotra.community.Backend;
import com.quanotra.community.R;
import com.quanotra.community.Resident;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReleaseArticleActivityTest {

    @Before
    public void setUp() {
        Resident.signIn("Register");
        // Reports external storage as mounted for code that checks its state before handling
        // photos.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void tearDown() {
        Resident.signOut();
    }

    @Test
    public void aPostIsPublishedWithItsPhotos() throws Exception {
        Backend.answer("inf/bbs/commitBbsPost", "{\"resultCode\":1}");
        ReleaseArticleActivity activity = Robolectric.buildActivity(ReleaseArticleActivity.class).setup().get();
        // Clicked before any content is entered, so the empty-content toast appears and nothing is
        // sent.
        activity.findViewById(R.id.but_fabu).performClick();
        assertEquals("内容为空!", ShadowToast.getTextOfLatestToast());
        assertNull(Backend.lastBody("/commitBbsPost"));

        ServiceRequestActivitiesTest.addPhotos(activity, R.id.gv_imagelist);
        ((EditText) activity.findViewById(R.id.et_content)).setText("Lost cat, grey ");
        activity.findViewById(R.id.but_fabu).performClick();
        Backend.idleUntil(() -> activity.isFinishing() && "发布成功!".equals(ShadowToast.getTextOfLatestToast()));
        JsonObject body = Backend.lastBody("/commitBbsPost");
        assertEquals("Lost cat, grey", body.get("postContent").getAsString());
        assertEquals("Normal", body.get("postType").getAsString());
        // picList is re-parsed from its text so the two pictures can be read as objects.
        JsonArray pictures = new Gson().fromJson(body.get("picList").toString(), JsonArray.class);
        assertEquals(2, pictures.size());
        for (int i = 0; i < 2; i++) {
            JsonObject picture = new Gson().fromJson(pictures.get(i).toString(), JsonObject.class);
            // sortNo follows the photo order, starting at 1.
            assertEquals(String.valueOf(i + 1), picture.get("sortNo").getAsString());
            String url = picture.get("picUrl").getAsString();
            assertTrue(url, url.startsWith("http://oss.community.example/community-images/board/"));
            // The URL must not only have the board prefix but also be served, so the upload really
            // happened.
            assertTrue(url, ServiceRequestActivitiesTest.served(url));
        }
    }

    @Test
    public void aRefusedPostOrAFailedPhotoUploadKeepsTheScreenAndItsPhotos() throws Exception {
        Backend.answer("inf/bbs/commitBbsPost", "{\"resultCode\":0,\"resultMsg\":\"稍后再试\"}");
        ReleaseArticleActivity activity = Robolectric.buildActivity(ReleaseArticleActivity.class).setup().get();
        ServiceRequestActivitiesTest.addPhotos(activity, R.id.gv_imagelist);
        ((EditText) activity.findViewById(R.id.et_content)).setText("Lost cat");
        activity.findViewById(R.id.but_fabu).performClick();
        Backend.idleUntil(() -> "稍后再试".equals(ShadowToast.getTextOfLatestToast()));
        // Lets any delayed close run before checking that the refused post left the screen open.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());

        // Deleting the picked file makes the photo upload fail on the second try.
        assertTrue(new File(activity.getFilesDir(), "picked.png").delete());
        activity.findViewById(R.id.but_fabu).performClick();
        Backend.idleUntil(() -> "提交失败,请重试".equals(ShadowToast.getTextOfLatestToast()));
        // Only the first attempt reached commitBbsPost; the failed upload stopped the second one
        // before the post.
        assertEquals(1, Backend.requests().stream().filter(r -> r.get("path").getAsString().endsWith("/commitBbsPost")).count());
        // Three adapter entries remain, as after addPhotos, so no photo was dropped.
        assertEquals(3, ((GridView) activity.findViewById(R.id.gv_imagelist)).getAdapter().getCount());
    }
}
