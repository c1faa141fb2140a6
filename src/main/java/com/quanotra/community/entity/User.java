package com.quanotra.community.entity;

import org.litepal.crud.DataSupport;

/**
 * The logged-in user as the server returns it at login; kept as one stored row (id is the row
 * id). tokenId authorises every request, xqId / xqName are the chosen community and userType is
 * "Visitor", "Register" or a bound resident type.
 */
public class User extends DataSupport {
    private int id;
    private String tokenId;
    private String userMobile;
    private String userName;
    private String userType;
    private String custIcon;
    private String xqId;
    private String xqName;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTokenId() {
        return tokenId;
    }

    public String getUserMobile() {
        return userMobile;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserType() {
        return userType;
    }

    public String getCustIcon() {
        return custIcon;
    }

    public String getXqId() {
        return xqId;
    }

    public String getXqName() {
        return xqName;
    }
}
