/*
 * Carries one option of a survey question together with its tallies. Identifiers, option number,
 * text and sort value are kept as strings. The selection count and the question's total answer
 * count are ints. Nothing here checks or computes any value, so every figure comes from whoever
 * fills the object.
 */
package com.quanotra.community.entity;

/**
 * 主要用于保存服务评价问卷批量调查中的调查信息
 */
public class AnswerBase {
	//存储调查选项的id值
	private String optionId;
	//存储调查问题的id值
	private String quesId;
	//存储问题选项的选项号值,选项号信息
	private String optionNo;
	//存储问题选项的文本值
	private String optionText;
	//存储问题调查选项的排序值
	private String optionSort;
	//存储问题调查选项被选中的次数值
	private int selectedNum;
	//标记是否被选中参量，选中为“Y”，未选中为“N”
	private String isSelected;
	//表示该条问卷的总回答次数信息
	private int allAnswerNum;
	
	public String getOptionId() {
		return optionId;
	}
	public void setOptionId(String optionId) {
		this.optionId = optionId;
	}
	public String getQuesId() {
		return quesId;
	}
	public void setQuesId(String quesId) {
		this.quesId = quesId;
	}
	public String getOptionNo() {
		return optionNo;
	}
	public void setOptionNo(String optionNo) {
		this.optionNo = optionNo;
	}
	public String getOptionText() {
		return optionText;
	}
	public void setOptionText(String optionText) {
		this.optionText = optionText;
	}
	public String getOptionSort() {
		return optionSort;
	}
	public void setOptionSort(String optionSort) {
		this.optionSort = optionSort;
	}
	/**
	 * Int count, so it reads 0 rather than null when it was never set.
	 */
	public int getSelectedNum() {
		return selectedNum;
	}
	public void setSelectedNum(int selectedNum) {
		this.selectedNum = selectedNum;
	}
	/**
	 * Returns the flag as raw text with no check, so a value other than the two letters, or null
	 * if never set, passes straight through.
	 */
	public String getIsSelected() {
		return isSelected;
	}
	public void setIsSelected(String isSelected) {
		this.isSelected = isSelected;
	}
	/**
	 * Also defaults to 0 when unset; a share of answers would be getSelectedNum divided by this,
	 * which needs a guard against zero.
	 */
	public int getAllAnswerNum() {
		return allAnswerNum;
	}
	public void setAllAnswerNum(int allAnswerNum) {
		this.allAnswerNum = allAnswerNum;
	}
	
}
