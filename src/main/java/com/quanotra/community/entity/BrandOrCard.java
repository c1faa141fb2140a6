/*
 * Pairs two lists for a water purchase screen: one list of brands and one list of discount cards,
 * each with a plain getter and setter.
 */
package com.quanotra.community.entity;

import java.util.List;

public class BrandOrCard {
    private List<WaterBrand> brandValue; // 水票品牌
    private List<WaterCard> cardValue; // 水票满减
    
    public List<WaterBrand> getBrandValue() {
        return brandValue;
    }
    public void setBrandValue(List<WaterBrand> brandValue) {
        this.brandValue = brandValue;
    }
    public List<WaterCard> getCardValue() {
        return cardValue;
    }
    public void setCardValue(List<WaterCard> cardValue) {
        this.cardValue = cardValue;
    }
    
    
}
