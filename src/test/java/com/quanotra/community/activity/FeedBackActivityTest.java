/*
 * Checks the feedback screen. On start it fetches the hotline number, shows it and dials it on
 * tap. Sending requires content, and a successful send closes the screen with a thank-you toast.
 */
package com.quanotra.community.activity;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FeedBackActivityTest {

    @Before
    public void setUp() {
        Resident.signIn("Register");
    }

    @After
    public void tearDown() {
        Resident.signOut();
    }

    @Test
    public void feedbackIsSentWithTheContactAndTheHotlineFromTheServerIsCalled() {
        // The parameter's value comes back in resultMsg, not in a result entity.
        Backend.answer("public/getParamsValue", "{\"resultCode\":1,\"resultMsg\":\"400-800-1234\"}");
        Backend.answer("user/feedBack", "{\"resultCode\":1}");
        FeedBackActivity activity = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        TextView hotline = activity.findViewById(R.id.kefu_phone);
        Backend.idleUntil(() -> "400-800-1234".equals(hotline.getText().toString()));
        // The hotline is looked up by the parameter key SYS.MOBILE.400.
        assertEquals("SYS.MOBILE.400", Backend.lastBody("/getParamsValue").get("simpleParam").getAsString());
        // The tap starts ACTION_CALL with a tel: URI built from the fetched number.
        activity.findViewById(R.id.image2).performClick();
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:400-800-1234", call.getDataString());

        activity.findViewById(R.id.but_ok).performClick();
        assertEquals("请输入反馈信息", ShadowToast.getTextOfLatestToast());
        // With no content, only the toast appears and no feedback request is sent.
        assertNull(Backend.lastBody("/feedBack"));

        ((EditText) activity.findViewById(R.id.edi_feedback)).setText("The lift is slow");
        ((EditText) activity.findViewById(R.id.edi_phone)).setText("13900000009");
        activity.findViewById(R.id.but_ok).performClick();
        // The screen finishing marks a successful send. The request carries the typed text as
        // content and the phone number as contactWay.
        Backend.idleUntil(activity::isFinishing);
        JsonObject body = Backend.lastBody("/feedBack");
        assertEquals("The lift is slow", body.get("content").getAsString());
        assertEquals("13900000009", body.get("contactWay").getAsString());
        assertEquals("非常感谢您的宝贵意见，我们将不断改善，为您提供优质的产品和服务，谢谢!", ShadowToast.getTextOfLatestToast());
    }
}
