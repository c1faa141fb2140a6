package com.quanotra.community.entity;

/**
 * One row of the left list of the asset picker (a building unit or a stall area), with its
 * selection flag.
 */
public class AssetsLeft {
    private String leftCode;
    private String leftName;
    private boolean select;

    public String getLeftCode() {
        return leftCode;
    }

    public void setLeftCode(String leftCode) {
        this.leftCode = leftCode;
    }

    public String getLeftName() {
        return leftName;
    }

    public void setLeftName(String leftName) {
        this.leftName = leftName;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
