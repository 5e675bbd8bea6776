package com.bravimex.webapp.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;

import com.bravimex.apps.library.NavbarItem;
import com.bravimex.apps.library.ResourceIds;
import com.bravimex.guns.peacemaker.R;

import java.util.Arrays;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import servers.StandIns;

/**
 * The start: starts the vendor servers' stand-ins, launches the app in Robolectric the way a tap on
 * its launcher icon does, plays the bundled page's first two calls and prints what the first screen
 * shows.
 * Run: mvn -q test -Dtest=Launcher -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    /** The URL that the web view loaded at start, before the page's own calls. */
    public static String startUrl;

    /** The controller of the last launched activity, to pause, resume or destroy it as the system does. */
    public static ActivityController<WebAppActivity> controller;

    /**
     * The same intent a tap on the launcher icon sends.
     */
    public static WebAppActivity launch() {
        Context context = RuntimeEnvironment.getApplication();
        return launch(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
    }

    /** Starts the app with the given intent (e.g. a file opened with it), as launch() does. */
    public static WebAppActivity launch(Intent intent) {
        StandIns.start();
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        for (NetworkInfo network : connectivity.getAllNetworkInfo()) {
            // Robolectric's networks have no type names; a device's are "WIFI" and "MOBILE".
            ReflectionHelpers.setField(network, "mTypeName", network.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
        }
        // A new process has no FileProvider roots cached; tests share one, and each has other folders.
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        // Kept in a static field so tests can pause, resume or destroy the activity afterwards.
        controller = Robolectric.buildActivity(WebAppActivity.class, intent);
        // setup() takes the activity through create, start, resume and visible.
        WebAppActivity activity = controller.setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // 141 is the app's storage request. It is answered only when it was the last request made.
        if (request != null && request.requestCode == 141) {
            // The system's answer for an app that targets Android 11 or later: storage access denied.
            answer(activity, request, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        }
        // Runs the work posted by the answer and by the first page load.
        shadowOf(Looper.getMainLooper()).idle();
        // Read before the page calls below, so it holds the URL from the start.
        startUrl = shadowOf(webView(activity)).getLastLoadedUrl();
        // The bridge is registered under the name "Android". The cast fails if another object is
        // registered there.
        WebAppInterface page = (WebAppInterface) shadowOf(webView(activity)).getJavascriptInterface("Android");
        page.aleartAppIsRunning();
        page.clearSplash();
        // Lets the work posted by the page's calls run, such as hiding the splash.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    public static WebView webView(WebAppActivity activity) {
        View view = ((FrameLayout) activity.findViewById(R.id.wvHolder)).getChildAt(0);
        // the Amazon store's embedded engine holds its WebView inside
        return (WebView) (view instanceof WebView ? view : ((ViewGroup) view).getChildAt(0));
    }

    /** The user's answer to the app's last permission request, which must have the given code. */
    public static void answerPermission(WebAppActivity activity, int requestCode, boolean granted) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Fails the test when the last request had another code. If nothing was requested, request
        // is null and this line throws.
        assertEquals(requestCode, request.requestCode);
        if (granted) {
            // Grants first, so permission checks agree with the results delivered below.
            shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        }
        int[] results = new int[request.requestedPermissions.length];
        // Every requested permission gets the same answer.
        Arrays.fill(results, granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        answer(activity, request, results);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The system's answer to a permission request, which ends the request: the app may ask again. */
    private static void answer(WebAppActivity activity, ShadowActivity.PermissionsRequest request, int[] results) {
        // Uses the same permission names as the request, so the result matches the intent that
        // request started.
        Intent answer = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, request.requestedPermissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
        shadowOf(activity).receiveResult(activity.getPackageManager().buildRequestPermissionsIntent(request.requestedPermissions),
                Activity.RESULT_OK, answer);
    }

    /** Runs the main looper until the condition holds (work that other threads hand back to it). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Tries about 3000 x 10 ms, roughly 30 s, idling each round so work posted by other
        // threads runs.
        for (int i = 0; i < 3000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Checks once more, so a condition met in the last round still passes.
        assertTrue("timed out", condition.getAsBoolean());
    }

    /**
     * Signs in through the side menu's login screen as the user does, and waits for the sign-in
     * stand-in's answer; returns the login screen's error text, empty when the account is signed in.
     */
    public static String signIn(WebAppActivity activity, String name, String password) throws InterruptedException {
        activity.findViewById(ResourceIds.llApeAppsLoginButtonHolder).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The login screen opens as the fragment tagged "dialog".
        View login = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog")).getView();
        ((EditText) login.findViewById(ResourceIds.etApeAppsLoginUsername)).setText(name);
        ((EditText) login.findViewById(ResourceIds.etApeAppsLoginPassword)).setText(password);
        login.findViewById(ResourceIds.btnApeAppsLoginSignIn).performClick();
        TextView error = login.findViewById(ResourceIds.tvErrorMessage);
        // Waits for either outcome: signed in, or an error shown.
        waitFor(() -> activity.getAccountManager().isLoggedIn() || error.getVisibility() == View.VISIBLE);
        return error.getVisibility() == View.VISIBLE ? error.getText().toString() : "";
    }

    /** The text of the latest toast the app showed in its own toast layout, or null. */
    public static String lastToast() {
        shadowOf(Looper.getMainLooper()).idle();
        Toast toast = ShadowToast.getLatestToast();
        // A toast without the app's toast layout makes this line throw.
        return toast == null ? null
                : ((TextView) toast.getView().findViewById(R.id.wac_custom_toast_text)).getText().toString();
    }

    public static String firstScreen(WebAppActivity activity) {
        StringBuilder screen = new StringBuilder();
        screen.append("loaded URL: ").append(startUrl).append('\n');
        screen.append("splash hidden: ")
                .append(activity.findViewById(R.id.rlSplashScreen).getVisibility() == View.GONE).append('\n');
        screen.append("title: ").append(activity.getSupportActionBar().getTitle()).append('\n');
        screen.append("side menu:");
        ListAdapter menu = ((ListView) activity.getNavbarFragment().getView().findViewById(ResourceIds.lv_items)).getAdapter();
        for (int i = 0; i < menu.getCount(); i++) {
            // One row per line, indented by two spaces. StartTest relies on this format.
            screen.append("\n  ").append(((NavbarItem) menu.getItem(i)).getTitle());
        }
        return screen.toString();
    }

    @Test
    public void start() {
        System.out.println(firstScreen(launch()));
    }
}
