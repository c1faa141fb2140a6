/*
 * Holds one rental or sale listing. It stores an array of image addresses plus title, phone,
 * price, descriptions, area, fitment type and an xqId, each as a string with plain accessors.
 */
package com.quanotra.community.entity;

/**
 * @Description 房屋租售
 */
public class HouseDetails {
	
	/**
	 * Image addresses as an array; the field is null until set.
	 */
	private String[] imgurl;
	private String rentTitle;   // 房屋信息
	private String mobile;  	//联系电话
	private String rentPrice; //价格
	private String roomDesc;// 房屋信息
	private String roomArea;  //房屋面积
	private String fitmentType;// 装修情况
	/**
	 * Has no comment; it is stored and returned as is.
	 */
	private String xqId;
	private String rentDesc;// 房间描述
	
	/**
	 * Returns the same array instance, so changing an element through it changes the listing.
	 */
	public String[] getImgurl() {
		return imgurl;
	}
	public void setImgurl(String[] imgurl) {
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
	/**
	 * Price is text, so it must be parsed before comparing or summing.
	 */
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
	/**
	 * Area is also text; no unit or format is enforced.
	 */
	public String getRoomArea() {
		return roomArea;
	}
	public void setRoomArea(String roomArea) {
		this.roomArea = roomArea;
	}
	public String getFitmentType() {
		return fitmentType;
	}
	public void setFitmentType(String fitmentType) {
		this.fitmentType = fitmentType;
	}
	public String getXqId() {
		return xqId;
	}
	public void setXqId(String xqId) {
		this.xqId = xqId;
	}
	public String getRentDesc() {
		return rentDesc;
	}
	public void setRentDesc(String rentDesc) {
		this.rentDesc = rentDesc;
	}
	

}
