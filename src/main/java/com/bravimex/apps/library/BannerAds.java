package com.bravimex.apps.library;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

/**
 * Shows one banner in the ad container: AdMob, or an Audience Network banner when AdMob has no
 * unit or no fill and a Facebook placement is set. "0" marks an unset id. Kid-glove mode keeps
 * to AdMob.
 */
public class BannerAds {

    private Activity activity;
    private String adMobAppId;
    private String adMobId;
    private boolean kidGlove;
    private String amazonId = "0";
    private String mobFoxId = "0";
    private String facebookPlacement = "0";
    private RelativeLayout container;
    private AdView adMobBanner;
    private com.facebook.ads.AdView facebookBanner;

    public BannerAds(Activity activity, String store, String installId, String adMobAppId, String adMobId, boolean kidGlove) {
        this.activity = activity;
        this.adMobAppId = adMobAppId;
        this.adMobId = adMobId;
        this.kidGlove = kidGlove;
    }

    /**
     * Kept for the Amazon ad network, which this build has no SDK for.
     */
    public void setAmazonId(String id) {
        this.amazonId = id;
    }

    /**
     * Kept for the MobFox ad network, which this build has no SDK for.
     */
    public void setMobFoxId(String id) {
        this.mobFoxId = id;
    }

    public void setFacebookPlacement(String placement) {
        this.facebookPlacement = placement;
    }

    /**
     * Shows the container in the given colour and loads a banner into it, unless it already
     * holds one.
     */
    public void showBanner(RelativeLayout container, int color) {
        this.container = container;
        container.setBackgroundColor(color);
        container.setVisibility(View.VISIBLE);
        // A banner, once made, is kept. Later calls only recolour and show the container.
        if (adMobBanner != null || facebookBanner != null) {
            return;
        }
        // With no AdMob unit it goes straight to Audience Network, which may also be skipped. That
        // leaves the container visible but empty.
        if (!adMobId.contentEquals("0")) {
            loadAdMobBanner();
        } else {
            loadFacebookBanner();
        }
    }

    public void setThemeColor(String color) {
        // The container is known only after showBanner, so an earlier call does nothing.
        if (container != null) {
            container.setBackgroundColor(ThemeUtils.parseThemeColor(color));
        }
    }

    private void loadAdMobBanner() {
        MobileAds.initialize(activity, adMobAppId);
        adMobBanner = new AdView(activity);
        adMobBanner.setAdUnitId(adMobId);
        adMobBanner.setAdSize(AdSize.SMART_BANNER);
        adMobBanner.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                // The failed view is removed, destroyed and cleared. If no Audience Network banner
                // follows, the next showBanner tries AdMob again.
                container.removeView(adMobBanner);
                adMobBanner.destroy();
                adMobBanner = null;
                loadFacebookBanner();
            }
        });
        container.addView(adMobBanner);
        adMobBanner.loadAd(new AdRequest.Builder().build());
    }

    private void loadFacebookBanner() {
        // Kid-glove mode and an unset placement both mean there is no fallback banner.
        if (kidGlove || facebookPlacement.contentEquals("0")) {
            return;
        }
        facebookBanner = new com.facebook.ads.AdView(activity, facebookPlacement, com.facebook.ads.AdSize.BANNER_HEIGHT_50);
        container.addView(facebookBanner);
        facebookBanner.loadAd();
    }

    /**
     * Only the AdMob banner is paused and resumed here; the Audience Network banner is only
     * destroyed.
     */
    public void onPause() {
        if (adMobBanner != null) {
            adMobBanner.pause();
        }
    }

    public void onResume() {
        if (adMobBanner != null) {
            adMobBanner.resume();
        }
    }

    public void onDestroy() {
        if (adMobBanner != null) {
            adMobBanner.destroy();
        }
        if (facebookBanner != null) {
            facebookBanner.destroy();
        }
    }
}
