/*
 * Manages interstitial ads for one activity through two SDKs, a com.facebook.ads interstitial and
 * a Google Mobile Ads interstitial. A unit id of "0" means that network is off.
 * showInterstitialOrFallback tries the Facebook ad first, then the AdMob ad, and when neither is
 * ready and fallback is enabled it shows a message dialog instead. With auto show on, the first
 * load callback that arrives while the activity is not paused triggers a single show. onPause and
 * onResume keep the paused flag current, and onResume replays a load that finished during the
 * pause.
 */
package com.bravimex.apps.library;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class InterstitialHelper {

    private AppCompatActivity activity;
    private boolean messageShown=false;
    /**
     * "0" is the off sentinel tested throughout. A null id passed to the constructor leaves it at
     * "0".
     */
    private String adMobUnitId="0";
    private String appName;
    private String featureName="0";
    private String facebookUnitId="0";
    private boolean showFallback;
    private boolean autoShow=false;
    private boolean paused=false;
    private String amazonId="0";
    private String mobFoxId="0";
    private InterstitialAd facebookInterstitial;

    private com.google.android.gms.ads.InterstitialAd adMobInterstitial;

    public InterstitialHelper(AppCompatActivity activity,String appName, String adMobUnitId, String facebookUnitId, String featureName)
    {
        this.activity=activity;
        this.appName=appName;
        this.featureName=featureName;

        if(adMobUnitId!=null)
        {
         this.adMobUnitId=adMobUnitId;
        }


        resetState();

        List<HashMap<String,String>> interstitialProviders= new ArrayList<HashMap<String, String>>();

        showFallback =false;

    }

    /**
     * adMobInterstitial must already exist, and it does whenever this is reached, because only
     * loadAdMobInterstitial and its listener call this method.
     */
    private void loadAdMobRequest()
    {
        com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder()
                .build();

        adMobInterstitial.loadAd(adRequest);
    }

    private void resetState()
    {
    }

    private void showInterstitialOrFallback()
    {
        // A Facebook ad that loaded but has since been invalidated is not shown. It starts a
        // reload, and control falls through to the AdMob check.
        if(!facebookUnitId.contentEquals("0") && facebookInterstitial!=null && facebookInterstitial.isAdLoaded())
        {
            if(!facebookInterstitial.isAdInvalidated())
            {
                facebookInterstitial.show();
                return;
            }else
            {
                facebookInterstitial.loadAd();
            }
        }

        // With an AdMob ad ready, it is shown and the fallback is skipped.
        if(!adMobUnitId.contentEquals("0") && adMobInterstitial!=null && adMobInterstitial.isLoaded())
        {

            adMobInterstitial.show();
            return;
        }

        // The dialog is shown only when no ad was ready and setShowFallback(true) was called.
        if(!messageShown) {
            if(showFallback) {
                MessageDialog.show(activity, false, "0", activity.getString(StringIds.interstitial_helper_no_messages), activity.getString(StringIds.interstitial_helper_no_messages_info), activity.getString(StringIds.dialog_ok_option), "0");

                // We'll reset the state
                resetState();
            }
        }

    }

    /**
     * Does nothing while the AdMob id is "0". Each call builds a new ad object and listener,
     * replacing the previous ones, then starts the first load.
     */
    public void loadAdMobInterstitial()
    {
        if(!adMobUnitId.contentEquals("0"))
        {
            adMobInterstitial = new com.google.android.gms.ads.InterstitialAd(activity);
            adMobInterstitial.setAdUnitId(adMobUnitId);

            adMobInterstitial.setAdListener(new com.google.android.gms.ads.AdListener() {

                @Override
                public void onAdLoaded() {
                    // Forwards to the outer onAdLoaded, which decides whether to auto-show.
                    InterstitialHelper.this.onAdLoaded();
                }

                @Override
                public void onAdClosed() {
                    // A fresh request is started as soon as an ad closes, so a later showAd can
                    // find a loaded ad.
                    loadAdMobRequest();

                    super.onAdClosed();

                    resetState();
                }

            });

            loadAdMobRequest();
        }
    }

    /**
     * The boxed argument is unboxed on assignment, so null throws a NullPointerException.
     */
    public void setShowFallback(Boolean v)
    {
        this.showFallback =v;
    }

    public void onAdFailedToLoad(String provider) {
        resetState();
    }

    /**
     * With auto show on, the first ad that loads while the activity is in front is shown, once.
     */
    public void onAdLoaded() {
        // autoShow is cleared before showing, so a second load callback cannot show another ad.
        // While paused, the flag stays set and onResume can retry.
        if(autoShow && !paused)
        {
            autoShow=false;
            showInterstitialOrFallback();
        }
    }

    public void onAdFailedToShow(String provider) {
        resetState();
    }

    public void onAdClosed() {

    }

    public void showAd() {

        showInterstitialOrFallback();
    }

    public void showUpgradeDialog()
    {
        UpgradeDialog upgradeDialog = UpgradeDialog.newInstance(featureName, appName);

        // Requires an activity with a support fragment manager; the dialog is added under the tag
        // "dialog".
        upgradeDialog.show(activity.getSupportFragmentManager(), "dialog");
    }

    public void setAutoShow(boolean v)
    {
        this.autoShow=v;
    }

    /**
     * Kept for the Amazon ad network, which this build has no SDK for.
     */
    public void setAmazonId(String id)
    {
        this.amazonId=id;
    }

    /**
     * Kept for the MobFox ad network, which this build has no SDK for.
     */
    public void setMobFoxId(String id)
    {
        this.mobFoxId=id;
    }

    public void onPause()
    {
        paused=true;
    }

    public void onResume()
    {
        paused=false;

        // A load that completed while paused was ignored by onAdLoaded, so it is replayed here
        // once the activity is in front again.
        if(adMobInterstitial!=null && adMobInterstitial.isLoaded())
        {
            onAdLoaded();
        }
    }
}
