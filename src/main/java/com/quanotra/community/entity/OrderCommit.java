package com.quanotra.community.entity;

import java.util.List;

/**
 * The reply to committing an order: its id, the amount to pay and the vouchers usable on it.
 */
public class OrderCommit {
    private String orderId;
    private double payAmount;
    private List<ArRecodes> arRecodes;

    public String getOrderId() {
        return orderId;
    }

    public double getPayAmount() {
        return payAmount;
    }

    public List<ArRecodes> getArRecodes() {
        return arRecodes;
    }
}
