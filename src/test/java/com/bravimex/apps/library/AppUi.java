package com.bravimex.apps.library;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.bravimex.webapp.core.Launcher;
import com.bravimex.webapp.core.WebAppActivity;
import com.bravimex.webapp.core.WebAppApplication;
import com.bravimex.webapp.core.WebAppInterface;

import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** What the user and the page do to the running app in the library's tests. */
class AppUi {

    static WebAppApplication app() {
        return (WebAppApplication) RuntimeEnvironment.getApplication();
    }

    /** A new start of the app's process: the application reads its stored state again. */
    static void restartApp() {
        app().onCreate();
    }

    /** Makes the Play Store app present, as on a device that has it. */
    static void installPlayStore() {
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "com.android.vending";
        store.activityInfo.name = "Store";
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=foo")), store);
    }

    static WebAppInterface page(WebAppActivity a) {
        return (WebAppInterface) shadowOf(Launcher.webView(a)).getJavascriptInterface("Android");
    }

    static ListView menu(WebAppActivity a) {
        return a.getNavbarFragment().getView().findViewById(ResourceIds.lv_items);
    }

    static String menuTitles(WebAppActivity a) {
        StringBuilder titles = new StringBuilder();
        ListView menu = menu(a);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            titles.append(i == 0 ? "" : ", ").append(((NavbarItem) menu.getAdapter().getItem(i)).getTitle());
        }
        return titles.toString();
    }

    /** Taps the side menu entry with this title. */
    static void tapMenu(WebAppActivity a, String title) {
        ListView menu = menu(a);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (((NavbarItem) menu.getAdapter().getItem(i)).getTitle().equals(title)) {
                shadowOf(menu).performItemClick(i);
                idle();
                return;
            }
        }
        throw new AssertionError("no menu entry " + title + " in " + menuTitles(a));
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, for work that other threads hand back to it. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** The dialog of the dialog fragment shown under this tag, or null. */
    static Dialog dialog(WebAppActivity a, String tag) {
        Fragment f = a.getSupportFragmentManager().findFragmentByTag(tag);
        return f == null ? null : ((DialogFragment) f).getDialog();
    }

    /** The titles of an InfoDialog's rows, in order. */
    static String rowTitles(Dialog d) {
        ListView rows = d.findViewById(R.id.info_dialog_list);
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            titles.append(i == 0 ? "" : ", ").append(((PickerItem) rows.getAdapter().getItem(i)).getTitle());
        }
        return titles.toString();
    }

    /** Taps the InfoDialog row with this title. */
    static void tapRow(Dialog d, String title) {
        ListView rows = d.findViewById(R.id.info_dialog_list);
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            if (((PickerItem) rows.getAdapter().getItem(i)).getTitle().equals(title)) {
                shadowOf(rows).performItemClick(i);
                idle();
                return;
            }
        }
        throw new AssertionError("no row " + title + " in " + rowTitles(d));
    }

    /** The row as the dialog draws it. */
    static View rowView(Dialog d, int position) {
        ListView rows = d.findViewById(R.id.info_dialog_list);
        return rows.getAdapter().getView(position, null, rows);
    }

    static String startedUrl(WebAppActivity a) {
        Intent started = shadowOf(a).getNextStartedActivity();
        return started == null ? null : started.getDataString();
    }

    /** The last AppCompat alert dialog shown, with its title. */
    static androidx.appcompat.app.AlertDialog latestAlert() {
        return (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
    }

    static String title(androidx.appcompat.app.AlertDialog alert) {
        return ((TextView) alert.findViewById(R.id.alertTitle)).getText().toString();
    }

    static String message(androidx.appcompat.app.AlertDialog alert) {
        return ((TextView) alert.findViewById(android.R.id.message)).getText().toString();
    }
}
