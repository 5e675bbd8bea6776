package com.bravimex.apps.library;

import static com.bravimex.apps.library.AppUi.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import com.bravimex.webapp.core.Launcher;
import com.bravimex.webapp.core.PageCalls;
import com.bravimex.webapp.core.WebAppActivity;
import com.bravimex.webapp.core.WebAppInterface;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

/**
 * The signed-in account. The account server is out of reach, so its reply to the stored session is
 * handed to the app's own reply handling, as if it had arrived (a free account, not premium).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageCalls.class)
public class AccountMenuTest {

    private static final String REPLY = "[{\"un\":\"bob\",\"em\":\"bob@mail.example\",\"bd\":\"2001-02-03\","
            + "\"pre\":\"0\",\"pp\":\"0\",\"dt\":\"#3F51B5\",\"bl\":\"0\"}]";

    private final SharedPreferences account = app().getSharedPreferences("aaah_prefs", Context.MODE_PRIVATE);
    private WebAppActivity a;

    @Before
    public void signIn() throws Exception {
        PageCalls.urls.clear();
        account.edit().putString("sida", "s1").putString("sidb", "s2").putString("aaap", "1").commit();
        ShadowPausedAsyncTask.overrideExecutor(task -> { });
        a = Launcher.launch();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        for (NetworkInfo network : connectivity().getAllNetworkInfo()) {
            // Robolectric's networks have no type names; a device's are "WIFI" and "MOBILE".
            ReflectionHelpers.setField(network, "mTypeName", network.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
        }
        Class<?> loginTask = Class.forName(AccountManager.class.getName() + "$LoginTask");
        Constructor<?> make = loginTask.getDeclaredConstructor(AccountManager.class, String.class);
        Method reply = loginTask.getDeclaredMethod("onPostExecute", String.class);
        make.setAccessible(true);
        reply.setAccessible(true);
        reply.invoke(make.newInstance(a.getAccountManager(), "https://accounts.northwind.example/api.php"), REPLY);
        idle();
    }

    private ConnectivityManager connectivity() {
        return (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    @Test
    public void confirmedSessionShowsTheAccountToTheMenuAndThePage() throws Exception {
        WebAppInterface page = page(a);

        assertEquals("bob", ((TextView) a.findViewById(ResourceIds.tvApeAppsLoginText)).getText().toString());
        assertTrue(PageCalls.urls.contains("javascript:wacApeAppsLoginStatusChange(true);"));
        assertTrue(page.isApeAppsLoggedIn());
        assertEquals("{\"a\":\"s1\",\"b\":\"s2\",\"c\":\"peacemaker-api-key\"}", page.getApeAppsCreds());
        JSONObject profile = new JSONObject(page.getApeAppsProfile());
        assertEquals("bob|bob@mail.example|2001-02-03|0|0|#3F51B5|0", String.join("|", profile.getString("un"),
                profile.getString("em"), profile.getString("bd"), profile.getString("pre"), profile.getString("pp"),
                profile.getString("dt"), profile.getString("bl")));
        assertFalse(page.getIsPremium());
        assertEquals("0", account.getString("aaap", null));
    }

    @Test
    public void accountMenuManagesUpgradesAndSignsOut() {
        a.findViewById(ResourceIds.llApeAppsLoginButtonHolder).performClick();
        idle();
        Dialog menu = dialog(a, "dialog");
        assertEquals("bob", ((TextView) menu.findViewById(R.id.info_dialog_title)).getText().toString());
        assertEquals("Sign Out, Premium Upgrade, Manage Account", rowTitles(menu));
        TextView premium = rowView(menu, 1).findViewById(R.id.info_item_summary);
        assertEquals("Not Premium", premium.getText().toString());
        assertEquals(Color.parseColor("#F44336"), premium.getCurrentTextColor());

        tapRow(menu, "Manage Account");
        assertEquals("https://accounts.northwind.example", startedUrl(a));

        a.findViewById(ResourceIds.llApeAppsLoginButtonHolder).performClick();
        idle();
        tapRow(dialog(a, "dialog"), "Premium Upgrade");
        assertEquals("https://pay.nimbus.example/awastripepurchase.php?id=" + app().getAppConfig().getInstallId()
                + "&a=bob&b=s1&c=s2", startedUrl(a));

        a.findViewById(ResourceIds.llApeAppsLoginButtonHolder).performClick();
        idle();
        tapRow(dialog(a, "dialog"), "Sign Out");
        for (String key : new String[]{"sida", "sidb", "aasun", "aaspw", "aaap"}) {
            assertEquals(key, "0", account.getString(key, null));
        }
        assertEquals("Sign in", ((TextView) a.findViewById(ResourceIds.tvApeAppsLoginText)).getText().toString());
        assertTrue(PageCalls.urls.contains("javascript:wacApeAppsLoginStatusChange(false);"));
        assertNull(page(a).getApeAppsProfile());
    }

    @Test
    public void cloudFilesFallBackToTheLocalCopyWithoutNetwork() throws Exception {
        for (NetworkInfo network : connectivity().getAllNetworkInfo()) {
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
