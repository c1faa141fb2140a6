package com.quanotra.community.entity;

import java.io.Serializable;

/**
 * A fee item to pay, listed on the order confirmation screen: its name and amount, and for
 * items the server creates, the fee (dueId) and fee type (itemId) ids.
 */
public class OrderPay implements Serializable {
    private static final long serialVersionUID = 1L;

    private String dueId;
    private String itemId;
    private String itemName;
    private double dueAmount;

    public OrderPay() {
    }

    public OrderPay(String itemName, double dueAmount) {
        this.itemName = itemName;
        this.dueAmount = dueAmount;
    }

    public String getDueId() {
        return dueId;
    }

    public String getItemId() {
        return itemId;
    }

    public String getItemName() {
        return itemName;
    }

    public double getDueAmount() {
        return dueAmount;
    }
}
