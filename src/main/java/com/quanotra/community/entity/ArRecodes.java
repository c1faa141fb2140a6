/*
 * Holds one discount entry: its id, name, note, expiry text, count, a combined
 * description-and-count string, and an int limit on use. It implements Serializable, so instances
 * can be written out with Java serialization.
 */
package com.quanotra.community.entity;

import java.io.Serializable;

public class ArRecodes implements Serializable {
	/**
	 * Fixed at 1, so serialized forms stay readable across builds only while this value is left
	 * unchanged.
	 */
	private static final long serialVersionUID = 1L;

	private String ecId;          //记录该条优惠的ID
	private String ecName;        //记录该条优惠的名称
	private String ecInfo;        //记录该条优惠的备注说明
	/**
	 * Int field with no comment; it defaults to 0 when unset.
	 */
	private int useOnceMax; 
	private String expDate;       //记录优惠过期时间
	private int ecNums;           //记录优惠数量
	/**
	 * Kept apart from ecNums and never derived from it, so updating the count does not change this
	 * text.
	 */
	private String unitAndNums;  //记录优惠描述+数量
	public String getEcId() {
		return ecId;
	}
	public void setEcId(String ecId) {
		this.ecId = ecId;
	}
	public String getEcName() {
		return ecName;
	}
	public void setEcName(String ecName) {
		this.ecName = ecName;
	}
	public String getEcInfo() {
		return ecInfo;
	}
	public void setEcInfo(String ecInfo) {
		this.ecInfo = ecInfo;
	}
	public int getUseOnceMax() {
		return useOnceMax;
	}
	public void setUseOnceMax(int useOnceMax) {
		this.useOnceMax = useOnceMax;
	}
	public String getExpDate() {
		return expDate;
	}
	public void setExpDate(String expDate) {
		this.expDate = expDate;
	}
	public int getEcNums() {
		return ecNums;
	}
	public void setEcNums(int ecNums) {
		this.ecNums = ecNums;
	}
	public String getUnitAndNums() {
		return unitAndNums;
	}
	public void setUnitAndNums(String unitAndNums) {
		this.unitAndNums = unitAndNums;
	}
}
