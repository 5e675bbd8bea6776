package com.bravimex.webapp.core;

import android.app.Application;
import android.graphics.Bitmap;

import c.g.a.b.e;
import c.g.a.b.j.d;

import com.bravimex.apps.library.AnalyticsTracker;
import com.bravimex.apps.library.AppPromotion;
import com.bravimex.guns.peacemaker.R;
import com.facebook.ads.AudienceNetworkAds;

public class WebAppApplication extends Application {

    private AnalyticsTracker analytics;
    private AppPromotion appConfig;

    public AnalyticsTracker getAnalytics() {
        return analytics;
    }

    public AppPromotion getAppConfig() {
        return appConfig;
    }

    /**
     * Builds the app-wide config, the analytics tracker and the image loader before any activity
     * runs; NavbarAdapter depends on that loader.
     */
    @Override
    public void onCreate() {
        // Stays "0" if the package info lookup fails.
        String version = "0";
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (Exception ignored) {
        }
        String appLaunchName = getResources().getString(R.string.app_name);
        appConfig = new AppPromotion(this, appLaunchName, getResources().getString(R.string.ape_market_id), version, getPackageName(), getResources().getString(R.string.current_platform), appLaunchName, getResources().getString(R.string.ape_apps_api_key), getResources().getString(R.string.wac_file_provider));
        analytics = new AnalyticsTracker(this, getResources().getString(R.string.analytics_id), appLaunchName, version, getResources().getString(R.string.current_platform));
        // Loader options use RGB_565, two bytes per pixel instead of four, to halve bitmap memory,
        // plus power-of-two sampling.
        c.g.a.b.c_2 options = new c.g.a.b.c_2.b_2()
                .a(true)
                .c(true)
                .a(Bitmap.Config.RGB_565)
                .a(d.IN_SAMPLE_INT)
                .a();
        final e config = new e.b_2(getApplicationContext())
                .a(options)
                .a();
        // The global loader must be initialised here, before any code calls it.
        c.g.a.b.d.b().a(config);
        super.onCreate();
        AudienceNetworkAds.isInAdsProcess(this);
    }

    @Override
    public void onLowMemory() {
        Runtime.getRuntime().gc();
        super.onLowMemory();
    }
}
