// Plain stand-in for the embedded web engine's factory (engine.webkit), a renderer Maven can't
// serve here. It renders with Android's own WebView, in the app's own process.
package engine.webkit;

import android.content.Context;
import android.os.Bundle;
import android.webkit.CookieManager;
import android.webkit.WebView;

public class WebKitFactory {

    private SharedConfig sharedConfig;

    WebKitFactory() {
    }

    /**
     * The stand-in starts no renderer process of its own, so the caller's process is never one.
     */
    public boolean isSecondaryProcess(Context context) {
        return false;
    }

    public void initialize(Context context) {
        sharedConfig = new SharedConfig();
    }

    /**
     * Null until initialize has run.
     */
    public SharedConfig getSharedConfig() {
        return sharedConfig;
    }

    /**
     * Prepares a new view: its page background, whether its pages can be debugged from a desktop
     * browser, and, if savedState is not null, the history saved in it.
     */
    public void attachWebView(EngineWebView view, int backgroundColor, boolean debuggable, Bundle savedState) {
        if (sharedConfig == null) {
            throw new IllegalStateException("WebKitFactory.initialize has not run");
        }
        view.webView.setBackgroundColor(backgroundColor);
        WebView.setWebContentsDebuggingEnabled(debuggable);
        if (savedState != null) {
            view.webView.restoreState(savedState);
        }
    }

    /**
     * Settings shared by every view of the engine.
     */
    public static class SharedConfig {

        SharedConfig() {
        }

        /**
         * Whether the views keep cookies.
         */
        public void setEnabled(boolean enabled) {
            CookieManager.getInstance().setAcceptCookie(enabled);
        }
    }
}
