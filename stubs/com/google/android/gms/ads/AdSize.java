// Plain stand-in for Google Mobile Ads' AdSize (play-services-ads before 20.0), which Maven can't
// serve here. The smart banner spans the width and takes its height from the screen's.
package com.google.android.gms.ads;

public final class AdSize {

    public static final AdSize SMART_BANNER = new AdSize();

    private AdSize() {
    }
}
