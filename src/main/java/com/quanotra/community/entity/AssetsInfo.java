package com.quanotra.community.entity;

/**
 * The community name and code of an asset about to be bound.
 */
public class AssetsInfo {
    private String xqName;
    private String assetCode;

    public String getXqName() {
        return xqName;
    }

    public String getAssetCode() {
        return assetCode;
    }
}
