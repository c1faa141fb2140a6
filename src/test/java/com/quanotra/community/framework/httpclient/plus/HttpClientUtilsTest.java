package com.quanotra.community.framework.httpclient.plus;

import android.os.Looper;

import com.google.gson.JsonObject;
import com.quanotra.community.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cz.msebera.android.httpclient.Header;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HttpClientUtilsTest {

    @Before
    public void setUp() {
        Backend.reset();
    }

    @Test
    public void postsToTheCodesHttpsUrlAndHandsTheReplyOnOnTheMainLooper() {
        Backend.answer("login/getCityList", "{\"resultCode\":1,\"resultMsg\":\"ok\"}");
        final String[] reply = new String[2];
        HttpClientUtils.newClient().post("https://vip.community.example/rest/login/getCityList",
                HttpClientUtils.getBaseRequestParams(RuntimeEnvironment.getApplication()),
                new TextHandler(7, new HttpClientCallBack() {
                    @Override
                    public void onTextSuccess(int requestCode, Header[] headers, String responseString) {
                        assertTrue(Looper.getMainLooper().isCurrentThread());
                        reply[0] = requestCode + ":" + responseString;
                    }

                    @Override
                    public void onTextFailure(int requestCode, Header[] headers, String responseString, Throwable throwable) {
                        reply[1] = String.valueOf(throwable);
                    }
                }));
        Backend.idleUntil(() -> reply[0] != null || reply[1] != null);

        assertEquals("7:{\"resultCode\":1,\"resultMsg\":\"ok\"}", reply[0]);
        JsonObject body = Backend.lastBody("/rest/login/getCityList");
        assertEquals("ANDR", body.get("channel").getAsString());
        assertEquals("", body.get("clientId").getAsString());
    }
}
