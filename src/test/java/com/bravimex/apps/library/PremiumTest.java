/*
 * Checks how PremiumHelper decides premium status for each store the app can be set up for, and
 * the licence-key path. By default, Remove Advertising leads to a web purchase that first asks the
 * user to sign in. With the Play Store installed, the purchase shows nothing and leaves the user
 * unpaid. A helper built for platform 3 goes through PurchasingService, whose approval each test
 * switches on. The outcome lives in the prefs file: premium_upgrade or license-activated makes the
 * page report premium and hides the ad container.
 */
package com.bravimex.apps.library;

import static com.bravimex.apps.library.AppUi.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Base64;
import android.view.View;

import app.premium.PremiumHelper;

import com.amazon.device.iap.PurchasingService;
import com.bravimex.webapp.core.Launcher;
import com.bravimex.webapp.core.WebAppActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import servers.StandIns;

/** The premium upgrade (PremiumHelper): which store sells it and what makes the app premium. No store here takes money. */
@RunWith(RobolectricTestRunner.class)
public class PremiumTest {

    /**
     * Read through the application context, so the test sees the same values the app commits.
     */
    private final SharedPreferences prefs = app().getSharedPreferences("prefs", Context.MODE_PRIVATE);

    @Before
    public void setUp() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The purchase test below expects its first attempt to be refused until
        // approveNextPurchaseForTest is called.
        PurchasingService.resetForTest();
    }

    private static String shownDialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Title and message joined with a colon, or null when no alert dialog has been shown.
        return dialog == null ? null : shadowOf(dialog).getTitle() + ": " + shadowOf(dialog).getMessage();
    }

    @Test
    public void webPurchaseAsksToSignInFirst() {
        WebAppActivity a = Launcher.launch();
        tapMenu(a, "Remove Advertising");
        assertEquals("Nimbus Soft Account: You must be signed in to your Nimbus Soft Account to upgrade.", shownDialog());
        assertFalse(page(a).getIsPremium());
    }

    @Test
    public void googlePlayBillingIsUnavailableSoTheUserStaysUnpaid() {
        installPlayStore();
        restartApp();
        WebAppActivity a = Launcher.launch();
        tapMenu(a, "Remove Advertising");
        // No dialog appears at all, which tells this path apart from the web sign-in prompt.
        assertNull(shownDialog());
        assertFalse(page(a).getIsPremium());
        assertFalse(prefs.getBoolean("premium_upgrade", false));
    }

    @Test
    public void amazonPurchaseCountsOnlyWhenTheStoreApprovesIt() {
        List<String> stores = new ArrayList<>();
        // Built with platform "3" and premium_sku as the product; once a purchase succeeds, the
        // helper names Amazon Appstore as its store.
        PremiumHelper amazon = new PremiumHelper(Launcher.launch(), "3", "paypal", "0", "0", "premium_sku");
        amazon.setStoreCallback(stores::add);
        amazon.initBilling();

        amazon.startUpgrade("2.99", null, null, null, null);
        idle();
        // A refused purchase shows the ex03 toast, leaves the helper unpaid and never calls the
        // store callback.
        assertEquals("Unable to make purchase ex03", ShadowToast.getTextOfLatestToast());
        assertFalse(amazon.isPremium());
        assertTrue(stores.isEmpty());

        // Only the next purchase is approved. It then reports one store, marks the purchase as
        // Amazon's and commits premium_upgrade.
        PurchasingService.approveNextPurchaseForTest();
        amazon.startUpgrade("2.99", null, null, null, null);
        idle();
        assertEquals("[Amazon Appstore]", stores.toString());
        assertTrue(amazon.isAmazonPurchased());
        assertTrue(prefs.getBoolean("premium_upgrade", false));
    }

    /** Opens the app with a licence key file, as a file manager does; returns the dialog shown. */
    private String activate(String keyFile) throws Exception {
        // Each call overwrites the same cache file. A new activity is then built with a VIEW
        // intent on that file's URI, the way another app hands over a file.
        File key = new File(app().getCacheDir(), "key.amk");
        Files.write(key.toPath(), keyFile.getBytes("UTF-8"));
        Robolectric.buildActivity(WebAppActivity.class, new Intent(Intent.ACTION_VIEW, Uri.fromFile(key))).setup();
        idle();
        return shownDialog();
    }

    private static String key(String appId) throws Exception {
        // The key is the Base64 of a small JSON object with keyid, appid and license; only appid
        // differs between calls.
        String json = "{\"keyid\":\"k1\",\"appid\":\"" + appId + "\",\"license\":\"L-123\"}";
        return Base64.encodeToString(json.getBytes("UTF-8"), Base64.DEFAULT);
    }

    @Test
    public void licenceKeyFilesAreCheckedAndTheActivationServerRefusesThem() throws Exception {
        // The checks run in this order: unreadable content, then a key for another app id, then
        // the activation server. The server is started only before the third call, and it refuses
        // key k1.
        assertTrue(activate("not a key").startsWith("Activation Error: This .amk key file cannot be read!"));
        assertTrue(activate(key("77")).startsWith("Incorrect License Key: This license key is not for Peacemaker."));
        StandIns.start();
        assertEquals("Activation Error: License key k1 is not registered for product 1042.", activate(key("1042")));
        assertFalse(prefs.getBoolean("license-activated", false));

        // Once premium_upgrade is stored, a valid key is turned away with the already-activated
        // message instead.
        prefs.edit().putBoolean("premium_upgrade", true).commit();
        assertTrue(activate(key("1042")).startsWith("Activation Error: This product has already been activated."));
    }

    @Test
    public void storedUpgradeOrLicenceMakesTheAppPremium() {
        prefs.edit().putBoolean("premium_upgrade", true).commit();
        WebAppActivity a = Launcher.launch();
        assertTrue(page(a).getIsPremium());
        assertEquals(View.GONE, a.findViewById(R.id.ad_container).getVisibility());

        // The answer follows the prefs without a relaunch, and either flag on its own is enough.
        prefs.edit().putBoolean("premium_upgrade", false).commit();
        assertFalse(page(a).getIsPremium());
        prefs.edit().putBoolean("license-activated", true).commit();
        assertTrue(page(a).getIsPremium());
    }
}
