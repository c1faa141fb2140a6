/*
 * Holds one unpaid fee line: batch id, category id and name, receivable amount, billing month,
 * original charge and adjustment, all as strings with plain accessors.
 */
package com.quanotra.community.entity;

/*
 * 待缴费用明细
 */
public class PerparePay {
    private String dueId; //批次ID
    private String itemId; //费用类别
    private String dueName; //费用类别名称
    private String recAmount; //应收金额
    private String dueYm; // 计费月
    private String dueTotalAmount; //实际缴纳额  原计费金额
    /**
     * Sign carries meaning: positive for arrears, negative for overpayment. An overpayment of 20
     * would therefore be stored as a negative value such as -20. As text, the sign has to survive
     * parsing.
     */
    private String adjustAmount;//原收入已记账金额,调整金额(欠费开正值,多费开负值)
    public String getDueId() {
        return dueId;
    }
    public void setDueId(String dueId) {
        this.dueId = dueId;
    }
    public String getItemId() {
        return itemId;
    }
    public void setItemId(String itemId) {
        this.itemId = itemId;
    }
    public String getDueName() {
        return dueName;
    }
    public void setDueName(String dueName) {
        this.dueName = dueName;
    }
    /**
     * Returned as stored; it is never computed from the charge and adjustment here.
     */
    public String getRecAmount() {
        return recAmount;
    }
    public void setRecAmount(String recAmount) {
        this.recAmount = recAmount;
    }
    /**
     * Billing month as text, with no format check.
     */
    public String getDueYm() {
        return dueYm;
    }
    public void setDueYm(String dueYm) {
        this.dueYm = dueYm;
    }
    public String getDueTotalAmount() {
        return dueTotalAmount;
    }
    public void setDueTotalAmount(String dueTotalAmount) {
        this.dueTotalAmount = dueTotalAmount;
    }
    public String getAdjustAmount() {
        return adjustAmount;
    }
    public void setAdjustAmount(String adjustAmount) {
        this.adjustAmount = adjustAmount;
    }
    
}
