/*
 * Serializable, so a whole address can be put in a Bundle or written out.
 */
package com.quanotra.community.entity;

import java.io.Serializable;

/**
 * A delivery address of the user; isDefault is 1 for the default address.
 */
public class ShipAddress implements Serializable {
    /**
     * Fixed version id; changing it makes earlier serialized forms fail to load.
     */
    private static final long serialVersionUID = 1L;

    private String addressId;
    private String name;
    private String mobile;
    private String address;
    /**
     * An int flag, not a boolean: compare it with 1, and treat any other value as not default.
     */
    private int isDefault;

    public String getAddressId() {
        return addressId;
    }

    public String getName() {
        return name;
    }

    public String getMobile() {
        return mobile;
    }

    public String getAddress() {
        return address;
    }

    public int getIsDefault() {
        return isDefault;
    }
}
