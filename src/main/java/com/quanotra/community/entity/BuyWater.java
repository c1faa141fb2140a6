/*
 * Bundles what a water purchase view needs. That is one product record, an array of promotion
 * lines, unit and promotion prices as text, and one commenter with their comment.
 */
package com.quanotra.community.entity;

public class BuyWater {

    private WaterDetails providerValue; //供应商品
    /**
     * An array held by reference; the getter hands back the same array, so writes through it alter
     * this object.
     */
    private String[] promotion; //促销信息
    /**
     * Prices are stored as text, so any arithmetic needs parsing first and no number format is
     * enforced here.
     */
    private String waterPrice; //桶装水单价
    private String promPrice; //促销价
    private String commentUser; // 评论人
    private String commentInfo; //评论内容 
    
    public WaterDetails getProviderValue() {
        return providerValue;
    }
    
    public void setProviderValue(WaterDetails providerValue) {
        this.providerValue = providerValue;
    }
    
    /**
     * Null until set; callers iterating it must allow for that.
     */
    public String[] getPromotion() {
        return promotion;
    }
    
    public void setPromotion(String[] promotion) {
        this.promotion = promotion;
    }
    
    public String getWaterPrice() {
        return waterPrice;
    }
    
    public void setWaterPrice(String waterPrice) {
        this.waterPrice = waterPrice;
    }
    
    public String getPromPrice() {
        return promPrice;
    }
    
    public void setPromPrice(String promPrice) {
        this.promPrice = promPrice;
    }
    
    public String getCommentUser() {
        return commentUser;
    }
    
    public void setCommentUser(String commentUser) {
        this.commentUser = commentUser;
    }
    
    public String getCommentInfo() {
        return commentInfo;
    }
    
    public void setCommentInfo(String commentInfo) {
        this.commentInfo = commentInfo;
    }
    
    
}
