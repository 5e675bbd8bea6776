/*
 * Runs the app under the PlayStore application while PageCalls records page calls. It checks games
 * sign-in from both the side menu and the page, and uses the first menu entry's colour to show the
 * signed-in state. It also checks the achievement and high-score lists the page asks to show.
 * signInAs answers the sign-in activity that the app starts, and shownList reads the shown list
 * dialog and then dismisses it.
 */
package com.bravimex.webapp.core;

import static com.bravimex.webapp.core.ActivityDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;
import androidx.test.platform.app.InstrumentationRegistry;

import com.bravimex.apps.library.NavbarItem;
import com.bravimex.apps.library.PickerItem;
import com.bravimex.apps.library.R;
import com.google.android.gms.games.GamesSignIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Play Games sign-in from the menu and the page; achievements and high scores shown to the player. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageCalls.class, application = StoreApps.PlayStore.class)
public class ActivityGamesTest {

    @Before
    public void clearPageCalls() {
        PageCalls.urls.clear();
    }

    private static void signInAs(WebAppActivity activity, String player) {
        // Takes the sign-in request that the app started. The test requires the games sign-in
        // action and request code 114.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(GamesSignIn.ACTION_SIGN_IN, request.intent.getAction());
        assertEquals(114, request.requestCode);
        // Replies with result code -1 (Activity.RESULT_OK) and the player id, as the sign-in
        // screen would, then idles so the app handles the result.
        shadowOf(activity).receiveResult(request.intent, -1, new Intent().putExtra(GamesSignIn.EXTRA_PLAYER_ID, player));
        idle();
    }

    private static String gamesColor(WebAppActivity activity) {
        // The games entry is expected first in the menu. Its colour is null while signed out and
        // #A4C639 while signed in.
        NavbarItem games = (NavbarItem) menu(activity).getAdapter().getItem(0);
        assertEquals("Google Play Games", games.getTitle());
        return games.getColor();
    }

    @Test
    public void signInAndOutFromMenuAndPage() {
        WebAppActivity activity = Launcher.launch();
        assertNull(gamesColor(activity));
        clickMenuItem(activity, "Google Play Games");
        signInAs(activity, "player-1");
        // After sign-in, the page is told to hide its own games button.
        assertEquals("javascript:setPlayGamesButtonVisible(false)", PageCalls.last("setPlayGames"));
        assertEquals("#A4C639", gamesColor(activity));

        // The sign-in survives a stop and start of the activity, so asking again still hides the
        // page's button.
        InstrumentationRegistry.getInstrumentation().callActivityOnStop(activity);
        InstrumentationRegistry.getInstrumentation().callActivityOnStart(activity);
        PageCalls.urls.clear();
        bridge(activity).checkForPlayGamesButtion();
        idle();
        assertEquals("javascript:setPlayGamesButtonVisible(false)", PageCalls.last("setPlayGames"));

        // A second tap on the entry signs out, shows a toast and tells the page to show its button
        // again.
        clickMenuItem(activity, "Google Play Games");
        assertEquals("Signed Out of Google Play", ShadowToast.getTextOfLatestToast());
        assertEquals("javascript:setPlayGamesButtonVisible(true)", PageCalls.last("setPlayGames"));
        assertNull(gamesColor(activity));
        // A sign-in started from the page goes through the same request, which signInAs answers.
        bridge(activity).doPlayGamesSignIn();
        idle();
        signInAs(activity, "player-1");
        assertEquals("#A4C639", gamesColor(activity));
    }

    @Test
    public void achievementsAndHighScoresAreShown() {
        WebAppActivity activity = Launcher.launch();
        WebAppInterface page = bridge(activity);
        page.submitAchievement("first_shot", 100);
        page.submitAchievement("sharpshooter", 40);
        page.submitHighScore("duel", "120");
        page.submitHighScore("duel", "300");
        idle();

        page.viewAchievements();
        idle();
        // The achievement at 100 shows as Unlocked, and the one at 40 shows as 40% complete.
        assertEquals("[first_shot Unlocked, sharpshooter 40% complete]", shownList(activity));
        page.viewHighScores("duel");
        idle();
        // Both scores for duel are kept and listed highest first, each with its rank.
        assertEquals("[300 #1, 120 #2]", shownList(activity));
    }

    private static String shownList(WebAppActivity activity) {
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
        // The list's id comes from the library's R, not the app's.
        ListAdapter rows = ((ListView) dialog.getView().findViewById(R.id.info_dialog_list)).getAdapter();
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < rows.getCount(); i++) {
            PickerItem row = (PickerItem) rows.getItem(i);
            shown.append(i > 0 ? ", " : "").append(row.getTitle()).append(' ').append(row.getDescription());
        }
        // Dismisses the dialog so the next view call can show its own list under the same tag.
        dialog.dismiss();
        idle();
        return "[" + shown + "]";
    }
}
