/*
 * Looks up the developer avatar token on a background thread, then opens the about dialog on the
 * activity's main thread. The stored flags and texts are passed on unchanged through the posted
 * runnable. On success, the token from the first object of the JSON array reply is appended to the
 * image address. Any failure, including a timeout or a reply without "token", posts the fallback
 * that passes an empty URL.
 */
package com.bravimex.apps.library;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;

class AvatarTokenFetcher implements Runnable
{
    final AccountManager accountManager;
    final boolean dark;
    final boolean compact;
    final String appVersion;
    final String changelogContent;
    final String marketId;

    AvatarTokenFetcher(AccountManager manager, boolean dark, boolean compact, String appVersion, String changelogContent, String marketId)
    {
        this.accountManager = manager;
        this.dark = dark;
        this.compact = compact;
        this.appVersion = appVersion;
        this.changelogContent = changelogContent;
        this.marketId = marketId;
    }

    @Override
    public void run() {
        String url = "";
        try
        {
            // get actual photo URL
            URL u = new URL("https://tokens.northwind.example/api.php?f=3&un=sampledev");
            HttpURLConnection conn = (HttpURLConnection)u.openConnection();
            // Waits up to 60000 milliseconds for the connection.
            conn.setConnectTimeout(60000);

            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            String apiResponse = reader.readLine();
            reader.close();
            conn.disconnect();
            JSONArray resultArray = new JSONArray(apiResponse);
            url = "https://tokens.northwind.example/gettoken.php?s=72&f=37&p=" + resultArray.getJSONObject(0).getString("token");

            // showAboutDialog creates dialogs, so it is posted to the UI thread rather than called
            // from this background thread.
            accountManager.activity.runOnUiThread(new AvatarLoadRunnable(this, url));

        }
        catch(Exception ex)
        {
            Log.d("Avatar Fetch Error", ex.toString());
            accountManager.activity.runOnUiThread(new AvatarFallbackRunnable(this));
        }
    }
}
