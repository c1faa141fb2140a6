package com.quanotra.community.entity;

import java.util.List;

/**
 * The unpaid fees of one fee type with their total; isChecked is the on-screen selection of the
 * whole group.
 */
public class PayCostList {
    private String itemId;
    private String itemName;
    private String totalMoney;
    private List<PayCost> duelist;
    private boolean isChecked = false;

    /**
     * Flips the selection of the group.
     */
    public void toggle() {
        isChecked = !isChecked;
    }

    public String getItemId() {
        return itemId;
    }

    public String getItemName() {
        return itemName;
    }

    public String getTotalMoney() {
        return totalMoney;
    }

    public List<PayCost> getDuelist() {
        return duelist;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }
}
