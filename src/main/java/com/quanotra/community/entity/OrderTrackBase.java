package com.quanotra.community.entity;

import java.util.List;

/**
 * One message of an order's track, shown as a chat bubble; msgUserType "Staff" marks the service
 * side.
 */
public class OrderTrackBase {
    private String msgInfo;
    private String msgUserType;
    private String msgUserIcon;
    private List<String> reqImgs;

    public String getMsgInfo() {
        return msgInfo;
    }

    public void setMsgInfo(String msgInfo) {
        this.msgInfo = msgInfo;
    }

    public String getMsgUserType() {
        return msgUserType;
    }

    public void setMsgUserType(String msgUserType) {
        this.msgUserType = msgUserType;
    }

    public String getMsgUserIcon() {
        return msgUserIcon;
    }

    public void setMsgUserIcon(String msgUserIcon) {
        this.msgUserIcon = msgUserIcon;
    }

    public List<String> getReqImgs() {
        return reqImgs;
    }
}
