package com.quanotra.community.entity;

import java.util.List;

/**
 * The details of one order: contact, fee items, payment, the service request behind it and which
 * actions the user may take on it.
 */
public class OrderDetails {
    private BaseInfo baseInfo;
    private List<FeeInfo> feeInfo;
    private PayInfo payInfo;
    private ReqInfo reqInfo;
    private BtnFlags btnFlags;

    public BaseInfo getBaseInfo() {
        return baseInfo;
    }

    public List<FeeInfo> getFeeInfo() {
        return feeInfo;
    }

    public PayInfo getPayInfo() {
        return payInfo;
    }

    public ReqInfo getReqInfo() {
        return reqInfo;
    }

    public BtnFlags getBtnFlags() {
        return btnFlags;
    }

    /**
     * Order id and time, and the contact phone and address.
     */
    public static class BaseInfo {
        private String orderId;
        private String orderTime;
        private String mobile;
        private String orderAddress;

        public String getOrderId() {
            return orderId;
        }

        public String getOrderTime() {
            return orderTime;
        }

        public String getMobile() {
            return mobile;
        }

        public String getOrderAddress() {
            return orderAddress;
        }
    }

    /**
     * One fee item: name, quantity and amount.
     */
    public static class FeeInfo {
        private String itemName;
        private int itemNum;
        private Double itemAmount;

        public String getItemName() {
            return itemName;
        }

        public int getItemNum() {
            return itemNum;
        }

        public Double getItemAmount() {
            return itemAmount;
        }
    }

    /**
     * The amounts (total, promotion, vouchers, paid) and when and how the order was paid.
     */
    public static class PayInfo {
        private Double orderAmount;
        private Double promAmount;
        private Double recordsAmount;
        private Double payAmount;
        private String payTime;
        private String payChannel;

        public Double getOrderAmount() {
            return orderAmount;
        }

        public Double getPromAmount() {
            return promAmount;
        }

        public Double getRecordsAmount() {
            return recordsAmount;
        }

        public Double getPayAmount() {
            return payAmount;
        }

        public String getPayTime() {
            return payTime;
        }

        public String getPayChannel() {
            return payChannel;
        }
    }

    /**
     * The service request of the order: the user's message and photos and the first answer.
     */
    public static class ReqInfo {
        private String reqMsg;
        private List<String> pics;
        private String firstRespon;

        public String getReqMsg() {
            return reqMsg;
        }

        public List<String> getPics() {
            return pics;
        }

        public String getFirstRespon() {
            return firstRespon;
        }
    }

    /**
     * Which action buttons the order shows.
     */
    public static class BtnFlags {
        private boolean showPayButton;
        private boolean showRevokeButton;
        private boolean showAppraiseButton;
        private boolean showRemoveButton;
        private boolean showReqButton;

        public boolean isShowPayButton() {
            return showPayButton;
        }

        public boolean isShowRevokeButton() {
            return showRevokeButton;
        }

        public boolean isShowAppraiseButton() {
            return showAppraiseButton;
        }

        public boolean isShowRemoveButton() {
            return showRemoveButton;
        }

        public boolean isShowReqButton() {
            return showReqButton;
        }
    }
}
