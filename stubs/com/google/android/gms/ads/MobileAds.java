// Plain stand-in for Google Mobile Ads' MobileAds (play-services-ads before 20.0), which Maven
// can't serve here. Its ads load at once and show a placeholder with the word "Ad".
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public class MobileAds {

    private MobileAds() {
    }

    /**
     * The stand-in talks to no ad server, so there is nothing to set up.
     */
    public static void initialize(Context context, String appId) {
    }

    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        return new PlaceholderRewardedVideoAd(context);
    }
}
