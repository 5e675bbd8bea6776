/*
 * Covers the image calls of the page bridge: camera capture, handing an image to an editor app,
 * and saving plus sharing a screenshot. Images are small generated PNGs. Where the app sends an
 * image back, the test takes it from the last evaluated javascript, decodes it and compares its
 * size. Some of this work runs in background tasks, so those tests poll with waitFor, which idles
 * the main looper between checks, instead of idling once.
 */
package com.bravimex.webapp.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.util.Base64;

import com.bravimex.apps.library.InfoDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URLDecoder;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Images the page asks for: picked or captured, edited by another app, and saved or shared screenshots. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageCalls.class)
public class BridgeImagesTest {

    private WebAppActivity activity;
    private WebAppInterface page;

    @Before
    public void start() {
        PageCalls.urls.clear();
        // Background tasks run side by side: the app's analytics hits queue no other task.
        ShadowPausedAsyncTask.overrideExecutor(Executors.newCachedThreadPool());
        activity = Launcher.launch();
        page = (WebAppInterface) shadowOf(Launcher.webView(activity)).getJavascriptInterface("Android");
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, while the app's background tasks work. */
    private void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 200 tries of 25 ms each, about five seconds, with the looper idled after each
        // sleep so that results posted by background threads get delivered.
        for (int i = 0; i < 200; i++) {
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(25);
            idle();
        }
        fail("timed out");
    }


    private static byte[] png(int width, int height) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The bitmap is left blank, because the checks only compare width and height.
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** Decodes the image in a "name('data:image/png;base64,<URL-encoded>')" call to the page. */
    private static Bitmap imageSentBy(String call, String name) throws Exception {
        String prefix = name + "('data:image/png;base64,";
        assertTrue(call, call.startsWith(prefix));
        // The payload is URL-decoded before Base64 decoding, since the app URL-encodes the data
        // inside the call.
        String encoded = URLDecoder.decode(call.substring(prefix.length(), call.length() - 3), "UTF-8");
        byte[] bytes = Base64.decode(encoded, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    private String evaluated() {
        return shadowOf(Launcher.webView(activity)).getLastEvaluatedJavascript();
    }

    @Test
    public void pickImageAsksForTheCameraThenSendsTheCapturedImage() throws Exception {
        page.pickImage();
        // Granting permission request 142 leads to an InfoDialog under the tag "dialog", shown
        // before the image is taken.
        Launcher.answerPermission(activity, 142, true);
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("dialog") instanceof InfoDialog);

        // A camera app writes the photo to the picker's file and returns no data.
        try (FileOutputStream out = new FileOutputStream(new File(activity.getExternalCacheDir(), "tempImage"))) {
            out.write(png(480, 360));
        }
        activity.onActivityResult(140, Activity.RESULT_OK, null);
        idle();
        Bitmap sent = imageSentBy(evaluated(), "wacImageBack");
        assertEquals(480, sent.getWidth());
        assertEquals(360, sent.getHeight());

        // A cancelled capture sends nothing to the page and shows an error toast instead.
        activity.onActivityResult(140, Activity.RESULT_CANCELED, null);
        assertEquals("Error capturing image, please try again", Launcher.lastToast());
    }

    @Test
    public void imageEditGoesToAnEditorAppAndComesBack() throws Exception {
        String image = "data:image/png;base64," + Base64.encodeToString(png(8, 6), Base64.NO_WRAP);
        // No storage permission applies from Android 11 on.
        page.editImageFromData(image);
        // At first no activity handles ACTION_EDIT for images, so the call ends in a toast; it is
        // awaited because the work runs in the background.
        waitFor(() -> "No Image Editor Found!  Try Installing Google Photos.".equals(Launcher.lastToast()));

        ComponentName editor = new ComponentName("org.example.photos", "org.example.photos.Edit");
        IntentFilter filter = new IntentFilter(Intent.ACTION_EDIT);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("image/*");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(editor);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(editor, filter);
        page.editImageFromData(image);
        ShadowActivity.IntentForResult[] edit = new ShadowActivity.IntentForResult[1];
        // Each poll takes the next started activity until one with request code 206 appears. The
        // one-element array lets the lambda hand that request back to the test.
        waitFor(() -> (edit[0] = shadowOf(activity).getNextStartedActivityForResult()) != null
                && edit[0].requestCode == 206);
        assertEquals(Intent.ACTION_EDIT, edit[0].intent.getAction());
        // The image to edit is written as tmp_edit.png in a pictures folder on external storage
        // and passed to the editor as a file provider URI.
        assertEquals(Uri.parse("content://com.bravimex.guns.peacemaker.fileprovider/external/Pictures/Peacemaker/tmp_edit.png"),
                edit[0].intent.getData());

        // The editor answers with the same URI; the app reads that image and sends it to the page,
        // still 8 by 6 pixels.
        activity.onActivityResult(206, Activity.RESULT_OK, new Intent().setData(edit[0].intent.getData()));
        idle();
        Bitmap back = imageSentBy(evaluated(), "wacEditedImageBack");
        assertEquals(8, back.getWidth());
        assertEquals(6, back.getHeight());
    }

    @Test
    public void screenshotIsSavedToPicturesThenShared() throws Exception {
        String image = "data:image/png;base64," + Base64.encodeToString(png(8, 6), Base64.NO_WRAP);
        File pictures = new File(Environment.getExternalStorageDirectory(), "Pictures/Peacemaker");
        // With true the saved screenshot is also shared, which shows up as a chooser started after
        // the save.
        page.saveScreenFromData(image, true);
        Intent[] chooser = new Intent[1];
        waitFor(() -> (chooser[0] = shadowOf(activity).getNextStartedActivity()) != null
                && Intent.ACTION_CHOOSER.equals(chooser[0].getAction()));
        String[] saved = pictures.list();
        assertEquals(1, saved.length);
        // The name holds digits after "capture_", so the test matches the pattern instead of a
        // fixed name.
        assertTrue(saved[0], saved[0].matches("capture_\\d+\\.png"));
        assertEquals(6, BitmapFactory.decodeFile(new File(pictures, saved[0]).getPath()).getHeight());

        Intent share = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/png", share.getType());
        assertEquals(Uri.parse("content://com.bravimex.guns.peacemaker.fileprovider/external/Pictures/Peacemaker/" + saved[0]),
                share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void cameraPermissionCheckAsksAndTellsThePageOnlyWhenGranted() {
        // The first call returns false and requests permission 155. A denial calls nothing on the
        // page; a grant calls gotCameraPermission, and later checks return true.
        assertEquals(false, page.checkCameraPermission());
        Launcher.answerPermission(activity, 155, false);
        assertNull(PageCalls.last("gotCameraPermission"));

        page.checkCameraPermission();
        Launcher.answerPermission(activity, 155, true);
        assertEquals("javascript:gotCameraPermission();", PageCalls.last("gotCameraPermission"));
        assertTrue(page.checkCameraPermission());
    }
}
