/*
 * Opens the likes, new-post and water delivery screens with explicit intents and checks that each
 * one can be left.
 */
package com.quanotra.community.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.quanotra.community.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The likes, new post and water delivery screens open by their intent and go back. */
@RunWith(RobolectricTestRunner.class)
public class ThumbUpActivityTest {

    private static <T extends Activity> T open(Class<T> screen) {
        return Robolectric.buildActivity(screen, new Intent(RuntimeEnvironment.getApplication(), screen)).setup().get();
    }

    /**
     * Checks the centred title, then presses the left title button and expects the screen to
     * finish. The title is also the failure message, so a failure names the screen.
     */
    private static void assertTitleAndBack(Activity screen, String title) {
        assertEquals(title, ((TextView) screen.findViewById(R.id.id_title_center)).getText().toString());
        screen.findViewById(R.id.id_title_left).performClick();
        assertTrue(title, screen.isFinishing());
    }

    @Test
    public void eachScreenOpensWithItsTitleAndGoesBack() {
        assertTitleAndBack(open(ThumbUpActivity.class), "点赞");
        assertTitleAndBack(open(PostmessageActivity.class), "发帖");
        // The water delivery screen is left through the system back press instead, and it must
        // finish as well.
        DeliveryWaterActivity water = open(DeliveryWaterActivity.class);
        water.onBackPressed();
        assertTrue(water.isFinishing());
    }
}
