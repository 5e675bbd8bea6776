/*
 * Builds store links and market details for an app from its market id, and counts launches in
 * shared preferences so the host can decide when to ask for a rating or show update notices. Each
 * construction reads the stored counters, may start a background update check, increments the
 * counters and writes them back, so each new instance counts as one run. The rate dialog, update
 * dialog and Play nag appear only when the host calls maybeShowRateDialog, checkNotices or
 * showGplayNag, and their buttons write to the same preferences the constructor reads. The result
 * of the background check reaches the fields and preferences later, on the UI thread.
 */
package com.bravimex.apps.library;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.UUID;

/**
 * Tracks run counts in the "aap_prefs" preferences to drive the rate-me dialog, the Play nag and
 * update checks, and builds store links for the chosen market. marketId is "1" for the vendor
 * store, "2" for Play, "3" for Amazon and "7" for SlideMe. Ids "8", "9", "11" and "12" only change
 * the market name and keep the vendor URLs.
 */
public class AppPromotion {

    /**
     * Every preferences access in this class goes through this context, including from dialog
     * callbacks shown on another context.
     */
    private Context context;
    private String title;
    /**
     * Browser link for the same listing, used by getShareText; for markets that keep the vendor
     * defaults it equals marketUrl.
     */
    private String webUrl;
    /**
     * Opened by openMarketPage and by the update dialog's Download button; a store app scheme for
     * Play, Amazon and SlideMe, otherwise the vendor page.
     */
    private String marketUrl;
    private String appId;
    private String appVersion;
    private String packageName;
    private String marketId;
    private String campaign;
    /**
     * Loaded from "run_count" and already incremented for this run by the constructor; 5 triggers
     * the rate dialog, 0 follows a dismissal, 99 follows acceptance.
     */
    private int runCount = 0; // used to show a Rate dialog
    private String displayName;
    private String marketName;
    /**
     * Loaded at construction, so a call made right after construction sees the result stored by an
     * earlier run until the background check finishes.
     */
    private boolean updateReady = false;
    /**
     * Last update-server answer other than "current", null or blank, kept in "update_location";
     * "0" when none was stored.
     */
    private String updateLocation;
    /**
     * showGplayNag shows nothing while this is false.
     */
    private boolean gplayNagEnabled = false;
    /**
     * When null, the update task returns before any network request; any non-null value lets the
     * check run.
     */
    private String updatesEnabled = null;
    /**
     * Link prefix for the chosen market that ends where an app identifier is appended, returned by
     * getMarketLink.
     */
    private String marketLink;

