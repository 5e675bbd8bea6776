package com.bravimex.webapp.core;

import static com.bravimex.webapp.core.ActivityDriver.*;
import static org.junit.Assert.*;

import android.graphics.Color;
import android.view.Gravity;
import android.view.Menu;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.bravimex.guns.peacemaker.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;

/** The toolbar's page items, colour and home button, and the side menu the page fills and titles. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageCalls.class)
public class ActivityToolbarTest {

    private WebAppActivity activity;
    private WebAppInterface page;
    private Toolbar toolbar;

    @Before
    public void launch() {
        PageCalls.urls.clear();
        activity = Launcher.launch();
        page = bridge(activity);
        toolbar = (Toolbar) activity.findViewById(R.id.toolbarMain);
    }

    @Test
    public void pageToolbarItemsAreShownAndTheirTapsReachThePage() {
        page.addToolbarItem("Save", "save", "save", false);
        page.addToolbarItem("Notes", null, "notes", true);
        idle();

        Menu menu = toolbar.getMenu();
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
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        settle(activity);
        assertTrue(drawer(activity).isDrawerOpen(Gravity.START));
        assertEquals("javascript:onMenuPress()", PageCalls.last("onMenuPress"));

        PageCalls.urls.clear();
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        settle(activity);
        assertFalse(drawer(activity).isDrawerOpen(Gravity.START));
        assertEquals("javascript:appFrame.contentWindow.focus()", PageCalls.last("appFrame"));
        assertEquals("javascript:onMenuPress()", PageCalls.last("onMenuPress"));
    }

    @Test
    public void thePageTitlesTheMenuFillsItAndClearsIt() {
        page.addNavbarItem("Levels", "levels", "star", "#ff0000");
        page.setPremiumText("Go Pro");
        page.setCategoryText("Saloon News", "Back");
        idle();
        assertEquals("Levels", menuTitles(activity).get(0));
        assertTrue(menuTitles(activity).contains("Go Pro"));
        assertTrue(menuTitles(activity).contains("Saloon News"));

        page.clearNavbar();
        idle();
        assertFalse(menuTitles(activity).contains("Levels"));
    }

    @Test
    public void theToolbarTitleTakesAColourThatReadsOnThePagesTheme() {
        page.setTheme("#ffee00");
        idle();
        assertEquals(Color.BLACK, titleColor());
        page.setTheme("#223344");
        idle();
        assertEquals(Color.WHITE, titleColor());
    }

    private int titleColor() {
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof TextView) {
                return ((TextView) toolbar.getChildAt(i)).getCurrentTextColor();
            }
        }
        throw new AssertionError("no title");
    }
}
