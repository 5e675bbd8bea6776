// Plain stand-in for Google Mobile Ads' InterstitialAd (play-services-ads before 20.0), which Maven
// can't serve here. It loads at once when it has an ad unit id and shows a dialog with the word "Ad".
package com.google.android.gms.ads;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

/**
 * One flag, set when the posted load runs and cleared by show(), lets each load open one dialog;
 * the listener hears loaded or failed, then opened, and closed on dismissal.
 */
public class InterstitialAd {

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String adUnitId;
    private AdListener adListener;
    private boolean loaded = false;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        final boolean hasUnit = adUnitId != null && adUnitId.trim().length() > 0;
        handler.post(new Runnable() {
            @Override
            public void run() {
                loaded = hasUnit;
                if (adListener == null) {
                    return;
                }
                if (hasUnit) {
                    adListener.onAdLoaded();
                } else {
                    adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
                }
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        AdPlaceholder.showDialog(context, new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (adListener != null) {
                    adListener.onAdClosed();
                }
            }
        });
        if (adListener != null) {
            adListener.onAdOpened();
        }
    }
}
