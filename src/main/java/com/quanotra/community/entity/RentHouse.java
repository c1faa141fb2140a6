/*
 * Holds one rental house listing as nine string fields, with plain getters and setters and no
 * logic. The first eight field names match the keys in the JSON sample above rentId, while status
 * has no key in that sample.
 */
package com.quanotra.community.entity;

public class RentHouse {
    /**
     * {rentId:”租房ID”,imgurl:”图片”,rentTitle:”标题”,mobile:”联系方式”,rentPrice:”租金”,roomDesc:
     * ”室格”,fitmentType:”装修类型”,”publishTime”:”05-10 12:00”}
     */
    private String rentId;
    private String imgurl;
    private String rentTitle;
    private String mobile;
    /**
     * The rent is kept as text, so it is shown as received and must be parsed before any
     * arithmetic or sorting by price.
     */
    private String rentPrice;
    private String roomDesc;
    private String fitmentType;
    /**
     * Publish time is preformatted text rather than a timestamp, so comparing two values compares
     * text, not time.
     */
    private String publishTime;
    /**
     * Nothing here limits status to particular values.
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

    public String getRoomDesc() {
        return roomDesc;
    }

    public void setRoomDesc(String roomDesc) {
        this.roomDesc = roomDesc;
    }

    public String getFitmentType() {
        return fitmentType;
    }

    public void setFitmentType(String fitmentType) {
        this.fitmentType = fitmentType;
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
