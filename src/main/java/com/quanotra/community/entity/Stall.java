package com.quanotra.community.entity;

/**
 * A parking stall of a stall area.
 */
public class Stall {
    private String cpId;
    private String cpCode;

    public String getCpId() {
        return cpId;
    }

    public String getCpCode() {
        return cpCode;
    }
}
