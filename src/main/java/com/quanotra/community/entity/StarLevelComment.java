/*
 * Both values arrive as strings, so callers must parse them before any arithmetic; nothing here
 * checks their format or null.
 */
package com.quanotra.community.entity;

public class StarLevelComment {

    /**
     * 字段平均星级
     */
    private String rspAvscore;
    /**
     * 字段评论总人数
     */
    private String rspCount;

    public String getRspAvscore() {
        return rspAvscore;
    }

    public void setRspAvscore(String rspAvscore) {
        this.rspAvscore = rspAvscore;
    }

    public String getRspCount() {
        return rspCount;
    }

    public void setRspCount(String rspCount) {
        this.rspCount = rspCount;
    }
}
