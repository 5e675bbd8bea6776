// Plain stand-in for the embedded web engine's factory registry (engine.webkit), a renderer Maven
// can't serve here. Its one factory renders with Android's own WebView.
package engine.webkit;

public final class WebKitFactories {

    private static final WebKitFactory factory = new WebKitFactory();

    private WebKitFactories() {
    }

    public static WebKitFactory getFactory() {
        return factory;
    }
}
