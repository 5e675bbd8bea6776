/*
 * Drives the app's ad code inside the running activity under Robolectric and checks what appears:
 * interstitial dialogs, recognised by their "Ad" text, banners added to a layout, and the fallback
 * banner. Each test launches the activity with Launcher and acts through the page's JavaScript
 * interface, the menu or the ad helpers directly. It then runs the main looper with idle() before
 * it looks at dialogs or views. setUp replaces the AsyncTask executor, so a load and the show it
 * leads to finish within one idle().
 */
package com.bravimex.apps.library;

import static com.bravimex.apps.library.AppUi.*;
import static org.junit.Assert.*;

import android.app.Dialog;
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
        // Runs every AsyncTask body at once on the calling thread, so one idle() of the main
        // looper is enough to see a load finish and its result delivered.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** The ad that is showing now, or null. */
    private static Dialog showingAd() {
        // Scans every dialog shown so far in the test, not only the latest. It returns the first
        // one that is still showing and whose content's first grandchild is a TextView reading
        // exactly "Ad", so an ad that has been dismissed is skipped.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            ViewGroup content = dialog.findViewById(android.R.id.content);
            View first = ((ViewGroup) content.getChildAt(0)).getChildAt(0);
            if (dialog.isShowing() && first instanceof TextView && ((TextView) first).getText().toString().equals("Ad")) {
                return dialog;
            }
        }
        return null;
    }

    @Test
    public void interstitialShowsWhenLoadedAndOnlyTheSponsorEntryFallsBackToANote() {
        WebAppActivity a = Launcher.launch();
        page(a).popInterstitial(false);
        idle();
        Dialog ad = showingAd();
        assertNotNull(ad);

        // Counting all shown dialogs before the second request proves that a request made while an
        // ad is up opens no new dialog of any kind.
        int shown = ShadowDialog.getShownDialogs().size();
        page(a).popInterstitial(false);
        idle();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());

        // While the ad is still up, the Sponsor entry shows an alert titled No Messages instead of
        // a second ad.
        tapMenu(a, "Sponsor");
        assertEquals("No Messages", title(latestAlert()));

        // Once the ad and the fragment dialog tagged dialog are both closed, the same entry brings
        // up an ad again.
        ad.dismiss();
        idle();
        dialog(a, "dialog").dismiss();
        idle();
        tapMenu(a, "Sponsor");
        assertNotNull(showingAd());
    }

    @Test
    public void autoShowWaitsForTheAppToBeInFront() {
        WebAppActivity a = Launcher.launch();
        InterstitialHelper ads = new InterstitialHelper(a, "Peacemaker", "unit-2", "0", "0");
        ads.setAutoShow(true);
        // Pausing before the load means the loaded ad is held back: nothing shows until onResume,
        // which then shows it.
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
        // For a user who is not premium the container starts visible; PremiumTest checks that it
        // is gone once the app is premium.
        assertEquals(View.VISIBLE, container.getVisibility());
        a.refreshBannerAd();
        idle();
        // The refresh leaves exactly one child, the AdMob AdView, and that view's first child
        // carries the Ad text.
        assertEquals(1, container.getChildCount());
        assertTrue(container.getChildAt(0) instanceof com.google.android.gms.ads.AdView);
        assertEquals("Ad", ((TextView) ((ViewGroup) container.getChildAt(0)).getChildAt(0)).getText().toString());
    }

    @Test
    public void audienceNetworkBannerStandsInWhenAdMobHasNoAdExceptForKidGlove() {
        WebAppActivity a = Launcher.launch();
        // Runs the same setup twice, without and with the kid-glove flag, and uses a fresh
        // container on each pass so the child counts stay apart.
        for (boolean kidGlove : new boolean[]{false, true}) {
            RelativeLayout container = new RelativeLayout(a);
            BannerAds banners = new BannerAds(a, "1", "install", "admob-app", "", kidGlove);
            banners.setFacebookPlacement("fb-placement");
            banners.showBanner(container, Color.BLACK);
            idle();
            // With no AdMob ad, the Audience Network AdView fills the container when the flag is
            // off; when the flag is on, nothing is added.
            assertEquals(kidGlove ? 0 : 1, container.getChildCount());
            // The || short-circuits, so in the kid-glove pass getChildAt(0), which is null on the
            // empty container, is never type-checked.
            assertTrue(kidGlove || container.getChildAt(0) instanceof com.facebook.ads.AdView);
        }
    }
}
