/*
 * Tests the survey screen opened from the "SrSurvey" service for a registered resident. It loads
 * an advert and the survey questions. The advert image opens its link, and submitting sends the
 * answers and closes the screen. A survey the server refuses shows the server's message and
 * submits nothing. Filling in answers and checking them reuse helpers from AnswerActivityTest.
 */
package com.quanotra.community.activity;

import android.content.Intent;
import android.view.ViewGroup;

import com.quanotra.community.Backend;
import com.quanotra.community.R;
import com.quanotra.community.Resident;
import com.quanotra.community.util.BusinessUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class QuestActivityTest {

    @Before
    public void setUp() {
        Resident.signIn("Register");
    }

    @After
    public void tearDown() {
        Resident.signOut();
    }

    /**
     * Builds the screen from the same intent the service menu would produce for "SrSurvey".
     */
    private QuestActivity start() {
        return Robolectric.buildActivity(QuestActivity.class,
                BusinessUtils.serviceToIntent(RuntimeEnvironment.getApplication(), "SrSurvey")).setup().get();
    }

    @Test
    public void theSurveyIsAnsweredUnderItsAdvert() {
        Backend.answer("ad/getAdInfoByAdPlace", "{\"resultCode\":1,\"resultList\":[{\"adImgUrl\":\"http://cdn.community.example/s.png\","
                + "\"adHtmlUrl\":\"http://shop.community.example/s\"}]}");
        Backend.answer("sr/survey/getSurveyInfo", AnswerActivityTest.QUESTIONS);
        Backend.answer("sr/notify/commitAnswer", "{\"resultCode\":1}");
        QuestActivity activity = start();
        ViewGroup questions = activity.findViewById(R.id.lly_test);
        // Waits for the questions and for the ad request to have been sent. The image's click
        // listener is awaited separately, as it can be set after the ad answer arrives.
        Backend.idleUntil(() -> questions.getChildCount() > 0 && Backend.lastBody("/getAdInfoByAdPlace") != null);
        Backend.idleUntil(() -> activity.findViewById(R.id.img_title).hasOnClickListeners());
        activity.findViewById(R.id.img_title).performClick();
        Intent ad = shadowOf(activity).getNextStartedActivity();
        assertEquals("http://shop.community.example/s", ad.getStringExtra("url"));
        // The ad request names the service code as its simpleParam.
        assertEquals("SrSurvey", Backend.lastBody("/getAdInfoByAdPlace").get("simpleParam").getAsString());

        AnswerActivityTest.answer(activity);
        activity.findViewById(R.id.btn_ok).performClick();
        // The screen finishes once the commit answer with resultCode 1 has been handled.
        Backend.idleUntil(activity::isFinishing);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        // The answers are expected to go under notifyId "q9", the survey named by the shared
        // question answer.
        assertEquals("q9", Backend.lastBody("/commitAnswer").getAsJsonObject("answerEntity").get("notifyId").getAsString());
        AnswerActivityTest.assertAnswers(Backend.lastBody("/commitAnswer").getAsJsonObject("answerEntity").getAsJsonArray("answerValList"));
    }

    @Test
    public void aClosedSurveyShowsTheServersWordAndNothingIsSent() {
        Backend.answer("ad/getAdInfoByAdPlace", "{\"resultCode\":1,\"resultList\":[]}");
        // A negative resultCode with a message stands for no open survey.
        Backend.answer("sr/survey/getSurveyInfo", "{\"resultCode\":-1,\"resultMsg\":\"No survey now\"}");
        QuestActivity activity = start();
        Backend.idleUntil(() -> "No survey now".equals(ShadowToast.getTextOfLatestToast()));
        // With no survey loaded, the submit button must not send a commit.
        activity.findViewById(R.id.btn_ok).performClick();
        assertNull(Backend.lastBody("/commitAnswer"));
    }
}
