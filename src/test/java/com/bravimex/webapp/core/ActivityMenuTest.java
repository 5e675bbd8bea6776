package com.bravimex.webapp.core;

import static com.bravimex.webapp.core.ActivityDriver.bridge;
import static com.bravimex.webapp.core.ActivityDriver.clickMenuItem;
import static com.bravimex.webapp.core.ActivityDriver.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.UiModeManager;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.bravimex.guns.peacemaker.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The side menu's entries, tapped by the user, each do their job. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageCalls.class)
public class ActivityMenuTest {

    @Before
    public void clearPageCalls() {
        PageCalls.urls.clear();
    }

    private static DrawerLayout openMenu(WebAppActivity activity) {
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        drawer.openDrawer(Gravity.START);
        ActivityDriver.settle(activity);
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        return drawer;
    }

    @Test
    public void shareEntrySendsTheShareTextAndClosesTheMenu() {
        WebAppActivity activity = Launcher.launch();
        DrawerLayout drawer = openMenu(activity);

        clickMenuItem(activity, "Share App");

        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals("Peacemaker", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Peacemaker https://store.acme-soft.example/peacemaker.html", share.getStringExtra(Intent.EXTRA_TEXT));
        assertFalse(drawer.isDrawerOpen(Gravity.START));
    }

    @Test
    public void sponsorEntryShowsAnInterstitial() {
        WebAppActivity activity = Launcher.launch();
        openMenu(activity);

        clickMenuItem(activity, "Sponsor");

        Dialog ad = ShadowDialog.getLatestDialog();
        assertTrue(ad.isShowing());
        ViewGroup content = (ViewGroup) ((ViewGroup) ad.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("Ad", ((TextView) content.getChildAt(0)).getText().toString());
    }

    @Test
    public void premiumEntryAsksASignedOutUserToSignIn() {
        WebAppActivity activity = Launcher.launch();
        openMenu(activity);

        clickMenuItem(activity, "Remove Advertising");

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Nimbus Soft Account", shadowOf(dialog).getTitle());
        assertEquals("You must be signed in to your Nimbus Soft Account to upgrade.", shadowOf(dialog).getMessage());
    }

    @Test
    public void pageEntriesGoToThePageAndFanmailOpensTheForm() {
        WebAppActivity activity = Launcher.launch();
        WebAppInterface page = bridge(activity);
        page.addNavbarItem("Levels", "levels", "star", null);
        page.addNavbarItem("Say Thanks", "fanmail", null, null);
        idle();

        clickMenuItem(activity, "Levels");
        assertEquals("javascript:navItemSelection('Levels','levels')", PageCalls.last("navItemSelection"));
        clickMenuItem(activity, "Say Thanks");
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("fanmail"));
        assertEquals(1, countCalls("javascript:navItemSelection"));
    }

    @Test
    public void onTvToolbarItemsBecomeMenuEntriesThatReachThePage() {
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(UiModeManager.class))
                .setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
        WebAppActivity activity = Launcher.launch();
        assertTrue(activity.isTvMode());

        bridge(activity).addToolbarItem("Undo", "undo", "undo", false);
        idle();
        clickMenuItem(activity, "Undo");

        assertEquals("javascript:toolbarItemSelected('Undo','undo')", PageCalls.last("toolbarItemSelected"));
    }

    private static int countCalls(String prefix) {
        int count = 0;
        for (String url : PageCalls.urls) {
            if (url.startsWith(prefix)) {
                count++;
            }
        }
        return count;
    }
}
