/*
 * Drives the chat side bar's WebView while PageCalls records the javascript: calls made on the
 * main page. Joining a channel loads a chat URL. The chat page's bridge posts messages through
 * chatPagePosts, and the app's own messages are escaped into javascript: URLs loaded in the chat
 * view. Links inside the chat either stay in it or open a browser. Each test starts from a fresh
 * launch with the recorded calls cleared.
 */
package com.bravimex.webapp.core;

import static com.bravimex.webapp.core.ActivityDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bravimex.guns.peacemaker.R;

import java.lang.reflect.Method;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import servers.SignInServer;

/** The chat side bar: its channel page, messages both ways, links out of it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageCalls.class)
public class ActivityChatTest {

    private WebAppActivity activity;
    private WebView chat;

    @Before
    public void launch() {
        // PageCalls.urls is static, so it is cleared before each launch to keep one test's calls
        // out of another's counts.
        PageCalls.urls.clear();
        activity = Launcher.launch();
        chat = (WebView) activity.findViewById(R.id.wvChatBar);
    }

    /**
     * Calls the chat view's Android bridge the way the chat page's script would. It uses
     * reflection because the bridge's class is not named here, and setAccessible lets the call go
     * through even if that class is not public. Idling afterwards runs any work the post queued on
     * the main looper.
     */
    private void chatPagePosts(String type, String data) throws Exception {
        Object chatBridge = shadowOf(chat).getJavascriptInterface("Android");
        Method postMessage = chatBridge.getClass().getMethod("postMessage", String.class, String.class);
        postMessage.setAccessible(true);
        postMessage.invoke(chatBridge, type, data);
        idle();
    }

    @Test
    public void joinLoadsTheChannelOnceWithItsNametag() {
        activity.joinChat("saloon", "Doc", true);
        assertEquals("https://chat.vendor-site.example?embed=1&channel=saloon&nametag=Doc", shadowOf(chat).getLastLoadedUrl());
        // Joining the same channel again with the same nametag loads nothing more, so the chat URL
        // appears once in the recorded calls.
        activity.joinChat("saloon", "Doc", true);
        assertEquals(1, calls("https://chat.vendor-site.example"));

        activity.joinChat("poker", "D", true);
        // With the nametag D, the expected URL has no nametag parameter at all.
        assertEquals("https://chat.vendor-site.example?embed=1&channel=poker", shadowOf(chat).getLastLoadedUrl());

        // The space and the ampersand are percent-encoded as %20 and %26, so they cannot split the
        // query.
        activity.joinChat("high noon", "Doc & Wyatt", true);
        assertEquals("https://chat.vendor-site.example?embed=1&channel=high%20noon&nametag=Doc%20%26%20Wyatt",
                shadowOf(chat).getLastLoadedUrl());
    }

    @Test
    public void signedInAccountJoinsTheChatWhichPassesItsMessagesToThePage() throws Exception {
        SignInServer.register("doc", "holliday", "doc@mail.example");
        // The test expects signIn to return an empty string before it goes on.
        assertEquals("", Launcher.signIn(activity, "doc", "holliday"));
        // Robolectric's WebView never gets a frame; the chat drawer needs its width to slide open.
        chat.setRight(chat.getLeft() + 300);
        bridge(activity).loadChat("saloon", "Doc", false);
        settle(activity);
        assertTrue(bridge(activity).isChatOpen());
        assertEquals("https://chat.vendor-site.example?embed=1&channel=saloon&nametag=Doc", shadowOf(chat).getLastLoadedUrl());

        // With an account signed in, xfercred makes the chat view load androidCredXfer with the
        // user name, the two session values stored in aaah_prefs and the install id.
        chatPagePosts("xfercred", null);
        SharedPreferences account = activity.getSharedPreferences("aaah_prefs", Context.MODE_PRIVATE);
        assertEquals("javascript:androidCredXfer('doc','" + account.getString("sida", null) + "','" + account.getString("sidb", null)
                + "','" + ((WebAppApplication) activity.getApplication()).getAppConfig().getInstallId() + "')", shadowOf(chat).getLastLoadedUrl());
        chatPagePosts("newmessage", "I'm your huckleberry");
        // newmessage text goes to the main page's onChatMessageReciever with its quote escaped.
        assertEquals("javascript:onChatMessageReciever('I\\'m your huckleberry')", PageCalls.last("onChatMessageReciever"));

        bridge(activity).closeChat();
        settle(activity);
        assertFalse(bridge(activity).isChatOpen());
    }

    @Test
    public void messagesGoBothWaysEscapedLinksLeaveTheChat() throws Exception {
        activity.joinChat("saloon", null, true);
        bridge(activity).sendChatMessage("It's a \\ draw\n100%27 sure");
        idle();
        // The string in Java is It's a \ draw, a newline, then 100%27 sure. On the way out the
        // quote becomes \', the backslash is doubled, the newline becomes \n, and % becomes \x25,
        // so the %27 is not decoded into a quote in the javascript: URL.
        assertEquals("javascript:androidChatMessage('It\\'s a \\\\ draw\\n100\\x2527 sure')", shadowOf(chat).getLastLoadedUrl());

        chatPagePosts("loadprofile", "\"o'hara\"");
        // The JSON-quoted name "o'hara" loses its outer quotes, and its inner quote is escaped.
        assertEquals("javascript:wacChatLoadProfile('o\\'hara')", PageCalls.last("wacChatLoadProfile"));
        chatPagePosts("newmessage", "hello");
        chatPagePosts("xfercred", null);
        // In this test, with no account signed in, neither newmessage nor xfercred makes a page
        // call.
        assertEquals(0, calls("javascript:onChatMessageReciever") + calls("javascript:androidCredXfer"));

        WebViewClient client = shadowOf(chat).getWebViewClient();
        // A link on the chat host stays in the chat view: shouldOverrideUrlLoading returns true
        // and the view loads the URL itself.
        assertTrue(client.shouldOverrideUrlLoading(chat, "https://chat.vendor-site.example/room/2"));
        assertEquals("https://chat.vendor-site.example/room/2", shadowOf(chat).getLastLoadedUrl());
        // A link to any other host is handed to a browser as an ACTION_VIEW intent.
        client.shouldOverrideUrlLoading(chat, "https://elsewhere.example/room/3");
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://elsewhere.example/room/3", browser.getDataString());
    }
}
