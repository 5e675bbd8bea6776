/*
 * Exercises the side menu through the activity's navbar list and the page's JavaScript interface.
 * It checks which entries appear and in what order, where dividers fall, how page-supplied icons
 * are loaded and tinted, and what the built-in entries and social buttons open. PageCalls is
 * installed as a shadow, so each JavaScript URL the app sends to the page is recorded in
 * PageCalls.urls, and setUp empties that list before every test. The About, Feedback and Latest
 * Updates tests read the dialogs those entries open, and the feedback test also reads what
 * InboxServer.FEEDBACK received.
 */
package com.bravimex.apps.library;

import static com.bravimex.apps.library.AppUi.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravimex.webapp.core.Launcher;
import com.bravimex.webapp.core.PageCalls;
import com.bravimex.webapp.core.WebAppActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import servers.InboxServer;

/** The side menu: the page's entries (order, dividers, icons, tints), its own entries and its social links. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageCalls.class)
public class NavbarTest {

    @Before
    public void setUp() {
        // urls is static and would otherwise keep earlier tests' calls; clearing it makes the
        // last-entry check in the divider test refer to this test's own tap.
        PageCalls.urls.clear();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @Test
    public void aboutEntryListsTheAppAndItsMakerAndOpensTheLinks() throws Exception {
        WebAppActivity a = Launcher.launch();
        tapMenu(a, "About Peacemaker");
        // The About dialog appears through work handed back to the main looper, so waitFor keeps
        // running the looper until the fragment tagged dialog exists, rather than relying on a
        // single idle().
        waitFor(() -> dialog(a, "dialog") != null);
        Dialog about = dialog(a, "dialog");

        assertEquals("About Peacemaker", ((TextView) about.findViewById(R.id.info_dialog_title)).getText().toString());
        // The rows come in order: the app with its version, then the developer and the links. The
        // TV test expects a shorter list.
        assertEquals("Peacemaker v1.0, Developer, Support Community, Watch Orchard Soft, Dev's Gaming Channel, "
                + "Follow Orchard Soft, Follow the Developer, Contact, Become a Patron, Donation", titles(rows(about)));
        // The first row's description credits the underlying library, not the app.
        assertEquals("Powered by Web App Core v4.2 by Example Studio.",
                ((TextView) row(rows(about), 0).findViewById(R.id.info_item_description)).getText().toString());
        // the developer's avatar, from the avatar token stand-in
        shadowOf(rows(about)).populateItems();
        // populateItems lays out the list's child views so that getChildAt(1), the Developer row,
        // exists; its icon then loads asynchronously, hence the waitFor.
        ImageView developer = rows(about).getChildAt(1).findViewById(R.id.info_item_icon);
        waitFor(() -> developer.getDrawable() instanceof BitmapDrawable);

        tap(rows(about), "Watch Orchard Soft");
        assertEquals("https://www.youtube.com/user/northwindstudio", startedUrl(a));
    }

    @Test
    public void tvModeHasACompactMenuAndAMinimalAboutThatOpensNoBrowser() throws Exception {
        UiModeManager uiMode = (UiModeManager) app().getSystemService(Context.UI_MODE_SERVICE);
        // Switching the UI mode to television before launch is what produces the compact menu.
        shadowOf(uiMode).setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
        WebAppActivity a = Launcher.launch();

        // Only four entries remain in TV mode, and the social button area is hidden.
        assertEquals("Sponsor, Send Feedback, About Peacemaker, Remove Advertising", menuTitles(a));
        assertEquals(View.GONE, a.findViewById(ResourceIds.navbar_social_area).getVisibility());
        tapMenu(a, "About Peacemaker");
        waitFor(() -> dialog(a, "dialog") != null);
        Dialog about = dialog(a, "dialog");
        assertEquals("Peacemaker v1.0, Developer, Watch Orchard Soft, Dev's Gaming Channel, Contact", titles(rows(about)));
        tap(rows(about), "Watch Orchard Soft");
        // In TV mode a tapped link starts no activity, so no URL is recorded.
        assertNull(startedUrl(a));
    }

    @Test
    public void feedbackEntrySendsOnlyWrittenFeedbackToTheDeveloper() {
        WebAppActivity a = Launcher.launch();
        tapMenu(a, "Send Feedback");
        Dialog feedback = dialog(a, "feedbackdialog");
        assertTrue(((TextView) feedback.findViewById(ResourceIds.tvFeedbackInfo)).getText().toString()
                .startsWith("I am always looking for ways to expand and improve Peacemaker."));

        // Submitting with empty content shows no toast and leaves the dialog open.
        feedback.findViewById(ResourceIds.btnFeedbackSubmit).performClick();
        idle();
        assertNull(ShadowToast.getTextOfLatestToast());
        assertTrue(feedback.isShowing());

        ((EditText) feedback.findViewById(ResourceIds.etFeedbackContent)).setText("More guns, please");
        feedback.findViewById(ResourceIds.btnFeedbackSubmit).performClick();
        idle();
        assertEquals("Thank you for your feedback!", ShadowToast.getTextOfLatestToast());
        assertNull(a.getSupportFragmentManager().findFragmentByTag("feedbackdialog"));
        // received() keeps every form in arrival order, so its last element is this submission.
        Map<String, String> received = InboxServer.FEEDBACK.received().get(InboxServer.FEEDBACK.received().size() - 1);
        assertEquals("More guns, please 1042 1.0", received.get("c") + " " + received.get("a") + " " + received.get("v"));

        // the user leaves the app before the answer comes
        List<Runnable> sending = new ArrayList<>();
        // From here on, tasks are queued instead of run, so the send can be held until the
        // activity has been paused, stopped and has saved its state.
        ShadowPausedAsyncTask.overrideExecutor(sending::add);
        tapMenu(a, "Send Feedback");
        feedback = dialog(a, "feedbackdialog");
        ((EditText) feedback.findViewById(ResourceIds.etFeedbackContent)).setText("Faster horses");
        feedback.findViewById(ResourceIds.btnFeedbackSubmit).performClick();
        Launcher.controller.pause().stop().saveInstanceState(new Bundle());
        // Running the held task only now shows that the feedback still reaches the server after
        // the user has left.
        sending.get(0).run();
        idle();
        assertEquals("Faster horses", InboxServer.FEEDBACK.received().get(InboxServer.FEEDBACK.received().size() - 1).get("c"));
    }

    @Test
    public void latestUpdatesEntryTakesTheCategoryTitleAndOpensTheStorePage() {
        WebAppActivity a = Launcher.launch();
        tapMenu(a, "Latest Updates");
        androidx.appcompat.app.AlertDialog updates = latestAlert();
        assertEquals("Latest Updates", title(updates));
        // BUTTON_POSITIVE is DialogInterface's constant, inherited by both the platform and the
        // AppCompat AlertDialog, so it works for the AppCompat dialog returned by latestAlert.
        updates.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("https://store.acme-soft.example/app.php?app=1042", startedUrl(a));

        // A category text of News keeps the entry named Latest Updates. Another text such as
        // Weapons renames it, and the alert it opens takes the same title.
        page(a).setCategoryText("News", "Back");
        idle();
        assertTrue(menuTitles(a).contains("Latest Updates"));
        page(a).setCategoryText("Weapons", "Back");
        idle();
        tapMenu(a, "Weapons");
        assertEquals("Weapons", title(latestAlert()));
    }

    @Test
    public void socialButtonsOpenTheMakersPages() {
        WebAppActivity a = Launcher.launch();
        // The two arrays are matched by index: each button must open the page at the same
        // position.
        int[] buttons = {ResourceIds.navbar_social_area_facebook, ResourceIds.navbar_social_area_twitter,
                ResourceIds.navbar_social_area_youtube, ResourceIds.navbar_social_area_hangar};
        String[] pages = {"https://www.facebook.com/sampleapps", "https://twitter.com/sampleapps",
                "https://www.youtube.com/user/sampleapps", "https://www.youtube.com/channel/SAMPLE_CHANNEL_ID"};
        for (int i = 0; i < buttons.length; i++) {
            a.findViewById(buttons[i]).performClick();
            assertEquals(pages[i], startedUrl(a));
        }
    }

    /**
     * Builds a fresh row view for the position and reports whether its divider is visible.
     */
    private static boolean divider(WebAppActivity a, int position) {
        return row(menu(a), position).findViewById(ResourceIds.navbar_divider).getVisibility() == View.VISIBLE;
    }

    @Test
    public void pageEntriesComeFirstAndADividerSetsThemApart() {
        WebAppActivity a = Launcher.launch();
        page(a).addNavbarItem("Open", "open", "open", null);
        page(a).addNavbarItem("Save", "save", "save", null);
        idle();
        assertTrue(menuTitles(a), menuTitles(a).startsWith("Open, Save, Share App, Sponsor, Send Feedback"));
        // Only Share App at position 2, the first built-in entry after the page entries, shows a
        // divider.
        assertEquals("false false true false", divider(a, 0) + " " + divider(a, 1) + " " + divider(a, 2) + " " + divider(a, 3));
        tapMenu(a, "Save");
        // Tapping a page entry calls the page's navItemSelection with the entry's title and id, as
        // recorded by PageCalls.
        assertEquals("javascript:navItemSelection('Save','save')", PageCalls.urls.get(PageCalls.urls.size() - 1));
        page(a).clearNavbar();
        idle();
        assertTrue(menuTitles(a).startsWith("Share App"));

        // With the Play Store installed and the application's state read again, a new launch adds
        // Google Play Games to the built-in entries.
        installPlayStore();
        restartApp();
        WebAppActivity play = Launcher.launch();
        // Passing true in the five-argument form marks the entry, and its row then shows the ad
        // indicator.
        page(play).addNavbarItem("Pro", "pro", "star", null, true);
        idle();
        assertTrue(menuTitles(play), menuTitles(play).startsWith("Pro, Google Play Games, Share App"));
        // Here the divider falls on Google Play Games at position 1, the first built-in entry
        // after the single page entry.
        assertEquals("false true false", divider(play, 0) + " " + divider(play, 1) + " " + divider(play, 2));
        assertEquals(View.VISIBLE, row(menu(play), 0).findViewById(ResourceIds.navbar_ad_indicator).getVisibility());
    }

    @Test
    public void iconsComeFromTheWebTheAppsAssetsOrTheIconSetAndOnlyIconSetIconsAreTinted() {
        WebAppActivity a = Launcher.launch();
        // Each pair is an icon and a tint. In order: a web URL, an asset file name, an icon-set
        // name with no tint, a green tint, a white tint, the word keep, and an unknown name.
        String[][] entries = {{"https://icons.example/web.png", null}, {"tool.png", null}, {"open", null},
                {"open", "#4caf50"}, {"open", "#ffffff"}, {"open", "keep"}, {"no-such-icon", null}};
        for (String[] entry : entries) {
            page(a).addNavbarItem("Entry", "entry", entry[0], entry[1]);
        }
        idle();
        ImageView[] icons = new ImageView[entries.length];
        for (int i = 0; i < icons.length; i++) {
            icons[i] = row(menu(a), i).findViewById(ResourceIds.navbar_icon);
        }

        // URLs and bare file names both go through the image loader, file names from the app's
        // html5/app assets, and neither gets a colour filter.
        assertTrue(ImageLoader.getInstance().getLoadingUriForView(icons[0]).startsWith("https://icons.example/web.png"));
        assertTrue(ImageLoader.getInstance().getLoadingUriForView(icons[1]).startsWith("assets://html5/app/tool.png"));
        assertNull(icons[0].getColorFilter());
        assertNull(icons[1].getColorFilter());
        PorterDuffColorFilter black = new PorterDuffColorFilter(Color.BLACK, PorterDuff.Mode.SRC_ATOP);
        assertEquals(DrawableIds.nav_open, shadowOf(icons[2].getDrawable()).getCreatedFromResId());
        // An icon-set icon with no tint is tinted black and drawn at alpha 138. An explicit colour
        // replaces the black and leaves the alpha full at 255.
        assertEquals(black, icons[2].getColorFilter());
        assertEquals(138, icons[2].getImageAlpha());
        assertEquals(new PorterDuffColorFilter(Color.parseColor("#4caf50"), PorterDuff.Mode.SRC_ATOP), icons[3].getColorFilter());
        assertEquals(255, icons[3].getImageAlpha());
        // White does not stay white: it ends up with the same black filter. keep leaves the icon
        // with no filter.
        assertEquals(black, icons[4].getColorFilter());
        assertNull(icons[5].getColorFilter());
        // An unknown icon name falls back to the star icon.
        assertEquals(DrawableIds.nav_star, shadowOf(icons[6].getDrawable()).getCreatedFromResId());
    }

    @Test
    public void pageNamesThePremiumEntry() {
        WebAppActivity a = Launcher.launch();
        page(a).setPremiumText("Go Pro");
        idle();
        // The premium entry comes last, after Latest Updates, and takes the page's text.
        assertTrue(menuTitles(a), menuTitles(a).endsWith("Latest Updates, Go Pro"));
    }
}
