// Plain stand-in for Google Mobile Ads' banner AdView (play-services-ads before 20.0), which Maven
// can't serve here. It loads at once when it has an ad unit id and a size, and then shows a label
// with the word "Ad" in the banner's size.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private String adUnitId;
    private AdSize adSize;
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        // A missing unit id or size gives onAdFailedToLoad here, while Google Mobile Ads throws
        // IllegalStateException.
        final boolean ready = adUnitId != null && adUnitId.trim().length() > 0 && adSize != null;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (ready) {
                    removeAllViews();
                    addView(AdPlaceholder.label(getContext()), layoutParams());
                    if (adListener != null) {
                        adListener.onAdLoaded();
                    }
                } else if (adListener != null) {
                    adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
                }
            }
        });
    }

    /**
     * The placeholder has no refresh timer to stop.
     */
    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        adListener = null;
        removeAllViews();
    }

    private LayoutParams layoutParams() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        float screenDp = metrics.heightPixels / metrics.density;
        int heightDp = screenDp <= 400 ? 32 : screenDp <= 720 ? 50 : 90;
        return new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Math.round(heightDp * metrics.density));
    }
}
