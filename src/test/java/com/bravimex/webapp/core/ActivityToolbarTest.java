package com.bravimex.webapp.core;

import static com.bravimex.webapp.core.ActivityDriver.bridge;
import static com.bravimex.webapp.core.ActivityDriver.idle;
import static com.bravimex.webapp.core.ActivityDriver.menuTitles;
import static com.bravimex.webapp.core.ActivityDriver.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.Gravity;
import android.view.Menu;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.bravimex.guns.peacemaker.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;

/** The toolbar's page items and home button, and the side menu the page fills and titles. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageCalls.class)
public class ActivityToolbarTest {

    @Before
    public void clearPageCalls() {
        PageCalls.urls.clear();
    }

    @Test
    public void pageToolbarItemsAreShownAndTheirTapsReachThePage() {
        WebAppActivity activity = Launcher.launch();
        WebAppInterface page = bridge(activity);
        page.addToolbarItem("Save", "save", "save", false);
        page.addToolbarItem("Notes", null, "notes", true);
        idle();

        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbarMain)).getMenu();
        assertEquals(2, menu.size());
        assertEquals("Save", menu.getItem(0).getTitle().toString());
        assertNotNull(menu.getItem(0).getIcon());
        assertNull(menu.getItem(1).getIcon());
        activity.onOptionsItemSelected(menu.getItem(0));
        assertEquals("javascript:toolbarItemSelected('Save','save')", PageCalls.last("toolbarItemSelected"));
        activity.onOptionsItemSelected(menu.getItem(1));
        assertEquals("javascript:toolbarItemSelected('Notes','0')", PageCalls.last("toolbarItemSelected"));

        page.resetToolbar();
        idle();
        assertEquals(0, menu.size());
    }

    @Test
    public void theHomeButtonOpensAndClosesTheMenuAndTellsThePage() {
        WebAppActivity activity = Launcher.launch();
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);

        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        settle(activity);
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        assertEquals("javascript:onMenuPress()", PageCalls.last("onMenuPress"));

        PageCalls.urls.clear();
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        settle(activity);
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        assertEquals("javascript:appFrame.contentWindow.focus()", PageCalls.last("appFrame"));
        assertEquals("javascript:onMenuPress()", PageCalls.last("onMenuPress"));
    }

    @Test
    public void thePageTitlesTheMenuFillsItAndClearsIt() {
        WebAppActivity activity = Launcher.launch();
        WebAppInterface page = bridge(activity);
        page.addNavbarItem("Levels", "levels", "star", "#ff0000");
        page.setPremiumText("Go Pro");
        page.setCategoryText("Saloon News", "Back");
        idle();
        assertEquals("Levels", menuTitles(activity).get(0));
        assertTrue(menuTitles(activity).toString(), menuTitles(activity).contains("Go Pro"));
        assertTrue(menuTitles(activity).contains("Saloon News"));

        page.clearNavbar();
        idle();
        assertFalse(menuTitles(activity).contains("Levels"));
    }

    @Test
    public void theToolbarTitleTakesAColourThatReadsOnThePagesTheme() {
        WebAppActivity activity = Launcher.launch();
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbarMain);

        bridge(activity).setTheme("#ffee00");
        idle();
        assertEquals(Color.BLACK, titleColor(toolbar));
        bridge(activity).setTheme("#223344");
        idle();
        assertEquals(Color.WHITE, titleColor(toolbar));
    }

    private static int titleColor(Toolbar toolbar) {
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof TextView) {
                return ((TextView) toolbar.getChildAt(i)).getCurrentTextColor();
            }
        }
        throw new AssertionError("no title");
    }
}
