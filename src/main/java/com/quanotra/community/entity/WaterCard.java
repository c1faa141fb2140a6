package com.quanotra.community.entity;

/**
 * A water card of the user: how many bottles are left on it and until when.
 */
public class WaterCard {
    private String cardId;
    private String cardName;
    private String count;
    private String expDate;

    public String getCardId() {
        return cardId;
    }

    public String getCardName() {
        return cardName;
    }

    public String getCount() {
        return count;
    }

    public String getExpDate() {
        return expDate;
    }
}
