package com.quanotra.community.entity;

/**
 * A notice of the community's neighbourhood, opened as a web page at infoUrl.
 */
public class DistrictNotice {
    private String infoTitle;
    private String infoDesc;
    private String infoUrl;

    public String getInfoTitle() {
        return infoTitle;
    }

    public String getInfoDesc() {
        return infoDesc;
    }

    public String getInfoUrl() {
        return infoUrl;
    }
}
