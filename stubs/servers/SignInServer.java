// Stand-in for the vendor's sign-in and account service: sign-in (accounts.acme-soft.example,
// api.php f=3), the signed-in account (accounts.northwind.example, api.php f=1), premium status
// reports (f=4) and avatar pictures (/images/<name>, plain placeholders). It holds only the
// accounts that a run or test registers; a matching name and password get new session ids.
// Premium is a purchase record: every account is unpaid, and only a test's own call may change it.
package servers;

import com.sun.net.httpserver.HttpExchange;

import java.awt.Color;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SignInServer {

    /** A registered account; its cloud files are kept by CloudServer. */
    static final class Account {
        final String name;
        final String password;
        final String email;
        final String picture;
        boolean premium;

        Account(String name, String password, String email, String picture) {
            this.name = name;
            this.password = password;
            this.email = email;
            this.picture = picture;
        }
    }

    private static final Map<String, Account> accounts = new HashMap<>();
    private static final Map<String, Account> sessions = new HashMap<>();
    private static int registered = 0;

    private SignInServer() {
    }

    /** Registers a new account under this name, in place of any earlier one. */
    public static synchronized void register(String name, String password, String email) {
        registered++;
        accounts.put(name, new Account(name, password, email, "avatar" + registered + ".png"));
    }

    /** For tests only: records a premium purchase (or its refund) on the account. */
    public static synchronized void setPremiumForTest(String name, boolean premium) {
        accounts.get(name).premium = premium;
    }

    /** The account that these session ids were issued for, or null. */
    static synchronized Account signedIn(String sessionA, String sessionB) {
        return sessions.get(sessionA + " " + sessionB);
    }

    static synchronized void handle(HttpExchange exchange) throws IOException, JSONException {
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith("/images/")) {
            for (Account account : accounts.values()) {
                if (path.equals("/images/" + account.picture)) {
                    StandIns.reply(exchange, 200, "image/png", StandIns.disc(new Color(0x3F51B5), 96));
                    return;
                }
            }
            StandIns.reply(exchange, 404, "No such picture");
            return;
        }
        Map<String, String> form = StandIns.fields(exchange);
        String function = String.valueOf(form.get("f"));
        if (function.equals("3")) {
            Account account = accounts.get(decode(form.get("r")));
            JSONObject reply = new JSONObject();
            if (account == null || !account.password.equals(decode(form.get("x")))) {
                reply.put("success", false).put("reason", "Wrong user name or password.");
            } else {
                String sessionA = UUID.randomUUID().toString();
                String sessionB = UUID.randomUUID().toString();
                sessions.put(sessionA + " " + sessionB, account);
                reply.put("success", true).put("sida", sessionA).put("sidb", sessionB);
            }
            StandIns.reply(exchange, 200, reply.toString());
            return;
        }
        Account account = signedIn(form.get("s1"), form.get("s2"));
        if (account == null || !(function.equals("1") || function.equals("4"))) {
            StandIns.reply(exchange, 200, "fail");
        } else if (function.equals("4")) {
            StandIns.reply(exchange, 200, "ok");
        } else {
            JSONObject profile = new JSONObject().put("un", account.name).put("em", account.email).put("bd", "0")
                    .put("pre", account.premium ? "1" : "0").put("pp", account.picture).put("dt", "0").put("bl", "0");
            StandIns.reply(exchange, 200, new JSONArray().put(profile).toString());
        }
    }

    private static String decode(String base64) {
        return base64 == null ? null : new String(Base64.getDecoder().decode(base64), StandardCharsets.UTF_8);
    }
}
