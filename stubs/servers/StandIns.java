// Small working replacements for the vendor servers that the app calls and that can't be reached
// here. They listen on this machine: stubs/servers/hosts (the test JVM's jdk.net.hosts.file) points
// the servers' host names at a loopback address, and HTTPS uses the key pair that make-key.sh makes
// at build time, which the test JVM trusts (javax.net.ssl.trustStore). Each request goes to the
// stand-in of its host name; the app's own URLs stay as they are.
package servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StandIns {

    private static final String RUNNING = "servers.StandIns.running";

    /** What a stand-in does with a request to its host. */
    interface Service {
        void handle(HttpExchange exchange) throws Exception;
    }

    private static final Map<String, Service> HOSTS = new HashMap<>();
    private static HttpsServer[] servers;

    static {
        HOSTS.put("accounts.acme-soft.example", SignInServer::handle);
        HOSTS.put("accounts.northwind.example", SignInServer::handle);
        HOSTS.put("cloud.northwind.example", CloudServer::handle);
        HOSTS.put("store.nimbus.example", ActivationServer::handle);
        HOSTS.put("tokens.northwind.example", TokenServer::handle);
        HOSTS.put("market.vendor.example", InboxServer.FEEDBACK::handle);
        HOSTS.put("store.acme-soft.example", UpdateServer::handle);
        HOSTS.put("www.google-analytics.com", InboxServer.ANALYTICS::handle);
    }

    private StandIns() {
    }

    /**
     * Starts the stand-ins (port 443, and 2728 for the cloud), unless they already run. Robolectric
     * loads these classes once per sandbox: a start from another sandbox's copy takes the ports over.
     */
    public static synchronized void start() {
        if (servers != null) {
            return;
        }
        Object other = System.getProperties().get(RUNNING);
        try {
            if (other instanceof AutoCloseable) {
                ((AutoCloseable) other).close();
            }
            char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
                keys.load(in, password);
            }
            KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagers.init(keys, password);
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(keyManagers.getKeyManagers(), null, null);
            servers = new HttpsServer[]{listen(443, tls), listen(2728, tls)};
        } catch (Exception e) {
            throw new IllegalStateException("The stand-in servers could not start", e);
        }
        System.getProperties().put(RUNNING, (AutoCloseable) StandIns::stop);
    }

    private static HttpsServer listen(int port, SSLContext tls) throws IOException {
        // the address that the hosts file gives the servers' names
        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("cloud.northwind.example"), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/", exchange -> {
            String host = exchange.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "");
            Service handler = HOSTS.get(host);
            try {
                if (handler == null) {
                    reply(exchange, 404, "Unknown host " + host);
                } else {
                    handler.handle(exchange);
                }
            } catch (Exception e) {
                reply(exchange, 500, e.toString());
            }
        });
        server.start();
        return server;
    }

    private static synchronized void stop() {
        for (HttpsServer server : servers) {
            server.stop(0);
        }
        servers = null;
    }

    /** The query's and the form body's fields, decoded. */
    static Map<String, String> fields(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> fields = new HashMap<>();
        for (String pair : ((query == null ? "" : query) + "&" + body).split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
            }
        }
        return fields;
    }

    static void reply(HttpExchange exchange, int status, String text) throws IOException {
        reply(exchange, status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    /** A plain placeholder picture: one solid disc of the given colour, size pixels wide. */
    static byte[] disc(Color color, int size) throws IOException {
        BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(color);
        graphics.fillOval(0, 0, size, size);
        graphics.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }
}
