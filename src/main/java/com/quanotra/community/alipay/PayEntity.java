package com.quanotra.community.alipay;

/**
 * One order to pay through Alipay: its number, title, description and amount in yuan.
 */
public class PayEntity {

    private final String orderId;
    private final String subject;
    private final String body;
    private final String amount;

    public PayEntity(String orderId, String subject, String body, String amount) {
        this.orderId = orderId;
        this.subject = subject;
        this.body = body;
        this.amount = amount;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getSubject() {
        return subject;
    }

    public String getBody() {
        return body;
    }

    public String getAmount() {
        return amount;
    }
}
