/*
 * Holds one order as shown in an order list: id, time, merchant, status code, amounts, the list of
 * line items, and five flags that say which action buttons to show. The flags are plain fields set
 * by whoever builds the order; nothing here derives them from the status.
 */
package com.quanotra.community.entity;

import java.util.List;

public class Order {

    private String orderId; //订单Id
    private String orderTime; //下单日期
    private String busiName; //商家名称
    /**
     * Status is a text code; the comment lists the values, but no check here limits it to them.
     */
    private String status; // 订单状态    1 NPC  新订单    2 PNR  商家已接单    4 SND  已配送    5 CMP  已完成    9 CLS 撤消
    /**
     * Amounts are doubles, so sums can show binary rounding, as in 0.1 + 0.2 giving
     * 0.30000000000000004; no rounding is done here.
     */
    private double payAmount ; //需支付金额
    private double promAmount ;//已选优惠总金额
    private List<OrderBase> orderDetail; //订单详情
    /**
     * Each button flag defaults to false, so a button stays hidden unless a caller sets it true.
     */
    private boolean showRemoveButton; //显示删除按钮
    private boolean showRevokeButton; //显示撤销按钮
    private boolean showAppraiseButton; //显示评价按钮
    private boolean showPayButton; //显示支付按钮
    private boolean showFollowButton; //显示再次购买按钮
    public String getOrderId() {
        return orderId;
    }
    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }
    public String getOrderTime() {
        return orderTime;
    }
    public void setOrderTime(String orderTime) {
        this.orderTime = orderTime;
    }
    public String getBusiName() {
        return busiName;
    }
    public void setBusiName(String busiName) {
        this.busiName = busiName;
    }
    public String getStatus() {
        return status;
    }
    public void setStatus(String status) {
        this.status = status;
    }
    /**
     * Returns the stored list itself, null until set.
     */
    public List<OrderBase> getOrderDetail() {
        return orderDetail;
    }
    public void setOrderDetail(List<OrderBase> orderDetail) {
        this.orderDetail = orderDetail;
    }
    /**
     * Boolean getters use the is prefix, so the bean property name is showRemoveButton.
     */
    public boolean isShowRemoveButton() {
        return showRemoveButton;
    }
    public void setShowRemoveButton(boolean showRemoveButton) {
        this.showRemoveButton = showRemoveButton;
    }
    public boolean isShowRevokeButton() {
        return showRevokeButton;
    }
    public void setShowRevokeButton(boolean showRevokeButton) {
        this.showRevokeButton = showRevokeButton;
    }
    public boolean isShowAppraiseButton() {
        return showAppraiseButton;
    }
    public void setShowAppraiseButton(boolean showAppraiseButton) {
        this.showAppraiseButton = showAppraiseButton;
    }
    public boolean isShowPayButton() {
        return showPayButton;
    }
    public void setShowPayButton(boolean showPayButton) {
        this.showPayButton = showPayButton;
    }
    public boolean isShowFollowButton() {
        return showFollowButton;
    }
    public void setShowFollowButton(boolean showFollowButton) {
        this.showFollowButton = showFollowButton;
    }
    /**
     * Reads 0.0 when never set, which cannot be told apart from a real zero.
     */
    public double getPayAmount() {
        return payAmount;
    }
    public void setPayAmount(double payAmount) {
        this.payAmount = payAmount;
    }
    /**
     * The discount total is kept separately from payAmount and never subtracted here.
     */
    public double getPromAmount() {
        return promAmount;
    }
    public void setPromAmount(double promAmount) {
        this.promAmount = promAmount;
    }

    

}
