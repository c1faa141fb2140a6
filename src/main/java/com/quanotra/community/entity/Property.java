/*
 * Read-only holder of the property office's name, picture, contact mobile and address;
 * HomePageFragment stores a parsed instance in APPCache.property.
 */
package com.quanotra.community.entity;

/**
 * The property management office of the user's community.
 */
public class Property {
    private String name;
    private String img;
    private String personMobile;
    private String address;

    public String getName() {
        return name;
    }

    public String getImg() {
        return img;
    }

    public String getPersonMobile() {
        return personMobile;
    }

    public String getAddress() {
        return address;
    }
}
