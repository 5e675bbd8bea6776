/*
 * Calls WebAppInterface methods directly, as the page's JavaScript would, to check chat, the
 * premium upgrade, interstitial ads, game sign-in, achievements, high scores, analytics and fan
 * mail. launch fetches the interface the activity registered under the name Android, then clears
 * page calls and queued intents so each test sees only its own. The bridge's effects are read only
 * after idle has run the main looper. Dialog fragments are found by tag after idling, and list
 * rows are read through row and icon.
 */
package com.bravimex.webapp.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.bravimex.apps.library.ResourceIds;
import com.bravimex.guns.peacemaker.R;
import com.google.android.gms.games.GamesSignIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import servers.InboxServer;

/** Account, chat, premium, ads, games, analytics and fan mail as the page reaches them. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageCalls.class)
public class BridgeAccountTest {

    private WebAppActivity activity;
    private WebAppInterface page;

    @Before
    public void launch() {
        activity = Launcher.launch();
        // The object registered with the WebView under the name Android is the one the page's
        // script calls.
        page = (WebAppInterface) shadowOf(Launcher.webView(activity)).getJavascriptInterface("Android");
        PageCalls.urls.clear();
        shadowOf(activity).clearNextStartedActivities();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Idles first because DialogFragment.show commits its transaction asynchronously; until that
     * runs, findFragmentByTag returns null.
     */
    private View fragmentView(String tag) {
        idle();
        return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getView();
    }

    @Test
    public void chatOpensOnlyForASignedInAccount() {
        // Without a signed-in account, loadChat loads nothing into the chat bar and leaves chat
        // closed.
        page.loadChat("saloon", "Howdy", false);
        idle();
        WebView chat = activity.findViewById(R.id.wvChatBar);
        assertNull(shadowOf(chat).getLastLoadedUrl());
        assertFalse(page.isChatOpen());

        // sendChatMessage still reaches the chat view, with the apostrophe escaped for the
        // javascript string literal.
        page.sendChatMessage("Who's there");
        idle();
        assertEquals("javascript:androidChatMessage('Who\\'s there')", shadowOf(chat).getLastLoadedUrl());
        page.closeChat();
        idle();
        assertFalse(page.isChatOpen());
    }

    @Test
    public void vendorStoreUpgradeAsksForASignedInAccountAndAdsStillShow() {
        assertFalse(page.getIsPremium());
        assertTrue(page.checkIfUpgradeAvailable());
        // In this default build goPremium asks for an account sign-in instead of starting a
        // purchase.
        page.goPremium();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("You must be signed in to your Nimbus Soft Account to upgrade.", shadowOf(ask).getMessage().toString());
        assertFalse(page.getIsPremium());

        // popInterstitial(false) shows an ad dialog whose content holds the Ad label first and a
        // close control second.
        page.popInterstitial(false);
        idle();
        Dialog ad = ShadowDialog.getLatestDialog();
        assertTrue(ad.isShowing());
        ViewGroup placeholder = (ViewGroup) ((ViewGroup) ad.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("Ad", ((TextView) placeholder.getChildAt(0)).getText().toString());
        placeholder.getChildAt(1).performClick();
        idle();
        assertFalse(ad.isShowing());
        // The call with true opens a new dialog rather than reusing the closed one.
        page.popInterstitial(true);
        idle();
        assertTrue(ShadowDialog.getLatestDialog() != ad && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    @Config(application = StoreApps.PlayStore.class)
    public void onGooglePlayTheUpgradeStaysUnpaidAndTheGamesButtonFollowsTheSignIn() {
        // In the Play Store application build goPremium shows no dialog and starts no activity.
        page.goPremium();
        idle();
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(page.getIsPremium());

        // The games button is shown while the player is not signed in to games.
        page.checkForPlayGamesButtion();
        idle();
        assertEquals("javascript:setPlayGamesButtonVisible(true)", PageCalls.last("setPlayGamesButtonVisible"));
        page.doPlayGamesSignIn();
        idle();
        ShadowActivity.IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(GamesSignIn.ACTION_SIGN_IN, signIn.intent.getAction());
        // A cancelled sign-in leaves the button visible.
        shadowOf(activity).receiveResult(signIn.intent, Activity.RESULT_CANCELED, null);
        idle();
        assertEquals("javascript:setPlayGamesButtonVisible(true)", PageCalls.last("setPlayGamesButtonVisible"));

        page.doPlayGamesSignIn();
        idle();
        signIn = shadowOf(activity).getNextStartedActivityForResult();
        // A result that carries a player id hides the button.
        shadowOf(activity).receiveResult(signIn.intent, Activity.RESULT_OK,
                new Intent().putExtra(GamesSignIn.EXTRA_PLAYER_ID, "p1"));
        idle();
        assertEquals("javascript:setPlayGamesButtonVisible(false)", PageCalls.last("setPlayGamesButtonVisible"));
    }

    @Test
    public void achievementsAndHighScoresAreListed() {
        // Progress is a percent: 100 lists as Unlocked with the achievement icon, 40 as 40%
        // complete with the locked icon, and quickdraw comes first in the list.
        page.submitAchievement("sharpshooter", 40);
        page.submitAchievement("quickdraw", 100);
        // Both scores for the same board are kept and ranked highest first, so 300 is #1 and 120
        // is #2.
        page.submitHighScore("duel", "120");
        page.submitHighScore("duel", "300");
        idle();

        page.viewAchievements();
        ListView list = fragmentView("dialog").findViewById(R.id.info_dialog_list);
        // populateItems makes the list build its row views so that getChildAt can read them.
        shadowOf(list).populateItems();
        assertEquals("quickdraw Unlocked", row(list, 0));
        assertEquals(R.drawable.hs_achievement, icon(list, 0));
        assertEquals("sharpshooter 40% complete", row(list, 1));
        assertEquals(R.drawable.locked_achievement, icon(list, 1));
        // Dismisses the first dialog so that the next fragment found under the same tag is the
        // high score one.
        list.getRootView().findViewById(R.id.info_dialog_dismiss).performClick();
        idle();

        page.viewHighScores("duel");
        list = fragmentView("dialog").findViewById(R.id.info_dialog_list);
        shadowOf(list).populateItems();
        assertEquals(2, list.getCount());
        assertEquals("300 #1", row(list, 0));
        assertEquals("120 #2", row(list, 1));
    }

    /**
     * Joins title and description with a space; for example 300 and #1 give "300 #1".
     */
    private static String row(ListView list, int position) {
        View row = list.getChildAt(position);
        return ((TextView) row.findViewById(R.id.info_item_title)).getText() + " "
                + ((TextView) row.findViewById(R.id.info_item_description)).getText();
    }

    /**
     * Reads the resource id the icon's drawable was created from.
     */
    private static int icon(ListView list, int position) {
        ImageView icon = list.getChildAt(position).findViewById(R.id.info_item_icon);
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    /** How many event hits of the page's category Game with this action and label the analytics stand-in received. */
    private static long hits(String action, String label) {
        return InboxServer.ANALYTICS.received().stream().filter(hit -> "event".equals(hit.get("t")) && "Game".equals(hit.get("ec"))
                && action.equals(hit.get("ea")) && label.equals(hit.get("el"))).count();
    }

    @Test
    public void eventsAndErrorsReachAnalyticsAndFanMailOpensTheForm() throws Exception {
        page.trackEvent("Game", "Won", "Duel", false);
        page.logError("Game", "Crash", "Out of bullets");
        // One logError call yields two matching hits, per this wait condition; waitFor polls
        // because the hits arrive asynchronously.
        Launcher.waitFor(() -> hits("Won", "Duel") == 1 && hits("Crash", "Out of bullets") == 2);

        // showFanmail opens a dialog fragment tagged fanmail whose info text names the app.
        page.showFanmail();
        TextView info = fragmentView("fanmail").findViewById(ResourceIds.tvFeedbackInfo);
        assertEquals("Tell me what you like about Peacemaker!", info.getText().toString());
    }
}
