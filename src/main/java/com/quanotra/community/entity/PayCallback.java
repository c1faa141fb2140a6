package com.quanotra.community.entity;

/**
 * The payment result of an order; resultCode is "SUCCESS" when it is paid.
 */
public class PayCallback {
    private String resultCode;

    public String getResultCode() {
        return resultCode;
    }
}
