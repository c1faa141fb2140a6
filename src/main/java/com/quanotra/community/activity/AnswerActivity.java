/*
 * Shows the questionnaire attached to a notification and submits the user's answers. initview
 * reads the intent extras and posts request code 1, and onTextSuccess turns that response into one
 * row per question inside lly_test. Tapping btn_ok makes getData read the answers back out of
 * those rows, and onClick posts them as request code 2. On success the screen finishes and opens
 * QuestionStatiActivity, result code -3 logs the user out to LoginActivity, and any other code
 * shows the server message as a toast.
 */
package com.quanotra.community.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanotra.community.R;
import com.quanotra.community.entity.Answer;
import com.quanotra.community.entity.AnswerBase;
import com.quanotra.community.entity.ResultList;
import com.quanotra.community.framework.httpclient.RequestParams;
import com.quanotra.community.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.community.framework.httpclient.plus.TextHandler;
import com.quanotra.community.util.APPCache;
import com.quanotra.community.util.BusinessUtils;
import com.quanotra.community.util.JsonList;
import com.quanotra.community.util.JsonParam;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

public class AnswerActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Read from the intent in initview, sent with both requests, and passed on to
     * QuestionStatiActivity after a successful commit.
     */
    private String notifyId;
    private LayoutInflater xInflater;
    /**
     * Gets one entry for each element of answer_list, in the same order, so getData can use index
     * i to pair a row with its question.
     */
    private List<View> view_list = new ArrayList<>();
    /**
     * Stays null until request 1 succeeds; before that view_list is empty, so getData's loop runs
     * zero times and never touches this field.
     */
    private List<Answer> answer_list;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_answer);
        initview();
    }

    private void initview() {
        xInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        Intent intent = getIntent();
        notifyId = intent.getStringExtra("notifyId");
        String title = intent.getStringExtra("notifyTitle");
        String content = intent.getStringExtra("simpleContent");
        $TextView(R.id.id_title_center).setText("答卷");
        $RelativeLayout(R.id.id_title_left).setOnClickListener(this);
        $TextView(R.id.answer_title).setText(title);
        $TextView(R.id.answer_content).setText(content);
        $Button(R.id.btn_ok).setOnClickListener(this);
        // The request code 1 given to TextHandler sends the response to case 1 of onTextSuccess.
        RequestParams params = HttpClientUtils.getBaseRequestParams(this);
        params.put("tokenId", APPCache.user.getTokenId());
        params.put("simpleParam", notifyId);
        HttpClientUtils.newClient().post("https://vip.service.example/rest/sr/notify/getQuesInfo", params, new TextHandler(1, this));
    }

    @Override
    public void onTextSuccess(int requestCode, Header[] headers, String responseString) {
        super.onTextSuccess(requestCode, headers, responseString);
        Gson gson = new Gson();
        switch (requestCode) {
            case 1:
                // The TypeToken keeps the generic Answer element type, so getResultList returns
                // Answer objects rather than raw maps.
                ResultList<Answer> result = gson.fromJson(responseString, new TypeToken<ResultList<Answer>>() {
                }.getType());
                if (1 == result.getResultCode()) {
                    LinearLayout test_layout = $LinearLayout(R.id.lly_test);
                    answer_list = result.getResultList();
                    // Declared outside the loop and assigned only inside the three question-type
                    // branches below.
                    View view = null;
                    for (int i = 0; i < answer_list.size(); i++) {
                        Answer answer_data = answer_list.get(i);
                        List<AnswerBase> answer_base = answer_data.getOptionList();
                        // Options 0 to 3 are read without a size check, so a single-choice
                        // question needs at least four options; C and D are made visible only when
                        // their text is non-empty.
                        if ("singleChoice".equals(answer_list.get(i).getQuesType())) {
                            view = xInflater.inflate(R.layout.item_answerone, null);
                            TextView tv_content = view.findViewById(R.id.tv_content);
                            tv_content.setText(answer_data.getQuesText());
                            RadioButton radio_a = view.findViewById(R.id.radio_a);
                            radio_a.setText("A. " + answer_base.get(0).getOptionText());
                            RadioButton radio_b = view.findViewById(R.id.radio_b);
                            radio_b.setText("B. " + answer_base.get(1).getOptionText());
                            if (!answer_base.get(2).getOptionText().equals("")) {
                                RadioButton radio_c = view.findViewById(R.id.radio_c);
                                radio_c.setVisibility(View.VISIBLE);
                                radio_c.setText("C. " + answer_base.get(2).getOptionText());
                            }
                            if (!answer_base.get(3).getOptionText().equals("")) {
                                RadioButton radio_d = view.findViewById(R.id.radio_d);
                                radio_d.setVisibility(View.VISIBLE);
                                radio_d.setText("D. " + answer_base.get(3).getOptionText());
                            }
                        } else if ("multipleChoice".equals(answer_list.get(i).getQuesType())) {
                            view = xInflater.inflate(R.layout.item_answertwo, null);
                            TextView tv_content = view.findViewById(R.id.tv_content);
                            tv_content.setText(answer_list.get(i).getQuesText());
                            TextView tv_a = view.findViewById(R.id.daan_a);
                            tv_a.setText("A. " + answer_base.get(0).getOptionText());
                            TextView tv_b = view.findViewById(R.id.daan_b);
                            tv_b.setText("B. " + answer_base.get(1).getOptionText());
                            if (!answer_base.get(2).getOptionText().equals("")) {
                                view.findViewById(R.id.layout_c).setVisibility(View.VISIBLE);
                                TextView tv_c = view.findViewById(R.id.daan_c);
                                tv_c.setText("C. " + answer_base.get(2).getOptionText());
                            }
                            if (!answer_base.get(3).getOptionText().equals("")) {
                                view.findViewById(R.id.layout_d).setVisibility(View.VISIBLE);
                                TextView tv_d = view.findViewById(R.id.daan_d);
                                tv_d.setText("D. " + answer_base.get(3).getOptionText());
                            }
                            // Because the literal is on the left, a null option text is treated as
                            // not empty here, whereas the C and D checks above call equals on the
                            // text itself.
                            if (!"".equals(answer_base.get(4).getOptionText())) {
                                view.findViewById(R.id.layout_e).setVisibility(View.VISIBLE);
                                TextView tv_e = view.findViewById(R.id.daan_e);
                                tv_e.setText("E. " + answer_base.get(4).getOptionText());
                            }
                        } else if ("essayQuestion".equals(answer_list.get(i).getQuesType())) {
                            view = xInflater.inflate(R.layout.item_answerthree, null);
                            TextView tv_content = view.findViewById(R.id.tv_content);
                            tv_content.setText(answer_data.getQuesText());
                        }
                        // The view is added to the screen and to view_list in the same step, which
                        // keeps view_list indexes matched with answer_list.
                        test_layout.addView(view);
                        view_list.add(view);
                    }
                } else if (-3 == result.getResultCode()) {
                    BusinessUtils.userOut();
                    Intent intent = new Intent(this, LoginActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                } else {
                    showShortToast(result.getResultMsg());
                }
                break;
            case 2:
                // Only the result code and message are read, so the element type is left as a
                // wildcard.
                ResultList<?> result_quesion = gson.fromJson(responseString, new TypeToken<ResultList<?>>() {
                }.getType());
                if (result_quesion.getResultCode() == 1) {
                    // The notifyId is passed on so the statistics screen can load results for the
                    // same notification.
                    finish();
                    Intent intent = new Intent(this, QuestionStatiActivity.class);
                    intent.putExtra("notifyId", notifyId);
                    startActivity(intent);
                } else if (-3 == result_quesion.getResultCode()) {
                    BusinessUtils.userOut();
                    Intent intent = new Intent(this, LoginActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                } else {
                    showShortToast(result_quesion.getResultMsg());
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_title_left:
                finish();
                break;
            case R.id.btn_ok:
                // If no question was answered the list is empty and nothing is sent, with no
                // message to the user.
                JsonList answerValList = getData();
                if (answerValList.length() > 0) {
                    RequestParams params = HttpClientUtils.getBaseRequestParams(this);
                    params.put("tokenId", APPCache.user.getTokenId());
                    JsonParam jp = new JsonParam();
                    jp.put("notifyId", notifyId);
                    jp.put("answerValList", answerValList);
                    // The server receives answerEntity as a nested object holding notifyId and the
                    // answerValList array.
                    params.put("answerEntity", jp);
                    HttpClientUtils.newClient().post("https://vip.service.example/rest/sr/notify/commitAnswer", params, new TextHandler(2, this));
                }
                break;
        }
    }

    /**
     * Walks view_list in step with answer_list and adds one JSON object for each answered
     * question, skipping unanswered ones. Single-choice entries carry quesId and optionId,
     * multiple-choice entries carry quesId and a comma-joined optionId, and essay entries carry
     * quesId and quesValue.
     */
    private JsonList getData() {
        JsonList jsonList = new JsonList();
        for (int i = 0; i < view_list.size(); i++) {
            View view = view_list.get(i);
            if ("singleChoice".equals(answer_list.get(i).getQuesType())) {
                RadioGroup radiogroup = view.findViewById(R.id.radiogroup);
                JsonParam jp = new JsonParam();
                // getCheckedRadioButtonId returns -1 when no button is checked; that matches no
                // case, so the question is left out.
                switch (radiogroup.getCheckedRadioButtonId()) {
                    case R.id.radio_a:
                        // Both ids come from the chosen option entry, so the option list must hold
                        // the question id on each option.
                        jp.put("quesId", answer_list.get(i).getOptionList().get(0).getQuesId());
                        jp.put("optionId", answer_list.get(i).getOptionList().get(0).getOptionId());
                        jsonList.put(jp);
                        break;
                    case R.id.radio_b:
                        jp.put("quesId", answer_list.get(i).getOptionList().get(1).getQuesId());
                        jp.put("optionId", answer_list.get(i).getOptionList().get(1).getOptionId());
                        jsonList.put(jp);
                        break;
                    case R.id.radio_c:
                        jp.put("quesId", answer_list.get(i).getOptionList().get(2).getQuesId());
                        jp.put("optionId", answer_list.get(i).getOptionList().get(2).getOptionId());
                        jsonList.put(jp);
                        break;
                    case R.id.radio_d:
                        jp.put("quesId", answer_list.get(i).getOptionList().get(3).getQuesId());
                        jp.put("optionId", answer_list.get(i).getOptionList().get(3).getOptionId());
                        jsonList.put(jp);
                        break;
                }

            } else if ("multipleChoice".equals(answer_list.get(i).getQuesType())) {
                CheckBox check_a = view.findViewById(R.id.check_a);
                CheckBox check_b = view.findViewById(R.id.check_b);
                CheckBox check_c = view.findViewById(R.id.check_c);
                CheckBox check_d = view.findViewById(R.id.check_d);
                CheckBox check_e = view.findViewById(R.id.check_e);
                // The position of each check box in this array is the index of the option it
                // reads, so check_e maps to option 4.
                CheckBox[] checkArray = {check_a, check_b, check_c, check_d, check_e};
                // comma-separated ids of all checked options
                String optionId = "";
                for (int j = 0; j < checkArray.length; j++) {
                    if (checkArray[j].isChecked()) {
                        // Each checked option adds its id and a trailing comma; for example,
                        // checking A (id 11) and C (id 13) builds "11,13,".
                        optionId += answer_list.get(i).getOptionList().get(j).getOptionId() + ",";
                    }
                }
                if (!"".equals(optionId)) {
                    // Removes the trailing comma, so "11,13," becomes "11,13"; the check above
                    // keeps this from running on an empty string.
                    optionId = optionId.substring(0, optionId.length() - 1);
                    JsonParam jp = new JsonParam();
                    // The question id is taken from option 0, whichever options were checked.
                    jp.put("quesId", answer_list.get(i).getOptionList().get(0).getQuesId());
                    jp.put("optionId", optionId);
                    jsonList.put(jp);
                }
            } else if ("essayQuestion".equals(answer_list.get(i).getQuesType())) {
                EditText et = view.findViewById(R.id.edi_ques);
                String quesValue = et.getText().toString();
                // Empty text counts as unanswered and adds no entry.
                if (!TextUtils.isEmpty(quesValue)) {
                    JsonParam jp = new JsonParam();
                    // Unlike the choice types, an essay answer uses the question's own quesId and
                    // sends the typed text in place of an option id.
                    jp.put("quesId", answer_list.get(i).getQuesId());
                    jp.put("quesValue", quesValue);
                    jsonList.put(jp);
                }
            }
        }
        return jsonList;
    }
}
