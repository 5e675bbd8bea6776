/*
 * Runs a small HTTP scan server on a loopback address and puts the device's Wi-Fi address on the
 * same /24. It then checks that the page's discovery finds that server and reads its capabilities.
 * It also checks that raw print data is sent to the server, and that a scan picked from a dialog
 * brings its image back to the page. The server records each request body by path in received, and
 * the test polls that map to know when a call has arrived.
 */
package com.bravimex.apps.library;

import static com.bravimex.apps.library.AppUi.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;

import com.bravimex.webapp.core.Launcher;
import com.bravimex.webapp.core.WebAppActivity;
import com.bravimex.webapp.core.WebAppInterface;
import com.bravimex.guns.peacemaker.R;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

/**
 * Scan and print servers on the device's subnet. The device's address is put on a loopback /24 of
 * the test's own, where the test runs a scan server on port 2734.
 */
@RunWith(RobolectricTestRunner.class)
public class ScannerDiscoveryTest {

    /**
     * The capabilities reply lists three scanners, and only the first two report a feeder or a
     * flatbed. The test expects discovery and the picker to keep just those two.
     */
    private static final String CAPABILITIES = "{\"server\":\"Office\",\"rawPrint\":true,\"rawPrintName\":\"Label Printer\","
            + "\"rawPrintConfig\":\"cfg64\",\"scanners\":["
            + "{\"name\":\"Flatbed\",\"id\":\"fb\",\"hasFeeder\":false,\"hasFlatbed\":true},"
            + "{\"name\":\"Duplex\",\"id\":\"dx\",\"hasFeeder\":true,\"hasFlatbed\":true},"
            + "{\"name\":\"Webcam\",\"id\":\"cam\",\"hasFeeder\":false,\"hasFlatbed\":false}]}";

    /**
     * Holds each request body by path. It is concurrent because the server's handler thread writes
     * it while the test thread reads it. A later request to the same path replaces the earlier
     * body.
     */
    private final Map<String, String> received = new ConcurrentHashMap<>();
    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        // Runs AsyncTask work at once on the calling thread, so discovery does not wait on a
        // background executor.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        server = HttpServer.create(new InetSocketAddress("127.0.42.7", 2734), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            received.put(path, new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // The root path answers with a banner, /capabilities with the JSON, /scanimage with an
            // encoded image string, and any other path with ok. Each reply ends in a newline.
            String reply = path.equals("/") ? "Scan Server 1.0" : path.equals("/capabilities") ? CAPABILITIES
                    : path.equals("/scanimage") ? "c2Nhbg==" : "ok";
            byte[] body = (reply + "\n").getBytes(StandardCharsets.UTF_8);
            // Sends the exact body length, so the client reads a fixed-length response.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setInetAddress(InetAddress.getByName("127.0.42.1"));
        shadowOf((WifiManager) app().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
    }

    @After
    public void tearDown() {
        // Stops with no delay, so the port is free for the next test.
        server.stop(0);
    }

    @Test
    public void serverOnTheSubnetIsFoundAndScansAndPrints() throws Exception {
        WebAppActivity a = Launcher.launch();
        WebAppInterface page = page(a);
        // Raw printing is reported only once the capabilities have been read, so this waits for
        // discovery to finish.
        waitFor(page::supportsRawPrinting);

        // Reads the page's private discovery object by its field name, so renaming that field
        // breaks this test.
        ScannerDiscovery discovery = ReflectionHelpers.getField(page, "printerManager");
        ScannerDiscovery.ScannerServer found = discovery.getScanners().get(0);
        // Expects one server, named from the JSON, with a base URL built from its address and
        // port, holding two of the three scanners.
        assertEquals("1 Office http://127.0.42.7:2734 2", discovery.getScanners().size() + " "
                + found.getName() + " " + found.getBaseUrl() + " " + found.getScanners().size());
        assertEquals("cfg64", page.getEncodedPrinterConfig());

        page.printRaw("^XA^FDLabel^XZ", false, null, null);
        // The print data arrives as the body of /printraw. The test waits for that request to
        // reach the server before reading it.
        waitFor(() -> received.containsKey("/printraw"));
        assertEquals("^XA^FDLabel^XZ", received.get("/printraw"));

        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        page.pickImage();
        idle();
        Dialog picker = dialog(a, "dialog");
        // The webcam, which has neither a feeder nor a flatbed, is left out of the picker.
        assertEquals("Flatbed, Duplex", titles(rows(picker)));
        tap(rows(picker), "Flatbed");
        waitFor(() -> shadowOf(Launcher.webView(a)).getLastEvaluatedJavascript() != null);
        // The scan request names the chosen scanner's id with the default source.
        assertEquals("{\"scanner\":\"fb\",\"source\":\"default\"}", received.get("/scanimage"));
        // The string from /scanimage reaches the page unchanged, but without the trailing newline
        // the server added.
        assertEquals("wacImageBackParseFirst('c2Nhbg==');", shadowOf(Launcher.webView(a)).getLastEvaluatedJavascript());
        // The scanning wait overlay is hidden once the image has been handed to the page.
        assertEquals(View.GONE, a.findViewById(R.id.rlScanningWaitHolder).getVisibility());
    }
}
