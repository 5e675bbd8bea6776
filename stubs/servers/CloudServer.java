// Stand-in for the vendor's cloud file service (cloud.northwind.example:2728). It keeps the text
// files that each signed-in account saves from each app, with the time of the last save, and
// answers list (l), save (s), open (d) and delete (o) requests. A session that the sign-in
// stand-in did not issue is refused.
package servers;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CloudServer {

    /** A saved file: its text, Base64-encoded as the app sends it, and when it was saved. */
    private static final class Saved {
        final String content;
        final long time;

        Saved(String content, long time) {
            this.content = content;
            this.time = time;
        }
    }

    private static final Map<SignInServer.Account, Map<String, Map<String, Saved>>> files = new HashMap<>();

    private CloudServer() {
    }

    static synchronized void handle(HttpExchange exchange) throws IOException, JSONException {
        Map<String, String> form = StandIns.fields(exchange);
        SignInServer.Account account = SignInServer.signedIn(form.get("a"), form.get("b"));
        JSONObject reply = new JSONObject().put("result", "success").put("data", "").put("time", System.currentTimeMillis());
        if (account == null) {
            reply = fail("You are not signed in!");
        } else {
            Map<String, Saved> saved = files.computeIfAbsent(account, a -> new HashMap<>())
                    .computeIfAbsent(form.get("m"), m -> new TreeMap<>());
            JSONObject request = new JSONObject(new String(Base64.getDecoder().decode(form.get("r")), StandardCharsets.UTF_8));
            String name = request.getString("n");
            switch (request.getString("m")) {
                case "l":
                    reply.put("data", new JSONArray(saved.keySet()));
                    break;
                case "s":
                    saved.put(name, new Saved(request.getString("c"), reply.getLong("time")));
                    break;
                case "d":
                    Saved file = saved.get(name);
                    if (file == null) {
                        reply = fail("File not found!");
                    } else {
                        String data = new JSONObject().put("c", file.content).toString();
                        reply.put("data", Base64.getEncoder().encodeToString(data.getBytes(StandardCharsets.UTF_8)))
                                .put("time", file.time);
                    }
                    break;
                case "o":
                    if (saved.remove(name) == null) {
                        reply = fail("File not found!");
                    }
                    break;
                default:
                    reply = fail("Unknown request!");
            }
        }
        StandIns.reply(exchange, 200, reply.toString());
    }

    private static JSONObject fail(String reason) throws JSONException {
        return new JSONObject().put("result", "fail").put("reason", reason);
    }
}
