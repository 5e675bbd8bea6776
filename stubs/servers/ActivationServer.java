// Stand-in for the vendor store's licence activation (store.nimbus.example/app_resources/
// activate_product.php and volume_activation.php). It knows no sold licence, so it refuses every
// key, and says why in its reply.
package servers;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.Map;

public final class ActivationServer {

    private ActivationServer() {
    }

    static void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = StandIns.fields(exchange);
        StandIns.reply(exchange, 200, "License key " + form.get("key") + " is not registered for product " + form.get("id") + ".");
    }
}
