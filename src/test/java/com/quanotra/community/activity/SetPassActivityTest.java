/*
 * Checks the password step of sign-up, where the screen receives the phone and the verification
 * code through its intent. A visitor user with token tk is stored and cached before the screen
 * opens. Pressing next with a valid password posts the registration, and the reply replaces both
 * the cached user and the last stored record. A password that is too short is refused with a toast
 * and never reaches the server.
 */
package com.quanotra.community.activity;

import android.content.Intent;
import android.widget.EditText;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.quanotra.community.Backend;
import com.quanotra.community.R;
import com.quanotra.community.entity.User;
import com.quanotra.community.util.APPCache;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SetPassActivityTest {

    private SetPassActivity activity;

    @Before
    public void setUp() {
        Backend.reset();
        // The visitor is saved through LitePal and read back with findLast, so the test can check
        // that the registration sends its token as tokenId.
        new Gson().fromJson("{\"tokenId\":\"tk\",\"userType\":\"Visitor\"}", User.class).save();
        APPCache.user = DataSupport.findLast(User.class);
        activity = Robolectric.buildActivity(SetPassActivity.class, new Intent()
                .putExtra("telephone", "13800000000").putExtra("message", "4321")).setup().get();
    }

    @After
    public void tearDown() {
        // Clearing the cached user keeps this test's user out of later tests.
        APPCache.user = null;
    }

    @Test
    public void aPasswordRegistersTheUserAndStoresHim() {
        Backend.answer("login/custRegist", "{\"resultCode\":1,\"resultEntity\":"
                + "{\"tokenId\":\"tk2\",\"userType\":\"Register\",\"userMobile\":\"13800000000\"}}");
        ((EditText) activity.findViewById(R.id.et_set_pass)).setText("secret1");
        ((EditText) activity.findViewById(R.id.et_invitecode)).setText("INV7");

        activity.findViewById(R.id.but_next).performClick();
        // The looper runs until the cached user carries the reply's token tk2, which shows the
        // reply was applied.
        Backend.idleUntil(() -> "tk2".equals(APPCache.user.getTokenId()));

        JsonObject sent = Backend.lastBody("/custRegist");
        assertEquals("13800000000", sent.get("userMobile").getAsString());
        assertEquals("4321", sent.get("verifyCode").getAsString());
        assertEquals("secret1", sent.get("userPwd").getAsString());
        assertEquals("INV7", sent.get("inviteCode").getAsString());
        assertEquals("tk", sent.get("tokenId").getAsString());
        // The last stored User is now the registered one from the reply, not the visitor from
        // setUp.
        assertEquals("Register", DataSupport.findLast(User.class).getUserType());
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aShortPasswordIsRefused() {
        ((EditText) activity.findViewById(R.id.et_set_pass)).setText("12345");

        // "12345" is one character short of the six the toast asks for, so the press stops before
        // any request is made.
        activity.findViewById(R.id.but_next).performClick();

        assertEquals("密码为空或少于6位数,请重新填写!", ShadowToast.getTextOfLatestToast());
        assertNull(Backend.lastBody("/custRegist"));
    }
}
