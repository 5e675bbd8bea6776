// Plain stand-in for Facebook Audience Network's AdSize (audience-network-sdk), which Maven can't
// serve here. A banner spans the width; its height is in dp.
package com.facebook.ads;

public final class AdSize {

    public static final AdSize BANNER_HEIGHT_50 = new AdSize(50);

    final int height;

    private AdSize(int height) {
        this.height = height;
    }
}
