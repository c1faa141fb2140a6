package com.quanotra.community.entity;

import java.util.List;

/**
 * One past payment with the fees it paid; payChannel is "OnLine" or "OffLine".
 */
public class PaymentHistory {
    private String payTime;
    private String totalAmount;
    private String payChannel;
    private String payType;
    private List<PaymentMatch> matchs;

    public String getPayTime() {
        return payTime;
    }

    public String getTotalAmount() {
        return totalAmount;
    }

    public String getPayChannel() {
        return payChannel;
    }

    public String getPayType() {
        return payType;
    }

    public List<PaymentMatch> getMatchs() {
        return matchs;
    }
}
