package com.quanotra.community.entity;

/**
 * A promotion offered on an order; che is the on-screen selection, not sent by the server.
 */
public class OrderProms {
    private String promId;
    private String promTitle;
    private boolean che;

    public String getPromId() {
        return promId;
    }

    public String getPromTitle() {
        return promTitle;
    }

    public boolean isChe() {
        return che;
    }

    public void setChe(boolean che) {
        this.che = che;
    }
}
