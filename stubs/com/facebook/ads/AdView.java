// Plain stand-in for Facebook Audience Network's banner AdView (audience-network-sdk), which Maven
// can't serve here. It loads at once when it has a placement id and then shows a label with the
// word "Ad" in its size.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdPlaceholder;

public class AdView extends FrameLayout {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String placementId;
    private final AdSize adSize;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        this.placementId = placementId;
        this.adSize = adSize;
    }

    public void loadAd() {
        if (placementId == null || placementId.trim().length() == 0) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                int height = Math.round(adSize.height * getResources().getDisplayMetrics().density);
                removeAllViews();
                addView(AdPlaceholder.label(getContext()), new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
            }
        });
    }

    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        removeAllViews();
    }
}
