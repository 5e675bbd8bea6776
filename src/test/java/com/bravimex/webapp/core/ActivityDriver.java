/*
 * Static helpers that the activity tests import. They launch WebAppActivity, reach its page
 * bridge, drawer and side menu, and advance the paused main looper. Under Robolectric, queued work
 * and drawer slides only run when a test moves the clock forward. calls counts the URLs that
 * PageCalls recorded, so it needs that shadow configured on the test.
 */
package com.bravimex.webapp.core;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.bravimex.apps.library.NavbarItem;
import com.bravimex.apps.library.ResourceIds;
import com.bravimex.guns.peacemaker.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Drives the running app as its user, its page and the system do. */
class ActivityDriver {

    /** Starts the app with this intent (null: the launcher's) as far as the page; storage is denied. */
    static ActivityController<WebAppActivity> start(Intent intent) {
        ActivityController<WebAppActivity> controller = Robolectric.buildActivity(WebAppActivity.class, intent).setup();
        // Answers the permission request with two results of -1
        // (PackageManager.PERMISSION_DENIED), so start-up goes on past the request, then idles so
        // the page load runs.
        controller.get().onRequestPermissionsResult(141, new String[0], new int[]{-1, -1});
        idle();
        return controller;
    }

    static WebAppInterface bridge(WebAppActivity activity) {
        // The page's bridge is registered under the name Android on the main WebView.
        return (WebAppInterface) shadowOf(Launcher.webView(activity)).getJavascriptInterface("Android");
    }

    static void idle() {
        // One second of looper time lets posted work and delays up to that point run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    static DrawerLayout drawer(WebAppActivity activity) {
        return (DrawerLayout) activity.findViewById(R.id.drawer_layout);
    }

    /** Runs the drawers' slides to their end as the display's frames would (Robolectric draws none). */
    static void settle(WebAppActivity activity) {
        // Runs 50 steps of 20 ms, 1 second in all. Each step calls computeScroll to move the
        // drawer's slide on, as a drawn frame would.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            drawer(activity).computeScroll();
        }
        idle();
    }

    static ListView menu(WebAppActivity activity) {
        return (ListView) activity.getNavbarFragment().getView().findViewById(ResourceIds.lv_items);
    }

    static List<String> menuTitles(WebAppActivity activity) {
        List<String> titles = new ArrayList<>();
        ListAdapter adapter = menu(activity).getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            titles.add(((NavbarItem) adapter.getItem(i)).getTitle());
        }
        return titles;
    }

    static void clickMenuItem(WebAppActivity activity, String title) {
        int position = menuTitles(activity).indexOf(title);
        // Fails with the full list of titles when the entry is missing, instead of clicking
        // position -1.
        assertTrue(title + " in " + menuTitles(activity), position >= 0);
        // Clicks with a null view, passing the position again as the row id, then settles so the
        // drawer's close is finished.
        menu(activity).performItemClick(null, position, position);
        settle(activity);
    }

    static int calls(String start) {
        int count = 0;
        for (String url : PageCalls.urls) {
            // Matches by prefix, so a short start such as a bare host URL also counts every longer
            // URL that begins with it.
            count += url.startsWith(start) ? 1 : 0;
        }
        return count;
    }
}
