package com.quanotra.community.entity;

import java.util.List;

/**
 * Reply envelope for list requests: the same shape as {@link ResultEntity} plus the list in
 * resultList. resultCode 1 means success and -3 an invalid token.
 */
public class ResultList<T> {
    private int resultCode;
    private String resultMsg;
    private String otherMsg;
    private T resultEntity;
    private List<T> resultList;

    public int getResultCode() {
        return resultCode;
    }

    public String getResultMsg() {
        return resultMsg;
    }

    public String getOtherMsg() {
        return otherMsg;
    }

    public T getResultEntity() {
        return resultEntity;
    }

    /**
     * Null when the reply carries no list.
     */
    public List<T> getResultList() {
        return resultList;
    }
}
