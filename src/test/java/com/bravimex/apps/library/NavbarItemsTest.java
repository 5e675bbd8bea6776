package com.bravimex.apps.library;

import static com.bravimex.apps.library.AppUi.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.bravimex.webapp.core.Launcher;
import com.bravimex.webapp.core.PageCalls;
import com.bravimex.webapp.core.WebAppActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The entries the page adds to the side menu: their place, dividers, icons and tints. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageCalls.class)
public class NavbarItemsTest {

    @Before
    public void setUp() {
        PageCalls.urls.clear();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private static View row(WebAppActivity a, int position) {
        ListView menu = menu(a);
        return menu.getAdapter().getView(position, null, menu);
    }

    private static boolean divider(WebAppActivity a, int position) {
        return row(a, position).findViewById(ResourceIds.navbar_divider).getVisibility() == View.VISIBLE;
    }

    @Test
    public void pageEntriesComeFirstAndADividerSetsThemApart() {
        WebAppActivity a = Launcher.launch();
        page(a).addNavbarItem("Open", "open", "open", null);
        page(a).addNavbarItem("Save", "save", "save", null);
        idle();
        assertTrue(menuTitles(a), menuTitles(a).startsWith("Open, Save, Share App, Sponsor, Send Feedback"));
        assertEquals("false false true false", divider(a, 0) + " " + divider(a, 1) + " " + divider(a, 2) + " " + divider(a, 3));
        tapMenu(a, "Save");
        assertEquals("javascript:navItemSelection('Save','save')", PageCalls.urls.get(PageCalls.urls.size() - 1));
        page(a).clearNavbar();
        idle();
        assertTrue(menuTitles(a).startsWith("Share App"));

        installPlayStore();
        restartApp();
        WebAppActivity play = Launcher.launch();
        page(play).addNavbarItem("Pro", "pro", "star", null, true);
        idle();
        assertTrue(menuTitles(play), menuTitles(play).startsWith("Pro, Google Play Games, Share App"));
        assertEquals("false true false", divider(play, 0) + " " + divider(play, 1) + " " + divider(play, 2));
        assertEquals(View.VISIBLE, row(play, 0).findViewById(ResourceIds.navbar_ad_indicator).getVisibility());
    }

    @Test
    public void iconsComeFromTheWebTheAppsAssetsOrTheIconSetAndOnlyIconSetIconsAreTinted() {
        WebAppActivity a = Launcher.launch();
        String[][] entries = {{"https://icons.example/web.png", null}, {"tool.png", null}, {"open", null},
                {"open", "#4caf50"}, {"open", "#ffffff"}, {"open", "keep"}, {"no-such-icon", null}};
        for (String[] entry : entries) {
            page(a).addNavbarItem("Entry", "entry", entry[0], entry[1]);
        }
        idle();
        ImageView[] icons = new ImageView[entries.length];
        for (int i = 0; i < icons.length; i++) {
            icons[i] = row(a, i).findViewById(ResourceIds.navbar_icon);
        }

        assertTrue(ImageLoader.getInstance().getLoadingUriForView(icons[0]).startsWith("https://icons.example/web.png"));
        assertTrue(ImageLoader.getInstance().getLoadingUriForView(icons[1]).startsWith("assets://html5/app/tool.png"));
        assertNull(icons[0].getColorFilter());
        assertNull(icons[1].getColorFilter());
        PorterDuffColorFilter black = new PorterDuffColorFilter(Color.BLACK, PorterDuff.Mode.SRC_ATOP);
        assertEquals(DrawableIds.nav_open, shadowOf(icons[2].getDrawable()).getCreatedFromResId());
        assertEquals(black, icons[2].getColorFilter());
        assertEquals(138, icons[2].getImageAlpha());
        assertEquals(new PorterDuffColorFilter(Color.parseColor("#4caf50"), PorterDuff.Mode.SRC_ATOP), icons[3].getColorFilter());
        assertEquals(255, icons[3].getImageAlpha());
        assertEquals(black, icons[4].getColorFilter());
        assertNull(icons[5].getColorFilter());
        assertEquals(DrawableIds.nav_star, shadowOf(icons[6].getDrawable()).getCreatedFromResId());
    }

    @Test
    public void pageNamesThePremiumEntry() {
        WebAppActivity a = Launcher.launch();
        page(a).setPremiumText("Go Pro");
        idle();
        assertTrue(menuTitles(a), menuTitles(a).endsWith("Latest Updates, Go Pro"));
        page(a).setPremiumText("");
        idle();
        assertTrue(menuTitles(a), menuTitles(a).endsWith("Latest Updates, Remove Advertising"));
    }
}
