/*
 * Holds one home-page ad slot as two plain strings, the image address and the page address to jump
 * to, with getters and setters that store and return them unchanged.
 */
package com.quanotra.community.entity;

//首页广告位信息
public class AdInfo {
     private String adImgUrl; // 广告图片
     private String adHtmlUrl; // 查看跳转地址
     public String getAdImgUrl() {
      return adImgUrl;
     }
     public void setAdImgUrl(String adImgUrl) {
      this.adImgUrl = adImgUrl;
     }
     public String getAdHtmlUrl() {
      return adHtmlUrl;
     }
     public void setAdHtmlUrl(String adHtmlUrl) {
      this.adHtmlUrl = adHtmlUrl;
     } 
     
}
