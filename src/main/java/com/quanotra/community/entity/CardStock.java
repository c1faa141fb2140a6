/*
 * Describes a stored card or ticket. It holds name, info, amount, expiry, count and used date, all
 * as strings, with plain accessors.
 */
package com.quanotra.community.entity;

/**
 * 卡储存 
 *
 */
public class CardStock {
	private String ecName;//购水票 过期狗水票
	/**
	 * Starts with a capital letter, unlike the other fields; the accessors are still getEcInfo and
	 * setEcInfo.
	 */
	private String EcInfo;//购水票 过期狗水票
	private String ecAmount;//购水票 过期狗水票
	private String expDate;//优惠卡过期时间
	/**
	 * The count is text, not a number, so it needs parsing before any comparison or sum.
	 */
	private String ecCount;//优惠卡数量
	private String usedDate;	
	public String getEcCount() {
		return ecCount;
	}

	public void setEcCount(String ecCount) {
		this.ecCount = ecCount;
	}

	public String getEcAmount() {
		return ecAmount;
	}

	public void setEcAmount(String ecAmount) {
		this.ecAmount = ecAmount;
	}

	public String getEcInfo() {
		return EcInfo;
	}

	/**
	 * The parameter differs from the field only by case, so the plain assignment reaches the field
	 * without a this prefix.
	 */
	public void setEcInfo(String ecInfo) {
		EcInfo = ecInfo;
	}

	public String getExpDate() {
		return expDate;
	}

	public void setExpDate(String expDate) {
		this.expDate = expDate;
	}

	public String getEcName() {
		return ecName;
	}

	public void setEcName(String ecName) {
		this.ecName = ecName;
	}

	public String getUsedDate() {
		return usedDate;
	}

	public void setUsedDate(String usedDate) {
		this.usedDate = usedDate;
	}
}
