// Plain stand-in for Facebook Audience Network's AudienceNetworkAds (audience-network-sdk), which
// Maven can't serve here. Its ads load at once and show a placeholder with the word "Ad".
package com.facebook.ads;

import android.content.Context;

public class AudienceNetworkAds {

    private AudienceNetworkAds() {
    }

    /**
     * The stand-in runs no separate ads process, so the caller's process is never one.
     */
    public static boolean isInAdsProcess(Context context) {
        return false;
    }
}
