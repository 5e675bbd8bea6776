package com.bravimex.apps.library;

import android.app.Activity;

/**
 * Reports this install to the vendor's market: the check-in at launch, app events and premium
 * purchases. Each report is an analytics event sent to this app's property and to the vendor's
 * own.
 */
public class AppMarket {

    private AnalyticsTracker tracker;
    private String marketId;
    private String deviceType;

    public AppMarket(Activity activity, String marketId, String store, boolean tv, String deviceType) {
        // "0" is reported as the version if the package info cannot be read.
        String version = "0";
        try {
            version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (Exception ignored) {
        }
        this.tracker = new AnalyticsTracker(activity, activity.getString(R.string.analytics_id),
                activity.getString(R.string.app_name), version, store);
        this.marketId = marketId;
        this.deviceType = deviceType;
    }

    public void checkIn(String appKey) {
        // Each check-in sends the market id and the device type.
        tracker.trackEvent("Market Check In", marketId, deviceType, true);
    }

    public void trackEvent(String appKey, String key, String category, String eventTriggered) {
        tracker.trackEvent(key, category, eventTriggered, true);
    }

    public void recordPremiumPurchase(String price) {
        // The price is sent as given, together with the market id.
        tracker.trackEvent("Market Premium Purchase", marketId, price, true);
    }
}
