// Plain stand-in for the embedded web engine's view (engine.webkit), a renderer Maven can't serve
// here. It holds an Android WebView that fills it and renders its pages; URLs asked for before
// setReady(true) are loaded then.
package engine.webkit;

import android.content.Context;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class EngineWebView extends FrameLayout {

    final WebView webView;
    private final EngineWebSettings settings;
    private final List<String> pendingUrls = new ArrayList<>();
    private boolean ready = false;

    public EngineWebView(Context context) {
        super(context);
        webView = new WebView(context);
        addView(webView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        settings = new EngineWebSettings(webView.getSettings());
    }

    public EngineWebSettings getSettings() {
        return settings;
    }

    public void addJavascriptInterface(Object object, String name) {
        webView.addJavascriptInterface(object, name);
    }

    public void setWebViewClient(EngineWebViewClient client) {
        webView.setWebViewClient(client);
    }

    public void loadUrl(String url) {
        if (ready) {
            webView.loadUrl(url);
        } else {
            pendingUrls.add(url);
        }
    }

    public void setReady(boolean ready) {
        this.ready = ready;
        if (ready) {
            for (String url : pendingUrls) {
                webView.loadUrl(url);
            }
            pendingUrls.clear();
        }
    }
}
