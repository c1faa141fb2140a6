/*
 * Holds one fee item as text fields (id, category, name, billing month, charged, adjusted and
 * payable amounts) plus a checked flag for selecting items to pay. The flag starts false and is
 * changed through toggle or setChecked. Amounts are never computed here, so the payable figure is
 * whatever was set.
 */
package com.quanotra.community.entity;

/**
 * 费用
 */
public class PayCost {

    private String dueId; //费用ID
    private String itemId; //费用类别ID
    private String dueName; //费用类别名称
    private String dueYm; //产生费用日期
    private String dueTotalAmount; //计费金额  应付金额(元)
    private String adjustAmount; //已调整优惠金额
    private String recAmount; //需实际支付金额
    /**
     * Starts false, so a new item is unselected.
     */
    private boolean isChecked = false;

    /**
     * Flips the flag: from false one call gives true, and a second call returns it to false.
     */
    public void toggle() {
        isChecked = !isChecked;
    }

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

    public String getDueYm() {
        return dueYm;
    }

    public void setDueYm(String dueYm) {
        this.dueYm = dueYm;
    }

    /**
     * Amounts are text, so totals need parsing first.
     */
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

    public String getRecAmount() {
        return recAmount;
    }

    public void setRecAmount(String recAmount) {
        this.recAmount = recAmount;
    }

    /**
     * The getter takes the field's own name; with the is prefix the bean property is checked.
     */
    public boolean isChecked() {
        return isChecked;
    }

    /**
     * The parameter shadows the field, so this is needed for the assignment to reach the field.
     */
    public void setChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }

    
}
