package com.quanotra.community.entity;

/**
 * A community (xiaoqu) of a district; xqFLetter is the pinyin of its name.
 */
public class Community {
    private String xqId;
    private String xqName;
    private String xqFLetter;

    public String getXqId() {
        return xqId;
    }

    public String getXqName() {
        return xqName;
    }

    public String getXqFLetter() {
        return xqFLetter;
    }
}
