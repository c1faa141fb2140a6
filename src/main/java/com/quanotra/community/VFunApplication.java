package com.quanotra.community;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.quanotra.community.service.LocationService;

import org.litepal.LitePal;

/**
 * The application: opens the local store, sets up image loading and holds the location service
 * the screens share.
 */
public class VFunApplication extends Application {

    /** Shared location client; SelectCityActivity registers with it while visible. */
    public LocationService locationService;

    @Override
    public void onCreate() {
        super.onCreate();
        LitePal.initialize(this);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        locationService = new LocationService(getApplicationContext());
    }
}
