package com.bravimex.apps.library;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.bravimex.webapp.core.Launcher;
import com.bravimex.webapp.core.StoreApps;
import com.bravimex.webapp.core.WebAppActivity;
import com.bravimex.webapp.core.WebAppApplication;
import com.bravimex.webapp.core.WebAppInterface;

import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** What the user and the page do to the running app, for the library's tests. */
class AppUi {

    static WebAppApplication app() {
        return (WebAppApplication) RuntimeEnvironment.getApplication();
    }

    /** A new start of the app's process: the application reads its stored state again. */
    static void restartApp() {
        // Calls onCreate again on the same application instance, so stored state is read again.
        app().onCreate();
    }

    /** Makes the Play Store app present, as on a device that has it. */
    static void installPlayStore() {
        StoreApps.installPlayStore(app());
    }

    static WebAppInterface page(WebAppActivity a) {
        // The page's JavaScript bridge, as registered on the WebView under the name "Android". The
        // page's calls go through this object.
        return (WebAppInterface) shadowOf(Launcher.webView(a)).getJavascriptInterface("Android");
    }

    static void idle() {
        // Runs the main looper's tasks that are due now. It neither waits for other threads nor
        // advances the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (work that other threads hand back to it). */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        Launcher.waitFor(condition);
    }

    static ListView menu(WebAppActivity a) {
        return a.getNavbarFragment().getView().findViewById(ResourceIds.lv_items);
    }

    /** An InfoDialog's rows. */
    static ListView rows(Dialog d) {
        return d.findViewById(R.id.info_dialog_list);
    }

    private static String title(Object row) {
        // Any row that is not a NavbarItem is cast to PickerItem, so other row types throw
        // ClassCastException.
        return row instanceof NavbarItem ? ((NavbarItem) row).getTitle() : ((PickerItem) row).getTitle();
    }

    static String titles(ListView list) {
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Joins with ", " and no leading separator, e.g. three rows give "A, B, C".
            titles.append(i == 0 ? "" : ", ").append(title(list.getAdapter().getItem(i)));
        }
        return titles.toString();
    }

    static String menuTitles(WebAppActivity a) {
        return titles(menu(a));
    }

    static void tap(ListView list, String title) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (title(list.getAdapter().getItem(i)).equals(title)) {
                // Clicks only the first row with this title. Later rows with the same title are
                // never reached.
                shadowOf(list).performItemClick(i);
                idle();
                return;
            }
        }
        // The message lists every title present, so a misspelt or missing entry shows what the
        // list held.
        throw new AssertionError("no row " + title + " in " + titles(list));
    }

    static void tapMenu(WebAppActivity a, String title) {
        tap(menu(a), title);
    }

    static View row(ListView list, int position) {
        // Builds a new row view from the adapter without a recycled view, so the list need not be
        // laid out.
        return list.getAdapter().getView(position, null, list);
    }

    /** The dialog of the dialog fragment shown under this tag, or null. */
    static Dialog dialog(WebAppActivity a, String tag) {
        DialogFragment f = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag);
        // Also null while the fragment exists but has not created its dialog yet.
        return f == null ? null : f.getDialog();
    }

    static String startedUrl(WebAppActivity a) {
        // Takes the next started activity off the queue, so each call sees a later start. Null
        // when nothing was started.
        Intent started = shadowOf(a).getNextStartedActivity();
        return started == null ? null : started.getDataString();
    }

    static AlertDialog latestAlert() {
        // Throws ClassCastException if the latest dialog is not an androidx AlertDialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static String title(AlertDialog alert) {
        return ((TextView) alert.findViewById(R.id.alertTitle)).getText().toString();
    }

    static String message(AlertDialog alert) {
        return ((TextView) alert.findViewById(android.R.id.message)).getText().toString();
    }
}
