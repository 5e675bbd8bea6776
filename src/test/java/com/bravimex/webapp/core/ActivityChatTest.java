package com.bravimex.webapp.core;

import static com.bravimex.webapp.core.ActivityDriver.bridge;
import static com.bravimex.webapp.core.ActivityDriver.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bravimex.guns.peacemaker.R;

import java.lang.reflect.Method;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The chat side bar: its channel page, messages both ways, and links out of it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageCalls.class)
public class ActivityChatTest {

    @Before
    public void clearPageCalls() {
        PageCalls.urls.clear();
    }

    private static int count(String prefix) {
        int count = 0;
        for (String url : PageCalls.urls) {
            count += url.startsWith(prefix) ? 1 : 0;
        }
        return count;
    }

    /** The chat page's call Android.postMessage(type, data). */
    private static void chatPagePosts(WebView chat, String type, String data) throws Exception {
        Object chatBridge = shadowOf(chat).getJavascriptInterface("Android");
        Method postMessage = chatBridge.getClass().getMethod("postMessage", String.class, String.class);
        postMessage.setAccessible(true);
        postMessage.invoke(chatBridge, type, data);
        idle();
    }

    @Test
    public void joiningLoadsTheChannelOnceWithTheNametagIfItHasOne() {
        WebAppActivity activity = Launcher.launch();
        WebView chat = (WebView) activity.findViewById(R.id.wvChatBar);

        activity.joinChat("saloon", "Doc", true);
        assertEquals("https://chat.vendor-site.example?embed=1&channel=saloon&nametag=Doc", shadowOf(chat).getLastLoadedUrl());
        assertEquals("ForumViewerCore", chat.getSettings().getUserAgentString());
        activity.joinChat("saloon", "Doc", true);
        assertEquals(1, count("https://chat.vendor-site.example"));

        activity.joinChat("poker", "D", true);
        assertEquals("https://chat.vendor-site.example?embed=1&channel=poker", shadowOf(chat).getLastLoadedUrl());
    }

    @Test
    public void messagesGoBothWaysEscapedAndSignedOutUsersGetNoCredentials() throws Exception {
        WebAppActivity activity = Launcher.launch();
        WebView chat = (WebView) activity.findViewById(R.id.wvChatBar);
        activity.joinChat("saloon", null, true);

        bridge(activity).sendChatMessage("It's a \\ draw");
        idle();
        assertEquals("javascript:androidChatMessage('It\\'s a \\\\ draw')", shadowOf(chat).getLastLoadedUrl());

        chatPagePosts(chat, "loadprofile", "\"o'hara\"");
        assertEquals("javascript:wacChatLoadProfile('o\\'hara')", PageCalls.last("wacChatLoadProfile"));
        chatPagePosts(chat, "newmessage", "hello");
        chatPagePosts(chat, "xfercred", null);
        assertNull(PageCalls.last("onChatMessageReciever"));
        assertEquals(0, count("javascript:androidCredXfer"));
    }

    @Test
    public void onlyTheChatHostsPagesStayInTheChat() {
        WebAppActivity activity = Launcher.launch();
        WebView chat = (WebView) activity.findViewById(R.id.wvChatBar);
        activity.joinChat("saloon", null, true);
        WebViewClient client = shadowOf(chat).getWebViewClient();

        assertTrue(client.shouldOverrideUrlLoading(chat, "https://chat.vendor-site.example/room/2"));
        assertEquals("https://chat.vendor-site.example/room/2", shadowOf(chat).getLastLoadedUrl());

        client.shouldOverrideUrlLoading(chat, "https://elsewhere.example/room/3");
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://elsewhere.example/room/3", browser.getDataString());
        assertEquals("https://chat.vendor-site.example/room/2", shadowOf(chat).getLastLoadedUrl());
    }
}
