/*
 * Sets up process-wide services once at startup: an AppPromotion and an AnalyticsTracker built
 * from string resources and the version name, and the global ImageLoader that NavbarAdapter uses
 * to display icons. Application.onCreate runs before any activity, so the loader is initialized
 * before any row calls displayImage.
 */
package com.bravimex.webapp.core;

import android.app.Application;
import android.graphics.Bitmap;

import com.bravimex.apps.library.AnalyticsTracker;
import com.bravimex.apps.library.AppPromotion;
import com.bravimex.guns.peacemaker.R;
import com.facebook.ads.AudienceNetworkAds;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class WebAppApplication extends Application {

    private AnalyticsTracker analytics;
    private AppPromotion appConfig;

    public AnalyticsTracker getAnalytics() {
        return analytics;
    }

    public AppPromotion getAppConfig() {
        return appConfig;
    }

    @Override
    public void onCreate() {
        // The version stays "0" if the package lookup throws.
        String version = "0";
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (Exception ignored) {
        }
        String appLaunchName = getResources().getString(R.string.app_name);
        appConfig = new AppPromotion(this, appLaunchName, getResources().getString(R.string.ape_market_id), version, getPackageName(), getResources().getString(R.string.current_platform), appLaunchName, getResources().getString(R.string.ape_apps_api_key), getResources().getString(R.string.wac_file_provider));
        // Both objects share the same app name, version and platform string, and other code
        // reaches them through the getters above.
        analytics = new AnalyticsTracker(this, getResources().getString(R.string.analytics_id), appLaunchName, version, getResources().getString(R.string.current_platform));
        // Loader options use RGB_565, two bytes per pixel instead of four, to halve bitmap memory,
        // plus integer subsampling.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .build();
        final ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                .defaultDisplayImageOptions(options)
                .build();
        // init configures the shared singleton that ImageLoader.getInstance returns everywhere
        // else.
        ImageLoader.getInstance().init(config);
        super.onCreate();
        AudienceNetworkAds.isInAdsProcess(this);
    }

    @Override
    public void onLowMemory() {
        // Requests a garbage collection, which the runtime may treat only as a hint, before the
        // base handling runs.
        Runtime.getRuntime().gc();
        super.onLowMemory();
    }
}
