/*
 * Records one patrol check on a renovation. It holds id, date, inspector, description, a violation
 * flag and a list of image addresses, all set and read through plain accessors.
 */
package com.quanotra.community.entity;

import java.util.ArrayList;

/**
 * @Description 装修监管
 */
public class DecorateCheck {
	
	private String patrolId; //巡检Id
	private String patrolDate; //巡检日期
	private String patrolUser; //巡检人
	private String patrolDesc;// 监管描述/情况
	/**
	 * The flag is free text with no check here, so values other than the two noted letters, or
	 * null, are stored as given.
	 */
	private String ifError; // 是否违规: Y 违规 C 已整改
	/**
	 * Declared as the concrete ArrayList type, so the setter accepts only an ArrayList and not
	 * another List implementation.
	 */
	private ArrayList<String> imgList; //图片列表
	
	public String getPatrolId() {
		return patrolId;
	}
	public void setPatrolId(String patrolId) {
		this.patrolId = patrolId;
	}
	public String getPatrolDate() {
		return patrolDate;
	}
	public void setPatrolDate(String patrolDate) {
		this.patrolDate = patrolDate;
	}
	public String getPatrolUser() {
		return patrolUser;
	}
	public void setPatrolUser(String patrolUser) {
		this.patrolUser = patrolUser;
	}
	public String getPatrolDesc() {
		return patrolDesc;
	}
	public void setPatrolDesc(String patrolDesc) {
		this.patrolDesc = patrolDesc;
	}
	public String getIfError() {
		return ifError;
	}
	public void setIfError(String ifError) {
		this.ifError = ifError;
	}
	/**
	 * Returns the stored list itself, so additions by the caller land in this object.
	 */
	public ArrayList<String> getImgList() {
		return imgList;
	}
	public void setImgList(ArrayList<String> imgList) {
		this.imgList = imgList;
	}
	
	

}
