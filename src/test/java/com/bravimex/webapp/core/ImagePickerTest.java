package com.bravimex.webapp.core;

import static com.bravimex.webapp.core.ActivityDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.media.ExifInterface;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;

import com.bravimex.apps.library.PickerItem;
import com.bravimex.apps.library.R;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Semaphore;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

/** The page's image picker: gallery, camera and LAN scanner, and the image or scan sent back to the page. */
@RunWith(RobolectricTestRunner.class)
public class ImagePickerTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    @After
    public void installGalleryAndCamera() throws Exception {
        // FileProvider keeps its folders for the process; each test has new ones.
        Field folders = FileProvider.class.getDeclaredField("sCache");
        folders.setAccessible(true);
        ((Map<?, ?>) folders.get(null)).clear();
        offer(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), "Gallery");
        offer(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), "Camera");
    }

    /**
     * Registers a fake activity that answers the intent. The label also makes up its names, so
     * "Camera" gives package org.Camera and class org.Camera.Main, which the camera test checks.
     */
    private void offer(Intent intent, String label) {
        ResolveInfo info = new ResolveInfo();
        info.nonLocalizedLabel = label;
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "org." + label;
        info.activityInfo.name = "org." + label + ".Main";
        info.activityInfo.applicationInfo = app.getApplicationInfo();
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    /** The page calls pickImage() and the user taps this row; false (picker closed) if it is not listed. */
    private static boolean pick(WebAppActivity activity, String title) {
        // The dialog is looked up by the tag "dialog" after idling. Returning false and dismissing
        // it lets callers poll until a row, such as a LAN scanner, shows up.
        bridge(activity).pickImage();
        idle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
        ListView rows = (ListView) dialog.getView().findViewById(R.id.info_dialog_list);
        for (int i = 0; i < rows.getCount(); i++) {
            if (((PickerItem) rows.getItemAtPosition(i)).getTitle().equals(title)) {
                rows.performItemClick(null, i, i);
                idle();
                return true;
            }
        }
        dialog.dismiss();
        idle();
        return false;
    }

    private static IntentForResult picked(WebAppActivity activity, String title) {
        assertTrue(pick(activity, title));
        // Gives the intent that the chosen row started, with its request code, so the test can
        // answer it through receiveResult.
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    private static File jpeg(File file, int width, int height) throws Exception {
        // The image is a blank RGB JPEG. The EXIF orientation set below tells a reader to turn it
        // a quarter, which checks whether the app rotates photos.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", file);
        ExifInterface exif = new ExifInterface(file.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, "" + ExifInterface.ORIENTATION_ROTATE_90);
        exif.saveAttributes();
        return file;
    }

    /** The last script run in the page; for an image, its size. */
    private static String sentToThePage(WebAppActivity activity) throws Exception {
        String call = shadowOf(Launcher.webView(activity)).getLastEvaluatedJavascript();
        if (!call.startsWith("wacImageBack(")) {
            return call;
        }
        // Takes the text between the first comma and the last single quote as URL-encoded Base64
        // (flag 0 is Base64.DEFAULT). It decodes that into an image and returns only the image's
        // size, so any script other than wacImageBack is returned unchanged.
        String data = URLDecoder.decode(call.substring(call.indexOf(',') + 1, call.lastIndexOf('\'')), "UTF-8");
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(Base64.decode(data, 0)));
        return image.getWidth() + " x " + image.getHeight();
    }

    @Test
    public void pickedOrTakenPhotoIsScaledTurnedAndSent() throws Exception {
        WebAppActivity activity = Launcher.launch();
        bridge(activity).pickImage();
        // Request code 142 is the camera permission request that the test answers below. The value
        // 0 in the results array is PERMISSION_GRANTED.
        assertEquals(142, shadowOf(activity).getLastRequestedPermission().requestCode);
        shadowOf(app).grantPermissions("android.permission.CAMERA");
        activity.onRequestPermissionsResult(142, new String[]{"android.permission.CAMERA"}, new int[]{0});
        idle();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("dialog"));

        IntentForResult camera = picked(activity, "Camera");
        assertEquals(140, camera.requestCode);
        assertEquals("org.Camera.Main", camera.intent.getComponent().getClassName());
        // The camera is told to write into a FileProvider URI for the external cache. That is why
        // the test writes tempImage into getExternalCacheDir() itself, acting as the camera.
        assertEquals(Uri.parse("content://com.bravimex.guns.peacemaker.fileprovider/external_cache/tempImage"),
                camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        jpeg(new File(app.getExternalCacheDir(), "tempImage"), 800, 600);
        shadowOf(activity).receiveResult(camera.intent, -1, null);
        idle();
        // An 800 x 600 shot with a quarter-turn tag comes back as 300 x 400: it is turned to 600 x
        // 800 and then halved.
        assertEquals("300 x 400", sentToThePage(activity));

        IntentForResult gallery = picked(activity, "Gallery");
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        assertEquals("org.Gallery.Main", gallery.intent.getComponent().getClassName());
        File photo = jpeg(new File(app.getFilesDir(), "photo.jpg"), 1000, 500);
        shadowOf(activity).receiveResult(gallery.intent, -1, new Intent().setData(Uri.fromFile(photo)));
        idle();
        // The 1000 x 500 gallery photo with the same tag comes back as 500 x 250: it is halved and
        // keeps its stored orientation.
        assertEquals("500 x 250", sentToThePage(activity));

        // Result code 0 is RESULT_CANCELED. A cancelled camera shows one toast, and nothing is
        // sent to the page.
        shadowOf(activity).receiveResult(picked(activity, "Camera").intent, 0, null);
        idle();
        assertEquals(1, ShadowToast.shownToastCount());

        // the gallery's photo is gone by the time it is read
        shadowOf(activity).receiveResult(picked(activity, "Gallery").intent, -1,
                new Intent().setData(Uri.fromFile(new File(app.getFilesDir(), "gone.jpg"))));
        idle();
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void scannerScreenAnswersItsButton() {
        ScanningActivity activity = Robolectric.setupActivity(ScanningActivity.class);
        assertEquals("Scanner", activity.getSupportActionBar().getTitle());
        // The scanner screen's button only shows a snackbar, whose text the test reads from the
        // Material library's view id.
        activity.findViewById(com.bravimex.guns.peacemaker.R.id.fab).performClick();
        idle();
        TextView note = activity.findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals("Replace with your own action", note.getText().toString());
    }

    @Test
    public void lanScannerScanReachesThePage() throws Exception {
        List<String> scans = new ArrayList<>();
        Semaphore scanning = new Semaphore(0);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.163", 2734), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String answer = "Desk";
            if (path.equals("/capabilities")) {
                answer = "{'server':'Desk','rawPrint':false,'scanners':[{'name':'T1 Flatbed','id':'s1','hasFeeder':false,"
                        + "'hasFlatbed':true},{'name':'T1 Duplex','id':'s2','hasFeeder':true,'hasFlatbed':true}]}";
            } else if (path.equals("/scanimage")) {
                scans.add(new String(exchange.getRequestBody().readAllBytes()));
                answer = "scan-" + scans.size() + ".png";
                // Each scan request records its body, then blocks until the test releases a
                // permit. This keeps the waiting overlay on screen long enough to be checked.
                scanning.acquireUninterruptibly();
            }
            // A response length of 0 makes HttpServer stream the body chunked, so the answer's
            // length need not be known up front.
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write(answer.getBytes());
            exchange.close();
        });
        server.start();
        try {
            WifiInfo wifi = ShadowWifiInfo.newInstance();
            shadowOf(wifi).setInetAddress(InetAddress.getByName("127.0.0.163"));
            shadowOf(app.getSystemService(WifiManager.class)).setConnectionInfo(wifi);
            shadowOf(app).grantPermissions("android.permission.CAMERA");
            WebAppActivity activity = Launcher.launch();
            View waiting = activity.findViewById(com.bravimex.guns.peacemaker.R.id.rlScanningWaitHolder);
            // Polls for up to about 10 seconds, 100 tries of 100 ms, until the server's scanners
            // appear in the picker.
            for (int i = 0; i < 100 && !pick(activity, "T1 Flatbed"); i++) {
                Thread.sleep(100);
            }

            assertEquals(View.VISIBLE, waiting.getVisibility());
            // Two permits are released, one for each scan this test makes, so the duplex scan
            // later does not block.
            scanning.release(2);
            for (int i = 0; i < 100 && waiting.getVisibility() == View.VISIBLE; i++) {
                Thread.sleep(50);
                idle();
            }
            assertEquals("wacImageBackParseFirst('scan-1.png');", sentToThePage(activity));

            pick(activity, "T1 Duplex");
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            for (int i = 0; i < 100 && sentToThePage(activity).contains("scan-1"); i++) {
                Thread.sleep(50);
                idle();
            }
            assertEquals("wacImageBackParseFirst('scan-2.png');", sentToThePage(activity));
            assertEquals("[{\"scanner\":\"s1\",\"source\":\"default\"}, {\"scanner\":\"s2\",\"source\":\"feeder\"}]",
                    scans.toString());
        } finally {
            // Stops the server at once, even when an assertion fails, so the fixed port is free
            // for later runs.
            server.stop(0);
        }
    }
}
