// Stand-in for the vendor's avatar token service (tokens.northwind.example): api.php?un=<name>
// gives a user's avatar token, gettoken.php?s=<size>&p=<token> that user's avatar picture (a plain
// placeholder).
package servers;

import com.sun.net.httpserver.HttpExchange;

import java.awt.Color;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class TokenServer {

    private static final Map<String, String> tokens = new HashMap<>();

    private TokenServer() {
    }

    static synchronized void handle(HttpExchange exchange) throws IOException, JSONException {
        Map<String, String> query = StandIns.fields(exchange);
        String path = exchange.getRequestURI().getPath();
        if (path.equals("/api.php") && query.containsKey("un")) {
            String token = tokens.computeIfAbsent(query.get("un"), name -> UUID.randomUUID().toString());
            StandIns.reply(exchange, 200, new JSONArray().put(new JSONObject().put("token", token)).toString());
        } else if (path.equals("/gettoken.php") && tokens.containsValue(query.get("p"))) {
            StandIns.reply(exchange, 200, "image/png", StandIns.disc(new Color(0x4CAF50), Integer.parseInt(query.get("s"))));
        } else {
            StandIns.reply(exchange, 404, "Not found");
        }
    }
}
