/*
 * A read-only holder with only getters. Being Serializable, a member can be put whole into an
 * Intent extra or a Bundle.
 */
package com.quanotra.community.entity;

import java.io.Serializable;

/**
 * A family member or tenant tied to an asset; sex is "man" or "woman".
 */
public class AssociationUser implements Serializable {
    /**
     * Fixed so that serialized instances stay compatible while the fields are unchanged.
     */
    private static final long serialVersionUID = 1L;

    private String custId;
    private String realId;
    private String custName;
    private String mobile;
    private String idNum;
    private String sex;

    public String getCustId() {
        return custId;
    }

    public String getRealId() {
        return realId;
    }

    public String getCustName() {
        return custName;
    }

    public String getMobile() {
        return mobile;
    }

    public String getIdNum() {
        return idNum;
    }

    public String getSex() {
        return sex;
    }
}
