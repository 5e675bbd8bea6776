/*
 * Drives WebAppActivity under Robolectric to check how the hosted WebView page follows the
 * activity's lifecycle and device events. Each test launches the activity through Launcher or
 * ActivityDriver.start, takes the WebView's shadow to reach its clients, and feeds those clients
 * callbacks directly: renderer loss, link loads, audio focus changes and permission requests.
 * Effects on the page are read back from PageCalls, which is installed as a shadow and keeps the
 * sent URLs in a static list searched by last. The main looper is idled after posted work so that
 * assertions see its result.
 */
package com.bravimex.webapp.core;

import static android.webkit.PermissionRequest.RESOURCE_AUDIO_CAPTURE;
import static android.webkit.PermissionRequest.RESOURCE_PROTECTED_MEDIA_ID;
import static android.webkit.PermissionRequest.RESOURCE_VIDEO_CAPTURE;
import static com.bravimex.webapp.core.ActivityDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.media.AudioManager;
import android.net.Uri;
import android.view.View;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.bravimex.guns.peacemaker.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowLooper;

/** The hosted page's life: pause and resume, renderer crash, audio focus, camera and microphone. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageCalls.class)
public class ActivityPageTest {

    @Before
    public void clearPageCalls() {
        // urls is static and outlives a test, so without clearing it here a last lookup could
        // return a call made by an earlier test.
        PageCalls.urls.clear();
    }

    /**
     * Gives the splash label only while the splash layout is visible, and null otherwise, so one
     * comparison checks both visibility and text.
     */
    private static String splash(WebAppActivity activity) {
        return activity.findViewById(R.id.rlSplashScreen).getVisibility() == View.VISIBLE
                ? ((TextView) activity.findViewById(R.id.tvSplashLoading)).getText().toString() : null;
    }

    @Test
    public void pauseResumeReachThePageAndDestroyFreesTheView() {
        assertTrue(ImageLoader.getInstance().isInited());
        // start(null) returns the controller rather than the activity, so the test can step pause,
        // resume and destroy itself.
        ActivityController<WebAppActivity> controller = start(null);
        WebView view = Launcher.webView(controller.get());
        // Before the page has reported that it is running, a pause and resume send it nothing, so
        // no onResume call is recorded.
        controller.pause().resume();
        assertNull(PageCalls.last("onResume"));

        // After aleartAppIsRunning, pause and resume reach the page as javascript calls, as the
        // next assertions show.
        bridge(controller.get()).aleartAppIsRunning();
        controller.pause();
        assertEquals("javascript:onPause()", PageCalls.last("onPause"));
        // The WebView itself is paused as well, not only told about it through script.
        assertTrue(shadowOf(view).wasOnPauseCalled());
        controller.resume();
        assertEquals("javascript:onResume()", PageCalls.last("onResume"));

        // Destroy detaches the view from its parent at once, but its destroy call is only checked
        // after the main looper has run two seconds of posted work.
        controller.pause().stop().destroy();
        assertNull(view.getParent());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(shadowOf(view).wasDestroyCalled());
    }

    @Test
    public void rendererCrashReloadsThePageUnderTheSplash() {
        WebAppActivity activity = Launcher.launch();
        WebView crashed = Launcher.webView(activity);

        // The crash detail argument is null, so the client's handling must not depend on it.
        shadowOf(crashed).getWebViewClient().onRenderProcessGone(crashed, null);
        idle();

        // After a renderer loss the splash shows Reloading..., the crashed view is destroyed and a
        // fresh WebView loads the bundled index page.
        assertEquals("Reloading...", splash(activity));
        assertTrue(shadowOf(crashed).wasDestroyCalled());
        assertEquals("file:///android_asset/html5/index.html", shadowOf(Launcher.webView(activity)).getLastLoadedUrl());
        // The bridge survives the view swap: the activity still hands out the same instance, now
        // flagged as recovered from a crash.
        assertSame(bridge(activity), activity.getWebAppBridge());
        assertTrue(bridge(activity).getDidRecoverFromCrash());
        // showSplash(null) falls back to the default Loading... text, and clearSplash then hides
        // the layout, so splash returns null.
        bridge(activity).showSplash(null);
        idle();
        assertEquals("Loading...", splash(activity));
        bridge(activity).clearSplash();
        idle();
        assertNull(splash(activity));
    }

    @Test
    public void linksToOtherSitesOpenInTheBrowser() {
        WebAppActivity activity = Launcher.launch();
        WebView view = Launcher.webView(activity);
        WebViewClient client = shadowOf(view).getWebViewClient();

        // Drops intents queued during launch so getNextStartedActivity sees only what these link
        // loads start.
        shadowOf(activity).clearNextStartedActivities();
        // Bundled asset pages and the host's own site stay in the WebView: false is returned and
        // no intent is started.
        assertFalse(client.shouldOverrideUrlLoading(view, "file:///android_asset/html5/help.html"));
        assertFalse(client.shouldOverrideUrlLoading(view, "https://www.vendor-webhost.example/peacemaker/androidhost/0/2/"));
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Any other host is handed to an outside activity with the URL as its data, and true keeps
        // the WebView from loading it.
        assertTrue(client.shouldOverrideUrlLoading(view, "https://elsewhere.example/saloon"));
        assertEquals("https://elsewhere.example/saloon", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void playingHoldsAudioFocusUntilLostOrPaused() {
        ActivityController<WebAppActivity> controller = start(null);
        WebAppActivity activity = controller.get();
        ShadowAudioManager audio = shadowOf(activity.getSystemService(AudioManager.class));

        // Playing MIDI requests audio focus; the listener passed with that request is taken from
        // the shadow so the test can fake system focus changes.
        bridge(activity).playMidi("theme");
        assertTrue(activity.isAudioFocused());
        AudioManager.OnAudioFocusChangeListener listener = audio.getLastAudioFocusRequest().listener;
        // A transient loss clears the focus flag and a later gain sets it again.
        listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertFalse(activity.isAudioFocused());
        listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertTrue(activity.isAudioFocused());
        // A permanent loss clears the flag and also abandons focus with the same listener.
        listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertFalse(activity.isAudioFocused());
        assertSame(listener, audio.getLastAbandonedAudioFocusListener());
        // New playback takes focus again, and pausing the activity then drops it.
        bridge(activity).playMidi("theme");
        controller.pause();
        assertFalse(activity.isAudioFocused());
    }

    @Test
    public void pageCameraAndMicrophoneNeedPermission() {
        WebAppActivity activity = Launcher.launch();
        WebChromeClient chrome = shadowOf(Launcher.webView(activity)).getWebChromeClient();

        // The camera request waits for the Android permission answer under request code 142;
        // refusing it denies the page request and grants nothing.
        PageRequest camera = new PageRequest(RESOURCE_VIDEO_CAPTURE);
        chrome.onPermissionRequest(camera);
        Launcher.answerPermission(activity, 142, false);
        assertNull(camera.granted);
        assertTrue(camera.denied);
        camera = new PageRequest(RESOURCE_VIDEO_CAPTURE);
        chrome.onPermissionRequest(camera);
        Launcher.answerPermission(activity, 142, true);
        assertArrayEquals(new String[]{RESOURCE_VIDEO_CAPTURE}, camera.granted);

        // The microphone needs two Android permissions, asked for in one request and answered
        // under request code 143.
        PageRequest microphone = new PageRequest(RESOURCE_AUDIO_CAPTURE);
        chrome.onPermissionRequest(microphone);
        assertArrayEquals(new String[]{"android.permission.RECORD_AUDIO", "android.permission.MODIFY_AUDIO_SETTINGS"},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        Launcher.answerPermission(activity, 143, true);
        assertArrayEquals(new String[]{RESOURCE_AUDIO_CAPTURE}, microphone.granted);

        // Protected media ids need no Android permission and are granted at once, without any
        // answer step.
        PageRequest media = new PageRequest(RESOURCE_PROTECTED_MEDIA_ID);
        chrome.onPermissionRequest(media);
        assertArrayEquals(new String[]{RESOURCE_PROTECTED_MEDIA_ID}, media.granted);
    }

    /** A page asks for a device. */
    private static class PageRequest extends PermissionRequest {
        private final String resource;
        /**
         * Stays null until grant is called, so null shows the request was never granted.
         */
        String[] granted;
        /**
         * Set only by deny; false means deny was never called.
         */
        boolean denied;

        PageRequest(String resource) {
            this.resource = resource;
        }

        @Override
        public Uri getOrigin() {
            // No origin is given, so the handling these tests reach has to work without one.
            return null;
        }

        @Override
        public String[] getResources() {
            // Each request carries exactly one resource, returned in a new array on every call.
            return new String[]{resource};
        }

        @Override
        public void grant(String[] resources) {
            // Keeps the array exactly as passed, so the assertions compare what the client
            // granted.
            granted = resources;
        }

        @Override
        public void deny() {
            denied = true;
        }
    }
}
