package com.quanotra.community.entity;

/**
 * How many orders wait for payment, are being handled and wait for a rating.
 */
public class OrderStatus {
    private int payNum;
    private int passingNum;
    private int appraiseNum;

    public int getPayNum() {
        return payNum;
    }

    public int getPassingNum() {
        return passingNum;
    }

    public int getAppraiseNum() {
        return appraiseNum;
    }
}
