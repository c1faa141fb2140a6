/*
 * Opens the change-phone screen and checks its title, that the next button alone leaves it open,
 * and that the left title button closes it.
 */
package com.quanotra.community.activity;

import android.widget.TextView;

import com.quanotra.community.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UpdateTelActivityTest {

    @Test
    public void itOpensAndGoesBack() {
        UpdateTelActivity activity = Robolectric.setupActivity(UpdateTelActivity.class);
        assertEquals("修改手机号码", ((TextView) activity.findViewById(R.id.id_title_center)).getText().toString());

        // Pressing next with nothing entered must not close the screen.
        activity.findViewById(R.id.btn_next).performClick();
        assertFalse(activity.isFinishing());
        activity.findViewById(R.id.id_title_left).performClick();
        assertTrue(activity.isFinishing());
    }
}
