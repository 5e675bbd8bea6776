package com.bravimex.apps.library;

import static com.bravimex.apps.library.AppUi.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bravimex.webapp.core.Launcher;
import com.bravimex.webapp.core.WebAppActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** The side menu's own entries (about, feedback, latest updates) and its social links. */
@RunWith(RobolectricTestRunner.class)
public class NavbarMenuTest {

    @Before
    public void setUp() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @Test
    public void aboutEntryListsTheAppAndItsMakerAndOpensTheLinks() throws Exception {
        WebAppActivity a = Launcher.launch();
        tapMenu(a, "About Peacemaker");
        waitFor(() -> dialog(a, "dialog") != null);
        Dialog about = dialog(a, "dialog");

        assertEquals("About Peacemaker", ((TextView) about.findViewById(R.id.info_dialog_title)).getText().toString());
        assertEquals("Peacemaker v1.0, Developer, Support Community, Watch Orchard Soft, Dev's Gaming Channel, "
                + "Follow Orchard Soft, Follow the Developer, Contact, Become a Patron, Donation", rowTitles(about));
        assertEquals("Powered by Web App Core v4.2 by Example Studio.",
                ((TextView) rowView(about, 0).findViewById(R.id.info_item_description)).getText().toString());
        assertEquals(View.GONE, rowView(about, 1).findViewById(R.id.info_item_icon).getVisibility());

        tapRow(about, "Watch Orchard Soft");
        assertEquals("https://www.youtube.com/user/northwindstudio", startedUrl(a));
    }

    @Test
    public void tvModeHasACompactMenuAndAMinimalAboutThatOpensNoBrowser() throws Exception {
        UiModeManager uiMode = (UiModeManager) app().getSystemService(Context.UI_MODE_SERVICE);
        shadowOf(uiMode).setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
        WebAppActivity a = Launcher.launch();

        assertEquals("Sponsor, Send Feedback, About Peacemaker, Remove Advertising", menuTitles(a));
        assertEquals(View.GONE, a.findViewById(ResourceIds.navbar_social_area).getVisibility());
        tapMenu(a, "About Peacemaker");
        waitFor(() -> dialog(a, "dialog") != null);
        Dialog about = dialog(a, "dialog");
        assertEquals("Peacemaker v1.0, Developer, Watch Orchard Soft, Dev's Gaming Channel, Contact", rowTitles(about));
        tapRow(about, "Watch Orchard Soft");
        assertNull(startedUrl(a));
    }

    @Test
    public void feedbackEntrySendsOnlyWrittenFeedbackAndThanksEvenWithoutAServer() {
        WebAppActivity a = Launcher.launch();
        tapMenu(a, "Send Feedback");
        Dialog feedback = dialog(a, "feedbackdialog");
        assertTrue(((TextView) feedback.findViewById(ResourceIds.tvFeedbackInfo)).getText().toString()
                .startsWith("I am always looking for ways to expand and improve Peacemaker."));

        feedback.findViewById(ResourceIds.btnFeedbackSubmit).performClick();
        idle();
        assertNull(ShadowToast.getTextOfLatestToast());
        assertTrue(feedback.isShowing());

        ((EditText) feedback.findViewById(ResourceIds.etFeedbackContent)).setText("More guns, please");
        feedback.findViewById(ResourceIds.btnFeedbackSubmit).performClick();
        idle();
        assertEquals("Thank you for your feedback!", ShadowToast.getTextOfLatestToast());
        assertNull(a.getSupportFragmentManager().findFragmentByTag("feedbackdialog"));
    }

    @Test
    public void latestUpdatesEntryTakesTheCategoryTitleAndOpensTheStorePage() {
        WebAppActivity a = Launcher.launch();
        tapMenu(a, "Latest Updates");
        androidx.appcompat.app.AlertDialog updates = latestAlert();
        assertEquals("Latest Updates", title(updates));
        updates.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("https://store.acme-soft.example/app.php?app=1042", startedUrl(a));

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
        int[] buttons = {ResourceIds.navbar_social_area_facebook, ResourceIds.navbar_social_area_twitter,
                ResourceIds.navbar_social_area_youtube, ResourceIds.navbar_social_area_hangar};
        String[] pages = {"https://www.facebook.com/sampleapps", "https://twitter.com/sampleapps",
                "https://www.youtube.com/user/sampleapps", "https://www.youtube.com/channel/SAMPLE_CHANNEL_ID"};
        for (int i = 0; i < buttons.length; i++) {
            a.findViewById(buttons[i]).performClick();
            assertEquals(pages[i], startedUrl(a));
        }
        assertFalse(a.findViewById(ResourceIds.tvFindUsNavbar).getVisibility() == View.VISIBLE);
    }
}
