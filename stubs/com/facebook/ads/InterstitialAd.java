// Plain stand-in for Facebook Audience Network's InterstitialAd (audience-network-sdk), which Maven
// can't serve here. It loads at once when it has a placement id, shows a dialog with the word "Ad",
// and, like a served ad, goes stale an hour after loading.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.ads.AdPlaceholder;

public class InterstitialAd {

    private static final long VALID_FOR_MS = 60 * 60 * 1000L;

    private final Context context;
    private final String placementId;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean loaded = false;
    private long loadedAt;

    public InterstitialAd(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
    }

    public void loadAd() {
        if (placementId == null || placementId.trim().length() == 0) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                loaded = true;
                loadedAt = SystemClock.elapsedRealtime();
            }
        });
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public boolean isAdInvalidated() {
        return loaded && SystemClock.elapsedRealtime() - loadedAt > VALID_FOR_MS;
    }

    public boolean show() {
        if (!loaded) {
            return false;
        }
        loaded = false;
        AdPlaceholder.showDialog(context, null);
        return true;
    }
}
