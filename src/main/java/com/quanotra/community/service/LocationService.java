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

    /** Adds a listener for location fixes; false when it is null. */
    public boolean registerListener(BDLocationListener listener) {
        if (listener == null) {
            return false;
        }
        client.registerLocationListener(listener);
        return true;
    }

    public void unregisterListener(BDLocationListener listener) {
        if (listener != null) {
            client.unRegisterLocationListener(listener);
        }
    }

    /** Starts locating; each start reports a fresh fix to the registered listeners. */
    public void start() {
        client.start();
    }

    public void stop() {
        if (client.isStarted()) {
            client.stop();
        }
    }

    /** The underlying client (tests reach its geocoder through it). */
    public LocationClient getClient() {
        return client;
    }
}
