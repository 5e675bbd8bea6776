// Part of the plain stand-in for Google Mobile Ads (play-services-ads before 20.0): the rewarded
// video. It loads at once when it has an ad unit id; show() opens a dialog with the word "Ad", and
// closing it counts as watching the video to the end.
package com.google.android.gms.ads;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

/**
 * A flag set by the posted load and cleared by show() allows one dialog per load; listeners hear
 * opened and started at once, then completed, rewarded and closed on dismissal.
 */
class PlaceholderRewardedVideoAd implements RewardedVideoAd {

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private RewardedVideoAdListener listener;
    private boolean loaded = false;
    private Dialog dialog;

    PlaceholderRewardedVideoAd(Context context) {
        this.context = context;
    }

    @Override
    public void loadAd(String adUnitId, AdRequest adRequest) {
        final boolean hasUnit = adUnitId != null && adUnitId.trim().length() > 0;
        handler.post(new Runnable() {
            @Override
            public void run() {
                loaded = hasUnit;
                if (listener == null) {
                    return;
                }
                if (hasUnit) {
                    listener.onRewardedVideoAdLoaded();
                } else {
                    listener.onRewardedVideoAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
                }
            }
        });
    }

    @Override
    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean isLoaded() {
        return loaded;
    }

    @Override
    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        dialog = AdPlaceholder.showDialog(context, new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                dialog = null;
                if (listener != null) {
                    listener.onRewardedVideoCompleted();
                    // Any dismissal grants the reward, unlike the real SDK, which rewards only a
                    // fully watched video.
                    listener.onRewarded(new RewardItem() {
                    });
                    listener.onRewardedVideoAdClosed();
                }
            }
        });
        if (listener != null) {
            listener.onRewardedVideoAdOpened();
            listener.onRewardedVideoStarted();
        }
    }

    /**
     * The placeholder has no video playback to resume or pause.
     */
    @Override
    public void resume(Context context) {
    }

    @Override
    public void pause(Context context) {
    }

    @Override
    public void destroy(Context context) {
        handler.removeCallbacksAndMessages(null);
        listener = null;
        loaded = false;
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
