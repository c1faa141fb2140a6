package com.quanotra.community.entity;

/**
 * One row of the right list of the asset picker (a room or a parking stall).
 */
public class AssetsRight {
    private String rightId;
    private String rightCode;

    public String getRightId() {
        return rightId;
    }

    public void setRightId(String rightId) {
        this.rightId = rightId;
    }

    public String getRightCode() {
        return rightCode;
    }

    public void setRightCode(String rightCode) {
        this.rightCode = rightCode;
    }
}
