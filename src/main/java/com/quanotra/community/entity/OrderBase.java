package com.quanotra.community.entity;

/**
 * One line of an order: an item and how many; entityId is the item the order's
 * rating is about (OrderDetailsActivity / OrderCommentActivity take it as "entityId").
 */
public class OrderBase {
    private String entityId;
    private String itemName;
    private int itemNum;

    public String getEntityId() {
        return entityId;
    }

    public String getItemName() {
        return itemName;
    }

    public int getItemNum() {
        return itemNum;
    }
}
