// Plain stand-in for Google Mobile Ads' AdListener (play-services-ads before 20.0), which Maven
// can't serve here. The stand-in ads call it on the main looper.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }
}
