package com.quanotra.community.activity;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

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
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** Job 7: following an order. */
@RunWith(RobolectricTestRunner.class)
public class OrderTrackActivityTest {

    @Before
    public void setUp() {
        Backend.reset();
        APPCache.user = new Gson().fromJson("{\"tokenId\":\"tk\",\"xqId\":\"x1\",\"userType\":\"Owner\"}", User.class);
    }

    @After
    public void tearDown() {
        APPCache.user = null;
    }

    @Test
    public void theFollowUpMessagesShowAndANewOneIsSentButAnEmptyOneIsNot() {
        Backend.answer("order/orderShowFollow", "{\"resultCode\":1,\"resultEntity\":{\"msgList\":["
                + "{\"msgInfo\":\"The pipe leaks\",\"msgUserType\":\"AuthCustomer\",\"msgUserIcon\":\"\",\"reqImgs\":[]},"
                + "{\"msgInfo\":\"We come at 3pm\",\"msgUserType\":\"Staff\",\"msgUserIcon\":\"\",\"reqImgs\":[\"http://img.example/p.png\"]}]}}");
        OrderTrackActivity activity = Robolectric.buildActivity(OrderTrackActivity.class, new Intent().putExtra("orderId", "o1")).setup().get();
        ListView messages = activity.findViewById(R.id.lv_message);
        Backend.idleUntil(() -> messages.getChildCount() == 2);
        assertEquals("o1", Backend.lastBody("/orderShowFollow").get("simpleParam").getAsString());
        assertEquals("We come at 3pm", ((TextView) messages.getChildAt(1).findViewById(R.id.tv_chatcontent_from)).getText().toString());

        activity.findViewById(R.id.tv_fasong).performClick();
        assertNull(Backend.lastBody("/commitSrReqMsg"));

        Backend.answer("order/commitSrReqMsg", "{\"resultCode\":1}");
        EditText input = activity.findViewById(R.id.et_comment);
        input.setText("Thank you");
        activity.findViewById(R.id.tv_fasong).performClick();
        Backend.idleUntil(() -> messages.getChildCount() == 3 && Backend.lastBody("/commitSrReqMsg") != null);
        JsonObject sent = Backend.lastBody("/commitSrReqMsg").getAsJsonObject("simpleArgs");
        assertEquals("Thank you", sent.get("info").getAsString());
        assertEquals("o1", sent.get("orderId").getAsString());
        assertEquals("Thank you", ((TextView) messages.getChildAt(2).findViewById(R.id.tv_chatcontent)).getText().toString());
        assertEquals("", input.getText().toString());
    }
}
