/*
 * Checks the bridge calls that share text and files, open links, create shortcuts and print, plus
 * the fixed values the page reads from the host. Each test works on a freshly launched activity.
 * Its startup activities are cleared so that getNextStartedActivity sees only what the test
 * causes. Two nested shadows serve only the print test: LoadingPage, which finishes each page
 * load, and PrintService, which records the print job's name.
 */
package com.bravimex.webapp.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintManager;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Sharing, links, shortcuts, printing and the facts the page asks the host for. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageCalls.class)
public class BridgeShareTest {

    private WebAppActivity activity;
    private WebAppInterface page;

    @Before
    public void launch() {
        activity = Launcher.launch();
        page = (WebAppInterface) shadowOf(Launcher.webView(activity)).getJavascriptInterface("Android");
        // Clears activities started during launch, so the next one taken is the one the test
        // caused.
        shadowOf(activity).clearNextStartedActivities();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void textGoesToTheClipboardTheShareSheetAndTheBrowser() {
        page.copyText("Bang");
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Bang", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // The clip carries the app name as its label.
        assertEquals("Peacemaker", clipboard.getPrimaryClip().getDescription().getLabel().toString());

        page.nativeShare("High noon");
        // The share chooser is started from a posted task, so it is only there after idling.
        idle();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("High noon", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("Peacemaker", send.getStringExtra(Intent.EXTRA_SUBJECT));

        // The browser intent is started directly, so no idle is needed before reading it.
        page.navigateExternal("https://example.com/duel");
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.com/duel", view.getDataString());
        assertEquals("Peacemaker https://store.acme-soft.example/peacemaker.html", page.getShareUrl());
    }

    @Test
    public void savedFileIsSentThroughTheFileProvider() {
        page.saveFile("notes.txt", "hello", true);
        page.sendFile("notes.txt");
        idle();
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The saved file is shared as a file provider URI under its files path. The read-grant
        // flag lets the receiving app open it.
        assertEquals("content://com.bravimex.guns.peacemaker.fileprovider/files/notes.txt",
                send.getParcelableExtra(Intent.EXTRA_STREAM).toString());
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void shortcutOpensTheAppWithItsEventForThePage() {
        // Without a shortcut intent the external parameter is "0".
        assertEquals("0", page.getExternalParameter());
        page.createShortcut("Duel", "start-duel", "icons/none.png");
        // The shortcut is requested with the launcher's install broadcast. With this icon path,
        // the extra holds the app's launcher icon resource.
        Intent install = shadowOf(activity).getBroadcastIntents().get(0);
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", install.getAction());
        assertEquals("Duel", install.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        Intent.ShortcutIconResource icon = install.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
        assertEquals("com.bravimex.guns.peacemaker:mipmap/ic_launcher", icon.resourceName);

        Intent shortcut = install.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        // A second activity is built from the shortcut's intent. Its page then reads the event
        // name given to createShortcut.
        WebAppActivity opened = Robolectric.buildActivity(WebAppActivity.class, shortcut).setup().get();
        WebAppInterface openedPage = (WebAppInterface) shadowOf(Launcher.webView(opened)).getJavascriptInterface("Android");
        assertEquals("start-duel", openedPage.getExternalParameter());
    }

    @Test
    public void pageReadsTheHostsFacts() {
        assertEquals("1042", page.getApeMarketId());
        assertEquals("2", page.getPlatform());
        assertEquals("peacemaker", page.getWebAppId());
        assertEquals("4.2", page.getWacVersion());
        assertEquals(4, page.getHostVersion());
        assertEquals("en", page.getLanguageCode());
        assertEquals("Peacemaker", page.getPackageString("app_name"));
        assertEquals("https://store.acme-soft.example/app.php?app=", page.getFeaturePrefix());
        assertEquals("1.0", page.getAppVersion());
        assertFalse(page.getIsTvDevice());
        assertFalse(page.getSystemDark());
        assertFalse(page.getAllowInlineMenu());
        assertTrue(page.getUsesToolbar());
        assertTrue(page.getHidesMenu());
    }

    @Test
    public void afterTheWebViewCrashedThePageLearnsItRecovered() {
        assertFalse(page.getDidRecoverFromCrash());
        WebView crashed = Launcher.webView(activity);
        // A null detail is passed to the crash callback. The app rebuilds its web view with a new
        // interface, and that interface reports the recovery while the old one does not.
        shadowOf(crashed).getWebViewClient().onRenderProcessGone(crashed, null);
        idle();
        WebAppInterface reloaded = (WebAppInterface) shadowOf(Launcher.webView(activity)).getJavascriptInterface("Android");
        assertTrue(reloaded != page && reloaded.getDidRecoverFromCrash());

        // doFinish takes effect only after the looper runs.
        reloaded.doFinish();
        idle();
        assertTrue(activity.isFinishing());
    }

    /** Finishes loading each page as soon as it is given, as a real web view does. */
    @Implements(WebView.class)
    public static class LoadingPage extends PageCalls {
        @Implementation
        @Override
        protected void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
            performSuccessfulPageLoadClientCallbacks();
            super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
        }
    }

    /** The system print service, recording the job it is asked to print. */
    @Implements(PrintManager.class)
    public static class PrintService {
        /**
         * Static, so the test resets it before use and reads it after the print call.
         */
        static String job;

        @Implementation
        protected PrintJob print(String name, PrintDocumentAdapter adapter, PrintAttributes attributes) {
            // Only the job name is kept; the adapter is never asked to lay out or write the
            // document.
            job = name;
            return null;
        }
    }

    @Test
    @Config(shadows = {LoadingPage.class, PrintService.class})
    public void documentGoesToTheSystemPrintDialog() {
        PrintService.job = null;
        page.printDocument("<h1>Wanted</h1>");
        idle();
        // The job is named after the app, followed by " Document".
        assertEquals("Peacemaker Document", PrintService.job);
    }
}
