/*
 * Checks the app's file features against whether the companion file-manager package is installed.
 * Without it, a page call that needs it shows an alert naming the file manager, and the alert's
 * positive button opens its store page. When the package is registered in Robolectric's package
 * manager before launch, the same calls start the file manager's picker and save-as activities for
 * a result. The started helper turns each such start into one string of request code, short class
 * name and chosen extras, so one assertion covers each launch.
 */
package com.bravimex.apps.library;

import static com.bravimex.apps.library.AppUi.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;

import androidx.appcompat.app.AlertDialog;

import com.bravimex.webapp.core.Launcher;
import com.bravimex.webapp.core.WebAppActivity;

import java.util.Arrays;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The file dialogs of the companion file manager (Helios): offered when missing, opened when installed. */
@RunWith(RobolectricTestRunner.class)
public class HeliosFilesTest {

    @Before
    public void setUp() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @Test
    public void missingFileManagerIsOfferedForTheFeature() {
        WebAppActivity a = Launcher.launch();
        // fileDialogsSupported reports false while the package is absent, and in that state
        // moveWorkspace shows the alert below rather than starting a picker.
        assertFalse(page(a).fileDialogsSupported(false));

        page(a).moveWorkspace();
        AlertDialog nag = latestAlert();
        assertEquals("Helios File Manager", title(nag));
        assertTrue(message(nag).startsWith("The Move Workspace feature in Peacemaker requires functionality"));
        nag.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("http://market.vendor.example/helios-file-manager.html", startedUrl(a));
    }

    @Test
    public void installedFileManagerOpensItsPickersWithTheirRequestCodes() {
        PackageInfo helios = new PackageInfo();
        helios.packageName = "com.bravimex.apps.filebrowser";
        // The package has to be installed before launch so the activity and the page already see
        // it; only its package name is set.
        shadowOf(app().getPackageManager()).installPackage(helios);
        WebAppActivity a = Launcher.launch();
        assertTrue(page(a).fileDialogsSupported(false));

        page(a).moveWorkspace();
        assertEquals("9412 .PickerDialog folder", started(a, "picker_method"));
        page(a).exportFile("notes.txt", "hello");
        // The save-as intent is peeked first, so it stays available for the URI checks while
        // started reads the same start for its request code and extras.
        Intent saveAs = shadowOf(a).peekNextStartedActivity();
        assertEquals("9411 .SaveAsDialog notes txt", started(a, "default_name", "allowed_types"));
        // The file is passed as a content URI under the app's own FileProvider authority, and the
        // same URI is also placed in EXTRA_STREAM.
        assertEquals("content://com.bravimex.guns.peacemaker.fileprovider", saveAs.getScheme() + "://" + saveAs.getData().getAuthority());
        assertEquals(saveAs.getData(), saveAs.getParcelableExtra(Intent.EXTRA_STREAM));
        // Called directly with a theme colour and an extension list. The expected string shows the
        // list joined with commas and the app's package sent as the return package.
        HeliosHelper.launchFilePicker(a, "#123456", new ArrayList<>(Arrays.asList("txt", "md")));
        assertEquals("9413 .PickerDialog file txt,md com.bravimex.guns.peacemaker #123456",
                started(a, "picker_method", "allowed_types", "ret_package_name", "theme_color"));
    }

    /** The request code, class and these extras of the activity started last for a result. */
    private static String started(WebAppActivity a, String... extras) {
        // Takes the next start-for-result still queued, so calls must come in the order the
        // activities were started.
        ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        String found = started.requestCode + " " + started.intent.getComponent().getShortClassName();
        for (String extra : extras) {
            // An absent extra appends the text null, so a missing value still shows in the
            // compared string instead of being dropped.
            found += " " + started.intent.getStringExtra(extra);
        }
        return found;
    }
}
