/*
 * Groups the people linked to one asset id into two lists: renters and relatives.
 */
package com.quanotra.community.entity;

import java.util.List;

public class AssociationUserList {
	private String assetId; //关联资产id
	private List<AssociationUser> renterList;   //记录该关联资产上的租户
	private List<AssociationUser> relativeList; //记录该关联资产上的家属
	public String getAssetId() {
		return assetId;
	}
	public void setAssetId(String assetId) {
		this.assetId = assetId;
	}
	/**
	 * Returns the stored list itself, so changes made by the caller change this object; it is null
	 * until a setter is called.
	 */
	public List<AssociationUser> getRelativeList() {
		return relativeList;
	}
	public void setRelativeList(List<AssociationUser> relativeList) {
		this.relativeList = relativeList;
	}
	public List<AssociationUser> getRenterList() {
		return renterList;
	}
	/**
	 * Stores the given reference without copying.
	 */
	public void setRenterList(List<AssociationUser> renterList) {
		this.renterList = renterList;
	}

}
