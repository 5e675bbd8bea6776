// Plain stand-in for the Google Play Games sign-in (play-services-games), which needs the Google
// Play services app and which Maven can't serve here. It signs in no Google account of its own:
// the sign-in intent goes to whatever answers its action (under Robolectric, the test), and that
// answer signs a player in only when it is RESULT_OK and carries a player id.
package com.google.android.gms.games;

import android.app.Activity;
import android.content.Intent;

public final class GamesSignIn {

    public static final String ACTION_SIGN_IN = "com.google.android.gms.games.SIGN_IN";
    public static final String EXTRA_APP_ID = "com.google.android.gms.games.APP_ID";
    public static final String EXTRA_PLAYER_ID = "com.google.android.gms.games.PLAYER_ID";

    private GamesSignIn() {
    }

    /**
     * The intent to start for a result; appId is the game's Play Games id.
     */
    public static Intent getSignInIntent(String appId) {
        return new Intent(ACTION_SIGN_IN).putExtra(EXTRA_APP_ID, appId);
    }

    /**
     * The signed-in player's id from the sign-in result, or null if no one signed in.
     */
    public static String getPlayerId(int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK || data == null) {
            return null;
        }
        return data.getStringExtra(EXTRA_PLAYER_ID);
    }
}
