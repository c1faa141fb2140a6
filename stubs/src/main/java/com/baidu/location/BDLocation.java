package com.baidu.location;

/**
 * Stand-in for the location service's fix, written for this project: how it was found and the
 * city it lies in.
 */
public class BDLocation {

    /** Fix from satellite positioning. */
    public static final int TypeGpsLocation = 1;
    /** Fix from the network. */
    public static final int TypeNetWorkLocation = 2;
    /** No fix, or its city could not be found. */
    public static final int TypeServerError = 3;

    private final int locType;
    private final String city;

    public BDLocation(int locType, String city) {
        this.locType = locType;
        this.city = city;
    }

    public int getLocType() {
        return locType;
    }

    /** The city of the fix; null with {@link #TypeServerError}. */
    public String getCity() {
        return city;
    }
}
