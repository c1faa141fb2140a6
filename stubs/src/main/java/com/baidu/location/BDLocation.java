package com.baidu.location;

/**
 * Stand-in for the location service's fix, written for this project: the city it lies in.
 */
public class BDLocation {

    /** No fix, or its city could not be found. */
    public static final int TypeServerError = 3;

    private final String city;

    /** A fix in city; with a null city, {@link #TypeServerError}. */
    public BDLocation(String city) {
        this.city = city;
    }

    /** {@link #TypeServerError} when there is no fix; any other value is a fix. */
    public int getLocType() {
        return city == null ? TypeServerError : 0;
    }

    /** The city of the fix; null with {@link #TypeServerError}. */
    public String getCity() {
        return city;
    }
}
