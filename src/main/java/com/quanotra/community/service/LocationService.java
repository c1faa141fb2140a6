package com.quanotra.community.service;

import android.content.Context;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;

/**
 * The application's one location client; screens register a listener and start it while they
 * are visible, then unregister and stop it.
 */
public class LocationService {

    private final LocationClient client;

    public LocationService(Context context) {
        client = new LocationClient(context.getApplicationContext());
    }

    /** Adds a listener for location fixes. */
    public void registerListener(BDLocationListener listener) {
        client.registerLocationListener(listener);
    }

    public void unregisterListener(BDLocationListener listener) {
        client.unRegisterLocationListener(listener);
    }

    /** Starts locating; each start reports a fresh fix to the registered listeners. */
    public void start() {
        client.start();
    }

    public void stop() {
        client.stop();
    }
}
