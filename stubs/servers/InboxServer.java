// Stand-in for the servers that only take what the app sends: the vendor's feedback inbox
// (market.vendor.example/app_resources/feedback.php, where feedback and fan mail go) and Google
// Analytics' Measurement Protocol collector (www.google-analytics.com/collect). Each keeps every
// form it receives, for a run or test to read.
package servers;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class InboxServer {

    /** The feedback and fan mail forms. */
    public static final InboxServer FEEDBACK = new InboxServer("ok");
    /** The analytics hits. */
    public static final InboxServer ANALYTICS = new InboxServer("");

    private final List<Map<String, String>> received = new ArrayList<>();
    private final String answer;

    private InboxServer(String answer) {
        this.answer = answer;
    }

    /** Every form received so far, oldest first. */
    public synchronized List<Map<String, String>> received() {
        return new ArrayList<>(received);
    }

    synchronized void handle(HttpExchange exchange) throws IOException {
        received.add(StandIns.fields(exchange));
        StandIns.reply(exchange, 200, answer);
    }
}
