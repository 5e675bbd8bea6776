// Stand-in for Google Analytics' Measurement Protocol collector (www.google-analytics.com/collect).
// It keeps every hit it receives, for a run or test to read.
package servers;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class AnalyticsServer {

    private static final List<Map<String, String>> hits = new ArrayList<>();

    private AnalyticsServer() {
    }

    /** Every hit received so far, oldest first. */
    public static synchronized List<Map<String, String>> hits() {
        return new ArrayList<>(hits);
    }

    static synchronized void handle(HttpExchange exchange) throws IOException {
        hits.add(StandIns.fields(exchange));
        StandIns.reply(exchange, 200, "");
    }
}
