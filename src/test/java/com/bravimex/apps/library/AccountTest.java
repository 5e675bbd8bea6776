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
import android.widget.TextView;

import com.bravimex.webapp.core.Launcher;
import com.bravimex.webapp.core.PageCalls;
import com.bravimex.webapp.core.WebAppActivity;
import com.bravimex.webapp.core.WebAppInterface;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The vendor account (AccountManager, LoginFragment), with the account, login and cloud servers out of reach. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageCalls.class)
public class AccountTest {

    private static final String CONNECT_ERROR = "Error connecting to the login server!  Check connection and try again.";

    private final SharedPreferences account = app().getSharedPreferences("aaah_prefs", Context.MODE_PRIVATE);
    private final ConnectivityManager connectivity = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);

    @Before
    public void setUp() {
        PageCalls.urls.clear();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        for (NetworkInfo network : connectivity.getAllNetworkInfo()) {
            // Robolectric's networks have no type names; a device's are "WIFI" and "MOBILE".
            ReflectionHelpers.setField(network, "mTypeName", network.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
        }
    }

    private static String loginText(WebAppActivity a) {
        return ((TextView) a.findViewById(ResourceIds.tvApeAppsLoginText)).getText().toString();
    }

    /**
     * Starts the app with a stored session whose check is still on its way, then hands the account
     * server's reply (a free account) to the app's own reply handling, as if it had arrived.
     */
    private WebAppActivity signedIn() throws Exception {
        account.edit().putString("sida", "s1").putString("sidb", "s2").putString("aaap", "1").commit();
        ShadowPausedAsyncTask.overrideExecutor(task -> { });
        WebAppActivity a = Launcher.launch();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Class<?> loginTask = Class.forName(AccountManager.class.getName() + "$LoginTask");
        Constructor<?> make = loginTask.getDeclaredConstructor(AccountManager.class, String.class);
        Method reply = loginTask.getDeclaredMethod("onPostExecute", String.class);
        make.setAccessible(true);
        reply.setAccessible(true);
        reply.invoke(make.newInstance(a.getAccountManager(), "https://accounts.northwind.example/api.php"),
                "[{\"un\":\"bob\",\"em\":\"bob@mail.example\",\"bd\":\"2001-02-03\",\"pre\":\"0\",\"pp\":\"0\",\"dt\":\"#3F51B5\",\"bl\":\"0\"}]");
        idle();
        return a;
    }

    private static Dialog accountMenu(WebAppActivity a) {
        a.findViewById(ResourceIds.llApeAppsLoginButtonHolder).performClick();
        idle();
        return dialog(a, "dialog");
    }

    @Test
    public void storedSessionThatTheServerDoesNotConfirmIsSignedOut() {
        account.edit().putString("sida", "s1").putString("sidb", "s2").putString("aaap", "1").commit();
        WebAppActivity a = Launcher.launch();

        assertEquals("0 0 0", account.getString("sida", "") + " " + account.getString("sidb", "") + " " + account.getString("aaap", ""));
        assertTrue(PageCalls.urls.contains("javascript:wacApeAppsLoginStatusChange(false);"));
        assertFalse(page(a).isApeAppsLoggedIn());
        assertNull(page(a).getApeAppsCreds());
        assertFalse(page(a).getIsPremium());
        assertEquals("Sign in", loginText(a));
    }

    @Test
    public void premiumStoredForTheSignedOutUserCounts() {
        account.edit().putString("aaap", "1").commit();
        WebAppActivity a = Launcher.launch();

        assertTrue(page(a).getIsPremium());
        assertTrue(menuTitles(a), menuTitles(a).endsWith("Latest Updates, Make a Donation"));
    }

    @Test
    public void storedPasswordSignsInAgainWhenTheSessionIsNotConfirmed() throws Exception {
        account.edit().putString("sida", "s1").putString("sidb", "s2").putString("aasun", "bob").putString("aaspw", "pw").commit();
        WebAppActivity a = Launcher.launch();
        TextView error = dialog(a, "dialog").findViewById(ResourceIds.tvErrorMessage);
        waitFor(() -> error.getVisibility() == View.VISIBLE);

        assertEquals(CONNECT_ERROR, error.getText().toString());
        assertEquals("s1", account.getString("sida", null));
    }

    @Test
    public void signInDialogChecksTheFieldsAndReportsTheUnreachableServer() {
        WebAppActivity a = Launcher.launch();
        Dialog login = accountMenu(a);
        TextView error = login.findViewById(ResourceIds.tvErrorMessage);

        login.findViewById(ResourceIds.btnApeAppsLoginSignIn).performClick();
        idle();
        assertEquals("Check your username or password!", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, error.getVisibility());

        ((EditText) login.findViewById(ResourceIds.etApeAppsLoginUsername)).setText("bob");
        ((EditText) login.findViewById(ResourceIds.etApeAppsLoginPassword)).setText("secret");
        login.findViewById(ResourceIds.btnApeAppsLoginSignIn).performClick();
        idle();
        assertEquals(CONNECT_ERROR, error.getText().toString());
        assertEquals(View.VISIBLE, login.findViewById(ResourceIds.btnApeAppsLoginSignIn).getVisibility());
        assertFalse(account.contains("sida"));
    }

    @Test
    public void confirmedSessionShowsTheAccountToTheMenuAndThePage() throws Exception {
        WebAppActivity a = signedIn();
        WebAppInterface page = page(a);

        assertEquals("bob", loginText(a));
        assertTrue(PageCalls.urls.contains("javascript:wacApeAppsLoginStatusChange(true);"));
        assertTrue(page.isApeAppsLoggedIn());
        assertEquals("{\"a\":\"s1\",\"b\":\"s2\",\"c\":\"peacemaker-api-key\"}", page.getApeAppsCreds());
        assertEquals("{\"bd\":\"2001-02-03\",\"bl\":\"0\",\"dt\":\"#3F51B5\",\"em\":\"bob@mail.example\",\"pp\":\"0\","
                + "\"pre\":\"0\",\"un\":\"bob\"}", page.getApeAppsProfile());
        assertFalse(page.getIsPremium());
        assertEquals("0", account.getString("aaap", null));
    }

    @Test
    public void accountMenuManagesUpgradesAndSignsOut() throws Exception {
        WebAppActivity a = signedIn();
        Dialog menu = accountMenu(a);
        assertEquals("bob", ((TextView) menu.findViewById(R.id.info_dialog_title)).getText().toString());
        assertEquals("Sign Out, Premium Upgrade, Manage Account", titles(rows(menu)));
        TextView premium = row(rows(menu), 1).findViewById(R.id.info_item_summary);
        assertEquals("Not Premium", premium.getText().toString());
        assertEquals(Color.parseColor("#F44336"), premium.getCurrentTextColor());

        tap(rows(menu), "Manage Account");
        assertEquals("https://accounts.northwind.example", startedUrl(a));
        tap(rows(accountMenu(a)), "Premium Upgrade");
        assertEquals("https://pay.nimbus.example/awastripepurchase.php?id=" + app().getAppConfig().getInstallId()
                + "&a=bob&b=s1&c=s2", startedUrl(a));

        tap(rows(accountMenu(a)), "Sign Out");
        for (String key : new String[]{"sida", "sidb", "aasun", "aaspw", "aaap"}) {
            assertEquals(key, "0", account.getString(key, null));
        }
        assertEquals("Sign in", loginText(a));
        assertTrue(PageCalls.urls.contains("javascript:wacApeAppsLoginStatusChange(false);"));
        assertNull(page(a).getApeAppsProfile());
    }

    @Test
    public void cloudFilesFallBackToTheLocalCopyWithoutNetwork() throws Exception {
        WebAppActivity a = signedIn();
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

        AccountManager.CloudResponse[] result = new AccountManager.CloudResponse[1];
        a.getAccountManager().downloadFile("notes.txt", response -> result[0] = response);
        assertFalse(result[0].isSuccess());
        assertEquals("Bad response from cloud server!", result[0].getData());
        a.getAccountManager().logout();
        a.getAccountManager().saveData("notes.txt", "hello", response -> result[0] = response);
        assertEquals("You are not logged in!", result[0].getData());
    }
}
