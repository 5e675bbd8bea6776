/*
 * Unlocks a premium mode through one of three purchase paths: Google Play billing, the Amazon
 * in-app purchasing service, or a license key file checked by an activation server, with a web
 * checkout page as a fallback. The store type given to the constructor decides the path: "2"
 * selects Google Play and "3" selects Amazon, and a SKU of "0" turns that store off. Call
 * initBilling before startUpgrade or onResume, because the billing client and the Amazon listener
 * are created there. Every successful path sets the shared "premium_upgrade" preference through
 * savePremium, and isPremium reads those preferences together with the in-memory store flags.
 */
package app.premium;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserDataResponse;
import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PremiumHelper {

    /**
     * Receives Play purchase updates and passes each purchase to handlePurchase; it is created
     * only when Google billing is enabled.
     */
    private PurchasesUpdatedListener billingListener;
    /**
     * Null unless initBilling chose the Google path; onDestroy and restorePurchases check for
     * null.
     */
    private BillingClient billingClient;
    private android.app.Activity activity;
    private String subsSku;
    private String inAppSku;
    /**
     * True only between a successful billing setup and a disconnect; restorePurchases and
     * startGooglePurchase wait on it.
     */
    private boolean billingReady = false;
    /**
     * Records that the user asked to buy while billing was still connecting, so setup can start
     * the purchase once it is ready.
     */
    private boolean connectPending = false;
    /**
     * Store selector: "2" means Google Play, "3" means Amazon, and any other value means the web
     * checkout.
     */
    private String storeType;
    private String amazonSku;
    /**
     * Label passed to the callback by notifyPurchased; each purchase path sets it before any
     * success is reported.
     */
    private String storeName;
    /**
     * Ownership seen in this session; these flags are lost on restart unless savePremium has
     * written the preference.
     */
    private boolean googlePremium = false;
    private boolean amazonPremium = false;
    /**
     * When null, notifyPurchased shows a toast instead of calling back.
     */
    private StoreCallback callback = null;

    /**
     * Receives the storeName of the path that completed, so the host can react without polling
     * isPremium.
     */
    public interface StoreCallback {
        void onStoreSelected(String options);
    }

    public void setStoreCallback(StoreCallback cb) {
        callback = cb;
    }

    /**
     * Keeps the SKUs as given; a value of "0" for a SKU disables that product in every later
     * check.
     */
    public PremiumHelper(Activity activity, String flavorStoreFlags, String flavorSKUs,
                         String subsSku, String inAppSku, String amazonSku) {
        this.activity = activity;
        this.subsSku = subsSku;
        this.inAppSku = inAppSku;
        this.storeType = flavorStoreFlags;
        this.amazonSku = amazonSku;
    }

    /**
     * Reads the whole file as text and closes the stream after a successful read.
     */
    private static String readFile(File file) throws IOException {

        FileInputStream fis = new FileInputStream(file);
        String retValue;
        retValue = readStream(fis);
        fis.close();

        return retValue;
    }

    /**
     * Appends "\n" after every line, including the last, so the result always ends with a newline
     * when the input has any lines.
     */
    private static String readStream(InputStream in) throws IOException {
        BufferedReader reader =
                new BufferedReader(new InputStreamReader(in));
        StringBuilder stringBuilder = new StringBuilder();
        String line = null;
        while ((line = reader.readLine()) != null) {
            stringBuilder.append(line).append("\n");
        }
        reader.close();
        return stringBuilder.toString();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data == null)
            return;

    }

    /**
     * Reads a Base64-encoded JSON key file, checks that it belongs to this app, and starts server
     * activation on a background task.
     */
    public void activateLicenseFile(File licenseFile, String appID, String productName) {
        if (!licenseFile.exists())
            return;
        // Refuses to activate again, since the dialog text says that each activation uses up one
        // of the key's allowances.
        if (isPremium()) {
            showDialog("Activation Error", "This product has already been activated.  There is no need to use your license key right now.  Each time you activate your product using this key, you use up one of your activation allowances!");
            return;
        }
        try {

            String keyFileEncoded = readFile(licenseFile);
            // The file holds Base64 text; decoding it gives the JSON object with keyid, appid and
            // either license or vlicense.
            String keyFileString = new String(Base64.decode(keyFileEncoded, Base64.DEFAULT));
            Log.d("Premium Helper", "Got Key Data");

            JSONObject jsonKey = new JSONObject(keyFileString);
            String keyID = jsonKey.getString("keyid");
            String keyAppID = jsonKey.getString("appid");
            String keyLicense = null;
            String keyPhrase = null;
            // A plain "license" key uses the single-product endpoint; a "vlicense" key also needs
            // "phraseid", and a non-null phrase makes ActivationTask use the volume endpoint.
            if (jsonKey.has("license")) {
                keyLicense = jsonKey.getString("license");
            } else if (jsonKey.has("vlicense")) {
                keyLicense = jsonKey.getString("vlicense");
                keyPhrase = jsonKey.getString("phraseid");
            }

            // If neither license field is present, keyLicense stays null and the key is reported
            // as incorrect, the same as an appid mismatch.
            if (keyLicense != null && keyAppID.contentEquals(appID)) {
                // Parameter order matters: ActivationTask reads appID, keyID and license as params
                // 0 to 2 and the phrase, possibly null, as param 3.
                new ActivationTask().execute(keyAppID, keyID, keyLicense, keyPhrase);
            } else {
                showDialog("Incorrect License Key", "This license key is not for " + productName + ".  Nimbus Store License Keys can only be used with the product that they were generated for.");
            }
        } catch (Exception e) {
            showDialog("Activation Error", "This .amk key file cannot be read!  Make sure that it is a valid key file from Nimbus Soft.");
            return;
        }
    }

    /**
     * Sends the user to the purchase path for the configured store; for example, storeType "3"
     * with amazonSku "0" matches none of the first three branches and ends in the error toast.
     */
    public void startUpgrade(String activationCode, String keyID, String keyA, String keyB, String keyC) {
        if (storeType.contentEquals("2") && (!inAppSku.contentEquals("0") || !subsSku.contentEquals("0")))
            startGooglePurchase();
        else if (storeType.contentEquals("3") && !amazonSku.contentEquals("0"))
            startAmazonPurchase();
        else if (!storeType.contentEquals("2") && !storeType.contentEquals("3")) {
            // The web checkout URL needs all four account values; if any one is null, the user is
            // asked to sign in.
            if (keyID != null && keyA != null && keyB != null && keyC != null) {
                String url = "https://pay.nimbus.example/awastripepurchase.php?id=" + keyID + "&a=" + keyA + "&b=" + keyB + "&c=" + keyC;
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                activity.startActivity(intent);
            } else {
                showDialog("Nimbus Soft Account", "You must be signed in to your Nimbus Soft Account to upgrade.");
            }
        } else {
            // Reached when Google or Amazon is selected but its SKUs are all "0".
            Toast.makeText(activity, "Unable to make purchase ex01", Toast.LENGTH_LONG).show();
        }
    }

    public boolean isAmazonPurchased() {
        return amazonPremium;
    }

    public boolean isGooglePurchased() {
        return googlePremium;
    }

    /**
     * Checks both persisted flags first, so a purchase saved in an earlier session counts before
     * the stores have reported anything.
     */
    public boolean isPremium() {
        SharedPreferences prefs = activity.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        return prefs.getBoolean("premium_upgrade", false) || prefs.getBoolean("license-activated", false) || googlePremium || amazonPremium;

    }

    /**
     * Creates the Google billing client or registers the Amazon listener; both checks are made,
     * but storeType can match only one.
     */
    public void initBilling() {
        if (storeType.contentEquals("2") && (!inAppSku.contentEquals("0") || !subsSku.contentEquals("0"))) {
            // Handles both new purchases and pending purchases that complete later; canceled or
            // failed results are ignored.
            billingListener = (BillingResult billingResult, List<Purchase> purchases) -> {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
                    for (Purchase purchase : purchases) {
                        handlePurchase(purchase);
                    }
                }
            };

            BillingClient.Builder billingClientBuilder = BillingClient.newBuilder(activity);
            billingClientBuilder.setListener(billingListener);
            // Without this call the Play library does not allow purchases that finish later, such
            // as cash payments, which arrive as PENDING.
            billingClientBuilder.enablePendingPurchases();
            billingClient = billingClientBuilder.build();
            // The connection is asynchronous; billingReady becomes true only in
            // onBillingSetupFinished.
            startBillingConnection();
        }
        if (storeType.contentEquals("3") && !amazonSku.contentEquals("0")) {
            AmazonPurchaseListener amazonPurchaseListener = new AmazonPurchaseListener();
            PurchasingService.registerListener(activity.getApplicationContext(), amazonPurchaseListener);
        }
    }

    /**
     * restorePurchases sets googlePremium without writing the preference, so call this to make a
     * restored purchase survive a restart.
     */
    public void persistPremiumIfOwned() {
        if (googlePremium || amazonPremium)
            savePremium();
    }

    public void onDestroy() {
        if (billingClient != null)
            billingClient.endConnection();
    }

    /**
     * Refreshes ownership each time the screen returns so that purchases made elsewhere are seen;
     * with false, Amazon returns only receipts changed since the previous request.
     */
    public void onResume() {
        if (storeType.contentEquals("3") && !amazonSku.contentEquals("0")) {
            PurchasingService.getPurchaseUpdates(false);
        }
        // Does nothing until billing setup has finished, so the first check happens inside
        // onBillingSetupFinished instead.
        if (storeType.contentEquals("2"))
            restorePurchases();
    }

    /**
     * Amazon reports results through these callbacks on the listener registered in initBilling,
     * not as return values.
     */
    public class AmazonPurchaseListener implements PurchasingListener {
        /**
         * Passed as the reset flag when requesting further pages of receipts.
         */
        boolean initialized = false;

        @Override
        public void onProductDataResponse(ProductDataResponse response) {
        }

        @Override
        public void onPurchaseResponse(PurchaseResponse purchaseResponse) {
            Log.d("PremiumHelper", "Purchase Response");
            // A successful receipt for a different SKU breaks out and is logged as a failure.
            switch (purchaseResponse.getRequestStatus()) {
                case SUCCESSFUL:
                    final Receipt receipt = purchaseResponse.getReceipt();
                    if (receipt.getSku().contentEquals(amazonSku)) {
                        notifyPurchased();
                        amazonPremium = true;
                        savePremium();
                        Log.d("PremiumHelper", "Purchase Response Success");

                        // Tells Amazon the item was delivered; this runs only after the premium
                        // flag has been saved.
                        PurchasingService.notifyFulfillment(receipt.getReceiptId(), FulfillmentResult.FULFILLED);
                        return;
                    }
                    break;
                // Counts as ownership without checking the SKU, since no receipt is examined here.
                case ALREADY_PURCHASED:
                    notifyPurchased();
                    amazonPremium = true;
                    savePremium();
                    return;
                // Any other status, such as a failed or unsupported request, gets the error toast.
                default:
                    Toast.makeText(activity, "Unable to make purchase ex03", Toast.LENGTH_LONG).show();
                    break;
            }
            Log.d("PremiumHelper", "Purchase Response Fail");
        }

        @Override
        public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse receipt) {
            Log.d("PremiumHelper", "Purchase Updates Response");


            // Each page of receipts is scanned for the premium SKU; a match both sets the flag and
            // persists it.
            switch (receipt.getRequestStatus()) {
                case SUCCESSFUL:
                    // Process receipts
                    for (final Receipt pr : receipt.getReceipts()) {
                        Log.d("PremiumHelper", "Checking owned amazon sku: " + pr.getSku());
                        if (pr.getSku().contentEquals(amazonSku)) {
                            amazonPremium = true;
                            savePremium();
                            Log.d("PremiumHelper", "Amazon premium purchase on account!");
                        }
                    }
                    // Amazon pages its receipts, so the next page is requested here and arrives as
                    // another call to this method.
                    if (receipt.hasMore()) {
                        // Request the next page of receipts
                        PurchasingService.getPurchaseUpdates(initialized);
                    }
                    Log.d("PremiumHelper", "Purchase Updates Success");
                    break;
                default:
                    Log.d("PremiumHelper", "Purchase Updates Failed");
                    break;
            }
        }

        @Override
        public void onUserDataResponse(UserDataResponse userDataResponse) {
        }
    }


    /**
     * Google Play refunds purchases that are not acknowledged within a few days, so every owned
     * purchase passes through here; purchases already acknowledged are skipped.
     */
    private void acknowledgePurchase(Purchase purchase) {
        if (purchase == null)
            return;

        if (purchase.isAcknowledged()) {
            return;
        }
        AcknowledgePurchaseParams.Builder acknowledgePurchaseParams =
                AcknowledgePurchaseParams.newBuilder();
        acknowledgePurchaseParams.setPurchaseToken(purchase.getPurchaseToken());
        AcknowledgePurchaseParams acknowledgePurchaseParams1 = acknowledgePurchaseParams.build();
        // The result is only logged, so a failed acknowledgement is retried on the next
        // restorePurchases or purchase update.
        billingClient.acknowledgePurchase(acknowledgePurchaseParams1, new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                Log.d("PremiumHelper", "gPlay Purchase was Acknowledged");
            }
        });
    }

    /**
     * Looks up the product's details asynchronously; the billing flow can only start from a
     * SkuDetails object returned by that query.
     */
    private void queryAndLaunchPurchase(String purchaseSKU, String productType) {
        List<String> skuList = new ArrayList<String>();
        skuList.add(purchaseSKU);
        SkuDetailsParams.Builder paramsBuilder = SkuDetailsParams.newBuilder();
        paramsBuilder.setSkusList(skuList);
        paramsBuilder.setType(productType);
        billingClient.querySkuDetailsAsync(paramsBuilder.build(), (BillingResult billingResult, List<SkuDetails> skuDetailsList) -> {
            // Process the result.
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
                for (SkuDetails skuDetails : skuDetailsList) {
                    // Starts the billing flow only for the returned entry whose SKU equals the one
                    // requested; if the query fails, nothing is shown.
                    if (skuDetails.getSku().contentEquals(purchaseSKU)) {
                        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).
                                build();
                        billingClient.launchBillingFlow(activity, billingFlowParams);
                    }
                }
            }
        });
    }

    /**
     * Only the first SKU of the purchase is compared, trimmed, against both configured SKUs;
     * purchases of other products are ignored.
     */
    private void handlePurchase(Purchase purchase) {
        if (purchase.getSkus().get(0).trim().contentEquals(inAppSku.trim()) || purchase.getSkus().get(0).trim().contentEquals(subsSku.trim())) {
            // Any state other than PURCHASED, for example PENDING, leaves premium off and only
            // shows a toast; the listener sees the purchase again when it completes.
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                acknowledgePurchase(purchase);
                notifyPurchased();
                googlePremium = true;
                savePremium();
            } else {
                Toast.makeText(activity, "Your purchase is pending...", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Shows a dialog with a single Ok button that just closes it; a null title leaves the title
     * unset.
     */
    private void showDialog(String title, String text) {
        AlertDialog.Builder dlgAlert = new AlertDialog.Builder(activity);

        dlgAlert.setMessage(text);
        dlgAlert.setPositiveButton("Ok", null);
        if (title != null)
            dlgAlert.setTitle(title);
        dlgAlert.create().show();
    }

    /**
     * Posts the key to the activation server off the main thread and shows the outcome on the UI
     * thread.
     */
    private class ActivationTask extends AsyncTask<String, Void, String> {


        @Override
        protected String doInBackground(String... params) {
            try {
                String result = "fail";
                String retString = "";

                // The server receives the app ID under the parameter name "id".
                String idScope = "id";
                String requestUrl = "https://store.nimbus.example/app_resources/activate_product.php";
                // A non-null fourth parameter selects the volume-license endpoint; when it is
                // null, the single-product endpoint is kept.
                if (params.length > 3) {
                    String phrase = params[3];
                    if (phrase != null) {
                        requestUrl = "https://store.nimbus.example/app_resources/volume_activation.php";
                    }
                }
                URL url = new URL(requestUrl);

                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                // Fails after 15 s without a connection or 10 s without data; the exception is
                // turned into "fail" below.
                conn.setReadTimeout(10000 /*milliseconds*/);
                conn.setConnectTimeout(15000 /* milliseconds */);
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);
                // Sends a form-encoded POST body, for example "id=A&key=K&license=L", built
                // through Uri.Builder so the values are escaped.
                Uri.Builder builder = new Uri.Builder()
                        .appendQueryParameter(idScope, params[0]).appendQueryParameter("key", params[1])
                        .appendQueryParameter("license", params[2]);
                // The phrase is sent only to the volume endpoint, which was chosen because the
                // phrase is non-null.
                if (requestUrl.contains("volume")) {
                    builder.appendQueryParameter("phrase", params[3]);
                }
                String query = builder.build().getEncodedQuery();
                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                writer.write(query);
                writer.flush();
                writer.close();
                os.close();

                //get response
                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    String line;
                    BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    while ((line = br.readLine()) != null) {
                        retString += line;
                    }
                    result = retString;
                }
                return result;

            } catch (Exception e) {
                e.printStackTrace();
                if (e.getMessage() != null)
                    Log.e("Premium Helper", e.getMessage());
                return "fail";
            }
        }

        @Override
        protected void onPostExecute(String result) {
            Log.d("Premium Helper", "Server Response: " + result);
            // An empty body and "fail" are both treated as connection problems, not as a rejected
            // key.
            if (result == null || result.trim().length() == 0 || result.contentEquals("fail")) {
                showDialog("Activation Error", "There was an error connecting to the activation server.  Please try again later.");
            } else if (result.trim().contentEquals("success")) {
                showDialog("Activation Successful!", "Your product has been activated.  Thank you for your support!");
                // Set before notifyPurchased so the callback receives this store's name.
                storeName = "Nimbus Store";
                notifyPurchased();
                savePremium();

                // Sets a second flag besides "premium_upgrade", and isPremium accepts either one.
                SharedPreferences prefs = activity.getSharedPreferences("prefs", Context.MODE_PRIVATE);
                prefs.edit().putBoolean("license-activated", true).apply();
            } else {
                showDialog("Activation Error", result);
            }
        }

    }

    /**
     * Only sends the request; the result arrives later in
     * AmazonPurchaseListener.onPurchaseResponse.
     */
    private void startAmazonPurchase() {
        storeName = "Amazon Appstore";
        if (!amazonSku.contentEquals("0")) {
            Log.d("PremiumHelper", "Sending Amazon Purchase Request");
            PurchasingService.purchase(amazonSku);
        } else {
            Toast.makeText(activity, "Unable to make purchase ex04", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Every success path calls this before the preference is saved, so a callback that calls
     * isPremium may still see the older stored value.
     */
    private void notifyPurchased() {
        if (callback == null)
            Toast.makeText(activity, "Thank you for your support!  You may need to restart the app for your settings to take effect.", Toast.LENGTH_LONG).show();
        else
            callback.onStoreSelected(storeName);
    }

    /**
     * Checks both in-app products and subscriptions against both configured SKUs, since either SKU
     * may have been sold under either type.
     */
    private void restorePurchases() {
        if (!billingReady || billingClient == null)
            return;
        // Reads the Play library's local record of purchases, so it can run right after setup
        // without a network round trip.
        Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
        if (purchasesResult != null) {
            List<Purchase> purchases = purchasesResult.getPurchasesList();
            if (purchases != null) {
                for (Purchase purchase : purchases) {
                    if ((purchase.getSkus().get(0).trim().contentEquals(inAppSku.trim()) || purchase.getSkus().get(0).trim().contentEquals(subsSku.trim()))
                            && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                        googlePremium = true;
                        acknowledgePurchase(purchase);
                    }
                }
            }
        }
        // Repeats the same check for subscriptions, so a subscription SKU is found even though the
        // purchase started from the in-app branch.
        purchasesResult = billingClient.queryPurchases(BillingClient.SkuType.SUBS);
        if (purchasesResult != null) {
            List<Purchase> purchases = purchasesResult.getPurchasesList();
            if (purchases != null) {
                for (Purchase purchase : purchases) {
                    if ((purchase.getSkus().get(0).trim().contentEquals(inAppSku.trim()) || purchase.getSkus().get(0).trim().contentEquals(subsSku.trim()))
                            && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                        googlePremium = true;
                        acknowledgePurchase(purchase);
                    }
                }
            }
        }


    }

    /**
     * apply writes in the background, so isPremium sees the new value right away through the same
     * SharedPreferences instance.
     */
    private void savePremium() {
        final SharedPreferences prefs = activity.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("premium_upgrade", true);
        editor.apply();
    }

    //for google play

    private void startGooglePurchase() {
        // If billing is not ready yet, this reconnects and leaves a note so onBillingSetupFinished
        // starts the purchase after setup; the user does not have to tap again.
        if (!billingReady) {
            connectPending = true;
            startBillingConnection();
            return;
        }
        storeName = "Google Play";
        // The in-app SKU takes priority; the subscription is offered only when the in-app SKU is
        // "0".
        if (!inAppSku.contentEquals("0"))
            queryAndLaunchPurchase(inAppSku, BillingClient.SkuType.INAPP);
        else if (!subsSku.contentEquals("0"))
            queryAndLaunchPurchase(subsSku, BillingClient.SkuType.SUBS);
    }

    /**
     * Connects the billing client created in initBilling; calling this before initBilling has
     * created it would fail on the null client.
     */
    private void startBillingConnection() {
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // When setup succeeds, owned purchases are restored first, then any purchase
                // waiting on the connection is started, now that billingReady is true.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // The BillingClient is ready. You can query purchases here.
                    billingReady = true;
                    restorePurchases();
                    if (connectPending) {
                        startGooglePurchase();
                    }
                    // Cleared after the retry so a later reconnect does not open a second purchase
                    // screen.
                    connectPending = false;
                }
            }

            // After a disconnect, the next startGooglePurchase reconnects because billingReady is
            // false, and any waiting purchase request is dropped.
            @Override
            public void onBillingServiceDisconnected() {
                // Try to restart the connection on the next request to
                // Google Play by calling the startConnection() method.
                billingReady = false;
                connectPending = false;
            }
        });
    }
}
