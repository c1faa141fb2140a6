/*
 * Carries the amounts, contact details and promotions of an order being confirmed; it has only
 * getters, so nothing in this class sets or changes the values.
 */
package com.quanotra.community.entity;

import java.util.List;

/**
 * The amounts and promotions of an order being confirmed; useProms holds the ids of the promotions
 * applied.
 */
public class OrderPreferential {
    /**
     * The three amounts are text, so a caller must parse them before any arithmetic, and a blank
     * or non-numeric value fails only where it is parsed.
     */
    private String orderAmount;
    private String deduntionAmount;
    private String payAmount;
    private String mobile;
    private String orderAddress;
    private List<OrderProms> orderProms;
    /**
     * Matching these ids against each OrderProms promId tells which of the offered entries are
     * applied.
     */
    private List<String> useProms;

    public String getOrderAmount() {
        return orderAmount;
    }

    public String getDeduntionAmount() {
        return deduntionAmount;
    }

    public String getPayAmount() {
        return payAmount;
    }

    public String getMobile() {
        return mobile;
    }

    public String getOrderAddress() {
        return orderAddress;
    }

    public List<OrderProms> getOrderProms() {
        return orderProms;
    }

    public List<String> getUseProms() {
        return useProms;
    }
}
