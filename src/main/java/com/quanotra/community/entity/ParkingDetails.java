/*
 * Read-only holder of one stall rental offer, filled from outside; the price is text and the
 * photos come as an array.
 */
package com.quanotra.community.entity;

/**
 * The details of a parking stall offered for rent.
 */
public class ParkingDetails {
    /**
     * Left null when the reply has no photos, so check it before reading its length or an index.
     */
    private String[] imgurl;
    private String rentTitle;
    private String rentPrice;
    private String cpName;
    private String xqId;
    private String rentDesc;
    /**
     * Contact number for the offer, kept as text.
     */
    private String mobile;

    public String[] getImgurl() {
        return imgurl;
    }

    public String getRentTitle() {
        return rentTitle;
    }

    public String getRentPrice() {
        return rentPrice;
    }

    public String getCpName() {
        return cpName;
    }

    public String getXqId() {
        return xqId;
    }

    public String getRentDesc() {
        return rentDesc;
    }

    public String getMobile() {
        return mobile;
    }
}
