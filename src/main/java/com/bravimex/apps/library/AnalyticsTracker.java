package com.bravimex.apps.library;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.AsyncTask;
import android.util.Pair;
import android.view.Display;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.UUID;

/**
 * Sends Measurement Protocol hits over HTTP POST: screen views, events and transactions. Each hit
 * goes to the given tracking id and sometimes also to a fixed second property. The client id
 * persists across launches through shared preferences.
 */
public class AnalyticsTracker {
    private String trackingId;
    private String appName;
    private String appVersion;
    private String packageName;
    private String installerPackage;
    private SharedPreferences prefs;

    private String clientId;
    private Context context;

    /**
     * Constructor
     *
     * @param context    pass the application context
     * @param trackingId pass the Google Analytics code for your app
     * @param appName    pass the app name that you want to appear in analytics report
     * @param appVersion pass the app version
     * @param store      pass 1 for APE, 2 for Play, and 3 for Amazon
     */
    public AnalyticsTracker(Context context,
                            String trackingId,
                            String appName,
                            String appVersion,
                            String store) {
        this.context = context;
        this.trackingId = trackingId;
        this.appName = appName;
        this.appVersion = appVersion;
        // The package and installer names are taken once, at construction. Later changes to the
        // installer are not seen.
        this.packageName = this.context.getPackageName();
        this.installerPackage = this.context.getPackageManager()
                .getInstallerPackageName(this.context.getPackageName());

        // The installer name is replaced only when it is missing or has no dot. The store code
        // then picks a known store package. Any store value other than "1", "2" or "3" leaves the
        // original value, which may be null.
        if (this.installerPackage == null ||
                !this.installerPackage.contains(".")) {
            if ("1".equals(store)) this.installerPackage = "com.bravimex.market";       //APE
            if ("2".equals(store)) this.installerPackage = "com.android.vending";  //Play
            if ("3".equals(store)) this.installerPackage = "com.amazon.venezia";   //Amazon
        }

        //store the clientId for the app
        prefs = context.getSharedPreferences("ah_prefs", Context.MODE_PRIVATE);
        // "0" is the sentinel for "no id stored yet". A fresh UUID is generated and saved once, so
        // every later hit from this install reuses the same cid.
        clientId = prefs.getString("ah_uuid", "0");
        if (clientId.contentEquals("0")) {
            clientId = UUID.randomUUID().toString();
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("ah_uuid", clientId);
            editor.apply();
        }
    }


    /**
     * Sends a single transaction hit. Tax and shipping are always zero and the currency is always
     * USD.
     */
    private void sendTransaction(String trackingId, Double cost,
                                 String transactionId, String productName) {

        // only 70% of the cost is reported as revenue
        cost = cost * 0.7;

        List<Pair> queryParams = new ArrayList<>();
        queryParams.add(new Pair<>("v", "1"));
        queryParams.add(new Pair<>("tid", trackingId));
        queryParams.add(new Pair<>("cid", clientId));
        queryParams.add(new Pair<>("t", "transaction"));
        queryParams.add(new Pair<>("an", appName));
        queryParams.add(new Pair<>("av", appVersion));
        queryParams.add(new Pair<>("ti", transactionId));
        queryParams.add(new Pair<>("ta", productName));
        // The revenue is the scaled cost, printed by Double.toString. For example, a cost of 10.0
        // is sent as "7.0". A null cost throws when it is unboxed, before any hit is queued.
        queryParams.add(new Pair<>("tr", Double.toString(cost)));
        queryParams.add(new Pair<>("ts", "0.00"));
        queryParams.add(new Pair<>("tt", "0.00"));
        queryParams.add(new Pair<>("c", "USD"));

        new SendHitTask().execute(queryParams);
    }

    private void sendEvent(String trackingId, String category,
                           String action, String label) {
        List<Pair> queryParams = new ArrayList<>();
        queryParams.add(new Pair<>("v", "1"));
        queryParams.add(new Pair<>("tid", trackingId));
        queryParams.add(new Pair<>("cid", clientId));
        queryParams.add(new Pair<>("t", "event"));
        queryParams.add(new Pair<>("an", appName));
        queryParams.add(new Pair<>("av", appVersion));
        queryParams.add(new Pair<>("ec", category));
        queryParams.add(new Pair<>("ea", action));
        queryParams.add(new Pair<>("el", label));

        new SendHitTask().execute(queryParams);
    }

