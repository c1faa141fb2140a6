package com.baidu.location;

/**
 * Stand-in for the location service's listener, written for this project: receives each fix
 * from {@link LocationClient} on the main thread.
 */
public interface BDLocationListener {

    void onReceiveLocation(BDLocation location);
}
