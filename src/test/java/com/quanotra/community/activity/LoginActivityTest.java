/*
 * Drives the login screen under Robolectric against scripted server replies. One test asks for an
 * SMS code, copies it into the field and logs in. One checks that a bad phone number is rejected
 * on the device. One follows the terms link into WebViewActivity. Each test starts from
 * Backend.reset and ends by clearing the static APPCache.user, so a user cached in one test is not
 * seen by the next.
 */
package com.quanotra.community.activity;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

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
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Before
    public void setUp() {
        Backend.reset();
    }

    @After
    public void tearDown() {
        APPCache.user = null;
    }

    @Test
    public void theSmsCodeFillsTheFieldAndLoggingInStoresTheUserAndOpensTheCityChoice() {
        // The code endpoint returns the code itself in resultMsg, and the screen is expected to
        // copy that value into the code field.
        Backend.answer("login/getVerifyCode4CustLogin", "{\"resultCode\":1,\"resultMsg\":\"5678\"}");
        // The login reply carries an empty xqId and xqName; with this reply the screen is expected
        // to finish and start SelectCityActivity.
        Backend.answer("login/custLogin", "{\"resultCode\":1,\"isChgCache\":\"1\",\"resultEntity\":"
                + "{\"tokenId\":\"tk\",\"userMobile\":\"13800000000\",\"xqId\":\"\",\"xqName\":\"\"}}");
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        EditText code = activity.findViewById(R.id.edit_yzm);
        ((EditText) activity.findViewById(R.id.edit_phone_number)).setText("13800000000");

        activity.findViewById(R.id.but_authCode1).performClick();
        // The code request completes asynchronously, so the test waits until the field is
        // non-empty before reading it.
        Backend.idleUntil(() -> code.getText().length() > 0);
        assertEquals("5678", code.getText().toString());
        assertEquals("13800000000", Backend.lastBody("/getVerifyCode4CustLogin").get("userMobile").getAsString());

        activity.findViewById(R.id.btn_login).performClick();
        // Waiting for isFinishing means the reply has been handled, so the started intent and the
        // saved User can be checked.
        Backend.idleUntil(activity::isFinishing);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SelectCityActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("5678", Backend.lastBody("/custLogin").get("verifyCode").getAsString());
        // The token from resultEntity must be persisted through LitePal, not only held in memory.
        assertEquals("tk", DataSupport.findLast(User.class).getTokenId());
    }

    @Test
    public void aShortPhoneNumberIsRefusedWithoutARequest() {
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        ((EditText) activity.findViewById(R.id.edit_phone_number)).setText("138");
        ((EditText) activity.findViewById(R.id.edit_yzm)).setText("5678");

        activity.findViewById(R.id.btn_login).performClick();

        // Three digits fail the local check, so no login request is sent and lastBody for
        // custLogin stays null.
        assertEquals("请填写正确手机号码", ShadowToast.getTextOfLatestToast());
        assertNull(Backend.lastBody("/custLogin"));
    }

    @Test
    public void theTermsLinkOpensTheTermsPage() {
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);

        activity.findViewById(R.id.text_2).performClick();

        Intent terms = shadowOf(activity).getNextStartedActivity();
        // The captured intent is fed into a real WebViewActivity to check the title and URL it
        // builds from its extras.
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, terms).setup().get();
        assertEquals("微风服务说明", ((TextView) page.findViewById(R.id.id_title_center)).getText().toString());
        assertEquals("https://assets.vendor.example/product%2Fprotect%2Fservice-info.html",
                shadowOf((WebView) page.findViewById(R.id.wv_web_view)).getLastLoadedUrl());
    }
}
