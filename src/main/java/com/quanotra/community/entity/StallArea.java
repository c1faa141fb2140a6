/*
 * Holds a cpAreaId and a cpAreaName as plain strings, with no checks on null or empty values.
 */
package com.quanotra.community.entity;

public class StallArea {
    private String cpAreaId;
    private String cpAreaName;

    public String getCpAreaId() {
        return cpAreaId;
    }

    public void setCpAreaId(String cpAreaId) {
        this.cpAreaId = cpAreaId;
    }

    public String getCpAreaName() {
        return cpAreaName;
    }

    public void setCpAreaName(String cpAreaName) {
        this.cpAreaName = cpAreaName;
    }
}
