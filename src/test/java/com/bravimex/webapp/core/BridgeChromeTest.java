/*
 * Robolectric tests that drive the activity's JavaScript interface, registered on its WebView
 * under the name "Android", and check the native chrome it changes: side menu entries, toolbar
 * menu, theme colours, title, splash screen and drawer. Each test launches a fresh activity and
 * clears the URLs that PageCalls records. It then calls interface methods and idles the main
 * looper so that queued main-thread work runs before any view is read. Calls back into the page
 * are checked through the last recorded javascript: URL that mentions a given function name.
 */
package com.bravimex.webapp.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.ColorUtils;
import androidx.drawerlayout.widget.DrawerLayout;

import com.bravimex.apps.library.NavbarItem;
import com.bravimex.apps.library.ResourceIds;
import com.bravimex.guns.peacemaker.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The page's hold on the app's chrome: side menu, toolbar items, titles, theme colour, splash and menu toggles. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageCalls.class)
public class BridgeChromeTest {

    /**
     * Fresh for each test; set in launch.
     */
    private WebAppActivity activity;
    /**
     * The object the page itself would call; tests call it directly in place of page script.
     */
    private WebAppInterface page;

    @Before
    public void launch() {
        // The calls recorded while the activity starts are cleared afterwards, so tests see only
        // the calls their own steps cause.
        activity = Launcher.launch();
        page = (WebAppInterface) shadowOf(Launcher.webView(activity)).getJavascriptInterface("Android");
        PageCalls.urls.clear();
    }

    /**
     * Runs every task already due on the main looper without moving the clock.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The side menu's list lives in the navbar fragment's view, so this works only after that
     * fragment has created its view.
     */
    private ListView sideMenu() {
        return activity.getNavbarFragment().getView().findViewById(ResourceIds.lv_items);
    }

    /**
     * Reads titles through the adapter rather than through child views, so it works even before
     * the list has laid out any rows.
     */
    private List<String> sideMenuTitles() {
        List<String> titles = new ArrayList<>();
        ListAdapter menu = sideMenu().getAdapter();
        for (int i = 0; i < menu.getCount(); i++) {
            titles.add(((NavbarItem) menu.getItem(i)).getTitle());
        }
        return titles;
    }

    @Test
    public void sideMenuTakesThePagesItemsAndTitlesAndReportsAClick() {
        page.addNavbarItem("Holsters", "holsters", "star", "#ff0000");
        page.addNavbarItem("Gold Guns", "gold", "star", null, true);
        page.setCategoryText("Revolvers", null);
        page.setPremiumText("Go Pro");
        idle();
        List<String> titles = sideMenuTitles();
        assertEquals("Holsters", titles.get(0));
        assertEquals("Gold Guns", titles.get(1));
        // Only membership is checked for the category title, because its position depends on
        // entries the app adds itself.
        assertTrue(titles.toString(), titles.contains("Revolvers"));
        // Once the page sets its own category text, the test expects this title to be missing from
        // the menu.
        assertFalse(titles.toString(), titles.contains("Latest Updates"));
        // The premium entry is expected to be last, after the page's items and the category.
        assertEquals("Go Pro", titles.get(titles.size() - 1));

        // Creates the row views, which performItemClick needs before it can click row 0.
        shadowOf(sideMenu()).populateItems();
        shadowOf(sideMenu()).performItemClick(0);
        idle();
        // The click reports both the title and the second argument the page gave when it added the
        // item.
        assertEquals("javascript:navItemSelection('Holsters','holsters')", PageCalls.last("navItemSelection"));

        page.clearNavbar();
        idle();
        // After clearNavbar the page's items are gone, so the first entry is the app's own "Share
        // App".
        assertEquals("Share App", sideMenuTitles().get(0));
    }

    @Test
    public void toolbarItemsAreShownReportedAndReset() {
        page.addToolbarItem("Reload", "reload", "refresh", false);
        page.addToolbarItem("Help", null, null, true);
        idle();
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbarMain)).getMenu();
        assertEquals(2, menu.size());
        assertEquals("Reload", menu.getItem(0).getTitle().toString());
        assertNotNull(menu.getItem(0).getIcon());
        // The second item was added with a null icon name, so it has no icon.
        assertNull(menu.getItem(1).getIcon());
        page.toggleToolbar();
        idle();
        // toggleToolbar opens the overflow menu rather than hiding the toolbar.
        assertTrue(((Toolbar) activity.findViewById(R.id.toolbarMain)).isOverflowMenuShowing());
        // Called directly on the activity, which is the path a real menu tap takes.
        activity.onOptionsItemSelected(menu.getItem(1));
        // The item added with a null second argument is reported with '0' in that place.
        assertEquals("javascript:toolbarItemSelected('Help','0')", PageCalls.last("toolbarItemSelected"));

        page.resetToolbar();
        idle();
        // resetToolbar removes every item the page added.
        assertEquals(0, ((Toolbar) activity.findViewById(R.id.toolbarMain)).getMenu().size());
    }

    @Test
    public void themeColoursToolbarStatusBarAndBannerAndIsKeptForTheNextStart() {
        page.setTheme("#336699");
        idle();
        int color = Color.parseColor("#336699");
        // The status bar is expected to be the theme colour moved 20% toward black, so each
        // channel keeps 80%: red 0x33 = 51 becomes 51 × 0.8 = 40.8.
        int statusBar = ColorUtils.blendARGB(color, Color.BLACK, 0.2f);
        Toolbar toolbar = activity.findViewById(R.id.toolbarMain);
        assertEquals(color, ((ColorDrawable) toolbar.getBackground()).getColor());
        assertEquals(statusBar, activity.getWindow().getStatusBarColor());
        assertEquals(color, ((ColorDrawable) activity.findViewById(R.id.ad_container).getBackground()).getColor());
        // The activity also keeps the string the page sent.
        assertEquals("#336699", activity.toolbarColor);

        // A second launch, with no setTheme call, must already show the darker status bar, so the
        // colour has to be stored beyond the first activity.
        WebAppActivity next = Launcher.launch();
        assertEquals(statusBar, next.getWindow().getStatusBarColor());
    }

    /** Plays the frames of the drawer's slide, which Robolectric doesn't draw by itself. */
    private static void slide(DrawerLayout drawer) {
        // Sixty 16 ms steps move the clock about one second; computeScroll on each step lets the
        // drawer's scroller advance so the open or close animation can finish.
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }
    }

    @Test
    public void titleSplashAndMenuToggles() {
        page.setTitle("Saloon");
        idle();
        assertEquals("Saloon", activity.getSupportActionBar().getTitle().toString());

        page.showSplash("Reloading...");
        idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rlSplashScreen).getVisibility());
        assertEquals("Reloading...", ((TextView) activity.findViewById(R.id.tvSplashLoading)).getText().toString());
        // While the splash is up the action bar is hidden; clearSplash brings it back.
        assertFalse(activity.getSupportActionBar().isShowing());
        page.clearSplash();
        idle();
        assertEquals(View.GONE, activity.findViewById(R.id.rlSplashScreen).getVisibility());
        assertTrue(activity.getSupportActionBar().isShowing());

        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        View navbar = activity.getNavbarFragment().getView();
        page.toggleMenu();
        slide(drawer);
        assertTrue(drawer.isDrawerOpen(navbar));
        page.toggleMenu();
        slide(drawer);
        assertFalse(drawer.isDrawerOpen(navbar));
        // Closing the menu hands focus back to the page's frame through this script call.
        assertEquals("javascript:appFrame.contentWindow.focus()", PageCalls.last("appFrame"));
    }
}
