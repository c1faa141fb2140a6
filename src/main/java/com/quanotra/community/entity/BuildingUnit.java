package com.quanotra.community.entity;

/**
 * A building unit of the community, the left column of the room picker.
 */
public class BuildingUnit {
    private String unitId;
    private String bdUnitName;

    public String getUnitId() {
        return unitId;
    }

    public String getBdUnitName() {
        return bdUnitName;
    }
}
