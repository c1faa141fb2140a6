package com.quanotra.community.entity;

import java.util.List;

/**
 * One question of a questionnaire with its options; quesType is "singleChoice", "multipleChoice"
 * or "essayQuestion".
 */
public class Answer {
    private String quesId;
    private String quesText;
    private String quesType;
    private List<AnswerBase> optionList;

    public String getQuesId() {
        return quesId;
    }

    public String getQuesText() {
        return quesText;
    }

    public String getQuesType() {
        return quesType;
    }

    public List<AnswerBase> getOptionList() {
        return optionList;
    }
}
