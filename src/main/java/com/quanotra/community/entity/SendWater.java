package com.quanotra.community.entity;

import java.util.List;

/**
 * What the water delivery form needs: the delivery hours ("HH:mm") and the user's water cards.
 */
public class SendWater {
    private String startDateTime;
    private String endDateTime;
    private List<WaterCard> cardValue;

    public String getStartDateTime() {
        return startDateTime;
    }

    public String getEndDateTime() {
        return endDateTime;
    }

    public List<WaterCard> getCardValue() {
        return cardValue;
    }
}