    /**
     * Resolves the market first, then, unless appId is "0", runs one step of the launch counters.
     * Preferences are read before they are written, and writes go through apply, so they are saved
     * asynchronously.
     */
    public AppPromotion(Context context, String title, String appId,
                        String appVersion, String packageName, String marketId,
                        String displayName, String campaign, String updatesEnabled) {
        this.context = context;
        this.title = title;
        this.appId = appId;
        this.appVersion = appVersion;
        this.packageName = packageName;
        this.marketId = marketId;
        this.displayName = displayName;
        this.campaign = campaign;
        this.updatesEnabled = updatesEnabled;

        final String MY_PREFS_NAME = "aap_prefs";
        SharedPreferences prefs = context.getSharedPreferences(MY_PREFS_NAME,
                Context.MODE_PRIVATE);

        // have they tried to use the google play app promo?  make sure they have it!
        if (marketId.contentEquals("2")) {
            // The parameter is reassigned as well as the field because every later check in the
            // constructor reads the parameter; a "2" without Play thus gets vendor links and
            // becomes eligible for update checks.
            if (!hasPlayStore(context)) {
                marketId = "1"; // no Play Store installed, fall back to the vendor's own market
                this.marketId = marketId;
            }
        }

        // figure out which market link to encourage user to use
        marketUrl = "https://store.acme-soft.example/" + title.toLowerCase().replace(" ", "-") + ".html";
        // Example: a title "Star Map" yields a page named "star-map.html"; only spaces are
        // replaced, other characters pass through unchanged.
        webUrl = marketUrl;
        marketLink = "https://store.acme-soft.example/app.php?app=";
        marketName = "Acme Store";
        // Each matching block below overwrites the vendor defaults; "1" and any id without a block
        // keep them.
        if (marketId.contentEquals("2")) {
            marketUrl = "market://details?id=" + packageName;
            webUrl = "http://play.google.com/store/apps/details?id=" + packageName;
            marketLink = "market://details?id=";
            marketName = "Google Play";
        }
        if (marketId.contentEquals("3")) {
            marketUrl = "amzn://app/android?p=" + packageName;
            webUrl = "http://www.amazon.com/gp/mas/dl/android?p=" + packageName;
            marketLink = "amzn://app/android?p=";
            marketName = "Amazon Appstore";
        }
        if (marketId.contentEquals("7")) {
            marketUrl = "sam://details?id=" + packageName;
            webUrl = "http://slideme.org/app/" + packageName;
            marketLink = "sam://details?id=";
            marketName = "SlideMe";
        }
        if (marketId.contentEquals("8")) {
            marketName = "Opera Mobile Store";
        }
        if (marketId.contentEquals("9")) {
            marketName = "Anzhi Market";
        }
        if (marketId.contentEquals("11")) {
            marketName = "GetJar";
        }
        if (marketId.contentEquals("12")) {
            marketName = "Aptoide";
        }

        // an appId of "0" disables counting and update checks
        if (appId.contentEquals("0")) {
            // Market fields are already set here, so the getters still work; runCount stays 0 and
            // updateReady false, so the counts trigger no dialog.
            return; // no show!
        }

        int updateCount = 0; // for checking at update server
        int gplayNagCount = 0;

        // SlideMe starts its counters lower
        if (marketId.contentEquals("7")) {
            // These start values apply only when nothing is stored yet; a stored count overrides
            // them.
            updateCount = -5;
            gplayNagCount = -5;
        }

        // retrieve variables
        updateCount = prefs.getInt("updateCount", updateCount);
        gplayNagCount = prefs.getInt("gplayNagCount", gplayNagCount);
        runCount = prefs.getInt("run_count", 0);
        updateReady = prefs.getBoolean("update_ready", false);
        updateLocation = prefs.getString("update_location", "0");

        // only the vendor's own market is checked for updates
        if (updateCount > 3) {
            // Trace from an empty store: constructions read 0, 1, 2, 3 and save 1 to 4; the fifth
            // reads 4, starts the check and saves 2, so later checks fall on every third
            // construction. For other markets the count is never reset and keeps growing.
            if (marketId.contentEquals("1")) {
                // Runs asynchronously; its result is applied after the constructor has returned.
                new UpdateCheckTask().execute();
                updateCount = 1;
            }
        }

        // increment some things
        gplayNagCount = gplayNagCount + 1;
        updateCount = updateCount + 1;
        // The first construction brings run_count to 1, so the fifth makes it 5, the value
        // maybeShowRateDialog waits for.
        runCount = runCount + 1;

        // apply count changes
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("run_count", runCount);
        editor.putInt("updateCount", updateCount);
        editor.putInt("gplayNagCount", gplayNagCount);
        // apply writes to disk asynchronously, while in-process reads of the same preferences see
        // the new values at once.
        editor.apply();

    } // END CONSTRUCTOR

