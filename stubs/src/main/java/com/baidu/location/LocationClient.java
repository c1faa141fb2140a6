package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the location service's client, written for this project, over the device's own
 * location: start() takes the newest last known location of all providers and the Geocoder
 * locality of it, and reports one {@link BDLocation} to the registered listeners on the main
 * thread ({@link BDLocation#TypeServerError} when there is no fix or no locality).
 */
public class LocationClient {

    private final Context context;
    private final Geocoder geocoder;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private boolean started;

    public LocationClient(Context context) {
        this.context = context;
        this.geocoder = new Geocoder(context);
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    /** Starts the client and posts the current fix; a stopped client reports nothing more. */
    public void start() {
        started = true;
        final BDLocation location = locate();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!started) {
                    return;
                }
                for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
                    l.onReceiveLocation(location);
                }
            }
        });
    }

    public void stop() {
        started = false;
    }

    private BDLocation locate() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        if (manager != null) {
            for (String provider : manager.getAllProviders()) {
                try {
                    Location l = manager.getLastKnownLocation(provider);
                    if (l != null && (best == null || l.getTime() > best.getTime())) {
                        best = l;
                    }
                } catch (SecurityException | IllegalArgumentException e) {
                    // No permission for, or no such, provider: try the others.
                }
            }
        }
        if (best == null || !Geocoder.isPresent()) {
            return new BDLocation(null);
        }
        try {
            List<Address> found = geocoder.getFromLocation(best.getLatitude(), best.getLongitude(), 1);
            String city = found == null || found.isEmpty() ? null : found.get(0).getLocality();
            return new BDLocation(city);
        } catch (IOException | IllegalArgumentException e) {
            return new BDLocation(null);
        }
    }
}
