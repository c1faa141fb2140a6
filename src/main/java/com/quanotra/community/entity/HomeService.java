package com.quanotra.community.entity;

/**
 * An entry of a service grid; useFlag and custType decide whether the user may open it, orderNo is
 * its position.
 */
public class HomeService {
    private String itemCode;
    private String itemName;
    private String logoUrl;
    private String useFlag;
    private String custType;
    private int orderNo;

    public String getItemCode() {
        return itemCode;
    }

    public String getItemName() {
        return itemName;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public String getUseFlag() {
        return useFlag;
    }

    public String getCustType() {
        return custType;
    }

    public int getOrderNo() {
        return orderNo;
    }
}
