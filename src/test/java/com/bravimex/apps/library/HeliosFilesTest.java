package com.bravimex.apps.library;

import static com.bravimex.apps.library.AppUi.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;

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
        shadowOf(app().getPackageManager()).installPackage(helios);
        WebAppActivity a = Launcher.launch();
        assertTrue(page(a).fileDialogsSupported(false));

        page(a).moveWorkspace();
        ShadowActivity.IntentForResult folder = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(9412, folder.requestCode);
        assertEquals("com.bravimex.apps.filebrowser.PickerDialog", folder.intent.getComponent().getClassName());
        assertEquals("folder", folder.intent.getStringExtra("picker_method"));

        page(a).exportFile("notes.txt", "hello");
        ShadowActivity.IntentForResult saveAs = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(9411, saveAs.requestCode);
        assertEquals("com.bravimex.apps.filebrowser.SaveAsDialog", saveAs.intent.getComponent().getClassName());
        assertEquals("notes", saveAs.intent.getStringExtra("default_name"));
        assertEquals("txt", saveAs.intent.getStringExtra("allowed_types"));
        Uri shared = saveAs.intent.getData();
        assertEquals("content://com.bravimex.guns.peacemaker.fileprovider", shared.getScheme() + "://" + shared.getAuthority());
        assertEquals(shared, saveAs.intent.getParcelableExtra(Intent.EXTRA_STREAM));

        HeliosHelper.launchFilePicker(a, "#123456", new ArrayList<>(Arrays.asList("txt", "md")));
        ShadowActivity.IntentForResult file = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(9413, file.requestCode);
        assertEquals("file txt,md com.bravimex.guns.peacemaker #123456", file.intent.getStringExtra("picker_method") + " "
                + file.intent.getStringExtra("allowed_types") + " " + file.intent.getStringExtra("ret_package_name")
                + " " + file.intent.getStringExtra("theme_color"));
    }
}
