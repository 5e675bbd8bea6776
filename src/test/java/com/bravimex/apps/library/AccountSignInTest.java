package com.bravimex.apps.library;

import static com.bravimex.apps.library.AppUi.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bravimex.webapp.core.Launcher;
import com.bravimex.webapp.core.PageCalls;
import com.bravimex.webapp.core.WebAppActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** Signing in to the vendor account: the stored session at start and the sign-in dialog, with the account servers out of reach. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageCalls.class)
public class AccountSignInTest {

    private final SharedPreferences account = app().getSharedPreferences("aaah_prefs", Context.MODE_PRIVATE);

    @Before
    public void setUp() {
        PageCalls.urls.clear();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @Test
    public void storedSessionThatTheServerDoesNotConfirmIsSignedOut() {
        account.edit().putString("sida", "s1").putString("sidb", "s2").putString("aaap", "1").commit();

        WebAppActivity a = Launcher.launch();

        assertEquals("0", account.getString("sida", null));
        assertEquals("0", account.getString("sidb", null));
        assertEquals("0", account.getString("aaap", null));
        assertTrue(PageCalls.urls.contains("javascript:wacApeAppsLoginStatusChange(false);"));
        assertFalse(page(a).isApeAppsLoggedIn());
        assertNull(page(a).getApeAppsCreds());
        assertFalse(page(a).getIsPremium());
        assertEquals("Sign in", ((TextView) a.findViewById(ResourceIds.tvApeAppsLoginText)).getText().toString());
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
        account.edit().putString("sida", "s1").putString("sidb", "s2")
                .putString("aasun", "bob").putString("aaspw", "secret").commit();

        WebAppActivity a = Launcher.launch();
        Dialog login = dialog(a, "dialog");
        TextView error = login.findViewById(ResourceIds.tvErrorMessage);
        waitFor(() -> error.getVisibility() == View.VISIBLE);

        assertEquals("Error connecting to the login server!  Check connection and try again.", error.getText().toString());
        assertEquals("s1", account.getString("sida", null));
    }

    @Test
    public void signInDialogChecksTheFieldsAndReportsTheUnreachableServer() {
        WebAppActivity a = Launcher.launch();
        a.findViewById(ResourceIds.llApeAppsLoginButtonHolder).performClick();
        idle();
        Dialog login = dialog(a, "dialog");
        TextView error = login.findViewById(ResourceIds.tvErrorMessage);

        login.findViewById(ResourceIds.btnApeAppsLoginSignIn).performClick();
        idle();
        assertEquals("Check your username or password!", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, error.getVisibility());

        ((EditText) login.findViewById(ResourceIds.etApeAppsLoginUsername)).setText("bob");
        ((EditText) login.findViewById(ResourceIds.etApeAppsLoginPassword)).setText("secret");
        login.findViewById(ResourceIds.btnApeAppsLoginSignIn).performClick();
        idle();

        assertEquals("Error connecting to the login server!  Check connection and try again.", error.getText().toString());
        assertEquals(View.VISIBLE, login.findViewById(ResourceIds.btnApeAppsLoginSignIn).getVisibility());
        assertFalse(account.contains("sida"));
    }
}
