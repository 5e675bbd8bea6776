// Plain stand-in for Google Mobile Ads' RewardedVideoAd (play-services-ads before 20.0), which Maven
// can't serve here. MobileAds.getRewardedVideoAdInstance gives the placeholder implementation.
package com.google.android.gms.ads.reward;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;

public interface RewardedVideoAd {

    void loadAd(String adUnitId, AdRequest adRequest);

    void setRewardedVideoAdListener(RewardedVideoAdListener listener);

    boolean isLoaded();

    void show();

    void resume(Context context);

    void pause(Context context);

    void destroy(Context context);
}
