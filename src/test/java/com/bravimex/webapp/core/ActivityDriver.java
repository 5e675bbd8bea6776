package com.bravimex.webapp.core;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.bravimex.apps.library.NavbarItem;
import com.bravimex.apps.library.ResourceIds;
import com.bravimex.guns.peacemaker.R;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Drives the running activity as its user and page do: the side menu, the bridge, the clock. */
class ActivityDriver {

    /** Starts the app with this intent as Launcher.launch() does with the launcher's. */
    static WebAppActivity launch(Intent intent) {
        WebAppActivity activity = Robolectric.buildActivity(WebAppActivity.class, intent).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request != null && request.requestCode == 141) {
            activity.onRequestPermissionsResult(141, request.requestedPermissions,
                    new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        }
        idle();
        bridge(activity).aleartAppIsRunning();
        bridge(activity).clearSplash();
        idle();
        return activity;
    }

    static WebAppInterface bridge(WebAppActivity activity) {
        return (WebAppInterface) shadowOf(Launcher.webView(activity)).getJavascriptInterface("Android");
    }

    /** Runs the posted work, with a second of clock for animations. */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Runs the drawers' slide animations to their end, as the display's frames would: Robolectric
     * draws no frames.
     */
    static void settle(WebAppActivity activity) {
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            drawer.computeScroll();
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

    /** Taps the side menu's entry with this title. */
    static void clickMenuItem(WebAppActivity activity, String title) {
        int position = menuTitles(activity).indexOf(title);
        if (position < 0) {
            fail("no menu entry " + title + " in " + menuTitles(activity));
        }
        menu(activity).performItemClick(null, position, position);
        settle(activity);
    }
}
