package com.quanotra.community.entity;

/**
 * The amount still to pay after vouchers were applied to an order.
 */
public class OrderPayCost {
    private String payAmount;

    public String getPayAmount() {
        return payAmount;
    }
}
