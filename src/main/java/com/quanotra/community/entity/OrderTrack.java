/*
 * Holds the tracking view of one order. It has an order type code, a list of message entries shown
 * as chat bubbles, and the fields of a rating: entity id, text, star score, anonymity flag and
 * photo list.
 */
package com.quanotra.community.entity;

import java.util.List;

public class OrderTrack {

/**
 * Type code as text; the listed codes are not enforced here.
 */
private String orderType; // WATER("1","水票订单")  KD("2","快递订单") 和 REPAIR("3","报修订单")
private List<OrderTrackBase> msgList; //显示为气泡聊天形式信息列表
private String entityId; //评价实体id
private String commentInfo; //评价内容
/**
 * Score is text, so the 1 to 5 range is not checked here and must be parsed before use.
 */
private String commentScore; //评级星级   1~5
/**
 * Y or N as text, not a boolean; other values are stored as given.
 */
private String isAnonymous; // 是否匿名   Y  N
private List<String> picList; // 评论照片信息
public String getOrderType() {
    return orderType;
}
public void setOrderType(String orderType) {
    this.orderType = orderType;
}
public List<OrderTrackBase> getMsgList() {
    return msgList;
}
public void setMsgList(List<OrderTrackBase> msgList) {
    this.msgList = msgList;
}
public String getEntityId() {
    return entityId;
}
public void setEntityId(String entityId) {
    this.entityId = entityId;
}
public String getCommentInfo() {
    return commentInfo;
}
public void setCommentInfo(String commentInfo) {
    this.commentInfo = commentInfo;
}
public String getCommentScore() {
    return commentScore;
}
public void setCommentScore(String commentScore) {
    this.commentScore = commentScore;
}
public String getIsAnonymous() {
    return isAnonymous;
}
public void setIsAnonymous(String isAnonymous) {
    this.isAnonymous = isAnonymous;
}
/**
 * Returns the stored list itself, null until set.
 */
public List<String> getPicList() {
    return picList;
}
public void setPicList(List<String> picList) {
    this.picList = picList;
}



}
