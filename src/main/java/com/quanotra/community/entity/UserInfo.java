/*
 * Profile holder with a setter for each field, so the cached copy in APPCache.userInfo, which
 * HomePageFragment fills, can be edited in place.
 */
package com.quanotra.community.entity;

/**
 * The profile of the logged-in user: nickname, real name and portrait.
 */
public class UserInfo {
    private String userName;
    private String custName;
    private String custIcon;

    public String getUserName() {
        return userName;
    }

    /**
     * When called on the object in APPCache.userInfo, the change is seen by every screen that
     * reads that cache.
     */
    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getCustName() {
        return custName;
    }

    public void setCustName(String custName) {
        this.custName = custName;
    }

    public String getCustIcon() {
        return custIcon;
    }

    public void setCustIcon(String custIcon) {
        this.custIcon = custIcon;
    }
}
