package com.quanotra.community.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RatingBar;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.quanotra.community.Backend;
import com.quanotra.community.R;
import com.quanotra.community.entity.User;
import com.quanotra.community.framework.photopicker.PhotoPickerActivity;
import com.quanotra.community.util.APPCache;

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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 7: rating an order. */
@RunWith(RobolectricTestRunner.class)
public class OrderCommentActivityTest {

    @Before
    public void setUp() {
        Backend.reset();
        APPCache.user = new Gson().fromJson("{\"tokenId\":\"tk\",\"xqId\":\"x1\",\"userType\":\"Owner\"}", User.class);
    }

    @After
    public void tearDown() {
        APPCache.user = null;
    }

    private static String photo(Activity activity, String name) throws IOException {
        File file = new File(activity.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3});
        }
        return file.getAbsolutePath();
    }

    @Test
    public void aShortTextIsRefusedThenStarsTextAnonymityAndTwoPhotosAreSent() throws IOException {
        OrderCommentActivity activity = Robolectric.buildActivity(OrderCommentActivity.class,
                new Intent().putExtra("orderId", "o1").putExtra("entityId", "g1")).setup().get();
        EditText text = activity.findViewById(R.id.edi_content);
        text.setText("Good");
        activity.findViewById(R.id.bt_submit).performClick();
        assertEquals("评论字数最少8个!", ShadowToast.getTextOfLatestToast());
        assertNull(Backend.lastBody("/evaluateOrder"));

        GridView grid = activity.findViewById(R.id.gv_image_upload);
        grid.performItemClick(null, 0, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhotoPickerActivity.class.getName(), picker.getComponent().getClassName());
        ArrayList<String> paths = new ArrayList<>();
        paths.add(photo(activity, "a.jpg"));
        paths.add(photo(activity, "b.jpg"));
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", paths));
        assertEquals(3, grid.getAdapter().getCount());

        ((RatingBar) activity.findViewById(R.id.ratingBar)).setRating(4);
        text.setText("Quick and friendly delivery");
        activity.findViewById(R.id.check_pj).performClick();
        Backend.answer("order/evaluateOrder", "{\"resultCode\":1}");
        activity.findViewById(R.id.bt_submit).performClick();
        Backend.idleUntil(activity::isFinishing);
        assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
        JsonObject body = Backend.lastBody("/evaluateOrder");
        assertEquals("o1", body.get("orderId").getAsString());
        JsonObject comment = body.getAsJsonArray("commentList").get(0).getAsJsonObject();
        assertEquals("g1", comment.get("entityId").getAsString());
        assertEquals("4", comment.get("commentScore").getAsString());
        assertEquals("1", comment.get("isAnonymous").getAsString());
        JsonArray pics = comment.getAsJsonArray("picList");
        assertEquals(2, pics.size());
        String url = pics.get(1).getAsString();
        assertTrue(url, url.startsWith("http://oss.community.example/community-images/comment/") && url.endsWith(".jpg"));
        String key = url.substring("http://oss.community.example".length());
        Backend.idleUntil(() -> Backend.requests().stream().anyMatch(r -> "PUT".equals(r.get("method").getAsString())
                && key.equals(r.get("path").getAsString())));
    }
}
