/*
 * Holds one listing as ten string fields, with plain getters and setters and no logic. Apart from
 * status, each field name matches a key in the JSON sample above rentId, so a rename breaks that
 * match.
 */
package com.quanotra.community.entity;

/**
 * 类解析说明：车位信息
 */
public class RentParking {

    /**
     * {rentId:”租房ID”,imgurl:”图片”,rentTitle:”标题”,cpName:”车位名称”,mobile:”联系方式”,
     * rentPrice:”租金”,cpAlign:”车位位置”,relaseType:”类型”,publishTime:”05-10
     * 12:00””}
     */
    private String rentId;
    private String imgurl;
    private String rentTitle;
    private String cpName;
    private String mobile;
    /**
     * Rent is text, so it is displayed as received and needs parsing before any numeric use.
     */
    private String rentPrice;
    private String cpAlign;
    /**
     * The spelling relaseType follows the relaseType key in the JSON sample; keep both in step if
     * either changes.
     */
    private String relaseType;
    /**
     * publishTime is preformatted text rather than a timestamp.
     */
    private String publishTime;
    /**
     * status is not part of the sample above, and no allowed values are defined for it here.
     */
    private String status;

    public String getRentId() {
        return rentId;
    }

    public void setRentId(String rentId) {
        this.rentId = rentId;
    }

    public String getImgurl() {
        return imgurl;
    }

    public void setImgurl(String imgurl) {
        this.imgurl = imgurl;
    }

    public String getRentTitle() {
        return rentTitle;
    }

    public void setRentTitle(String rentTitle) {
        this.rentTitle = rentTitle;
    }

    public String getCpName() {
        return cpName;
    }

    public void setCpName(String cpName) {
        this.cpName = cpName;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getRentPrice() {
        return rentPrice;
    }

    public void setRentPrice(String rentPrice) {
        this.rentPrice = rentPrice;
    }

    public String getCpAlign() {
        return cpAlign;
    }

    public void setCpAlign(String cpAlign) {
        this.cpAlign = cpAlign;
    }

    public String getRelaseType() {
        return relaseType;
    }

    public void setRelaseType(String relaseType) {
        this.relaseType = relaseType;
    }

    public String getPublishTime() {
        return publishTime;
    }

    public void setPublishTime(String publishTime) {
        this.publishTime = publishTime;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
