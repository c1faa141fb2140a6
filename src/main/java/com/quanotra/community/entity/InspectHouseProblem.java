/*
 * Describes one problem found on a room inspection: id, kind, content, a status code with its
 * display name, and the date raised. It implements Serializable with no declared serialVersionUID,
 * so the runtime derives one from the class shape. Adding or removing members changes it and
 * breaks reading older serialized forms.
 */
package com.quanotra.community.entity;

import java.io.Serializable;

/*
 * 查房问题
 */
public class InspectHouseProblem implements Serializable{

	//问题id
	private String problemId;
	
	//问题类型
	private String problemKind;
	
	//问题内容
	private String problemContent;
	
	//整改状态
	private String zgStatus;
	
	//整改状态名称
	private String zgStatusName;
	
	//提出日期
	private String askDate;
	
	public String getProblemId() {
		return problemId;
	}
	public void setProblemId(String problemId) {
		this.problemId = problemId;
	}
	public String getProblemKind() {
		return problemKind;
	}
	public void setProblemKind(String problemKind) {
		this.problemKind = problemKind;
	}
	public String getProblemContent() {
		return problemContent;
	}
	public void setProblemContent(String problemContent) {
		this.problemContent = problemContent;
	}
	/**
	 * The status code and its name are separate fields; setting one never updates the other, so
	 * both must be set together.
	 */
	public String getZgStatus() {
		return zgStatus;
	}
	public void setZgStatus(String zgStatus) {
		this.zgStatus = zgStatus;
	}
	/**
	 * Display text for the status; nothing here maps it from the code.
	 */
	public String getZgStatusName() {
		return zgStatusName;
	}
	public void setZgStatusName(String zgStatusName) {
		this.zgStatusName = zgStatusName;
	}
	public String getAskDate() {
		return askDate;
	}
	public void setAskDate(String askDate) {
		this.askDate = askDate;
	}
	
}
