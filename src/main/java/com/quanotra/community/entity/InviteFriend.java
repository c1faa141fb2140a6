package com.quanotra.community.entity;

/**
 * The user's own invitation code and link, who invited the user and how many the user invited.
 */
public class InviteFriend {
    private String inviteCode;
    private String inviteUrl;
    private String inviteNum;
    private String byInviteCode;
    private String byUserName;

    public String getInviteCode() {
        return inviteCode;
    }

    public String getInviteUrl() {
        return inviteUrl;
    }

    public String getInviteNum() {
        return inviteNum;
    }

    public String getByInviteCode() {
        return byInviteCode;
    }

    public String getByUserName() {
        return byUserName;
    }
}
