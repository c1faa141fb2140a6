/*
 * Only getters, so a brand is filled from outside and never changed by code in this class.
 */
package com.quanotra.community.entity;

/**
 * A brand of bottled water on sale; prices, sold count and rating arrive as text.
 */
public class WaterBrand {
    private String goodsId;
    private String brandName;
    private String brandDesc;
    private String brandLogo;
    /**
     * Current and initial price are kept apart so both can be shown; neither is parsed here, so a
     * blank or non-numeric value fails only where a caller parses it.
     */
    private String goodsPrice;
    private String initPrice;
    private String goodsNum;
    /**
     * Rating text; it may be empty or null, so parse it with care.
     */
    private String goodsScore;

    public String getGoodsId() {
        return goodsId;
    }

    public String getBrandName() {
        return brandName;
    }

    public String getBrandDesc() {
        return brandDesc;
    }

    public String getBrandLogo() {
        return brandLogo;
    }

    public String getGoodsPrice() {
        return goodsPrice;
    }

    public String getInitPrice() {
        return initPrice;
    }

    public String getGoodsNum() {
        return goodsNum;
    }

    public String getGoodsScore() {
        return goodsScore;
    }
}
