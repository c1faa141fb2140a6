/*
 * Wraps a list of unpaid fee lines with two total amounts stored as strings.
 */
package com.quanotra.community.entity;

import java.util.List;

public class PerparePayList {
    /**
     * The totals are set apart from dueList and never recomputed from it, so they can differ from
     * the sum of its lines.
     */
    private String dueAmount;   //应收金额
    private String adjustAmount;//已收金额
    private List<PerparePay> dueList;
    public String getDueAmount() {
        return dueAmount;
    }
    public void setDueAmount(String dueAmount) {
        this.dueAmount = dueAmount;
    }
    public String getAdjustAmount() {
        return adjustAmount;
    }
    public void setAdjustAmount(String adjustAmount) {
        this.adjustAmount = adjustAmount;
    }
    /**
     * Returns the stored list itself, null until set.
     */
    public List<PerparePay> getDueList() {
        return dueList;
    }
    public void setDueList(List<PerparePay> dueList) {
        this.dueList = dueList;
    }
    

}
