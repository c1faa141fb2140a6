/*
 * Describes one asset owned by a customer: asset id, community id, owner id, asset type code, type
 * label and owner name, all strings with plain accessors.
 */
package com.quanotra.community.entity;

public class OwnerList {
	private String realId; //资产Id
	private String custXqId; //存储该资产隶属的小区Id信息,此处应当是小区编号
	private String custId;  //业主id
	/**
	 * Type code as free text; the three listed codes are not enforced, and any other value is
	 * stored as given.
	 */
	private String assetType; //记录资产的类型,R代表车位，F代表房屋，SF代表商铺
	private String realTypeName; //记录该资产的标签名称
	/**
	 * Owner name; it has no comment and is stored as is.
	 */
	private String custName;
	public String getRealId() {
		return realId;
	}
	public void setRealId(String realId) {
		this.realId = realId;
	}
	public String getCustXqId() {
		return custXqId;
	}
	public void setCustXqId(String custXqId) {
		this.custXqId = custXqId;
	}
	/**
	 * Returns the raw code, null if never set.
	 */
	public String getAssetType() {
		return assetType;
	}
	public void setAssetType(String assetType) {
		this.assetType = assetType;
	}
	public String getCustId() {
		return custId;
	}
	public void setCustId(String custId) {
		this.custId = custId;
	}
	public String getRealTypeName() {
		return realTypeName;
	}
	public void setRealTypeName(String realTypeName) {
		this.realTypeName = realTypeName;
	}
	public String getCustName() {
		return custName;
	}
	public void setCustName(String custName) {
		this.custName = custName;
	}

}
