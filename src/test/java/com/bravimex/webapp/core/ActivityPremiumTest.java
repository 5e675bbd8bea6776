/*
 * Checks when WebAppActivity shows banner ads and which routes to premium remove them: a stored
 * past purchase, sign-in with a premium account, a purchase in the Amazon application build, and a
 * licence key file opened by intent. Premium is judged from the ad container together with the
 * bridge's checkIfUpgradeAvailable, and the upgrade offer from menu titles and toasts. reset
 * clears the recorded page calls and the purchasing service's test state before each test, because
 * both are static and would otherwise carry over.
 */
package com.bravimex.webapp.core;

import static com.bravimex.webapp.core.ActivityDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amazon.device.iap.PurchasingService;
import com.bravimex.guns.peacemaker.R;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import servers.SignInServer;

/** Banners for free users; premium from a purchase, a past purchase or the account takes them away. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageCalls.class)
public class ActivityPremiumTest {

    /**
     * Application context used to seed shared preferences and key files before the activity
     * starts.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void reset() {
        PageCalls.urls.clear();
        // Returns the purchasing service to its test starting state, so that purchase state set in
        // one test, such as approveNextPurchaseForTest, does not carry into another.
        PurchasingService.resetForTest();
    }

    private static RelativeLayout ads(WebAppActivity activity) {
        return (RelativeLayout) activity.findViewById(R.id.ad_container);
    }

    /**
     * No banner means three things hold together: the container is gone, it has no children, and
     * no upgrade is offered.
     */
    private static void assertNoBanner(WebAppActivity activity) {
        assertEquals(View.GONE, ads(activity).getVisibility());
        assertEquals(0, ads(activity).getChildCount());
        assertFalse(bridge(activity).checkIfUpgradeAvailable());
    }

    @Test
    public void pastPurchaseTakesAwayAdsAndOffersDonation() {
        // commit writes synchronously, so the flag is stored before launch and the activity reads
        // it at start.
        app.getSharedPreferences("prefs", 0).edit().putBoolean("premium_upgrade", true).commit();
        WebAppActivity activity = Launcher.launch();

        assertNoBanner(activity);
        // An item added with true as the last argument is left out of the menu for a premium user,
        // as the next assertion shows.
        bridge(activity).addNavbarItem("Unlock Levels", "unlock", "star", null, true);
        idle();
        assertFalse(menuTitles(activity).contains("Unlock Levels"));
        assertFalse(menuTitles(activity).contains("Remove Advertising"));

        // Premium users get a donation item that starts a view intent for the donation page.
        clickMenuItem(activity, "Make a Donation");
        Intent donation = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, donation.getAction());
        assertEquals("http://www.vendor-site.example/donation/", donation.getDataString());
    }

    @Test
    public void signingInWithAPremiumAccountTakesAwayAds() throws Exception {
        SignInServer.register("wyatt", "earp", "wyatt@mail.example");
        SignInServer.setPremiumForTest("wyatt", true);
        WebAppActivity activity = Launcher.launch();
        // Before sign-in the account's premium status is not yet applied, so the banner shows.
        assertEquals(View.VISIBLE, ads(activity).getVisibility());

        // An empty string from signIn means the sign-in reported no error.
        assertEquals("", Launcher.signIn(activity, "wyatt", "earp"));
        idle();
        assertNoBanner(activity);
        // Premium from the account also tells the page through finalizePremiumAndRemoveBannerAds.
        assertEquals("javascript:finalizePremiumAndRemoveBannerAds()", PageCalls.last("finalizePremium"));
    }

    @Test
    @Config(application = StoreApps.Amazon.class)
    public void freeUsersBannerGoesWithAnAmazonPurchase() {
        WebAppActivity activity = Launcher.launch();
        assertEquals(View.VISIBLE, ads(activity).getVisibility());
        // The banner is a frame whose first child is a label reading Ad.
        FrameLayout banner = (FrameLayout) ads(activity).getChildAt(0);
        assertEquals("Ad", ((TextView) banner.getChildAt(0)).getText().toString());
        assertTrue(bridge(activity).checkIfUpgradeAvailable());

        // Without an approved purchase the buy fails with a toast and the single banner stays.
        clickMenuItem(activity, "Remove Advertising");
        assertEquals("Unable to make purchase ex03", ShadowToast.getTextOfLatestToast());
        assertEquals(1, ads(activity).getChildCount());

        // Only the next purchase is approved, so the second click succeeds.
        PurchasingService.approveNextPurchaseForTest();
        clickMenuItem(activity, "Remove Advertising");

        assertEquals("Thank you for your support!", ShadowToast.getTextOfLatestToast());
        assertNoBanner(activity);
        assertEquals("javascript:finalizePremiumAndRemoveBannerAds()", PageCalls.last("finalizePremium"));
        // After the purchase neither the upgrade item nor the sponsor item remains in the menu.
        assertFalse(menuTitles(activity).contains("Remove Advertising"));
        assertFalse(menuTitles(activity).contains("Sponsor"));
    }

    @Test
    public void unreadableOrForeignLicenceFileIsRefused() throws Exception {
        File key = new File(app.getCacheDir(), "peacemaker.amk");
        // The key file lives in the cache folder and is opened by a view intent aimed at
        // WebAppActivity.
        Intent open = new Intent(Intent.ACTION_VIEW, Uri.fromFile(key)).setClass(app, WebAppActivity.class);

        // Plain text that is not a key gives the read error dialog.
        Files.write(key.toPath(), "not a key".getBytes());
        start(open);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Activation Error", shadowOf(dialog).getTitle());
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith("This .amk key file cannot be read!"));

        // Base64 of JSON that parses but carries another app id gives the wrong-licence dialog
        // instead.
        Files.write(key.toPath(), Base64.encode("{\"keyid\":\"7\",\"appid\":\"999\",\"license\":\"L\"}".getBytes(), 0));
        WebAppActivity activity = start(open).get();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Incorrect License Key", shadowOf(dialog).getTitle());
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith("This license key is not for Peacemaker."));
        // The upgrade is still offered, so the foreign key granted no premium.
        assertTrue(bridge(activity).checkIfUpgradeAvailable());
    }
}
