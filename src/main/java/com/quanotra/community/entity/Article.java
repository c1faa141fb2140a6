/*
 * A plain Serializable holder of post fields. Only zanNum, ifZan and ifCai have setters, so they
 * are the only parts of a post that code can change after it is built, such as when a like or
 * dislike is toggled.
 */
package com.quanotra.community.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A post on the community board; passed whole to the comment screen. ifZan / ifCai are "0" or "1"
 * and zanNum is the like count as text.
 */
public class Article implements Serializable {
    /**
     * A fixed version id keeps serialized posts readable across builds while the fields stay
     * compatible. Change it when the field layout changes incompatibly.
     */
    private static final long serialVersionUID = 1L;

    private String postId;
    private String sectionId;
    private String postTitle;
    private String postContent;
    private String postDate;
    private String userName;
    private String regIcon;
    private String zanNum;
    private String ifZan;
    private String ifCai;
    /**
     * Declared as ArrayList rather than List, so the field's declared type is itself Serializable.
     */
    private ArrayList<String> picList;

    public String getPostId() {
        return postId;
    }

    public String getSectionId() {
        return sectionId;
    }

    public String getPostTitle() {
        return postTitle;
    }

    public String getPostContent() {
        return postContent;
    }

    public String getPostDate() {
        return postDate;
    }

    public String getUserName() {
        return userName;
    }

    public String getRegIcon() {
        return regIcon;
    }

    public String getZanNum() {
        return zanNum;
    }

    public void setZanNum(String zanNum) {
        this.zanNum = zanNum;
    }

    public String getIfZan() {
        return ifZan;
    }

    public void setIfZan(String ifZan) {
        this.ifZan = ifZan;
    }

    public String getIfCai() {
        return ifCai;
    }

    public void setIfCai(String ifCai) {
        this.ifCai = ifCai;
    }

    public ArrayList<String> getPicList() {
        return picList;
    }
}
