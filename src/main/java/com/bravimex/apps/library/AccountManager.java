/*
 * Keeps one app's sign-in state for a remote account service and exposes it to the host activity.
 * The constructor reads two stored session ids from private preferences; when both are set,
 * loadAccount posts them on an AsyncTask, and its onPostExecute fills the profile fields, sets
 * loggedIn and notifies the state listener. The login dialog's listener and logout write the same
 * preference keys, so the stored session, the saved sign-in and the premium flag follow the
 * in-memory fields. Cloud calls wrap an action and a payload in a CloudRequest and post it with
 * the session and app fields from a background thread. The parsed CloudResponse goes to a
 * ResultCallback, on that thread, or on the caller's thread for early failures. Menus built with
 * InfoDialog send picks back through dismiss listeners that sign out, open web pages or ask the
 * upgrade listener for a purchase.
 */
package com.bravimex.apps.library;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;
import android.util.Pair;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AccountManager {
    // account status information
    private boolean loggedIn = false;
    /**
     * The profile fields below are set together only in LoginTask.onPostExecute, from the server's
     * reply, and are nulled together in logout. profilePic, billingLevel and dialogColor use "0"
     * to mean none.
     */
    private String userName;
    private String email;
    private String birthDate;
    private String premiumLevel;
    private String profilePic;
    private String billingLevel;

    /**
     * Set only when the constructor gets an API key other than "0". Account requests send it under
     * both "ak" and "apikey", and cloud requests send it as "c".
     */
    private String apiKey;
    private String appCode;
    /**
     * A session id of "0" means no session. The constructor loads an account only when neither
     * stored id is "0", and logout and a failed login set both back to "0".
     */
    private String sessionIdA = "0";
    private String sessionIdB = "0";

    private String appName;
    /**
     * Private preferences holding the session ids ("sida", "sidb"), the saved sign-in ("aasun",
     * "aaspw") and the premium flag ("aaap"). It stays null when the constructor returns early on
     * an API key of "0"; isPremium opens it on demand.
     */
    private SharedPreferences prefs;
    /**
     * Compact mode forces dark on in the constructor and makes aboutMenuListener drop every pick.
     */
    private boolean compact;
    private boolean dark;

    /**
     * Told of each sign-in change through notifyStateChanged: true after a profile loads and false
     * after logout. Only one listener is held, and setting another replaces it.
     */
    private LoginStateListener stateListener = null;
    /**
     * Gets the login dialog's result. The dialog is dismissed and loggedIn is cleared in either
     * case, so the account counts as signed out until loadAccount's reply arrives.
     */
    private com.bravimex.apps.library.LoginFragment.LoginListener loginListener = new LoginFragment.LoginListener() {
        @Override
        public void onLoginResult(androidx.fragment.app.DialogFragment loginFragment, boolean loginSuccess, String sessionA, String sessionB, String aasun, String aaspw, String aaap) {
            loginFragment.dismiss();

            loggedIn = false;
            if(loginSuccess == true)
            {
                sessionIdA = sessionA;
                sessionIdB = sessionB;

                // The new ids and sign-in values are stored before loadAccount runs, so a later
                // launch can resume the session and a failed load can reopen the dialog filled in
                // with them.
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("sida", sessionIdA);
                editor.putString("sidb", sessionIdB);
                editor.putString("aasun", aasun);
                editor.putString("aaspw", aaspw);
                editor.apply();

                loadAccount();
            }
            else
            {
                sessionIdA = "0";
                sessionIdB = "0";

                // clear the premium status and the saved sign-in from the preferences
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("aaap", "0");
                editor.putString("aasun", "0");
                editor.putString("aaspw", "0");
                editor.apply();
            }
        }
    };

    public void setStateListener(LoginStateListener newStateListener)
    {
        this.stateListener = newStateListener;
    }

    /**
     * Handles a pick from the menu built in showAccountMenu by its payload. "signout" logs out and
     * "manage" opens the account site in a browser. "premium" asks the upgrade listener for a
     * purchase, but only when isPremium is false. A dismiss with no item, or an item with no
     * payload, does nothing.
     */
    private InfoDialog.OnDismissListener menuListener = new InfoDialog.OnDismissListener() {
        @Override
        public void onDismiss(PickerItem selectedItem) {
            if(selectedItem != null)
            {
                // process menu selection
                if(selectedItem.getPayload() != null)
                {
                    if(selectedItem.getPayload().contentEquals("signout"))
                    {
                        logout();
                    }

                    if(selectedItem.getPayload().contentEquals("manage"))
                    {
                        String siteUrl = "https://accounts.northwind.example";
                        Intent profileIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(siteUrl));
                        activity.startActivity(profileIntent);
                    }

                    if(selectedItem.getPayload().contentEquals("premium"))
                    {
                        if(isPremium())
                        {
                            // do nothing, already premium
                        }
                        else
                        {
                            if(upgradeListener != null)
                            {
                                upgradeListener.onUpgradeRequested();
                            }
                        }
                    }
                }
            }
        }
    };

    /**
     * With no listener set, a pick of the premium item is ignored.
     */
    public void setUpgradeListener(PremiumStateListener newListener)
    {
        this.upgradeListener = newListener;
    }

    private PremiumStateListener upgradeListener = null;

    /**
     * Handles picks from the about dialog by their payload, each opening a fixed web page with an
     * ACTION_VIEW intent; an unknown payload does nothing. In compact mode every pick is dropped
     * before its payload is read.
     */
    private InfoDialog.OnDismissListener aboutMenuListener = new InfoDialog.OnDismissListener() {
        @Override
        public void onDismiss(PickerItem selectedItem) {
            // process menu result
            if(selectedItem == null)
            {
                return;
            }

            if(compact)
            {
                return;
            }

            if(selectedItem.getPayload().contentEquals("about"))
            {
                // The page path is the app name lowercased, with spaces turned into hyphens; for
                // example, "My App" becomes "my-app".
                String siteUrl = "http://apps.northwind.example/" + appName.toLowerCase().replace(" ", "-") + "/";
                Intent profileIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(siteUrl));
                activity.startActivity(profileIntent);
            }

            if(selectedItem.getPayload().contentEquals("developer"))
            {
                String siteUrl = "https://www.northwind.example/profile.php?u=sampledev";
                Intent profileIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(siteUrl));
                activity.startActivity(profileIntent);
            }

            if(selectedItem.getPayload().contentEquals("support"))
            {
                String siteUrl = "https://www.northwind.example/viewpage.php?p=4";
                Intent profileIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(siteUrl));
                activity.startActivity(profileIntent);
            }

            if(selectedItem.getPayload().contentEquals("apetwit"))
            {
                String siteUrl = "https://twitter.com/northwindstudio";
                Intent profileIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(siteUrl));
                activity.startActivity(profileIntent);
            }

            if(selectedItem.getPayload().contentEquals("devtwit"))
            {
                String siteUrl = "https://twitter.com/sampledev";
                Intent profileIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(siteUrl));
                activity.startActivity(profileIntent);
            }

            if(selectedItem.getPayload().contentEquals("youtube"))
            {
                String siteUrl = "https://www.youtube.com/user/northwindstudio";
                Intent profileIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(siteUrl));
                activity.startActivity(profileIntent);
            }

            if(selectedItem.getPayload().contentEquals("donate"))
            {
                String siteUrl = "https://www.northwind.example/donation/";
                Intent profileIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(siteUrl));
                activity.startActivity(profileIntent);
            }

            if(selectedItem.getPayload().contentEquals("patreon"))
            {
                String siteUrl = "https://www.patreon.com/northwindstudio";
                Intent profileIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(siteUrl));
                activity.startActivity(profileIntent);
            }

            if(selectedItem.getPayload().contentEquals("hangar"))
            {
                String siteUrl = "https://www.youtube.com/channel/EXAMPLE_CHANNEL_ID";
                Intent profileIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(siteUrl));
                activity.startActivity(profileIntent);
            }
        }
    };

    /**
     * Dialog title color sent by the server. "0" means none, and the dialog builders pass null in
     * its place.
     */
    private String dialogColor;
    /**
     * Returns true when any network that the connectivity service lists with the type name WIFI,
     * MOBILE or Ethernet (case ignored) is connected. Networks with other type names are logged
     * but never count.
     */
    private boolean hasNetwork()
    {
        boolean networkAvailable = false;
        ConnectivityManager cmgr = (ConnectivityManager)activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] netInfoList = cmgr.getAllNetworkInfo();

        boolean isWiFi = false;
        boolean isMobile = false;
        boolean isEthernet = false;

        for(NetworkInfo netInfo : netInfoList)
        {
            Log.d("NETWORK TYPE", netInfo.getTypeName());
            if (netInfo.getTypeName().equalsIgnoreCase("WIFI"))
                if (netInfo.isConnected())
                    isWiFi = true;
            if (netInfo.getTypeName().equalsIgnoreCase("MOBILE"))
                if (netInfo.isConnected())
                    isMobile = true;
            if (netInfo.getTypeName().equalsIgnoreCase("Ethernet"))
                if (netInfo.isConnected())
                    isEthernet = true;
        }

        if(isWiFi || isMobile || isEthernet)
        {
            networkAvailable = true;
        }

        return networkAvailable;
    }

    /**
     * The activity, dark and compact are stored before the API-key check, so they are set even
     * when no account service is used. With a key of "0", appCode, apiKey, appName and prefs stay
     * unset and no account is loaded here.
     */
    public AccountManager(androidx.fragment.app.FragmentActivity activity, String appName, String appCode, String apiKey, boolean compact, boolean dark)
    {
        this.activity = activity;
        this.dark = dark;

        this.compact = compact;
        if(this.compact == true)
        {
            this.dark = true;
        }

        if(apiKey.contentEquals("0"))
        {
            // this means that so no login checks will ever be made, and this will always be false
            return;
        }

        // save some fields
        this.appCode = appCode;
        this.apiKey = apiKey;
        this.appName = appName;

        // load the stored login
        if(prefs == null)
        {
            prefs = activity.getSharedPreferences("aaah_prefs", Context.MODE_PRIVATE);
        }
        sessionIdA = prefs.getString("sida", "0");
        sessionIdB = prefs.getString("sidb", "0");

        // A session is resumed only when both stored ids are set. If either is "0", the manager
        // stays signed out and no request is made.
        if(sessionIdA.contentEquals("0") == false && sessionIdB.contentEquals("0") == false)
        {
            loadAccount();
        }
    }

    public boolean isLoggedIn()
    {
        return loggedIn;
    }

    /**
     * Returns true only for a loaded account whose billing level is anything but "0"; signed-out
     * users always get false.
     */
    public boolean hasBilling()
    {
        if(loggedIn == true)
        {
            if(this.billingLevel.contentEquals("0") == false)
            {
                return true;
            }
        }

        return false;
    }

    /**
     * When signed out, this falls back to the "aaap" flag last saved in preferences; when signed
     * in, it reads premiumLevel from the loaded profile. Either way only the exact string "1"
     * counts, so a level such as "2" returns false.
     */
    public boolean isPremium()
    {
        if(loggedIn == false)
        {
            // check if premium from app data
            if(this.prefs == null)
            {
                if(activity == null)
                {
                    return false;
                }

                this.prefs = activity.getSharedPreferences("aaah_prefs", Context.MODE_PRIVATE);
            }

            if(prefs == null)
            {
                return false;
            }
            else
            {
                if(prefs.getString("aaap", "0").contentEquals("1"))
                {
                    return true;
                }
                else
                {
                    return false;
                }
            }
        }

        if(this.premiumLevel.contentEquals("1"))
        {
            return true;
        }

        return  false;
    }

    public String getUserName()
    {
        if(loggedIn == false)
        {
            return null;
        }

        return userName;
    }

    public String getUserEmail()
    {
        if(loggedIn == false)
        {
            return null;
        }

        return email;
    }

    /**
     * Appends the server's picture name to a fixed images path. A name of "0" means the user has
     * no picture and gives null.
     */
    public String getAvatarUrl()
    {
        if(loggedIn == false)
        {
            return null;
        }

        if(this.profilePic.contentEquals("0"))
        {
            return null;
        }

        return "https://accounts.northwind.example/images/" + this.profilePic;
    }

    ///////////////////////////////////////////////////////////////
    // Cloud Utilities
    ///////////////////////////////////////////////////////////////
    public void reportPayPalStatus(boolean purchased)
    {
        // The three report methods differ only in the store code they pass to sendPreNotify ("1",
        // "2" or "3"). A call while signed out sends nothing.
        if(loggedIn == false)
        {
            return;
        }

        sendPreNotify("1", purchased);
    }
    public void reportGooglePlayStatus(boolean purchased)
    {
        if(loggedIn == false)
        {
            return;
        }

        sendPreNotify("2", purchased);
    }
    public void reportAmazonStatus(boolean purchased)
    {
        if(loggedIn == false)
        {
            return;
        }

        sendPreNotify("3", purchased);
    }

    /**
     * Posts a purchase status to the account API as function "4", with the store code as "lp", the
     * flag as "ls" ("1" if purchased, "0" otherwise), the session ids and the app identity. The
     * reply is only logged; premiumLevel changes only on the next account load.
     */
    private void sendPreNotify(String level, boolean purchased)
    {
        String status;
        if(purchased == true)
        {
            status = "1";
        }
        else
        {
            status = "0";
        }

        Log.d("NorthwindAccount", "PreNot For " + level + ":" + status);

        if(loggedIn == true)
        {
            List<Pair> params = new ArrayList<>();
            params.add(new Pair("f", "4"));
            params.add(new Pair("s1", sessionIdA));
            params.add(new Pair("s2", sessionIdB));
            params.add(new Pair("ak", apiKey));
            params.add(new Pair("apikey", apiKey));
            params.add(new Pair("am", appCode));
            params.add(new Pair("lp", level));
            params.add(new Pair("ls", status));

            postIapRequest(params, "https://accounts.northwind.example/api.php");
        }
    }

    /**
     * Creates an empty file in targetFolder for each listed cloud name that has no local file yet.
     * A name whose canonical path falls outside the folder, such as "../x", is logged and skipped.
     * A failure on one name is logged and the loop moves on to the next.
     */
    private void createPlaceholderFiles(final File targetFolder, String[] fileNames)
    {
        if(fileNames == null || fileNames.length == 0)
        {
            return;
        }

        // create the placeholder files
        for(String thisCloudName : fileNames)
        {
            // Names are joined to the folder path as strings, so a name may contain subfolder
            // parts. If a subfolder does not exist, createNewFile throws and the catch logs it.
            String thisFilePath = targetFolder + "/" + thisCloudName;
            File thisLocalFile = new File(thisFilePath);

            try
            {
                if(isInsideFolder(targetFolder, thisLocalFile) == false)
                {
                    Log.e(activity.getString(com.bravimex.apps.library.R.string.app_name), "Placeholder name outside folder: " + thisCloudName);
                    continue;
                }

                if(thisLocalFile.exists())
                {
                    // a local file keeps its data; only missing files get a placeholder
                    continue;
                }
                thisLocalFile.createNewFile();

                FileOutputStream fOut = new FileOutputStream(thisLocalFile);
                String fileData = "";
                fOut.write(fileData.getBytes());
                fOut.flush();
                fOut.close();
            }
            catch(Exception ex)
            {
                ex.printStackTrace();
                Log.e(activity.getString(com.bravimex.apps.library.R.string.app_name), "Placeholder save error!");
            }
        }
    }

    /**
     * Compares canonical paths, which resolve ".", ".." and links. A separator is first appended
     * to the folder path so that a sibling such as /data/app2 does not pass as inside /data/app.
     * The folder itself resolves without the trailing separator and so counts as outside.
     */
    private static boolean isInsideFolder(File folder, File file) throws IOException
    {
        String folderPath = folder.getCanonicalPath();
        if(folderPath.endsWith(File.separator) == false)
        {
            folderPath = folderPath + File.separator;
        }

        return file.getCanonicalPath().startsWith(folderPath);
    }
    /**
     * Result of one cloud call. On success, data is a string, or it is empty with items filled
     * when the server sent an array; on failure, result is "fail", data holds the error text and
     * items is null. time is the server's "time" value on success and the local clock in
     * milliseconds on failure.
     */
    public class CloudResponse
    {
        private String result;
        private String data;
        private Long time;
        private String[] items;
        private String fileName;

        public CloudResponse(String resultStatus, String passedData, Long messageTime, String[] cloudItems)
        {
            result = resultStatus;
            data = passedData;
            time = messageTime;
            items = cloudItems;
        }

        /**
         * Tries data as Base64-encoded JSON first and, if decoding or parsing throws, as plain
         * JSON. Returns null when both attempts fail.
         */
        private JSONObject parseJson()
        {
            // parse the result to an object
            JSONObject dataObject = null;
            try
            {
                String fileContents = decodeData();
                dataObject = new JSONObject(fileContents);
            }
            catch(Exception ex)
            {
                ex.printStackTrace();

                try
                {
                    dataObject = new JSONObject(data);
                }
                catch(Exception ex2)
                {
                    ex2.printStackTrace();
                }
            }

            return dataObject;
        }

        /**
         * Only the exact string "success" counts; failure responses built by notifyFailure carry
         * "fail".
         */
        public boolean isSuccess()
        {
            if(result.contentEquals("success"))
            {
                return true;
            }

            return false;
        }

        public String getData()
        {
            return data;
        }

        public String[] getItems()
        {
            return items;
        }

        /**
         * Decodes data as unwrapped Base64 and returns it as UTF-8 text, or null if decoding
         * throws.
         */
        public String decodeData()
        {
            String decodeString = null;

            try
            {
                byte[] encDataBytes = Base64.decode(data, Base64.NO_WRAP);
                decodeString = new String(encDataBytes, "UTF-8");
            }
            catch(Exception ex)
            {
                ex.printStackTrace();
            }

            return decodeString;
        }

        /**
         * Takes the "c" field of the parsed object and decodes it from Base64 to UTF-8 text. A
         * body that cannot be parsed, a missing field or bad Base64 each give null.
         */
        public String decodeContent()
        {
            JSONObject dataObject = parseJson();
            if(dataObject == null)
            {
                return null;
            }

            String decodeString = null;
            try
            {
                byte[] encDataBytes = Base64.decode(dataObject.getString("c"), Base64.NO_WRAP);
                decodeString = new String(encDataBytes, "UTF-8");
            }
            catch(Exception ex)
            {
                ex.printStackTrace();
            }

            return decodeString;
        }

        public long getTime()
        {
            return time;
        }

        /**
         * Null unless the response passed through sendRequest's wrapper, which sets it to the
         * request payload, such as the cloud file name or operation name.
         */
        public String getFileName()
        {
            return fileName;
        }
    }
    /**
     * One cloud request. action is the one-letter code chosen by syncFolder ("l"), downloadFile
     * ("d"), sendOperation ("o") or saveData ("s"). A null payload becomes an empty string. The
     * signature, which saveData uses to carry the file content, is stored Base64-encoded, or as an
     * empty string when it is null or cannot be encoded.
     */
    private class CloudRequest
    {
        private String action = null;
        private String payload = null;
        private String signature = null;

        public CloudRequest(String action, String payload, String signature)
        {
            this.action = action;

            this.payload = payload;
            if(payload == null)
            {
                this.payload = "";
            }

            if(signature == null)
            {
                this.signature = "";
            }
            else
            {
                try
                {
                    this.signature = new String(Base64.encode(signature.getBytes("UTF-8"), Base64.NO_WRAP));
                }
                catch(Exception ex)
                {
                    this.signature = "";
                    ex.printStackTrace();
                }
            }
        }

        /**
         * Returns the request's JSON as Base64 of its UTF-8 bytes. It gives null only if encoding
         * throws, and sendRequest turns that into a failure response.
         */
        public String getEncodedBody()
        {
            try
            {
                String jsonData = toJsonString();
                return new String(Base64.encode(jsonData.getBytes("UTF-8"), Base64.NO_WRAP));
            }
            catch(Exception ex)
            {
                ex.printStackTrace();
            }

            return null;
        }

        /**
         * Keys are m for the action, n for the payload and c for the encoded signature; a listing
         * request holds m "l", n "" and c "". A JSON error yields "{}".
         */
        public String toJsonString()
        {
            try
            {
                JSONObject dataObject = new JSONObject();
                dataObject.put("m", this.action);
                dataObject.put("n", this.payload);
                dataObject.put("c", this.signature);
                return dataObject.toString();
            }
            catch(Exception ex)
            {
                ex.printStackTrace();
            }

            return "{}";
        }
    }
    /**
     * Gets every cloud outcome, success or failure, as a CloudResponse, so check isSuccess first.
     * It may run on a background thread, so views must be touched only after posting to the main
     * thread.
     */
    public interface ResultCallback {
        void onResult(CloudResponse response);
    }
    /**
     * With no connected network, this reports failure at once on the caller's thread. Otherwise it
     * posts the form on a new thread with an 8-second connect timeout. It then hands the reply's
     * first line, or null on any exception, to handleCloudResponse on that thread.
     */
    private void postToCloud(final List<Pair> params, final ResultCallback callback)
    {
        if(hasNetwork() == false)
        {
            // no  point in trying
            handleCloudResponse(null, callback);
            return;
        }

        Thread t = new Thread(new Runnable() {
            public void run()
            {
                try
                {
                    String cloudUrl = "https://cloud.northwind.example:2728";

                    URL url = new URL(cloudUrl);
                    HttpURLConnection conn = (HttpURLConnection)url.openConnection();
                    conn.setRequestMethod("POST");
                    conn.setDoInput(true);
                    conn.setDoOutput(true);

                    conn.setConnectTimeout(8000);

                    OutputStream os = conn.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                    writer.write(FormEncoder.encode(params));
                    writer.flush();
                    writer.close();
                    os.close();

                    conn.connect();

                    BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    // Only the first line is read, so the server's JSON reply has to fit on one
                    // line.
                    String result = reader.readLine();
                    reader.close();
                    conn.disconnect();

                    handleCloudResponse(result, callback);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    handleCloudResponse(null, callback);
                }
            }
        });

        t.start();
    }
    /**
     * Asks the cloud for its item list and creates a placeholder for each name returned. The
     * callback also runs on failure; items is then null, so createPlaceholderFiles returns at
     * once, and data holds the error text that gets logged.
     */
    public void syncFolder(final File targetFolder)
    {
        if(targetFolder == null)
        {
            Log.d("Cloud Listing", "NULL LOCAL FOLDER!!!");
            return;
        }

        Log.d("Cloud Listing", "LETS SYNC THIS");
        CloudRequest cloudRequest = new CloudRequest("l", null, null);

        this.sendRequest(cloudRequest, new ResultCallback(){
            @Override
            public void onResult(CloudResponse response) {
                Log.d("Cloud Listing", response.getData());

                // set up all the files
                createPlaceholderFiles(targetFolder, response.getItems());
            }
        });
    }
    /**
     * Wraps the caller's callback so that every response, early failures included, gets fileName
     * set to the request payload. A call while signed out, or a request that cannot be encoded,
     * fails at once on the caller's thread. Otherwise the session ids, API key, app code, app name
     * and encoded request go to postToCloud.
     */
    private void sendRequest(final CloudRequest request, final ResultCallback callback)
    {
        ResultCallback resultCallback = new ResultCallback() {
            @Override
            public void onResult(CloudResponse response) {
                response.fileName = request.payload;
                if(callback != null)
                {
                    callback.onResult(response);
                }
            }
        };

        if(isLoggedIn() == false)
        {
            notifyFailure(resultCallback, "You are not logged in!");
            return;
        }

        String encodeData = request.getEncodedBody();
        if(encodeData == null)
        {
            notifyFailure(resultCallback, "Error parsing request!");
            return;
        }

        List<Pair> params = new ArrayList<>();
        params.add(new Pair("newaccount", "1"));
        params.add(new Pair("a", sessionIdA));
        params.add(new Pair("b", sessionIdB));
        params.add(new Pair("c", apiKey));
        params.add(new Pair("m", appCode));
        params.add(new Pair("n", appName));
        params.add(new Pair("r", encodeData));

        postToCloud(params, resultCallback);
    }
    /**
     * Turns the single-line JSON reply into a CloudResponse. A "result" of "success" needs both
     * "data" and "time"; any other result fails with the server's "reason". A null reply, or any
     * error while parsing, fails with a fixed message.
     */
    private void handleCloudResponse(String cloudResponse, ResultCallback resultCallback)
    {
        String errorString = "Bad response from cloud server!";
        if(cloudResponse != null)
        {
            Log.d("CloudResponse", cloudResponse);
            try
            {
                JSONObject rootObject = new JSONObject(cloudResponse);
                String result = rootObject.getString("result");
                if(result.contentEquals("success"))
                {
                    // we've successfully read this from the cloud
                    Object dataElement = rootObject.get("data");
                    String data = "";

                    String[] items = new String[0];
                    // For example, {"result":"success","data":["a.txt","b.txt"],"time":5} gives
                    // items ["a.txt","b.txt"] and an empty data. When data is a string, items
                    // stays an empty array, so getItems is never null on success.
                    if(dataElement instanceof JSONArray)
                    {
                        JSONArray resultArray = rootObject.getJSONArray("data");
                        items = new String[resultArray.length()];
                        for(int i =0; i<resultArray.length(); i++)
                        {
                            items[i] = resultArray.getString(i);
                        }
                    }
                    else
                    {
                        data = rootObject.getString("data");
                    }

                    // A success reply without a numeric "time" throws here and ends as the parse
                    // failure below.
                    Long time = rootObject.getLong("time");

                    CloudResponse response = new CloudResponse(result, data, time, items);
                    if(resultCallback != null)
                    {
                        resultCallback.onResult(response);
                    }
                }
                else
                {
                    notifyFailure(resultCallback, rootObject.getString("reason"));
                }
                // The return sits inside the try, so a handled reply skips the fallback failure
                // below.
                return;
            }
            catch(Exception ex)
            {
                ex.printStackTrace();
                errorString = "Could not parse cloud response!";
            }
        }

        notifyFailure(resultCallback, errorString);
    }
    /**
     * Builds a "fail" response with the local time in milliseconds, the error text as data and no
     * items.
     */
    private void notifyFailure(ResultCallback resultCallback, String error)
    {
        CloudResponse response = new CloudResponse("fail", error, new Date().getTime(), null);
        if(resultCallback != null)
        {
            resultCallback.onResult(response);
        }
    }
    /**
     * The callback's response carries the name back as fileName, so one callback can tell apart
     * several downloads.
     */
    public void downloadFile(final String cloudFileName, final ResultCallback resultCallback)
    {
        CloudRequest cloudRequest = new CloudRequest("d", cloudFileName, null);

        this.sendRequest(cloudRequest, resultCallback);
    }
    public void sendOperation(final String operationName, final ResultCallback resultCallback)
    {
        CloudRequest cloudRequest = new CloudRequest("o", operationName, null);

        this.sendRequest(cloudRequest, resultCallback);
    }
    /**
     * The data travels in the request's signature slot, so it is Base64-encoded there and again
     * with the whole request body.
     */
    public void saveData(final String cloudFileName, String data, final ResultCallback resultCallback)
    {
        CloudRequest cloudRequest = new CloudRequest("s", cloudFileName, data);

        this.sendRequest(cloudRequest, resultCallback);
    }
    // posts the form in the background and only logs the first response line
    private static void postIapRequest(final List<Pair> params, final String requestUrl)
    {
        // Failures are only printed; no result reaches the caller.
        Thread t = new Thread(new Runnable() {
            public void run()
            {
                try
                {
                    Log.d("AccountHelper", "SENDING IAP REQUEST");

                    URL url = new URL(requestUrl);
                    HttpURLConnection conn = (HttpURLConnection)url.openConnection();
                    conn.setRequestMethod("POST");
                    conn.setDoInput(true);
                    conn.setDoOutput(true);
                    OutputStream os = conn.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                    writer.write(FormEncoder.encode(params));
                    writer.flush();
                    writer.close();
                    os.close();
                    conn.connect();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    String result = reader.readLine();
                    reader.close();
                    conn.disconnect();

                    Log.d("AccountHelper", result);
                }
                catch(Exception ex)
                {
                    ex.printStackTrace();
                }
            }
        });

        t.start();
    }

    /**
     * Returns "0" when there is no session. Unlike getSessionJson, it does not check loggedIn.
     */
    public String getSessionIdA()
    {
        return sessionIdA;
    }

    public String getSessionIdB()
    {
        return sessionIdB;
    }

    public String getApiKey()
    {
        return apiKey;
    }

    /**
     * Packs the session ids and API key under a, b and c, the same keys that sendRequest posts.
     * Returns null when signed out or if building the JSON fails.
     */
    public String getSessionJson()
    {
        if(loggedIn == false)
        {
            return null;
        }

        String jsonString = null;
        try
        {
            JSONObject root = new JSONObject();
            root.put("a", sessionIdA);
            root.put("b", sessionIdB);
            root.put("c", apiKey);
            jsonString = root.toString();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return jsonString;
    }

    /**
     * Uses the same short keys as the account reply read in LoginTask, so the object mirrors the
     * profile that was loaded.
     */
    public String getAccountJson()
    {
        if(loggedIn == false)
        {
            return null;
        }

        String jsonString = null;
        try
        {
            JSONObject root = new JSONObject();
            root.put("bd", birthDate);
            root.put("bl", billingLevel);
            root.put("dt", dialogColor);
            root.put("em", email);
            root.put("pp", profilePic);
            root.put("pre", premiumLevel);
            root.put("un", userName);
            jsonString = root.toString();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return jsonString;
    }

    /**
     * Posts the account request on an AsyncTask and handles the reply on the main thread. On
     * "fail", "-1" or an empty reply, onPostExecute reopens the login dialog with the saved
     * sign-in or logs out. Otherwise it reads the profile from the first object of a JSON array.
     */
    private class LoginTask extends AsyncTask<List<Pair>, Void, String> {

        private String url;
        public LoginTask(String url) { this.url = url; }

        @Override
        protected String doInBackground(List<Pair>... params) {
            // Starting from "fail" makes any exception below look like a rejected session to
            // onPostExecute.
            String result = "fail";

            try {
                URL url = new URL(this.url);
                HttpURLConnection conn = (HttpURLConnection)url.openConnection();
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);
                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(FormEncoder.encode(params[0]));
                writer.flush();
                writer.close();
                os.close();
                conn.connect();
                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));

                result = reader.readLine();
                reader.close();
                conn.disconnect();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return result;
        }

        @Override
        protected void onPostExecute(String result) {

            // an empty reply (null) fails as "fail" does
            if(result == null || result.contentEquals("fail") == true || result.contentEquals("-1") == true)
            {
                // try to detect re-authorization details
                String aasun = prefs.getString("aasun", "0");
                String aaspw = prefs.getString("aaspw", "0");
                // The dialog is reopened only when both saved values are set. Its result goes
                // through loginListener, so a success saves new ids and calls loadAccount again.
                if(aasun.contentEquals("0") == false && aaspw.contentEquals("0") == false)
                {
                    LoginFragment dialog = LoginFragment.newInstance(appName, appCode, apiKey, dark, aasun, aaspw);
                    dialog.setLoginListener(loginListener);
                    // Showing the dialog can throw if the activity can no longer commit fragment
                    // changes. That is only printed, and the stored session is kept.
                    try {
                        dialog.show(activity.getSupportFragmentManager(), "dialog");
                    }
                    catch(Exception ex)
                    {
                        ex.printStackTrace();
                    }
                    return;
                }

                logout();
                return;
            }

            try
            {
                JSONArray rootArray = new JSONArray(result);
                JSONObject rootObject = rootArray.getJSONObject(0);

                // loggedIn is set before the fields are read. If any key is missing, getString
                // throws and logout resets everything, so a partial profile never remains.
                loggedIn = true;
                userName = rootObject.getString("un");
                email = rootObject.getString("em");
                birthDate = rootObject.getString("bd");
                premiumLevel = rootObject.getString("pre");
                profilePic = rootObject.getString("pp");
                dialogColor = rootObject.getString("dt");
                billingLevel = rootObject.getString("bl");

                // store this with preferences
                SharedPreferences.Editor editor = prefs.edit();
                // With the level saved, isPremium can answer from preferences while signed out,
                // for example after a restart before the next load finishes.
                editor.putString("aaap", premiumLevel);
                editor.apply();

                notifyStateChanged(true);
            }
            catch(Exception ex)
            {
                ex.printStackTrace();
                logout();
            }
        }
    }

    private void notifyStateChanged(boolean loggedIn)
    {
        if(this.stateListener != null)
        {
            this.stateListener.onStateChanged(loggedIn);
        }
    }

    /**
     * Package-private and read by AvatarTokenFetcher for runOnUiThread. Here it also starts
     * browser intents, shows dialogs, loads preferences and reaches system services.
     */
    androidx.fragment.app.FragmentActivity activity;

    /**
     * Sends the stored session as function "1" of the account API, with "returl" set to "app". The
     * outcome arrives later in LoginTask.onPostExecute, so loggedIn has not changed when this
     * returns.
     */
    private void loadAccount()
    {
        List<Pair> values = new ArrayList<>();
        values.add(new android.util.Pair("f", "1"));
        values.add(new android.util.Pair("s1", sessionIdA));
        values.add(new android.util.Pair("s2", sessionIdB));
        values.add(new android.util.Pair("ak", apiKey));
        values.add(new android.util.Pair("apikey", apiKey));
        values.add(new android.util.Pair("returl", "app"));
        values.add(new android.util.Pair("am", appCode));

        LoginTask loginTask = new LoginTask("https://accounts.northwind.example/api.php");
        loginTask.execute(values);
    }

    /**
     * Opens an empty login dialog; its result arrives at loginListener.
     */
    public void showLoginDialog() {
        LoginFragment dialog = LoginFragment.newInstance(appName, appCode, apiKey, dark, null, null);
        dialog.setLoginListener(loginListener);
        dialog.show(activity.getSupportFragmentManager(), "dialog");
    }

    /**
     * Does nothing when signed out and shows the bundled no-avatar drawable when the picture name
     * is "0". Otherwise Universal Image Loader fetches the avatar URL, optionally with a 48-pixel
     * corner radius and in-memory caching. The ImageLoader singleton has to be initialised before
     * this is called.
     */
    public void loadAvatar(ImageView imageView, boolean roundedBitmap)
    {
        if(loggedIn == false)
        {
            return;
        }

        if(this.profilePic.contentEquals("0"))
        {
            imageView.setImageResource(com.bravimex.apps.library.R.drawable.no_avatar);
        }
        else
        {
            if(roundedBitmap == true)
            {
                DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
                builder.displayer(new RoundedBitmapDisplayer(48));
                builder.cacheInMemory(true);
                DisplayImageOptions options = builder.build();

                ImageLoader.getInstance().displayImage(getAvatarUrl(), imageView, options);
            }
            else
            {
                ImageLoader.getInstance().displayImage(getAvatarUrl(), imageView);
            }
        }
    }

    /**
     * Builds the account menu: a sign-out item showing the avatar or the default image, a premium
     * item whose label and color follow isPremium, and a manage-account item outside compact mode.
     * Picks come back through menuListener. The dark and compact parameters apply only to this
     * dialog, not to the fields.
     */
    public void showAccountMenu(boolean dark, boolean compact)
    {
        if(loggedIn == false)
        {
            return;
        }

        InfoDialog dialog = null;

        String titleColor = dialogColor;
        if(titleColor.contentEquals("0"))
        {
            titleColor = null;
        }

        boolean darkMode = dark;
        if(compact == true)
        {
            darkMode = true;
        }

        dialog = InfoDialog.newInstance(this.userName, "Dismiss", darkMode, titleColor, false);

        ArrayList<PickerItem> supportItems = new ArrayList<PickerItem>();

        String description = "You are currently signed in to " + this.appName + " as " + this.userName + ".";

        if(getAvatarUrl() == null)
        {
            supportItems.add(new PickerItem(com.bravimex.apps.library.R.drawable.no_avatar,
                    "Sign Out", null, description,
                    null,
                    null, null,"signout"));
        }
        else
        {
            supportItems.add(new PickerItem(getAvatarUrl(),
                    "Sign Out", null, description,
                    null,
                    null, null,"signout"));
        }

        // The premium item defaults to the red "Not Premium" state and switches to the green
        // "Premium" text when isPremium is true.
        description = "You are using the free version of " + this.appName + ".  Upgrade to get more features and remove advertising!";
        String premiumText = "Not Premium";
        String premiumColor = "#F44336";
        if(isPremium())
        {
            description = "You are using the premium version of " + this.appName + "!  Thank you for your support!";
            premiumText = "Premium";
            premiumColor = "#4CAF50";
        }

        supportItems.add(new PickerItem(com.bravimex.apps.library.R.drawable.ind_upgrade, "Premium Upgrade", null, description, premiumText,
                premiumColor, null,"premium"));

        if(compact == false)
        {
            supportItems.add(new PickerItem(com.bravimex.apps.library.R.drawable.ind_export, "Manage Account", null, "Manage your Northwind Studio account settings.  You will be sent to the account management portal.", "https://accounts.northwind.example",
                    "#2196F3", null, "manage"));
        }

        dialog.setItems(supportItems);
        dialog.setOnDismissListener(menuListener);
        dialog.show(activity.getSupportFragmentManager(), "dialog");
    }

    /**
     * Resets the session ids, every profile field and all five preference keys to their signed-out
     * values, then tells the state listener false. It also runs when a resumed session fails to
     * load, so that failure reports a sign-out too.
     */
    public void logout()
    {
        this.sessionIdA = "0";
        this.sessionIdB = "0";

        loggedIn = false;
        userName = null;
        email = null;
        birthDate = null;
        premiumLevel = null;
        profilePic = null;
        dialogColor = null;
        billingLevel = null;

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("aaap", "0");
        editor.putString("sida", "0");
        editor.putString("sidb", "0");
        editor.putString("aasun", "0");
        editor.putString("aaspw", "0");
        editor.apply();

        notifyStateChanged(false);
    }

    public interface LoginStateListener
    {
        void onStateChanged(boolean loggedIn);
    }

    /**
     * Asked to start a purchase when a user who is not premium picks the premium item.
     */
    public interface PremiumStateListener
    {
        void onUpgradeRequested();
    }


    /**
     * Opens the about dialog and routes its picks to aboutMenuListener. Unlike showAccountMenu, it
     * handles a null dialogColor, as when signed out. AvatarLoadRunnable and
     * AvatarFallbackRunnable call it on the main thread.
     */
    final void showAboutDialog(boolean dark, boolean compact, String developerAvatarUrl, String appVersion, String changelogContent, String marketId)
    {
        String titleColor = dialogColor;
        if(titleColor == null || titleColor.contentEquals("0"))
        {
            titleColor = null;
        }

        boolean darkMode = dark;
        if(compact == true)
        {
            darkMode = true;
        }

        AboutDialogs.showAboutDialog(activity, appName, appVersion, changelogContent, aboutMenuListener, darkMode, titleColor, developerAvatarUrl, compact, marketId);
    }

    /**
     * Runs AvatarTokenFetcher on a new thread to look up the developer avatar. The about dialog
     * opens when that lookup ends, with the avatar URL or with an empty one on failure.
     */
    public void refreshAvatarToken(boolean dark, boolean compact, String appVersion, String changelogContent, String marketId)
    {
        Thread t = new Thread(new AvatarTokenFetcher(this, dark, compact, appVersion, changelogContent, marketId));

        t.start();
    }
}
