package com.bravimex.webapp.core;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.bravimex.apps.library.NavbarItem;
import com.bravimex.apps.library.ResourceIds;
import com.bravimex.guns.peacemaker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * The start: launches the app in Robolectric the way a tap on its launcher icon does, plays the
 * bundled page's first two calls and prints what the first screen shows.
 * Run: mvn -q test -Dtest=Launcher -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    /** The URL that the web view loaded at start, before the page's own calls. */
    public static String startUrl;

    public static WebAppActivity launch() {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        WebAppActivity activity = Robolectric.buildActivity(WebAppActivity.class, intent).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request != null && request.requestCode == 141) {
            // The system's answer for an app that targets Android 11 or later: storage access denied.
            activity.onRequestPermissionsResult(141, request.requestedPermissions,
                    new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        }
        shadowOf(Looper.getMainLooper()).idle();
        startUrl = shadowOf(webView(activity)).getLastLoadedUrl();
        WebAppInterface page = (WebAppInterface) shadowOf(webView(activity)).getJavascriptInterface("Android");
        page.aleartAppIsRunning();
        page.clearSplash();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    public static WebView webView(WebAppActivity activity) {
        View view = ((FrameLayout) activity.findViewById(R.id.wvHolder)).getChildAt(0);
        // the Amazon store's embedded engine holds its WebView inside
        return (WebView) (view instanceof WebView ? view : ((ViewGroup) view).getChildAt(0));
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
            screen.append("\n  ").append(((NavbarItem) menu.getItem(i)).getTitle());
        }
        return screen.toString();
    }

    @Test
    public void start() {
        System.out.println(firstScreen(launch()));
    }
}
