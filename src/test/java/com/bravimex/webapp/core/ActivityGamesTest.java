package com.bravimex.webapp.core;

import static com.bravimex.webapp.core.ActivityDriver.bridge;
import static com.bravimex.webapp.core.ActivityDriver.clickMenuItem;
import static com.bravimex.webapp.core.ActivityDriver.idle;
import static com.bravimex.webapp.core.ActivityDriver.menu;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.bravimex.apps.library.InfoDialog;
import com.bravimex.apps.library.NavbarItem;
import com.google.android.gms.games.GamesSignIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Play Games sign-in from the menu and the page, achievements and high scores shown to the player. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageCalls.class, application = StoreApps.PlayStore.class)
public class ActivityGamesTest {

    @Before
    public void clearPageCalls() {
        PageCalls.urls.clear();
    }

    private static void answerSignIn(WebAppActivity activity, String playerId) {
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(GamesSignIn.ACTION_SIGN_IN, request.intent.getAction());
        assertEquals(114, request.requestCode);
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK,
                new Intent().putExtra(GamesSignIn.EXTRA_PLAYER_ID, playerId));
        idle();
    }

    @Test
    public void theMenuSignsInAndOutOfPlayGamesAndThePageHearsOfIt() {
        WebAppActivity activity = Launcher.launch();
        NavbarItem games = (NavbarItem) menu(activity).getAdapter().getItem(0);
        assertEquals("Google Play Games", games.getTitle());
        assertNull(games.getColor());

        clickMenuItem(activity, "Google Play Games");
        answerSignIn(activity, "player-1");

        assertEquals("javascript:setPlayGamesButtonVisible(false)", PageCalls.last("setPlayGamesButtonVisible"));
        assertEquals("#A4C639", ((NavbarItem) menu(activity).getAdapter().getItem(0)).getColor());

        clickMenuItem(activity, "Google Play Games");
        assertEquals("Signed Out of Google Play", ShadowToast.getTextOfLatestToast());
        assertEquals("javascript:setPlayGamesButtonVisible(true)", PageCalls.last("setPlayGamesButtonVisible"));
        assertNull(((NavbarItem) menu(activity).getAdapter().getItem(0)).getColor());
    }

    @Test
    public void thePageSignsInAndTheSignInComesBackOnTheNextStart() {
        WebAppActivity activity = Launcher.launch();
        bridge(activity).doPlayGamesSignIn();
        idle();
        answerSignIn(activity, "player-2");

        InstrumentationRegistry.getInstrumentation().callActivityOnStop(activity);
        InstrumentationRegistry.getInstrumentation().callActivityOnStart(activity);
        PageCalls.urls.clear();
        bridge(activity).checkForPlayGamesButtion();
        idle();
        assertEquals("javascript:setPlayGamesButtonVisible(false)", PageCalls.last("setPlayGamesButtonVisible"));
    }

    @Test
    public void achievementsAndHighScoresAreShownToThePlayer() {
        WebAppActivity activity = Launcher.launch();
        WebAppInterface page = bridge(activity);
        page.submitAchievement("first_shot", 100);
        page.submitAchievement("sharpshooter", 40);
        page.submitHighScore("duel", "120");
        page.submitHighScore("duel", "300");
        idle();

        page.viewAchievements();
        idle();
        assertEquals("[first_shot: Unlocked, sharpshooter: 40% complete]", rows(activity));
        ((InfoDialog) activity.getSupportFragmentManager().findFragmentByTag("dialog")).dismiss();
        idle();

        page.viewHighScores("duel");
        idle();
        assertEquals("[300: #1, 120: #2]", rows(activity));
    }

    private static String rows(WebAppActivity activity) {
        InfoDialog dialog = (InfoDialog) activity.getSupportFragmentManager().findFragmentByTag("dialog");
        ListView list = (ListView) dialog.getView().findViewById(com.bravimex.apps.library.R.id.info_dialog_list);
        StringBuilder rows = new StringBuilder("[");
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            com.bravimex.apps.library.PickerItem item = (com.bravimex.apps.library.PickerItem) list.getAdapter().getItem(i);
            rows.append(i > 0 ? ", " : "").append(item.getTitle()).append(": ").append(item.getDescription());
        }
        return rows.append("]").toString();
    }
}
