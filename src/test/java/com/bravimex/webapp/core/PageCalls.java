package com.bravimex.webapp.core;

import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/**
 * Records every URL that the app's web views load, "javascript:" calls to the page included, in order.
 * Use it with @Config(shadows = PageCalls.class) and read {@link #urls}.
 */
@Implements(WebView.class)
public class PageCalls extends ShadowWebView {

    /**
     * The list is static, so it keeps URLs from earlier tests until it is cleared.
     */
    public static final List<String> urls = new ArrayList<>();

    @Implementation
    @Override
    protected void loadUrl(String url) {
        urls.add(url);
        // The real shadow still records the load, so getLastLoadedUrl keeps working.
        super.loadUrl(url);
    }

    /** The last call to the page that starts with the given JavaScript, or null. */
    public static String last(String javascript) {
        // Searches from the newest entry, so the latest matching call wins.
        for (int i = urls.size() - 1; i >= 0; i--) {
            if (urls.get(i).startsWith("javascript:" + javascript)) {
                return urls.get(i);
            }
        }
        return null;
    }
}
