/*
 * Read-only holder of a water product's detail values, each of them a String.
 */
package com.quanotra.community.entity;

/**
 * The details of a water product; goodsDesc is an HTML text.
 */
public class WaterDetails {
    private String name;
    private String logo;
    private String goodsBrief;
    /**
     * Being HTML, it needs an HTML-aware view or parser; set as plain text it would show the tags.
     */
    private String goodsDesc;
    /**
     * Sold count as text; parse it before any arithmetic.
     */
    private String saleNumber;
    private String goodsScore;

    public String getName() {
        return name;
    }

    public String getLogo() {
        return logo;
    }

    public String getGoodsBrief() {
        return goodsBrief;
    }

    public String getGoodsDesc() {
        return goodsDesc;
    }

    public String getSaleNumber() {
        return saleNumber;
    }

    public String getGoodsScore() {
        return goodsScore;
    }
}
