package com.quanotra.community.entity;

/**
 * Reply to creating a payment order; only its result code (1 = created) is read.
 */
public class OrderInfo {
    private int resultCode;

    public int getResultCode() {
        return resultCode;
    }
}