    /**
     * The resolution reported is the size of the default display at the time of the call,
     * formatted as "WIDTHxHEIGHT", for example "1080x1920".
     */
    private void sendScreenView(String trackingId, String screenName) {
        // Get the screen resolution
        WindowManager wm = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        int width = point.x;
        int height = point.y;

        String resolution = Integer.toString(width) + "x" + Integer.toString(height);

        List<Pair> queryParams = new ArrayList<>();
        queryParams.add(new Pair<>("v", "1"));
        queryParams.add(new Pair<>("tid", trackingId));
        queryParams.add(new Pair<>("cid", clientId));
        queryParams.add(new Pair<>("t", "appview"));
        queryParams.add(new Pair<>("an", appName));
        queryParams.add(new Pair<>("av", appVersion));
        queryParams.add(new Pair<>("cd", screenName));
        queryParams.add(new Pair<>("sr", resolution));

        //send only if the installer package is a proper value - else don't send
        if (installerPackage != null && installerPackage.contains(".")) {
            // The aiid parameter is added only for dotted package names. In that way a null or
            // malformed installer value is left out of the hit instead of being sent.
            queryParams.add(new Pair<>("aiid", installerPackage));
        }

        new SendHitTask().execute(queryParams);
    }


    /**
     * Sends an event hit only if this is first time that the app has been launched
     *
     * @param label label for the event
     */
    public void trackInstall(String label) {
        // The install flag is 0 until the first call here sets it to 1. The installation events
        // are therefore sent at most once per install, even if the sends themselves fail.
        int installFlag = prefs.getInt("installFlag", 0);

        if (installFlag == 0) {
            sendEvent(trackingId, "Installation", "Edition", label);  //for this app
            sendEvent("UA-XXXXXXXX-16", "Installation", "Edition", label);  //for the fixed second property

            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("installFlag", 1);
            editor.apply();

            //send package check event
            if (packageName != null && packageName.trim().length() > 0) {
                sendEvent(trackingId, "Package Check", "Android", packageName);
            }
        }
    }

    /**
     * Called to report a view to a particular screen in the app
     *
     * @param trackingId tracking ID to report to
     * @param screenName name of the screen
     */
    public void trackAppView(String trackingId, String screenName) {
        sendScreenView(trackingId, screenName);
    }

    /**
     * Called to record a transaction or donation
     *
     * @param label       not used
     * @param productName name of the product / donation reference
     * @param cost        Cost of the product in dollars
     */
    public void trackTransaction(String label, String productName, Double cost) {
        // The transaction id is "t" followed by a random number from 1000 to 9998 (nextInt(8999)
        // gives 0 to 8998), for example "t1000". Ids can repeat across transactions.
        String transactionId = "t" + Integer.toString((new Random()).nextInt(8999) + 1000);

        //send to our property
        sendTransaction(trackingId, cost, transactionId, productName);

        //send to the fixed transaction property
        sendTransaction("UA-XXXXXXXX-17", cost, transactionId, productName);
    }

    /**
     * Called to record that a checkout was started
     *
     * @param productName name of the product
     * @param storeName   name of the store that takes the payment
     */
    public void trackCheckout(String productName, String storeName) {
        sendEvent(trackingId, "Checkout", storeName, productName);
    }

    /**
     * Called to report an event in the app such as an action
     *
     * @param category         name of category of the event
     * @param action           name of the action
     * @param label            name of the label
     * @param alsoAPEReporting if yes, also reports to the fixed second property
     */
    public void trackEvent(String category,
                           String action, String label,
                           boolean alsoAPEReporting) {
        sendEvent(trackingId, category, action, label);

        //report to ape
        if (alsoAPEReporting) {
            sendEvent("UA-XXXXXXXX-16", category, action, label);
        }
    }

    /**
     * Called to tell Google Analytics to record a screen view event
     *
     * @param screenName  name of the screen view
     * @param alsoAPEReporting if yes, also reports the app name as a screen view to the fixed second property
     */
    public void trackScreen(String screenName, boolean alsoAPEReporting) {

        // The screen view always goes to this app's property. The second property receives the app
        // name instead of screenName.
        sendScreenView(trackingId, screenName);

        //report to ape
        if (alsoAPEReporting) {
            sendScreenView("UA-XXXXXXXX-16", appName);
        }
    }


    /**
     * Async task that performs actual sending of the data to Measurement Protocol API
     * (runs the request off the main thread)
     */
    private class SendHitTask extends AsyncTask<List<Pair>, Void, String> {
        protected String doInBackground(List<Pair>... queryParams) {

            try {
                //Configure the connection
                URL url = new URL("https://www.google-analytics.com/collect");
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("POST");
                connection.setDoInput(true);
                connection.setDoOutput(true);

                OutputStream out = connection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(out, "UTF-8"));
                // The body is built from the first list only. Any extra lists passed to execute
                // are ignored.
                writer.write(FormEncoder.encode(queryParams[0]));
                writer.flush();
                writer.close();
                out.close();

                connection.connect();

                BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                String response = in.readLine();
                in.close();
                connection.disconnect();
                return response;

            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

    }

    public void placeholder(String trackingId, String screenName) {

    }


}//end of class
