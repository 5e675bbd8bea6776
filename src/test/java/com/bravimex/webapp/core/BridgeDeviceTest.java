/*
 * Robolectric tests for the device features the page reaches through the "Android" interface:
 * camera torch, vibration, accelerometer shake, saving a bundled sound as ringtone or
 * notification, location fixes and the rewarded video. Unlike the other bridge tests, each test
 * launches the activity itself, so that flash support, cameras and sensors can be set up before
 * the activity reads them. bundleSounds builds a zip whose entries the asset manager then serves
 * as the app's bundled sounds. Results are checked on Robolectric's shadows of the system services
 * and through the javascript: URLs recorded by PageCalls.
 */
package com.bravimex.webapp.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.camera2.CameraManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

/** The device features the page drives: torch, vibration, shake, ringtone, location and the rewarded video. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageCalls.class)
public class BridgeDeviceTest {

    /**
     * Set only when a test calls launch.
     */
    private WebAppActivity activity;
    private WebAppInterface page;

    @Before
    public void start() {
        // The recorded URLs outlive a single test, so they are reset here; the calls made while
        // launching stay in the list.
        PageCalls.urls.clear();
    }

    private void launch() {
        // Also re-fetches the interface, so a second launch in one test replaces both fields.
        activity = Launcher.launch();
        page = (WebAppInterface) shadowOf(Launcher.webView(activity)).getJavascriptInterface("Android");
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The page's sounds, as its app bundles them among its assets. */
    private void bundleSounds(String... names) throws Exception {
        // Called after launch, because it needs the activity's cache directory and asset manager.
        File sounds = new File(activity.getCacheDir(), "sounds.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(sounds))) {
            for (String name : names) {
                // Each name becomes a file under html5/app/audio/mp3 in the assets, named after
                // the sound with an .mp3 ending; a short byte body is enough because the tests
                // only check that the sound is saved.
                out.putNextEntry(new ZipEntry("assets/html5/app/audio/mp3/" + name + ".mp3"));
                out.write(("ID3 " + name).getBytes());
            }
        }
        // addAssetPath is not public API, so it is reached by reflection; it makes the zip's
        // assets folder part of the activity's assets.
        ReflectionHelpers.callInstanceMethod(activity.getAssets(), "addAssetPath",
                ReflectionHelpers.ClassParameter.from(String.class, sounds.getPath()));
    }


    /**
     * Depth-first search that returns the first TextView whose text equals the given string, or
     * null if none in the tree matches.
     */
    private static View withText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void torchFollowsThePageAndGivesUpForGoodWithoutACamera() {
        // Flash is declared as a device feature, but no camera exists yet.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        launch();
        assertTrue(page.isFlashSupported());
        page.setFlash(true);
        // With no camera to switch, the torch stays off and support is withdrawn, so
        // isFlashSupported now answers false.
        assertFalse(page.isFlashOn());
        assertFalse(page.isFlashSupported());

        CameraManager cameras = RuntimeEnvironment.getApplication().getSystemService(CameraManager.class);
        // Adds camera "0", so the next launch has a camera whose torch it can switch.
        shadowOf(cameras).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        launch();
        page.setFlash(true);
        assertTrue(page.isFlashOn());
        assertTrue(shadowOf(cameras).getTorchMode("0"));
        page.setFlash(false);
        assertFalse(page.isFlashOn());
        assertFalse(shadowOf(cameras).getTorchMode("0"));
    }

    @Test
    public void vibrationRunsForAWhileOrUntilStopped() {
        launch();
        Vibrator vibrator = activity.getSystemService(Vibrator.class);
        // A positive duration is a single vibration of that many milliseconds.
        page.vibratePhone(300);
        assertTrue(shadowOf(vibrator).isVibrating());
        assertEquals(300, shadowOf(vibrator).getMilliseconds());

        page.vibratePhone(0);
        // Zero asks for vibration until stopped: a pattern of no wait, 100 ms on and no wait,
        // repeated from index 0.
        assertArrayEquals(new long[]{0, 100, 0}, shadowOf(vibrator).getPattern());
        assertEquals(0, shadowOf(vibrator).getRepeat());
        page.stopVibration();
        assertFalse(shadowOf(vibrator).isVibrating());
    }

    @Test
    public void shakeHarderThanTheThresholdCallsThePageOnceSwitchedOn() {
        SensorManager sensors = RuntimeEnvironment.getApplication().getSystemService(SensorManager.class);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        launch();

        // Sent before shake detection is switched on, so it is expected to cause nothing.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{40, 0, 0}).build());
        page.setSensorActivation(true, 3);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{45, 0, 0}).build());
        idle();
        // The first reading after switching on gives no callback yet.
        assertNull(PageCalls.last("sakeEventCallback"));
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{5, 0, 0}).build());
        idle();
        // The next reading, far below the previous one, fires the callback once.
        assertEquals("javascript:sakeEventCallback();", PageCalls.last("sakeEventCallback"));

        PageCalls.urls.clear();
        // Once switched off, even a strong reading gives no callback.
        page.setSensorActivation(false, 3);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{45, 0, 0}).build());
        idle();
        assertNull(PageCalls.last("sakeEventCallback"));
    }

    @Test
    public void soundBecomesTheNotificationOnceSystemSettingsMayBeChanged() throws Exception {
        launch();
        bundleSounds("yeehaw", "giddyup");
        AppOpsManager appOps = activity.getSystemService(AppOpsManager.class);
        // Denies the app the right to write system settings, so setRingtone has to ask for it
        // first.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), activity.getPackageName(),
                AppOpsManager.MODE_ERRORED);
        assertEquals(141, shadowOf(activity).getNextStartedActivityForResult().requestCode); // storage, at start
        page.setRingtone("yeehaw");
        // The request for the settings screen is expected to carry code 152, open the
        // write-settings page and name the app's package.
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(152, settings.requestCode);
        assertEquals("android.settings.action.MANAGE_WRITE_SETTINGS", settings.intent.getAction());
        assertEquals(Uri.parse("package:com.bravimex.guns.peacemaker"), settings.intent.getData());

        // The user allows the app to change system settings and comes back.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), activity.getPackageName(),
                AppOpsManager.MODE_ALLOWED);
        // The result code is RESULT_CANCELED, yet the flow carries on because the right is now
        // granted, so the app goes by the setting and not by the result code.
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        idle();
        AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Do you want to set the sound as a Ringtone or Notification?",
                ((TextView) choice.findViewById(android.R.id.message)).getText().toString());
        // The negative button is the notification choice.
        choice.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals("Notification Set!", Launcher.lastToast());
        ShadowContentResolver resolver = shadowOf(activity.getContentResolver());
        // The first insert is the saved sound; its title is the sound name and it is filed under a
        // Ringtones subfolder.
        ContentValues added = resolver.getInsertStatements().get(0).getContentValues();
        assertEquals("yeehaw", added.getAsString(MediaStore.MediaColumns.TITLE));
        assertTrue(added.getAsBoolean(MediaStore.Audio.Media.IS_NOTIFICATION));
        assertEquals("Ringtones/Peacemaker", added.getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
        String sound = Settings.System.getString(activity.getContentResolver(), Settings.System.NOTIFICATION_SOUND);
        // The notification setting must point at a row under the URI the sound was inserted into.
        assertTrue(sound, sound.startsWith(resolver.getInsertStatements().get(0).getUri() + "/"));

        // A device that can't make calls has no ringtone to set.
        shadowOf(activity.getSystemService(TelephonyManager.class)).setPhoneType(TelephonyManager.PHONE_TYPE_NONE);
        page.setRingtone("giddyup");
        idle();
        // With no phone type there is nothing to ask, so no new dialog appears and the sound goes
        // straight to the notification.
        assertEquals(choice, ShadowDialog.getLatestDialog());
        assertEquals("Notification Set!", Launcher.lastToast());
        assertEquals("giddyup", resolver.getInsertStatements().get(1).getContentValues().getAsString(MediaStore.MediaColumns.TITLE));

        // a sound that the app lacks is not set
        page.setRingtone("tumbleweed");
        idle();
        // No third insert, so nothing is saved for a sound missing from the assets; an error
        // dialog is shown instead.
        assertEquals(2, resolver.getInsertStatements().size());
        assertEquals("Peacemaker was unable to save the sound.",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
    }

    /**
     * Builds a GPS fix with fixed altitude 1600, bearing 90 and speed 2, so the tests can check
     * those values in the page calls. Its times are the current ones.
     */
    private static Location fix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAltitude(1600);
        location.setBearing(90);
        location.setSpeed(2);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return location;
    }

    @Test
    public void locationComesOnceOrEverySecondWhileListening() {
        launch();
        LocationManager locations = activity.getSystemService(LocationManager.class);
        page.getCurrentLocation();
        // Refusing the permission request with code 153 must lead to no location call to the page;
        // the "ocation" match covers both "location" and "Location".
        Launcher.answerPermission(activity, 153, false);
        assertTrue(PageCalls.urls.toString(), PageCalls.urls.stream().noneMatch(u -> u.contains("ocation")));

        page.getCurrentLocation();
        Launcher.answerPermission(activity, 153, true);
        // Once the permission is granted, the page is told to try again.
        assertEquals("javascript:tryLocationOneMoreTime();", PageCalls.last("tryLocationOneMoreTime"));
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(35.5, -106.25));
        page.getCurrentLocation();
        idle();
        // The single fix is sent as latitude, longitude, altitude, bearing and speed.
        assertEquals("javascript:recieveLocationData(35.5,-106.25,1600.0,90.0,2.0);", PageCalls.last("recieveLocationData"));

        page.listenForLocation();
        shadowOf(locations).simulateLocation(fix(36.0, -105.5));
        idle();
        assertEquals("javascript:recieveIntervalLocationData(36.0,-105.5,1600.0,90.0,2.0);",
                PageCalls.last("recieveIntervalLocationData"));

        // After stopping, the clock moves 2 s past the previous fix, so only the stop can explain
        // why this fix is not reported.
        page.stopLocationListening();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        shadowOf(locations).simulateLocation(fix(37.0, -104.5));
        idle();
        // The last report is still the fix at 36.0.
        assertTrue(PageCalls.last("recieveIntervalLocationData").contains("36.0"));
    }

    @Test
    public void rewardedVideoIsReadyShowsOnceAndRewardsWhenClosed() {
        launch();
        assertTrue(page.isRewardedReady());
        page.showRewardedVideo();
        // The second show finds no video, because the first show has used up the loaded one.
        page.showRewardedVideo();
        idle();
        assertEquals("No video available.", Launcher.lastToast());
        Dialog ad = ShadowDialog.getLatestDialog();
        assertTrue(ad.isShowing());
        // The shown ad dialog is recognised by its "Ad" text.
        assertTrue(withText(ad.getWindow().getDecorView(), "Ad") != null);

        withText(ad.getWindow().getDecorView(), "Close").performClick();
        idle();
        assertEquals("javascript:wacRewardDone(true);", PageCalls.last("wacRewardDone"));
        // Closing the video rewards the page and leaves a video ready again.
        assertTrue(page.isRewardedReady());
    }
}
