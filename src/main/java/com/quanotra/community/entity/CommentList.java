package com.quanotra.community.entity;

/**
 * One comment on a post or on a water brand.
 */
public class CommentList {
    private String custName;
    private String custIcon;
    private String commentDate;
    private String commentInfo;

    public String getCustName() {
        return custName;
    }

    public String getCustIcon() {
        return custIcon;
    }

    public String getCommentDate() {
        return commentDate;
    }

    public String getCommentInfo() {
        return commentInfo;
    }
}