    /**
     * This queries all the activities that can handle market:// links.
     */
    public static List<ResolveInfo> queryMarketActivities(Context context) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://search?q=foo"));
        PackageManager pm = context.getPackageManager();
        return pm.queryIntentActivities(intent, 0);
    }

    /**
     * True when one of those handlers comes from a package whose name contains the Play Store
     * package name; false when none does or the list is empty.
     */
    public static boolean hasPlayStore(Context context) {
        List<ResolveInfo> aMarketInfo = queryMarketActivities(context);
        for (ResolveInfo curInfo : aMarketInfo) {
            if (curInfo.activityInfo.packageName.contains("com.android.vending"))
                return true;
        }
        return false;
    }

    /**
     * This pops up a star rating dialog to promote thumbs up / down factor on markets.
     */
    private void showRateDialog(final Context context) {
        // Builds and shows the dialog at once; title and message combine localized strings with
        // displayName.
        AlertDialog.Builder lBuilder = new AlertDialog.Builder(context);
        lBuilder.setTitle(context.getString(StringIds.rate_me_nagger_title)
                + " " + displayName);
        lBuilder.setCancelable(true);
        lBuilder.setPositiveButton(context.getString(StringIds.dialog_ok_option),
                new DialogInterface.OnClickListener() {
                    // Persists the high count first, then opens the store page with the dialog's
                    // context rather than the stored one.
                    public void onClick(DialogInterface dialog, int which) {
                        // a run count past the trigger keeps this dialog from appearing again
                        runCount = 99;
                        final String MY_PREFS_NAME = "aap_prefs";
                        SharedPreferences prefs = AppPromotion.this.context.getSharedPreferences(
                                MY_PREFS_NAME, Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putInt("run_count", runCount);
                        editor.apply();
                        openMarketPage(context);
                    }
                });
        lBuilder.setNegativeButton(context.getString(StringIds.dialog_harsh_no),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Declining restarts the count at 0, so the dialog returns after five more
                        // constructions; this instance stays quiet because runCount is no longer
                        // 5.
                        resetRunCount();
                    }
                });
        lBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                // Backing out of the dialog counts the same as declining.
                resetRunCount();
            }
        });
        lBuilder.setMessage(context.getString(StringIds.general_greeting) + "  "
                + context.getString(StringIds.general_thanks_for) + " "
                + displayName + ".  "
                + context.getString(StringIds.rate_me_nagger_plea));
        lBuilder.create().show();
    }

    /**
     * Clears both the in-memory count and "run_count", using the stored context.
     */
    private void resetRunCount() {
        runCount = 0;
        final String MY_PREFS_NAME = "aap_prefs";
        SharedPreferences prefs = context.getSharedPreferences(MY_PREFS_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("run_count", runCount);
        editor.apply();
    }

    public String getCampaign() {
        return campaign;
    }

    public void onRequestPermissionsResult(
            int requestCode, String permissions[], int[] grantResults) {
    }

    /**
     * Shows either a no-update notice or a download prompt depending on updateReady at call time;
     * both are cancelable and do nothing further when dismissed.
     */
    public void showUpdateDialog(final Activity activity) {
        if (!updateReady){
            AlertDialog.Builder lBuilder = new AlertDialog.Builder(activity);
            lBuilder.setTitle(activity
                    .getString(StringIds.auto_updater_no_update_header));
            lBuilder.setCancelable(true);
            lBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            lBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    return;
                }
            });
            lBuilder.setMessage(activity.getString(StringIds.auto_updater_no_update_message)
                    + " " + displayName + ".");
            lBuilder.create().show();
        } else {
        AlertDialog.Builder lBuilder = new AlertDialog.Builder(activity);
        lBuilder.setTitle(activity
                .getString(StringIds.auto_updater_update_available_header));
        lBuilder.setCancelable(true);
        lBuilder.setPositiveButton(activity.getString(StringIds.dialog_download),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Download opens marketUrl with whichever app handles its scheme.
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse(marketUrl));
                        activity.startActivity(browserIntent);
                    }
                });
        lBuilder.setNegativeButton(activity.getString(StringIds.dialog_soft_no),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        return;
                    }
                });
        lBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                return;
            }
        });
        lBuilder.setMessage(activity
                .getString(StringIds.auto_updater_update_available_prompt)
                + " " + displayName + " on the Acme Store.  "
                + activity.getString(StringIds.auto_updater_update_available_reason));
        lBuilder.create().show();
        }
    }

    /**
     * Points the user to the Play listing for packageName whatever market this instance uses.
     */
    public void showGplayNag(final Context context) {
        if (gplayNagEnabled == false) {
            return;
        }

        AlertDialog.Builder lBuilder = new AlertDialog.Builder(
                context);
        lBuilder.setTitle(context
                .getString(StringIds.gplay_nag_header));
        lBuilder.setCancelable(true);
        lBuilder.setPositiveButton(context
                .getString(StringIds.dialog_ok_option),
                new DialogInterface.OnClickListener() {
                    public void onClick(
                            DialogInterface dialog, int which) {
                        Intent browserIntent = new Intent(
                                Intent.ACTION_VIEW, Uri
                                .parse("market://details?id="
                                        + packageName));
                        context.startActivity(browserIntent);
                        // Accepting stores -1 in "gplayNagCount" after opening the listing;
                        // declining or cancelling stores -4 instead, and each later construction
                        // adds one to whichever value is stored.
                        SharedPreferences.Editor editor = AppPromotion.this.context.getSharedPreferences(
                                "aap_prefs", Context.MODE_PRIVATE).edit();
                        editor.putInt("gplayNagCount", -1);
                        editor.apply();
                    }
                });
        lBuilder.setNegativeButton(
                context.getString(StringIds.dialog_soft_no),
                new DialogInterface.OnClickListener() {
                    public void onClick(
                            DialogInterface dialog, int which) {
                        SharedPreferences.Editor editor = AppPromotion.this.context.getSharedPreferences(
                                "aap_prefs", Context.MODE_PRIVATE).edit();
                        editor.putInt("gplayNagCount", -4);
                        editor.apply();
                        return;
                    }
                });
        lBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                SharedPreferences.Editor editor = AppPromotion.this.context.getSharedPreferences(
                        "aap_prefs", Context.MODE_PRIVATE).edit();
                editor.putInt("gplayNagCount", -4);
                editor.apply();
                return;
            }
        });
        lBuilder.setMessage(displayName + "  "
                + context.getString(StringIds.gplay_nag_body));
        lBuilder.create().show();

    }

    public String getAppId() {
        return appId;
    }

    /**
     * The link chosen in the constructor decides which app opens: a store app for scheme links, a
     * browser for the vendor page.
     */
    public void openMarketPage(Context ctx) {
        Intent marketIntent = new Intent(Intent.ACTION_VIEW);
        marketIntent.setData(Uri.parse(marketUrl));
        ctx.startActivity(marketIntent);
    }

    public String getTitle() {
        return title;
    }

    public void maybeShowRateDialog(Context ctx) {
        // nag every five runs if user has never dismissed (dialog is configured to reset run_count to 0 upon dismissal)
        if (runCount == 5) {
            showRateDialog(ctx);
        }
    }

    public String getAppVersion() {
        return appVersion;

    }

    public String getMarketLink() {
        return marketLink;
    }

    public String getMarketName() {
        return marketName;
    }

    public String getMarketId() {
        return marketId;
    }

    public String getWebUrl() {
        return webUrl;
    }

    public boolean isUpdateReady() {
        return updateReady;
    }

    /**
     * A random id made on first use and kept in "aap_prefs", so it stays the same for this install.
     */
    public String getInstallId() {
        SharedPreferences prefs = context.getSharedPreferences("aap_prefs",
                Context.MODE_PRIVATE);
        // "0" doubles as the not-yet-created marker; the first call stores a random UUID string
        // and later calls return that same string.
        String installId = prefs.getString("install_id", "0");
        if (installId.contentEquals("0")) {
            installId = UUID.randomUUID().toString();
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("install_id", installId);
            editor.apply();
        }
        return installId;
    }

    public String getShareText() {
        // Example: title "Star Map" on Play gives the title, a space and the browser listing for
        // packageName.
        return title + " " + webUrl;
    }

    /**
     * Shows the update dialog only when an update is ready.
     */
    public void checkNotices(Activity activity) {
        // Sees a result of this run's own update check only after the task has finished and set
        // the field.
        if (updateReady) {
            showUpdateDialog(activity);
        }
    }

    /**
     * Created only by the constructor; reads appId, appVersion, marketId and updatesEnabled from
     * the outer instance and writes updateReady and updateLocation back.
     */
    private class UpdateCheckTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            if (updatesEnabled == null)
                return null;
            try {
                // Query parameters a, v and p carry the app id, version and market id.
                String urlStr = "https://store.acme-soft.example/app_resources/new_check_for_updates.php"
                        + "?a="
                        + appId + "&v=" + appVersion + "&p=" + marketId;
                Log.d("AcmeSoftPromotion", "checking: " + urlStr);

                URL url = new URL(urlStr);
                URLConnection con = url.openConnection();
                BufferedReader in = new BufferedReader(new InputStreamReader(
                        con.getInputStream()));
                // Only the first line of the response is used; an empty body makes readLine return
                // null, which onPostExecute ignores.
                String response = in.readLine();
                in.close();
                return response;
            } catch (Exception e) {
                // Any failure, such as a network error, becomes the "fail" marker.
                return "fail";
            }
        }

        /**
         * Runs on the UI thread. Null, "fail" and blank answers leave state as it was, "current"
         * clears the flag, and any other line marks an update ready and is stored as its location.
         */
        protected void onPostExecute(String result) {
            SharedPreferences.Editor editor = context.getSharedPreferences(
                    "aap_prefs", Context.MODE_PRIVATE).edit();
            if (result == null)
                return;
            if (result.contentEquals("fail"))
                return;
            if (result.contentEquals("current")) {
                updateReady = false;
                editor.putBoolean("update_ready", false);
                editor.apply();
                return;
            }
            // A line of only whitespace is ignored like an empty one.
            if (result.trim().length() < 1)
                return;

            // if we get here, an update is ready! Set 'update_ready' flag and set the update's location
            updateLocation = result;
            updateReady = true;
            editor.putBoolean("update_ready", true);
            editor.putString("update_location", updateLocation);
            editor.apply();
            Log.d("AcmeSoftPromotion", "updateLocation: " + updateLocation);
        }
    }

}
