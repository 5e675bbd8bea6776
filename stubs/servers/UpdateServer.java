// Stand-in for the vendor store's update check (store.acme-soft.example/app_resources/
// new_check_for_updates.php?a=<app id>&v=<version>&p=<market>). It answers "current" when the
// version is the newest that a run or test published for the app id, or when none was published;
// else it answers the app's store page, where the newer version is.
package servers;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public final class UpdateServer {

    private static final Map<String, String> newest = new HashMap<>();

    private UpdateServer() {
    }

    /** Makes this the newest version of the app with this id. */
    public static synchronized void publish(String appId, String version) {
        newest.put(appId, version);
    }

    static synchronized void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = StandIns.fields(exchange);
        String version = newest.get(query.get("a"));
        StandIns.reply(exchange, 200, version == null || version.equals(query.get("v")) ? "current"
                : "https://store.acme-soft.example/app.php?app=" + query.get("a"));
    }
}
