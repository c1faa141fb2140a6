/*
 * Unlike most entities here, every field has a setter, so code can fill a card choice itself or
 * change its count after creation.
 */
package com.quanotra.community.entity;

/**
 * How many of one voucher or water card the user applies, with the voucher's details.
 */
public class UseCard {
    private String cardId;
    /**
     * The setter does no check against cardUseMaxNumber or ecNums; any limit has to be applied by
     * whoever calls setCount.
     */
    private int count;
    private String cardName;
    private String cardInfo;
    /**
     * Int limit value carried with the card; setCount does not read it.
     */
    private int cardUseMaxNumber;
    private String expDate;
    private int ecNums;
    /**
     * Text rather than a number, so it is shown as given and not summed.
     */
    private String unitAndNums;

    public String getCardId() {
        return cardId;
    }

    public void setCardId(String cardId) {
        this.cardId = cardId;
    }

    public int getCount() {
        return count;
    }

    /**
     * Stores any int, zero and negative values included, without validation.
     */
    public void setCount(int count) {
        this.count = count;
    }

    public String getCardName() {
        return cardName;
    }

    public void setCardName(String cardName) {
        this.cardName = cardName;
    }

    public String getCardInfo() {
        return cardInfo;
    }

    public void setCardInfo(String cardInfo) {
        this.cardInfo = cardInfo;
    }

    public int getCardUseMaxNumber() {
        return cardUseMaxNumber;
    }

    public void setCardUseMaxNumber(int cardUseMaxNumber) {
        this.cardUseMaxNumber = cardUseMaxNumber;
    }

    public String getExpDate() {
        return expDate;
    }

    public void setExpDate(String expDate) {
        this.expDate = expDate;
    }

    public int getEcNums() {
        return ecNums;
    }

    public void setEcNums(int ecNums) {
        this.ecNums = ecNums;
    }

    public String getUnitAndNums() {
        return unitAndNums;
    }

    public void setUnitAndNums(String unitAndNums) {
        this.unitAndNums = unitAndNums;
    }
}
