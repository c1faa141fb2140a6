/*
 * Generic reply envelope: resultCode and resultMsg report the outcome, and resultEntity carries a
 * payload whose type T is fixed per request. All six fields are independent and unchecked, so any
 * of them may be null or zero when a reply omits it.
 */
package com.quanotra.community.entity;

@SuppressWarnings("WeakerAccess")
public class ResultEntity<T> {

    /**
     * 错误码
     */
    private int resultCode;
    /**
     * 提示信息
     */
    private String resultMsg;
    /**
     * 是否需要清理Cache
     */
    private String isChgCache;
    /**
     * 结果消息<br>
     * 根据请求的接口 类型不同 <br>
     * 每次返回的字段不同 此处使用泛型
     */
    private T resultEntity;

    private String otherMsg;

    public String getResultImg() {
        return resultImg;
    }

    public void setResultImg(String resultImg) {
        this.resultImg = resultImg;
    }

    /**
     * 返回的图片地址
     */
    private String resultImg;


    /**
     * resultCode is a primitive int, so a reply without it reads as 0.
     */
    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public String getResultMsg() {
        return resultMsg;
    }

    public void setResultMsg(String resultMsg) {
        this.resultMsg = resultMsg;
    }

    /**
     * isChgCache is a String, not a boolean, so callers must compare its text to act on it.
     */
    public String getIsChgCache() {
        return isChgCache;
    }

    public void setIsChgCache(String isChgCache) {
        this.isChgCache = isChgCache;
    }

    public T getResultEntity() {
        return resultEntity;
    }

    public void setResultEntity(T resultEntity) {
        this.resultEntity = resultEntity;
    }

    public String getOtherMsg() {
        return otherMsg;
    }

    public void setOtherMsg(String otherMsg) {
        this.otherMsg = otherMsg;
    }
}
