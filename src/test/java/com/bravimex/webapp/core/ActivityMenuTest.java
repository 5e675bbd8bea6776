package com.bravimex.webapp.core;

import static com.bravimex.webapp.core.ActivityDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.UiModeManager;
import android.content.Intent;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The side menu's entries, tapped by the user. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageCalls.class)
public class ActivityMenuTest {

    @Before
    public void clearPageCalls() {
        PageCalls.urls.clear();
    }

    @Test
    public void shareSendsTheShareTextAndClosesTheMenu() {
        WebAppActivity activity = Launcher.launch();
        drawer(activity).openDrawer(Gravity.START);
        settle(activity);
        assertTrue(drawer(activity).isDrawerOpen(Gravity.START));

        clickMenuItem(activity, "Share App");

        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals("Peacemaker", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Peacemaker https://store.acme-soft.example/peacemaker.html", share.getStringExtra(Intent.EXTRA_TEXT));
        assertFalse(drawer(activity).isDrawerOpen(Gravity.START));
    }

    @Test
    public void sponsorShowsAnInterstitialAndPremiumAsksASignedOutUserToSignIn() {
        WebAppActivity activity = Launcher.launch();
        clickMenuItem(activity, "Sponsor");
        Dialog ad = ShadowDialog.getLatestDialog();
        assertTrue(ad.isShowing());
        ViewGroup content = (ViewGroup) ((ViewGroup) ad.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("Ad", ((TextView) content.getChildAt(0)).getText().toString());

        clickMenuItem(activity, "Remove Advertising");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Nimbus Soft Account", shadowOf(dialog).getTitle());
        assertEquals("You must be signed in to your Nimbus Soft Account to upgrade.", shadowOf(dialog).getMessage());
    }

    @Test
    public void pageEntriesGoToThePageAndFanmailOpensTheForm() {
        WebAppActivity activity = Launcher.launch();
        bridge(activity).addNavbarItem("Levels", "levels", "star", null);
        bridge(activity).addNavbarItem("Say Thanks", "fanmail", null, null);
        idle();

        clickMenuItem(activity, "Levels");
        assertEquals("javascript:navItemSelection('Levels','levels')", PageCalls.last("navItemSelection"));
        clickMenuItem(activity, "Say Thanks");
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("fanmail"));
        assertEquals(1, calls("javascript:navItemSelection"));
    }

    @Test
    public void onTvToolbarItemsBecomeMenuEntriesThatReachThePage() {
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(UiModeManager.class)).setCurrentModeType(4);
        WebAppActivity activity = Launcher.launch();

        bridge(activity).addToolbarItem("Undo", "undo", "undo", false);
        idle();
        clickMenuItem(activity, "Undo");

        assertEquals("javascript:toolbarItemSelected('Undo','undo')", PageCalls.last("toolbarItemSelected"));
    }
}
