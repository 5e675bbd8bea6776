/*
 * Launches WebAppActivity while PageCalls records page calls, and drives the side menu and toolbar
 * as both the user and the page would. It covers the home button, the share and sponsor entries,
 * entries and titles added by the page, and toolbar items and the callbacks they trigger. It also
 * covers the shorter menu on a low screen and toolbar items turned into menu entries in another UI
 * mode. Menu taps go through clickMenuItem, which settles the drawer so its close after each tap
 * has finished.
 */
package com.bravimex.webapp.core;

import static com.bravimex.webapp.core.ActivityDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.UiModeManager;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.Menu;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.bravimex.guns.peacemaker.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The side menu's and the toolbar's entries, tapped by the user, and what the page puts in them. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageCalls.class)
public class ActivityMenuTest {

    @Before
    public void clearPageCalls() {
        PageCalls.urls.clear();
    }

    @Test
    public void homeOpensTheMenuAndShareSendsTheText() {
        WebAppActivity activity = Launcher.launch();
        // The home button opens the start drawer and also tells the page through onMenuPress.
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        settle(activity);
        assertTrue(drawer(activity).isDrawerOpen(Gravity.START));
        assertEquals("javascript:onMenuPress()", PageCalls.last("onMenuPress"));

        clickMenuItem(activity, "Share App");

        // Share starts an ACTION_SEND of plain text, with the app's name as subject and the name
        // plus a store link as text.
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals("Peacemaker", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Peacemaker https://store.acme-soft.example/peacemaker.html", share.getStringExtra(Intent.EXTRA_TEXT));
        // After the tap the drawer is closed and focus goes back to the page's appFrame.
        assertFalse(drawer(activity).isDrawerOpen(Gravity.START));
        assertEquals("javascript:appFrame.contentWindow.focus()", PageCalls.last("appFrame"));
    }

    @Test
    public void sponsorShowsAnAdAndPremiumNeedsSignIn() {
        WebAppActivity activity = Launcher.launch();
        clickMenuItem(activity, "Sponsor");
        Dialog ad = ShadowDialog.getLatestDialog();
        assertTrue(ad.isShowing());
        // The ad dialog's content root holds a layout whose first child is a text view reading Ad.
        ViewGroup content = (ViewGroup) ((ViewGroup) ad.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("Ad", ((TextView) content.getChildAt(0)).getText().toString());

        clickMenuItem(activity, "Remove Advertising");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Removing ads without an account signed in shows an alert asking the user to sign in
        // first.
        assertEquals("Nimbus Soft Account", shadowOf(dialog).getTitle());
        assertEquals("You must be signed in to your Nimbus Soft Account to upgrade.", shadowOf(dialog).getMessage());
    }

    @Test
    public void pageEntriesAndTitlesInTheMenu() {
        WebAppActivity activity = Launcher.launch();
        WebAppInterface page = bridge(activity);
        page.addNavbarItem("Doc's Levels", "levels", "star", "#ff0000");
        // The page's first added entry is expected at the top of the menu, and an entry may be
        // added with a null icon and colour.
        page.addNavbarItem("Say Thanks", "fanmail", null, null);
        page.setPremiumText("Go Pro");
        // The premium and category texts become menu entries too.
        page.setCategoryText("Saloon News", "Back");
        idle();
        assertEquals("Doc's Levels", menuTitles(activity).get(0));
        assertTrue(menuTitles(activity).contains("Go Pro"));
        assertTrue(menuTitles(activity).contains("Saloon News"));

        clickMenuItem(activity, "Doc's Levels");
        // A page entry's selection passes its title and key to the page, with the quote escaped.
        assertEquals("javascript:navItemSelection('Doc\\'s Levels','levels')", PageCalls.last("navItemSelection"));
        clickMenuItem(activity, "Say Thanks");
        // The entry keyed fanmail opens a fragment tagged fanmail.
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("fanmail"));

        // clearNavbar removes the entries that the page added.
        page.clearNavbar();
        idle();
        assertFalse(menuTitles(activity).contains("Doc's Levels"));
    }

    @Test
    public void pageToolbarItemsReachThePage() {
        WebAppActivity activity = Launcher.launch();
        WebAppInterface page = bridge(activity);
        page.addToolbarItem("Save", "save", "save", false);
        page.addToolbarItem("Doc's Notes", null, "notes", true);
        page.setTheme("#223344");
        idle();

        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbarMain);
        // With the theme set to #223344, the toolbar's first child is a text view whose colour is
        // white.
        assertEquals(Color.WHITE, ((TextView) toolbar.getChildAt(0)).getCurrentTextColor());
        Menu menu = toolbar.getMenu();
        assertEquals(2, menu.size());
        assertEquals("Save", menu.getItem(0).getTitle().toString());
        assertNotNull(menu.getItem(0).getIcon());
        // The second item, added with true, shows no icon even though it names one.
        assertNull(menu.getItem(1).getIcon());
        activity.onOptionsItemSelected(menu.getItem(0));
        assertEquals("javascript:toolbarItemSelected('Save','save')", PageCalls.last("toolbarItemSelected"));
        activity.onOptionsItemSelected(menu.getItem(1));
        // An item added with a null key reaches the page with '0' as its key.
        assertEquals("javascript:toolbarItemSelected('Doc\\'s Notes','0')", PageCalls.last("toolbarItemSelected"));

        page.resetToolbar();
        idle();
        // resetToolbar empties the same Menu object that was read earlier.
        assertEquals(0, menu.size());
    }

    @Test
    @Config(qualifiers = "w640dp-h360dp")
    public void aLowScreenHasTheCompactMenu() {
        WebAppActivity activity = Launcher.launch();
        assertFalse(menuTitles(activity).contains("Share App"));
        assertTrue(menuTitles(activity).contains("Send Feedback"));
    }

    @Test
    public void onTvToolbarItemsAreMenuEntries() {
        // The UI mode type is set before launch. In this mode, toolbar items added by the page
        // show up as side-menu entries.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(UiModeManager.class)).setCurrentModeType(4);
        WebAppActivity activity = Launcher.launch();

        bridge(activity).addToolbarItem("Undo", "undo", "undo", false);
        idle();
        clickMenuItem(activity, "Undo");

        assertEquals("javascript:toolbarItemSelected('Undo','undo')", PageCalls.last("toolbarItemSelected"));
    }
}
