package com.quanotra.community.entity;

/**
 * A dictionary item of the city list: code, name and an extra value (for a city its index letter
 * A-Z).
 */
public class City {
    private String itemCode;
    private String itemName;
    private String extend;

    public String getItemCode() {
        return itemCode;
    }

    public void setItemCode(String itemCode) {
        this.itemCode = itemCode;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public String getExtend() {
        return extend;
    }

    public void setExtend(String extend) {
        this.extend = extend;
    }
}
