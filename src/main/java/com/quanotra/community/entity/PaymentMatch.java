/*
 * Pairs a fee name with its matched amount, both as strings.
 */
package com.quanotra.community.entity;

//付款匹配视图
public class PaymentMatch {
	private String dueName;
	private String matchAmount;
	public String getMatchAmount() {
		return matchAmount;
	}
	public void setMatchAmount(String matchAmount) {
		this.matchAmount = matchAmount;
	}
	public String getDueName() {
		return dueName;
	}
	public void setDueName(String dueName) {
		this.dueName = dueName;
	}
	

}
