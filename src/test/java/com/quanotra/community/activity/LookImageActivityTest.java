/*
 * Checks the full-screen photo viewer. Two PNGs are written to the image host by HTTP PUT, and the
 * viewer is opened on the first of them. A horizontal drag made of raw MotionEvents moves the
 * viewer to the second picture, and a double tap doubles its zoom. The helpers encode a bitmap and
 * upload it, find the ZoomImageView in the page whose url argument matches, and dispatch touch
 * events with chosen timestamps so that the gesture detectors see realistic timing.
 */
package com.quanotra.community.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quanotra.community.Backend;
import com.quanotra.community.R;
import com.quanotra.community.framework.pulltorefresh.Gestures;
import com.quanotra.community.framework.view.ZoomImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class LookImageActivityTest {

    /**
     * The PUT uploads and the viewer's image URLs share this prefix, so the viewer loads exactly
     * what store wrote.
     */
    private static final String BOARD = "http://oss.community.example/community-images/board/";

    /** Stores a picture where the stand-in serves it, as an upload does. */
    private static void store(String name) throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // The bitmap is a blank 60 by 40 ARGB image; PNG is lossless, so the quality value of 100
        // has no effect.
        Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        HttpURLConnection put = (HttpURLConnection) new URL(BOARD + name).openConnection();
        put.setRequestMethod("PUT");
        put.setDoOutput(true);
        try (OutputStream out = put.getOutputStream()) {
            out.write(png.toByteArray());
        }
        // Any status other than 200 fails here, before the viewer ever tries to load the picture.
        assertEquals(200, put.getResponseCode());
    }

    /** The image on the page of the picture at url. */
    private static ZoomImageView image(LookImageActivity activity, String url) {
        for (Fragment page : activity.getSupportFragmentManager().getFragments()) {
            // Pages are matched by their url argument rather than by their index in the fragment
            // list.
            if (url.equals(page.getArguments().getString("url"))) {
                return page.getView().findViewById(R.id.iv_image);
            }
        }
        throw new AssertionError("no page for " + url);
    }

    private static void touch(View view, long time, int action, float x, float y) {
        // Down time and event time are the same value, and metaState is 0.
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, y, 0));
    }

    @Test
    public void thePhotosAreSwipedThroughAndZoomedByADoubleTap() throws Exception {
        Backend.reset();
        store("a.png");
        store("b.png");
        Intent intent = new Intent().putStringArrayListExtra("imageUrlArr",
                new ArrayList<>(Arrays.asList(BOARD + "a.png", BOARD + "b.png"))).putExtra("currIndex", 0);
        LookImageActivity activity = Robolectric.buildActivity(LookImageActivity.class, intent).setup().get();
        ViewGroup pager = activity.findViewById(R.id.vp_pager);
        TextView indicator = activity.findViewById(R.id.tv_indicator);
        // The indicator is one-based over the total, so index 0 of 2 shows "1 / 2".
        assertEquals("1 / 2", indicator.getText().toString());

        long t = SystemClock.uptimeMillis();
        float y = pager.getHeight() / 2f;
        // The drag starts at 90% of the width and moves left 10% every 20 ms for eight steps,
        // ending at 10% at 180 ms; the assertion then expects the second page.
        touch(pager, t, MotionEvent.ACTION_DOWN, pager.getWidth() * 0.9f, y);
        for (int step = 1; step <= 8; step++) {
            touch(pager, t + step * 20, MotionEvent.ACTION_MOVE, pager.getWidth() * (0.9f - step * 0.1f), y);
        }
        touch(pager, t + 180, MotionEvent.ACTION_UP, pager.getWidth() * 0.1f, y);
        assertEquals("2 / 2", indicator.getText().toString());
        // A frame is run so the second page is laid out before its image view is looked up.
        Gestures.frame();
        ZoomImageView image = image(activity, BOARD + "b.png");
        // The picture loads asynchronously, so the scale is read only after a drawable is set and
        // another frame has fitted it.
        Backend.idleUntil(() -> image.getDrawable() != null);
        Gestures.frame();
        float fitted = image.getScale();
        float x = image.getWidth() / 2f;
        t = SystemClock.uptimeMillis();
        // Two taps 150 ms apart at the same centre point form a double tap; the result must be
        // twice the fitted scale, within 0.01.
        touch(image, t, MotionEvent.ACTION_DOWN, x, y);
        touch(image, t + 50, MotionEvent.ACTION_UP, x, y);
        touch(image, t + 150, MotionEvent.ACTION_DOWN, x, y);
        touch(image, t + 200, MotionEvent.ACTION_UP, x, y);
        assertEquals(2 * fitted, image.getScale(), 0.01f);
    }
}
