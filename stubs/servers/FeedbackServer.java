// Stand-in for the vendor's feedback inbox (market.vendor.example/app_resources/feedback.php),
// where feedback and fan mail are sent. It keeps every form it receives, for a run or test to read.
package servers;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class FeedbackServer {

    private static final List<Map<String, String>> received = new ArrayList<>();

    private FeedbackServer() {
    }

    /** Every form received so far, oldest first. */
    public static synchronized List<Map<String, String>> received() {
        return new ArrayList<>(received);
    }

    static synchronized void handle(HttpExchange exchange) throws IOException {
        received.add(StandIns.fields(exchange));
        StandIns.reply(exchange, 200, "ok");
    }
}
