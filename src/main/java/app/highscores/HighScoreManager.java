/*
 * Keeps local achievements and top scores in one private preferences file named from scoresId, and
 * a Play Games sign-in flag whose lasting part is the stored "player" id. signIn starts the
 * sign-in activity, onActivityResult stores the returned id, autoSignIn restores the flag from it,
 * signOut removes it, and onPause clears only the in-memory flag. The show methods read the file
 * back into an InfoDialog list through showList.
 */
package app.highscores;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.bravimex.apps.library.InfoDialog;
import com.bravimex.apps.library.PickerItem;
import com.google.android.gms.games.GamesSignIn;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;
import java.util.TreeMap;

/**
 * Achievements and high scores of this game, kept on the device in one preferences file, and the
 * Google Play Games sign-in (Play store with a Play Games id only). Like a games client, the
 * sign-in is dropped in onPause (the activity's onStop) and taken up again by autoSignIn (its
 * onStart) until the player signs out.
 */
public class HighScoreManager {

    /**
     * Request code that onActivityResult matches to tell this sign-in result from other results
     * the activity receives.
     */
    private static final int SIGN_IN_REQUEST = 114;
    private static final int MAX_SCORES = 10;

    private AppCompatActivity activity;
    private String playGamesId;
    private boolean playGames;
    private boolean tv;
    private boolean signedIn = false;
    private SharedPreferences prefs;
    private LoginListener loginListener = null;

    public interface LoginListener {
        void onLoginChanged(Boolean signedIn);
    }

    public HighScoreManager(AppCompatActivity activity, String store, String appKey, String scoresId, String playGamesId, boolean tv) {
        this.activity = activity;
        this.playGamesId = playGamesId;
        // signIn and autoSignIn act only when both tests pass; signOut and onActivityResult do not
        // check this flag.
        this.playGames = store.contentEquals("2") && !playGamesId.contentEquals("0");
        this.tv = tv;
        // One file per scoresId holds the "player", "achievement_" and "scores_" keys, and
        // showAchievements tells them apart by these prefixes.
        this.prefs = activity.getSharedPreferences("highscores_" + scoresId, Context.MODE_PRIVATE);
    }

    public void setLoginListener(LoginListener listener) {
        this.loginListener = listener;
    }

    public boolean isSignedIn() {
        return signedIn;
    }

    /**
     * Starts the Play Games sign-in; its result comes back through onActivityResult.
     */
    public void signIn() {
        if (playGames) {
            activity.startActivityForResult(GamesSignIn.getSignInIntent(playGamesId), SIGN_IN_REQUEST);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        String playerId = GamesSignIn.getPlayerId(resultCode, data);
        // The id is stored before the listener hears of the sign-in, so autoSignIn can restore it
        // after the next onPause.
        if (requestCode == SIGN_IN_REQUEST && playerId != null) {
            prefs.edit().putString("player", playerId).apply();
            setSignedIn(true);
        }
    }

    /**
     * Signs in again without asking, if the player signed in before and never signed out.
     */
    public void autoSignIn() {
        // The !signedIn test keeps a repeated onStart from calling the listener again while the
        // flag is already set.
        if (playGames && !signedIn && prefs.getString("player", null) != null) {
            setSignedIn(true);
        }
    }

    public void signOut() {
        prefs.edit().remove("player").apply();
        setSignedIn(false);
    }

    public void onPause() {
        // Clears the flag without calling the listener and keeps the stored id, so autoSignIn
        // restores it later; only signOut removes the id.
        signedIn = false;
    }

    private void setSignedIn(boolean signedIn) {
        this.signedIn = signedIn;
        if (loginListener != null) {
            loginListener.onLoginChanged(signedIn);
        }
    }

    /**
     * Records progress in percent; the achievement unlocks at 100. Progress never goes back.
     */
    public void unlockAchievement(String id, int progress) {
        int saved = prefs.getInt("achievement_" + id, 0);
        // Example: saved 40 with progress 25 stays 40; progress 150 is saved as 100, the value
        // showAchievements treats as unlocked.
        prefs.edit().putInt("achievement_" + id, Math.min(100, Math.max(saved, progress))).apply();
    }

    /**
     * Keeps the board's best scores, highest first. A score is a number.
     */
    public void submitScore(String board, String value) {
        ArrayList<String> scores = getScores(board);
        scores.add(value);
        Collections.sort(scores, new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                // Comparing b before a sorts highest first; a stored or new value that parseDouble
                // rejects throws here, before anything is saved.
                return Double.compare(Double.parseDouble(b), Double.parseDouble(a));
            }
        });
        // With ten saved and one added, the lowest entry after sorting is removed, so a new score
        // below all ten is dropped; equal scores are both kept.
        while (scores.size() > MAX_SCORES) {
            scores.remove(MAX_SCORES);
        }
        prefs.edit().putString("scores_" + board, TextUtils.join("\n", scores)).apply();
    }

    private ArrayList<String> getScores(String board) {
        ArrayList<String> scores = new ArrayList<>();
        String saved = prefs.getString("scores_" + board, "");
        // An empty string would split into one empty entry that parseDouble rejects, so a board
        // with no saved scores gives an empty list.
        if (saved.length() > 0) {
            scores.addAll(Arrays.asList(saved.split("\n")));
        }
        return scores;
    }

    public void showAchievements() {
        ArrayList<PickerItem> items = new ArrayList<>();
        // The TreeMap copy orders entries by key, so achievements appear sorted by id; the
        // "player" and "scores_" keys fail the prefix test.
        for (Map.Entry<String, ?> entry : new TreeMap<>(prefs.getAll()).entrySet()) {
            if (entry.getKey().startsWith("achievement_")) {
                int progress = (Integer) entry.getValue();
                String id = entry.getKey().substring("achievement_".length());
                if (progress >= 100) {
                    items.add(new PickerItem(DrawableIds.hs_achievement, id, null, "Unlocked", null, null, null, id));
                } else {
                    items.add(new PickerItem(DrawableIds.locked_achievement, id, null, progress + "% complete", null, null, null, id));
                }
            }
        }
        showList("Achievements", items);
    }

    public void showLeaderboard(String board) {
        ArrayList<PickerItem> items = new ArrayList<>();
        ArrayList<String> scores = getScores(board);
        for (int i = 0; i < scores.size(); i++) {
            // Scores are stored highest first, so list position i is shown as rank i + 1.
            items.add(new PickerItem(0, scores.get(i), null, "#" + (i + 1), null, null, null, scores.get(i)));
        }
        showList("High Scores", items);
    }

    private void showList(String title, ArrayList<PickerItem> items) {
        // tv selects the dialog's dark theme; no dismiss listener is set, so a tapped row only
        // closes the list.
        InfoDialog dialog = InfoDialog.newInstance(title, "Dismiss", tv, "#A4C639", false);
        dialog.setItems(items);
        dialog.show(activity.getSupportFragmentManager(), "dialog");
    }
}
