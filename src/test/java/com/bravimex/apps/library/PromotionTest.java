/*
 * Checks the app's promotion features, read through the application's AppPromotion config. These
 * are the store name, link and share text it uses, the rate prompt driven by a run counter, the
 * update check and its stored result, and the ids kept for the install. Counters and flags live in
 * aap_prefs; each test writes them, then reads them again after restartApp re-runs the
 * application's onCreate. Share, rate and update actions are observed as started intents.
 */
package com.bravimex.apps.library;

import static com.bravimex.apps.library.AppUi.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.appcompat.app.AlertDialog;

import com.bravimex.webapp.core.Launcher;
import com.bravimex.webapp.core.WebAppActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import servers.UpdateServer;

/** The app's store links, sharing, the rate prompt, update notices and the ids kept for this install. */
@RunWith(RobolectricTestRunner.class)
public class PromotionTest {

    /**
     * Holds the run and update counters and the stored update result; a write here takes effect at
     * the next restartApp.
     */
    private final SharedPreferences counts = app().getSharedPreferences("aap_prefs", Context.MODE_PRIVATE);

    @Before
    public void setUp() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private static String share(WebAppActivity a) {
        // Share App starts an ACTION_SEND intent whose subject is the app name; the helper returns
        // only its text, which is the name followed by the store link.
        tapMenu(a, "Share App");
        Intent sent = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("Peacemaker", sent.getStringExtra(Intent.EXTRA_SUBJECT));
        return sent.getStringExtra(Intent.EXTRA_TEXT);
    }

    @Test
    public void storeLinksFollowThePlatformAndTheStoreAppsOnTheDevice() {
        assertEquals("Peacemaker https://store.acme-soft.example/peacemaker.html", share(Launcher.launch()));
        // Without the Play Store, the default store's name and link are used.
        assertEquals("Acme Store https://store.acme-soft.example/app.php?app=", app().getAppConfig().getMarketName() + " " + app().getAppConfig().getMarketLink());

        installPlayStore();
        restartApp();
        // After the Play Store is installed and the app restarted, the share text and the store
        // name switch to Google Play.
        assertEquals("Peacemaker http://play.google.com/store/apps/details?id=com.bravimex.guns.peacemaker",
                share(Launcher.launch()));
        assertEquals("Google Play", app().getAppConfig().getMarketName());
        // Configs built directly show that platforms "3" and "7" each choose their own store name,
        // link prefix and share link, with the package name pkg appended.
        assertEquals("Amazon Appstore amzn://app/android?p= Peacemaker http://www.amazon.com/gp/mas/dl/android?p=pkg", store(config("3")));
        assertEquals("SlideMe sam://details?id= Peacemaker http://slideme.org/app/pkg", store(config("7")));
    }

    private static AppPromotion config(String platform) {
        return new AppPromotion(app(), "Peacemaker", "0", "1.0", "pkg", platform, "Peacemaker", "key", null);
    }

    private static String store(AppPromotion config) {
        return config.getMarketName() + " " + config.getMarketLink() + " " + config.getShareText();
    }

    @Test
    public void fifthRunAsksForARatingUntilTheUserAgrees() {
        // A stored count of 4 makes this start the fifth run, which shows the rate prompt.
        counts.edit().putInt("run_count", 4).commit();
        restartApp();
        WebAppActivity a = Launcher.launch();
        AlertDialog rate = latestAlert();
        assertEquals("Rate Peacemaker", title(rate));
        rate.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        // The negative button resets the count to 0, so the prompt returns on a later run.
        assertEquals(0, counts.getInt("run_count", -1));

        counts.edit().putInt("run_count", 4).commit();
        restartApp();
        a = Launcher.launch();
        latestAlert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Agreeing sets the count to 99 and opens the app's store page.
        assertEquals(99, counts.getInt("run_count", -1));
        assertEquals("https://store.acme-soft.example/peacemaker.html", startedUrl(a));
    }

    @Test
    public void updateCheckFindsTheNewerVersionWhichTheNextStartOffers() {
        WebAppActivity a = Launcher.launch();
        // A plain launch shows no dialog; an explicit update check then reports that none is
        // available.
        assertNull(ShadowDialog.getLatestDialog());
        app().getAppConfig().showUpdateDialog(a);
        assertEquals("No Update Available", title(latestAlert()));

        UpdateServer.publish("1042", "1.1");
        // With a newer version published and updateCount at 4, the restart runs the check. The
        // count drops to 2, and the result is stored for the next start.
        counts.edit().putInt("updateCount", 4).commit();
        restartApp();
        idle();
        assertEquals(2, counts.getInt("updateCount", -1));
        assertTrue(counts.getBoolean("update_ready", false));
        assertEquals("https://store.acme-soft.example/app.php?app=1042", counts.getString("update_location", null));
        // Only the following start shows the stored update, and its positive button opens the
        // store page.
        restartApp();
        a = Launcher.launch();
        AlertDialog update = latestAlert();
        assertEquals("Update Available", title(update));
        update.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("https://store.acme-soft.example/peacemaker.html", startedUrl(a));

        // Publishing the current version again clears update_ready at the next check.
        UpdateServer.publish("1042", "1.0");
        counts.edit().putInt("updateCount", 4).commit();
        restartApp();
        idle();
        assertFalse(counts.getBoolean("update_ready", true));
    }

    @Test
    public void installIsCountedOnceAndItsIdsAreKept() {
        Launcher.launch();
        SharedPreferences analytics = app().getSharedPreferences("ah_prefs", Context.MODE_PRIVATE);
        String clientId = analytics.getString("ah_uuid", "0");
        String installId = app().getAppConfig().getInstallId();
        // The first launch must have stored a client id other than the default.
        assertNotEquals("0", clientId);

        // A restart keeps both ids and leaves installFlag at 1, so the install is counted only
        // once.
        restartApp();
        Launcher.launch();
        assertEquals(clientId, analytics.getString("ah_uuid", "0"));
        assertEquals(installId, app().getAppConfig().getInstallId());
        assertEquals(1, analytics.getInt("installFlag", 0));
    }
}
