// Plain stand-in for the embedded web engine's view client (engine.webkit), a renderer Maven can't
// serve here. EngineWebView renders with Android's own WebView, so this is that WebView's client.
package engine.webkit;

import android.webkit.WebViewClient;

public class EngineWebViewClient extends WebViewClient {
}
