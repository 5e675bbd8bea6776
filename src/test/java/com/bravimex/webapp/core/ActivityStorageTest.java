package com.bravimex.webapp.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Environment;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Where the app keeps its data: external storage when granted, internal storage otherwise, remembered. */
@RunWith(RobolectricTestRunner.class)
public class ActivityStorageTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("prefs", Context.MODE_PRIVATE);
    private final String external = Environment.getExternalStorageDirectory() + "/Peacemaker";
    private final String internal = app.getFilesDir().getPath();

    private void assertFolder(String folder, String cache) {
        assertTrue(prefs.getBoolean("has_init_folder", false));
        assertEquals(folder, prefs.getString("init_folder_path", null));
        assertEquals(cache, prefs.getString("init_cache_path", null));
        assertTrue(new java.io.File(cache).isDirectory());
    }

    private void grantStorage() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @Test
    public void grantedStorageKeepsDataInTheAppsExternalFolder() {
        grantStorage();
        WebAppActivity activity = Launcher.launch();

        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertFolder(external, external + "/cache");
        assertNotNull(Launcher.webView(activity));
    }

    @Test
    public void deniedStorageKeepsDataInternallyAndTheNextStartAsksNoMore() {
        Launcher.launch();
        assertFolder(internal, internal + "/cache");

        WebAppActivity again = Launcher.launch();
        assertNull(shadowOf(again).getLastRequestedPermission());
        assertNotNull(Launcher.webView(again));
        assertFolder(internal, internal + "/cache");
    }

    @Test
    public void unsetFolderIsChosenAgainAndAnUnusableOneFallsBackToInternal() {
        grantStorage();
        prefs.edit().putBoolean("has_init_folder", true).putString("init_folder_path", "0")
                .putString("init_cache_path", "/nowhere/cache").commit();
        Launcher.launch();
        assertFolder(external, external + "/cache");

        prefs.edit().putString("init_folder_path", "0")
                .putString("custom_app_folder_location", "/proc/no-such-folder").commit();
        Launcher.launch();
        assertFolder(internal, internal + "/cache");
    }

    @Test
    public void theRationaleAsksOnOkAndKeepsDataInternallyOnDeny() {
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        WebAppActivity activity = Robolectric.buildActivity(WebAppActivity.class).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ActivityDriver.idle();
        assertEquals(141, shadowOf(activity).getLastRequestedPermission().requestCode);

        WebAppActivity denied = Robolectric.buildActivity(WebAppActivity.class).setup().get();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ActivityDriver.idle();
        assertNull(shadowOf(denied).getLastRequestedPermission());
        assertNotNull(Launcher.webView(denied));
        assertFolder(internal, internal + "/cache");
    }
}
