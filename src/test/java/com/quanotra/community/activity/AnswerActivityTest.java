/*
 * Drives AnswerActivity against the Backend answers: a fixed questionnaire is served for
 * getQuesInfo, answer() fills the form in, and the commit is sent twice, first with resultCode 0
 * (its resultMsg shows as a toast and the same screen is used again), then with resultCode 1,
 * which finishes the activity and starts QuestionStatiActivity. The recorded commit body is
 * checked by assertAnswers. The statistics screen is then built from the started intent with a new
 * getQuesInfo answer, and its rows, progress bars, ticks and WebView title are checked. setUp and
 * tearDown sign a Register resident in and out around each test, so APPCache and Backend data do
 * not carry over between tests.
 */
package com.quanotra.community.activity;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;

import com.google.gson.JsonArray;
import com.quanotra.community.Backend;
import com.quanotra.community.R;
import com.quanotra.community.Resident;
import com.quanotra.community.framework.pulltorefresh.Gestures;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.quanotra.community.framework.pulltorefresh.Gestures.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AnswerActivityTest {

    /** A questionnaire: one single choice (A-B), one multiple choice (A-C) and one essay question. */
    static final String QUESTIONS = "{\"resultCode\":1,\"resultMsg\":\"q9\",\"resultList\":["
            + "{\"quesId\":\"s\",\"quesText\":\"How clean?\",\"quesType\":\"singleChoice\",\"optionList\":["
            + "{\"quesId\":\"s\",\"optionId\":\"s1\",\"optionText\":\"Good\"},{\"quesId\":\"s\",\"optionId\":\"s2\",\"optionText\":\"Poor\"},"
            + "{\"optionText\":\"\"},{\"optionText\":\"\"}]},"
            + "{\"quesId\":\"m\",\"quesText\":\"Which days?\",\"quesType\":\"multipleChoice\",\"optionList\":["
            + "{\"quesId\":\"m\",\"optionId\":\"m1\",\"optionText\":\"Mon\"},{\"quesId\":\"m\",\"optionId\":\"m2\",\"optionText\":\"Tue\"},"
            + "{\"quesId\":\"m\",\"optionId\":\"m3\",\"optionText\":\"Wed\"},{\"optionText\":\"\"},{\"optionText\":\"\"}]},"
            + "{\"quesId\":\"e\",\"quesText\":\"Anything else?\",\"quesType\":\"essayQuestion\"}]}";

    @Before
    public void setUp() {
        // signIn also calls Backend.reset, so answers and requests left by an earlier test are
        // gone before this one registers its own.
        Resident.signIn("Register");
    }

    @After
    public void tearDown() {
        Resident.signOut();
    }

    /** Chooses Poor, Mon and Wed and writes the essay answer. */
    static void answer(BaseActivity activity) {
        // lly_test gets one child view per question, in the order of resultList in QUESTIONS.
        ViewGroup questions = activity.findViewById(R.id.lly_test);
        assertEquals(3, questions.getChildCount());
        // The multiple choice question has three options with text and two with empty text; its
        // third row is shown and its fourth is hidden, so the empty entries get no visible row.
        assertEquals(View.VISIBLE, questions.getChildAt(1).findViewById(R.id.layout_c).getVisibility());
        assertEquals(View.GONE, questions.getChildAt(1).findViewById(R.id.layout_d).getVisibility());
        // Option labels carry a letter prefix by position: the second option, Poor, reads "B.
        // Poor".
        assertEquals("B. Poor", ((RadioButton) questions.getChildAt(0).findViewById(R.id.radio_b)).getText().toString());
        questions.getChildAt(0).findViewById(R.id.radio_b).performClick();
        // Clicking A and C picks Mon and Wed, which assertAnswers later expects joined as "m1,m3".
        questions.getChildAt(1).findViewById(R.id.check_a).performClick();
        ((CheckBox) questions.getChildAt(1).findViewById(R.id.check_c)).performClick();
        ((EditText) questions.getChildAt(2).findViewById(R.id.edi_ques)).setText("More bins");
    }

    /**
     * Answers come in question order: the single choice carries its optionId, the multiple choice
     * its picked optionIds joined by commas in A-to-C order plus its quesId, and the essay its
     * text in quesValue.
     */
    static void assertAnswers(JsonArray answers) {
        assertEquals("s2", answers.get(0).getAsJsonObject().get("optionId").getAsString());
        assertEquals("m1,m3", answers.get(1).getAsJsonObject().get("optionId").getAsString());
        assertEquals("m", answers.get(1).getAsJsonObject().get("quesId").getAsString());
        assertEquals("More bins", answers.get(2).getAsJsonObject().get("quesValue").getAsString());
    }

    @Test
    public void theAnswersGoToTheServerAndTheStatisticsShowAfterwards() {
        // Both answers are registered before the activity is built, because the questions are
        // asked for during setup.
        Backend.answer("sr/notify/getQuesInfo", QUESTIONS);
        Backend.answer("sr/notify/commitAnswer", "{\"resultCode\":0,\"resultMsg\":\"Closed\"}");
        Intent intent = new Intent().putExtra("notifyId", "n3").putExtra("notifyTitle", "Cleaning survey")
                .putExtra("simpleContent", "Two minutes");
        AnswerActivity activity = Robolectric.buildActivity(AnswerActivity.class, intent).setup().get();
        ViewGroup questions = activity.findViewById(R.id.lly_test);
        // The questions arrive as a reply on the main looper, so the rows exist only after idling.
        Backend.idleUntil(() -> questions.getChildCount() > 0);
        answer(activity);
        activity.findViewById(R.id.btn_ok).performClick();
        // With resultCode 0 the commit is refused, its resultMsg "Closed" is shown as a toast, and
        // the test can click OK again on the same activity.
        Backend.idleUntil(() -> "Closed".equals(ShadowToast.getTextOfLatestToast()));

        // resultCode 1 is the accepted reply: the activity finishes and starts the statistics
        // screen.
        Backend.answer("sr/notify/commitAnswer", "{\"resultCode\":1}");
        activity.findViewById(R.id.btn_ok).performClick();
        Backend.idleUntil(activity::isFinishing);
        // Both commits went to /commitAnswer; lastBody returns the second, the accepted one.
        assertEquals("n3", Backend.lastBody("/commitAnswer").getAsJsonObject("answerEntity").get("notifyId").getAsString());
        assertAnswers(Backend.lastBody("/commitAnswer").getAsJsonObject("answerEntity").getAsJsonArray("answerValList"));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(QuestionStatiActivity.class.getName(), next.getComponent().getClassName());

        // stats("Which days?", 1, 4) gives Yes 1 and No 4, each with allAnswerNum 5; otherMsg
        // holds the HTML title for the WebView.
        Backend.answer("sr/notify/getQuesInfo", "{\"resultCode\":1,\"otherMsg\":\"<p>Cleaning survey</p>\",\"resultList\":["
                + stats("How clean?", 3, 1) + "," + stats("Which days?", 1, 4)
                + ",{\"quesText\":\"Anything else?\",\"quesType\":\"essayQuestion\"}]}");
        QuestionStatiActivity stati = Robolectric.buildActivity(QuestionStatiActivity.class, next).setup().get();
        ListView list = stati.findViewById(R.id.list_answer);
        Backend.idleUntil(() -> list.getAdapter() != null);
        Gestures.frame();
        // The statistics screen asks getQuesInfo with the notifyId n3 it received through the
        // intent, sent as simpleParam.
        assertEquals("n3", Backend.lastBody("/getQuesInfo").get("simpleParam").getAsString());
        // Three rows: the two single choice statistics and the essay question.
        assertEquals(3, list.getChildCount());
        assertEquals("Which days?", texts(list.getChildAt(1), R.id.tv_content).get(0));
        assertEquals("A. Yes", texts(list.getChildAt(0), R.id.tv_a).get(0));
        ProgressBar b = list.getChildAt(1).findViewById(R.id.progress_b);
        // The bar's maximum is allAnswerNum (1 + 4 = 5) and its progress is option B's
        // selectedNum, 4.
        assertEquals(5, b.getMax());
        assertEquals(4, b.getProgress());
        // only the option marked "Y" (No) carries a tick
        int[] ticks = {R.id.img_a, R.id.img_b, R.id.img_c, R.id.img_d};
        for (int i = 0; i < ticks.length; i++) {
            assertEquals(i == 1 ? View.VISIBLE : View.GONE, list.getChildAt(0).findViewById(ticks[i]).getVisibility());
        }
        // The otherMsg HTML is loaded into the title WebView through loadDataWithBaseURL.
        assertTrue(shadowOf((android.webkit.WebView) stati.findViewById(R.id.wv_answer_title)).getLastLoadDataWithBaseURL().data.contains("Cleaning survey"));
    }

    /**
     * Builds one single choice statistics entry: Yes and No with their counts and the total yes +
     * no on both, plus two empty options; only No is marked isSelected "Y".
     */
    private static String stats(String question, int yes, int no) {
        return "{\"quesText\":\"" + question + "\",\"quesType\":\"singleChoice\",\"optionList\":["
                + "{\"optionText\":\"Yes\",\"selectedNum\":" + yes + ",\"allAnswerNum\":" + (yes + no) + ",\"isSelected\":\"N\"},"
                + "{\"optionText\":\"No\",\"selectedNum\":" + no + ",\"allAnswerNum\":" + (yes + no) + ",\"isSelected\":\"Y\"},"
                + "{\"optionText\":\"\",\"isSelected\":\"N\"},{\"optionText\":\"\",\"isSelected\":\"N\"}]}";
    }
}
