/*
 * Checks the vendor account flow under Robolectric against SignInServer. setUp clears the
 * JavaScript URLs recorded in PageCalls, makes paused AsyncTasks run inline and registers user
 * bob. Each test then launches the activity through Launcher and checks the "aaah_prefs" values,
 * the page calls and the login bar. The helpers sign in, open the account dialog and request one
 * cloud download. PageCalls.urls is static and shared by all tests, which is why it is cleared
 * before each one.
 */
package com.bravimex.apps.library;

import static com.bravimex.apps.library.AppUi.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravimex.webapp.core.Launcher;
import com.bravimex.webapp.core.PageCalls;
import com.bravimex.webapp.core.WebAppActivity;
import com.bravimex.webapp.core.WebAppInterface;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import servers.SignInServer;

/** The vendor account (AccountManager, LoginFragment) and its cloud files, through the sign-in and cloud stand-ins. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageCalls.class)
public class AccountTest {

    /**
     * The file holds the session ids sida and sidb, the saved credentials aasun and aaspw, and the
     * premium flag aaap. The tests expect signed-out values to be "0" rather than absent.
     */
    private final SharedPreferences account = app().getSharedPreferences("aaah_prefs", Context.MODE_PRIVATE);

    @Before
    public void setUp() {
        PageCalls.urls.clear();
        // With this executor, AsyncTask work runs on the calling thread; work on other threads is
        // still awaited with waitFor.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // bob's password and email are asserted again in the profile and credential checks below.
        SignInServer.register("bob", "secret", "bob@mail.example");
    }

    /**
     * The label reads "Sign in" when signed out and the username when signed in.
     */
    private static String loginText(WebAppActivity a) {
        return ((TextView) a.findViewById(ResourceIds.tvApeAppsLoginText)).getText().toString();
    }

    /** Starts the app and signs bob in through the login screen. */
    private static WebAppActivity signedIn() throws Exception {
        WebAppActivity a = Launcher.launch();
        // Launcher.signIn returns "" on success and the server's reason otherwise, as the
        // wrong-password test shows.
        assertEquals("", Launcher.signIn(a, "bob", "secret"));
        return a;
    }

    private static Dialog accountMenu(WebAppActivity a) {
        // The same button opens the sign-in dialog when signed out and the account menu when
        // signed in; both are found under the tag "dialog".
        a.findViewById(ResourceIds.llApeAppsLoginButtonHolder).performClick();
        idle();
        return dialog(a, "dialog");
    }

    @Test
    public void storedSessionThatTheServerDoesNotConfirmIsSignedOut() {
        // The server does not know the session ids s1 and s2, so launching must reset all three
        // keys and report false to the page.
        account.edit().putString("sida", "s1").putString("sidb", "s2").putString("aaap", "1").commit();
        WebAppActivity a = Launcher.launch();

        // All three values are joined into one string so a single assert shows them together.
        assertEquals("0 0 0", account.getString("sida", "") + " " + account.getString("sidb", "") + " " + account.getString("aaap", ""));
        assertTrue(PageCalls.urls.contains("javascript:wacApeAppsLoginStatusChange(false);"));
        assertFalse(page(a).isApeAppsLoggedIn());
        assertNull(page(a).getApeAppsCreds());
        assertFalse(page(a).getIsPremium());
        assertEquals("Sign in", loginText(a));
    }

    @Test
    public void premiumStoredForTheSignedOutUserCounts() {
        // Only the premium flag is stored, with no session. The menu titles are passed as the
        // assert message so that a failure prints the whole list.
        account.edit().putString("aaap", "1").commit();
        WebAppActivity a = Launcher.launch();

        assertTrue(page(a).getIsPremium());
        assertTrue(menuTitles(a), menuTitles(a).endsWith("Latest Updates, Make a Donation"));
    }

    @Test
    public void storedPasswordSignsInAgainWhenTheSessionIsNotConfirmed() throws Exception {
        // The session is again unknown, but the saved username and password let the app sign in
        // without a dialog. The polling is needed because that sign-in finishes off the test
        // thread.
        account.edit().putString("sida", "s1").putString("sidb", "s2").putString("aasun", "bob").putString("aaspw", "secret").commit();
        WebAppActivity a = Launcher.launch();
        waitFor(() -> page(a).isApeAppsLoggedIn());

        assertEquals("bob", loginText(a));
        assertNotEquals("s1", account.getString("sida", "s1"));
        assertNull(a.getSupportFragmentManager().findFragmentByTag("dialog"));
    }

    @Test
    public void signInDialogChecksTheFieldsAndShowsTheServersReason() throws Exception {
        WebAppActivity a = Launcher.launch();
        Dialog login = accountMenu(a);
        TextView error = login.findViewById(ResourceIds.tvErrorMessage);

        // Pressing sign in with empty fields only shows the toast; the inline error text stays
        // hidden.
        login.findViewById(ResourceIds.btnApeAppsLoginSignIn).performClick();
        idle();
        assertEquals("Check your username or password!", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, error.getVisibility());
        login.dismiss();
        idle();

        // A wrong password keeps the dialog open with its sign-in button visible and stores no
        // session id.
        assertEquals("Wrong user name or password.", Launcher.signIn(a, "bob", "guess"));
        assertEquals(View.VISIBLE, dialog(a, "dialog").findViewById(ResourceIds.btnApeAppsLoginSignIn).getVisibility());
        assertFalse(account.contains("sida"));
        assertFalse(page(a).isApeAppsLoggedIn());

        // the user corrects the password in the same dialog
        ((EditText) dialog(a, "dialog").findViewById(ResourceIds.etApeAppsLoginPassword)).setText("secret");
        // The corrected password is tried in the same dialog instance, which must now sign in.
        dialog(a, "dialog").findViewById(ResourceIds.btnApeAppsLoginSignIn).performClick();
        waitFor(() -> page(a).isApeAppsLoggedIn());
    }

    @Test
    public void signedInAccountShowsInTheMenuAndThePage() throws Exception {
        WebAppActivity a = signedIn();
        WebAppInterface page = page(a);

        assertEquals("bob", loginText(a));
        assertTrue(PageCalls.urls.contains("javascript:wacApeAppsLoginStatusChange(true);"));
        assertTrue(page.isApeAppsLoggedIn());
        // The credentials JSON uses the stored session ids in fields a and b and a fixed key in c,
        // in exactly that order.
        assertEquals("{\"a\":\"" + account.getString("sida", null) + "\",\"b\":\"" + account.getString("sidb", null)
                + "\",\"c\":\"peacemaker-api-key\"}", page.getApeAppsCreds());
        assertEquals("bob secret", account.getString("aasun", null) + " " + account.getString("aaspw", null));
        // The avatar name carries digits, so it is matched by a pattern. "pre":"0" agrees with
        // getIsPremium() being false.
        assertTrue(page.getApeAppsProfile(), page.getApeAppsProfile().matches(
                "\\{\"bd\":\"0\",\"bl\":\"0\",\"dt\":\"0\",\"em\":\"bob@mail.example\",\"pp\":\"avatar\\d+.png\",\"pre\":\"0\",\"un\":\"bob\"}"));
        assertFalse(page.getIsPremium());
        assertEquals("0", account.getString("aaap", null));
        ImageView avatar = a.findViewById(ResourceIds.ivApeAppsLoginIcon);
        // The avatar loads asynchronously and counts as loaded once the image loader's rounded
        // drawable is set.
        waitFor(() -> avatar.getDrawable() instanceof RoundedBitmapDisplayer.RoundedDrawable);
    }

    @Test
    public void accountMenuManagesUpgradesAndSignsOut() throws Exception {
        WebAppActivity a = signedIn();
        Dialog menu = accountMenu(a);
        assertEquals("bob", ((TextView) menu.findViewById(R.id.info_dialog_title)).getText().toString());
        // Rows come in this order, so index 1 is Premium Upgrade; its summary is shown in red when
        // the user is not premium.
        assertEquals("Sign Out, Premium Upgrade, Manage Account", titles(rows(menu)));
        TextView premium = row(rows(menu), 1).findViewById(R.id.info_item_summary);
        assertEquals("Not Premium", premium.getText().toString());
        assertEquals(Color.parseColor("#F44336"), premium.getCurrentTextColor());

        tap(rows(menu), "Manage Account");
        assertEquals("https://accounts.northwind.example", startedUrl(a));
        // The menu is reopened before each tap. The upgrade URL carries the install id, the
        // username and both session ids.
        tap(rows(accountMenu(a)), "Premium Upgrade");
        assertEquals("https://pay.nimbus.example/awastripepurchase.php?id=" + app().getAppConfig().getInstallId()
                + "&a=bob&b=" + account.getString("sida", null) + "&c=" + account.getString("sidb", null), startedUrl(a));

        tap(rows(accountMenu(a)), "Sign Out");
        // Sign-out overwrites all five keys with "0" instead of removing them; the key name is the
        // assert message.
        for (String key : new String[]{"sida", "sidb", "aasun", "aaspw", "aaap"}) {
            assertEquals(key, "0", account.getString(key, null));
        }
        assertEquals("Sign in", loginText(a));
        assertTrue(PageCalls.urls.contains("javascript:wacApeAppsLoginStatusChange(false);"));
        assertNull(page(a).getApeAppsProfile());
    }

    /** Asks the cloud for the file once and waits for its answer. */
    private static AccountManager.CloudResponse download(WebAppActivity a, String name) throws Exception {
        // The list is thread-safe because the answer may be added from another thread while
        // waitFor polls it.
        List<AccountManager.CloudResponse> answer = new CopyOnWriteArrayList<>();
        a.getAccountManager().downloadFile(name, answer::add);
        waitFor(() -> !answer.isEmpty());
        return answer.get(0);
    }

    @Test
    public void cloudKeepsSavedFilesOpensTheNewerCopyAndDeletes() throws Exception {
        WebAppActivity a = signedIn();
        WebAppInterface page = page(a);
        SharedPreferences prefs = a.getSharedPreferences("prefs", Context.MODE_PRIVATE);

        // A cloud save both calls onSaveDone with the id and records a positive save time under
        // wac-save-time-notes.txt-boosh.
        page.saveFileWithCallbackid("notes.txt", "hello", false, 7);
        waitFor(() -> PageCalls.urls.contains("javascript:onSaveDone(7);"));
        assertTrue(prefs.getLong("wac-save-time-notes.txt-boosh", 0) > 0);

        // On another device (no local copy yet) the cloud's copy is the newer one.
        assertTrue(new File(app().getFilesDir(), "notes.txt").delete());
        // Removing the local file and its save time makes the cloud copy the newer one, so
        // openFile must fetch "hello" from the cloud.
        prefs.edit().remove("wac-save-time-notes.txt-boosh").commit();
        page.openFile("notes.txt");
        waitFor(() -> PageCalls.urls.contains("javascript:onOpenFileReady();"));
        assertEquals("hello", page.getOpenedFile());

        page.deleteFile("notes.txt");
        // The server's delete may lag, so this polls up to 100 times, 10 ms apart, until a
        // download fails.
        for (int i = 0; i < 100 && download(a, "notes.txt").isSuccess(); i++) {
            Thread.sleep(10);
        }
        assertEquals("File not found!", download(a, "notes.txt").getData());
    }

    @Test
    public void signInSyncAddsTheCloudsFilesAndKeepsTheLocalOnes() throws Exception {
        WebAppActivity a = signedIn();
        page(a).saveFileWithCallbackid("notes.txt", "hello", false, 7);
        page(a).saveFileWithCallbackid("map.txt", "x", false, 8);
        waitFor(() -> PageCalls.urls.contains("javascript:onSaveDone(7);") && PageCalls.urls.contains("javascript:onSaveDone(8);"));
        File map = new File(app().getFilesDir(), "map.txt");
        // map.txt now exists only in the cloud. Signing out and back in must restore it, while
        // notes.txt keeps its local content.
        assertTrue(map.delete());

        a.getAccountManager().logout();
        assertEquals("", Launcher.signIn(a, "bob", "secret"));
        waitFor(map::exists);
        assertEquals("hello", new String(Files.readAllBytes(new File(app().getFilesDir(), "notes.txt").toPath())));
    }

    @Test
    public void cloudFilesFallBackToTheLocalCopyWithoutNetwork() throws Exception {
        WebAppActivity a = signedIn();
        ConnectivityManager connectivity = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Marking every network disconnected makes saves stay local: onSaveDone still fires but no
        // cloud save time is recorded.
        for (NetworkInfo network : connectivity.getAllNetworkInfo()) {
            shadowOf(network).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
        }
        WebAppInterface page = page(a);

        page.saveFileWithCallbackid("notes.txt", "hello", false, 7);
        idle();
        assertTrue(PageCalls.urls.contains("javascript:onSaveDone(7);"));
        assertFalse(a.getSharedPreferences("prefs", Context.MODE_PRIVATE).contains("wac-save-time-notes.txt-boosh"));
        page.openFile("notes.txt");
        idle();
        assertTrue(page.getOpenedFile().startsWith("hello"));
        assertEquals("javascript:onOpenFileReady();", PageCalls.urls.get(PageCalls.urls.size() - 1));

        // The download still reaches the cloud code and fails with its error text. After logout,
        // saveData must call back before it returns, since result[0] is read right away.
        assertEquals("Bad response from cloud server!", download(a, "notes.txt").getData());
        a.getAccountManager().logout();
        AccountManager.CloudResponse[] result = new AccountManager.CloudResponse[1];
        a.getAccountManager().saveData("notes.txt", "hello", response -> result[0] = response);
        assertEquals("You are not logged in!", result[0].getData());
    }
}
