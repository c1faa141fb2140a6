/*
 * Holds one parcel record: type, status, location name, recipient address, pickup date, courier
 * and tracking number, all stored as strings.
 */
package com.quanotra.community.entity;

/**
 * 快递
 */
public class MyExpress { 

	private String expType; // 快递分类
	private String expStatus; //快递状态
	private String xqName; //快递地点
	/**
	 * Spelled takeAddree, and the accessors repeat that spelling, so any mapping by property name
	 * must use takeAddree.
	 */
	private String takeAddree; //收件人地址
	private String takeDate; //  提货日期
	private String expCompany; //快递公司
	private String expNo; //快递单号
	

	public String getExpType() {
		return expType;
	}
	public void setExpType(String expType) {
		this.expType = expType;
	}

	public String getExpCompany() {
		return expCompany;
	}
	public void setExpCompany(String expCompany) {
		this.expCompany = expCompany;
	}

	public String getTakeDate() {
		return takeDate;
	}
	public void setTakeDate(String takeDate) {
		this.takeDate = takeDate;
	}

	/**
	 * Getter name follows the field spelling exactly.
	 */
	public String getTakeAddree() {
		return takeAddree;
	}
	public void setTakeAddree(String takeAddree) {
		this.takeAddree = takeAddree;
	}

	public String getXqName() {
		return xqName;
	}
	public void setXqName(String xqName) {
		this.xqName = xqName;
	}

	public String getExpNo() {
		return expNo;
	}
	public void setExpNo(String expNo) {
		this.expNo = expNo;
	}

	/**
	 * Status is free text with no check on allowed values here.
	 */
	public String getExpStatus() {
		return expStatus;
	}
	public void setExpStatus(String expStatus) {
		this.expStatus = expStatus;
	}
}
