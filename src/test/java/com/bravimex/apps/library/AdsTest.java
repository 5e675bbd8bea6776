package com.bravimex.apps.library;

import static com.bravimex.apps.library.AppUi.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravimex.guns.peacemaker.R;
import com.bravimex.webapp.core.Launcher;
import com.bravimex.webapp.core.WebAppActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Interstitials and banners, shown by the ad stand-ins as a plain "Ad". */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    @Before
    public void setUp() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** The ad that is showing now, or null. */
    private static Dialog showingAd() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            ViewGroup content = dialog.findViewById(android.R.id.content);
            View first = ((ViewGroup) content.getChildAt(0)).getChildAt(0);
            if (dialog.isShowing() && first instanceof TextView && ((TextView) first).getText().toString().equals("Ad")) {
                return dialog;
            }
        }
        return null;
    }

    private static String bannerText(ViewGroup container) {
        return ((TextView) ((ViewGroup) container.getChildAt(0)).getChildAt(0)).getText().toString();
    }

    @Test
    public void interstitialShowsWhenLoadedAndOnlyTheSponsorEntryFallsBackToANote() {
        WebAppActivity a = Launcher.launch();
        page(a).popInterstitial(false);
        idle();
        Dialog ad = showingAd();
        assertNotNull(ad);

        int shown = ShadowDialog.getShownDialogs().size();
        page(a).popInterstitial(false);
        idle();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());

        tapMenu(a, "Sponsor");
        assertEquals("No Messages", title(latestAlert()));

        ad.dismiss();
        idle();
        dialog(a, "dialog").dismiss();
        idle();
        tapMenu(a, "Sponsor");
        assertNotNull(showingAd());
    }

    @Test
    public void premiumUsersSeeAPageInterstitialOnlyWhenForced() {
        app().getSharedPreferences("prefs", Context.MODE_PRIVATE).edit().putBoolean("premium_upgrade", true).commit();
        WebAppActivity a = Launcher.launch();
        page(a).popInterstitial(false);
        idle();
        assertNull(showingAd());
        page(a).popInterstitial(true);
        idle();
        assertNotNull(showingAd());
    }

    @Test
    public void autoShowWaitsForTheAppToBeInFront() {
        WebAppActivity a = Launcher.launch();
        InterstitialHelper ads = new InterstitialHelper(a, "Peacemaker", "unit-2", "0", "0");
        ads.setAutoShow(true);
        ads.onPause();
        ads.loadAdMobInterstitial();
        idle();
        assertNull(showingAd());
        ads.onResume();
        idle();
        assertNotNull(showingAd());
    }

    @Test
    public void bannerIsShownOnceInTheAdContainer() {
        WebAppActivity a = Launcher.launch();
        RelativeLayout container = a.findViewById(R.id.ad_container);
        assertEquals(View.VISIBLE, container.getVisibility());
        a.refreshBannerAd();
        idle();
        assertEquals(1, container.getChildCount());
        assertTrue(container.getChildAt(0) instanceof com.google.android.gms.ads.AdView);
        assertEquals("Ad", bannerText(container));
    }

    @Test
    public void audienceNetworkBannerStandsInWhenAdMobHasNoAd() {
        WebAppActivity a = Launcher.launch();
        RelativeLayout container = new RelativeLayout(a);
        BannerAds banners = new BannerAds(a, "1", "install", "admob-app", "", false);
        banners.setFacebookPlacement("fb-placement");
        banners.showBanner(container, Color.BLACK);
        idle();
        assertEquals(1, container.getChildCount());
        assertTrue(container.getChildAt(0) instanceof com.facebook.ads.AdView);
        assertEquals("Ad", bannerText(container));

        RelativeLayout kidSafe = new RelativeLayout(a);
        BannerAds kidGlove = new BannerAds(a, "1", "install", "admob-app", "", true);
        kidGlove.setFacebookPlacement("fb-placement");
        kidGlove.showBanner(kidSafe, Color.BLACK);
        idle();
        assertEquals(0, kidSafe.getChildCount());
    }
}
