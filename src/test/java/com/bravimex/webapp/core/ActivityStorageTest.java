/*
 * Checks where WebAppActivity places its data folder and that the choice is kept in the prefs file
 * as has_init_folder, init_folder_path and init_cache_path, with the cache subfolder created on
 * disk. With write permission granted, the Peacemaker folder on external storage is used; without
 * it, the app's internal files folder is used.
 */
package com.bravimex.webapp.core;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.Environment;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Where the app keeps its data: external storage when granted, internal otherwise, remembered. */
@RunWith(RobolectricTestRunner.class)
public class ActivityStorageTest {

    private static final String WRITE = "android.permission.WRITE_EXTERNAL_STORAGE";
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("prefs", 0);
    private final String external = Environment.getExternalStorageDirectory() + "/Peacemaker";
    private final String internal = app.getFilesDir().getPath();

    /**
     * Checks the stored choice and also that the cache folder really exists on disk.
     */
    private void assertFolder(String folder) {
        assertTrue(prefs.getBoolean("has_init_folder", false));
        assertEquals(folder, prefs.getString("init_folder_path", null));
        assertEquals(folder + "/cache", prefs.getString("init_cache_path", null));
        assertTrue(new File(folder + "/cache").isDirectory());
    }

    @Test
    public void grantedStorageUsesTheAppFolderUnlessUnusable() {
        shadowOf(app).grantPermissions(WRITE);
        WebAppActivity activity = Launcher.launch();
        // With the permission already granted, no permission request is made.
        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertFolder(external);

        // A folder path of "0" together with an unusable custom location makes the next launch
        // fall back to internal storage.
        prefs.edit().putString("init_folder_path", "0").putString("custom_app_folder_location", "/proc/none").commit();
        Launcher.launch();
        assertFolder(internal);
    }

    @Test
    public void deniedStorageUsesInternalAndAsksOnce() {
        Launcher.launch();
        assertFolder(internal);

        // A second launch after the denial does not ask again and keeps internal storage.
        WebAppActivity again = Launcher.launch();
        assertNull(shadowOf(again).getLastRequestedPermission());
        assertFolder(internal);
    }
}
