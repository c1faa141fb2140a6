/*
 * Carries one asset's relationship data: its id, an int ownership flag, and two lists of
 * AssociationUser for relatives and renters. It is a plain bean with no checks, so null lists and
 * flag values other than 0 and 1 pass through unchanged.
 */
package com.quanotra.community.entity;

import java.io.Serializable;
import java.util.List;

public class RelationAsset implements Serializable {
    /**
     * A fixed id lets Java serialization read stored instances back as long as the field set stays
     * compatible.
     */
    private static final long serialVersionUID = -8674892004236549329L;

    /**
     * 房产ID
     */
    private String assetId;
    /**
     * 该房产是否有产权，0:无产权 1:有产权
     */
    private int selfIsHz;
    /**
     * 家人关系列表
     */
    private List<AssociationUser> relativeList;
    /**
     * 租户列表
     */
    private List<AssociationUser> renterList;

    public String getAssetId() {
        return assetId;
    }

    public void setAssetId(String assetId) {
        this.assetId = assetId;
    }

    public int getSelfIsHz() {
        return selfIsHz;
    }

    public void setSelfIsHz(int selfIsHz) {
        this.selfIsHz = selfIsHz;
    }

    public List<AssociationUser> getRelativeList() {
        return relativeList;
    }

    public void setRelativeList(List<AssociationUser> relativeList) {
        this.relativeList = relativeList;
    }

    public List<AssociationUser> getRenterList() {
        return renterList;
    }

    public void setRenterList(List<AssociationUser> renterList) {
        this.renterList = renterList;
    }
}
