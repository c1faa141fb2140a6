package com.quanotra.community.entity;

/**
 * A district of a city; extend holds its number of communities, select marks the chosen row.
 */
public class CityArea extends City {
    private boolean select;

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
