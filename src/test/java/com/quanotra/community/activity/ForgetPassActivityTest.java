/*
 * Checks password reset. Asking for an SMS code sends the phone number and writes the returned
 * code into the code field. Submitting sends number, code and new password and closes the screen.
 * Local checks on the number and the passwords reject bad input before any request goes out.
 */
package com.quanotra.community.activity;

import android.widget.EditText;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.quanotra.community.Backend;
import com.quanotra.community.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class ForgetPassActivityTest {

    /**
     * A fresh activity for each test, built in setUp after the backend is reset.
     */
    private ForgetPassActivity activity;

    @Before
    public void setUp() {
        // Clearing recorded requests first lets the first test assert that exactly one request was
        // made.
        Backend.reset();
        activity = Robolectric.setupActivity(ForgetPassActivity.class);
    }

    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void theSmsCodeFillsTheFieldAndTheNewPasswordIsSet() {
        // The verification code comes back in resultMsg, and the screen copies it into the code
        // field.
        Backend.answer("login/getVerifyCode4CustLogin", "{\"resultCode\":1,\"resultMsg\":\"4321\"}");
        Backend.answer("login/updateCustPwd", "{\"resultCode\":1}");
        EditText code = activity.findViewById(R.id.edi_phone_authCode);
        type(R.id.edi_phone, "13800000000");

        activity.findViewById(R.id.but_authCode).performClick();
        Backend.idleUntil(() -> code.length() > 0);
        assertEquals("4321", code.getText().toString());
        assertEquals("13800000000", Backend.lastBody("/getVerifyCode4CustLogin").get("userMobile").getAsString());
        // The code request is the only request so far, so the screen sends nothing while starting.
        assertEquals(1, Backend.requests().size());

        type(R.id.edi_new_pass, "secret1");
        type(R.id.edi_again_pass, "secret1");
        // The typed code replaces the one filled in automatically, and it is the typed 8765 that
        // gets sent.
        type(R.id.edi_phone_authCode, "8765");
        activity.findViewById(R.id.but_next).performClick();
        Backend.idleUntil(activity::isFinishing);
        JsonElement args = Backend.lastBody("/updateCustPwd").get("simpleArgs");
        // simpleArgs is accepted either as a nested object or as a JSON string holding one, so the
        // check holds for both ways of encoding it.
        JsonObject sent = args.isJsonObject() ? args.getAsJsonObject()
                : new Gson().fromJson(args.getAsString(), JsonObject.class);
        assertEquals("13800000000", sent.get("userMobile").getAsString());
        assertEquals("8765", sent.get("verifyCode").getAsString());
        assertEquals("secret1", sent.get("newPwd").getAsString());
        assertEquals("密码修改成功!请重新登陆", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aShortNumberOrTwoDifferentPasswordsAreRefusedWithoutARequest() {
        // A three-digit number gets a toast and no request, as the null checks at the end confirm.
        type(R.id.edi_phone, "138");
        activity.findViewById(R.id.but_authCode).performClick();
        assertEquals("网络错误,请检查网络设置", ShadowToast.getTextOfLatestToast());
        // With both password fields empty, the length rule (at least six characters) rejects the
        // submit.
        activity.findViewById(R.id.but_next).performClick();
        assertEquals("密码为空或少于6位数,请重新填写!", ShadowToast.getTextOfLatestToast());

        type(R.id.edi_new_pass, "secret1");
        type(R.id.edi_again_pass, "secret2");
        // Two passwords that each pass the length rule but differ are still refused, and the
        // screen stays open.
        activity.findViewById(R.id.but_next).performClick();
        assertEquals("两次密码输入不一致!请重新输入", ShadowToast.getTextOfLatestToast());
        assertNull(Backend.lastBody("/getVerifyCode4CustLogin"));
        assertNull(Backend.lastBody("/updateCustPwd"));
        assertFalse(activity.isFinishing());
    }
}
