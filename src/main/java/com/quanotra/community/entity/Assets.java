package com.quanotra.community.entity;

/**
 * A property (room or parking stall) the user is tied to; assetKind is "Room" or "Carport".
 */
public class Assets {
    private String assetId;
    private String assetKind;
    private String assetName;
    private String xqName;
    private String realTypeName;

    public String getAssetId() {
        return assetId;
    }

    public String getAssetKind() {
        return assetKind;
    }

    public String getAssetName() {
        return assetName;
    }

    public String getXqName() {
        return xqName;
    }

    public String getRealTypeName() {
        return realTypeName;
    }
}
