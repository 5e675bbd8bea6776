/*
 * Runs the page's network calls against real sockets on loopback. Before each test a JDK
 * HttpServer plays the LAN print server. Its handler answers /capabilities with a JSON
 * description, records each /printraw body, and answers /quote with text that needs escaping. The
 * Wi-Fi shadow gives the device an address on the same subnet. Once the activity is launched, the
 * tests call bridge methods and poll PageCalls, or the printed list, until the callbacks or
 * requests arrive.
 */
package com.bravimex.webapp.core;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;

import com.bravimex.guns.peacemaker.R;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * The page's network jobs against servers of the test on this machine's loopback: the device sits at
 * 127.3.33.1 on Wi-Fi, a LAN print server of the test answers at 127.3.33.7:2734.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageCalls.class)
public class BridgeNetworkTest {

    /**
     * The server's handler threads add to this list while the test thread reads it, so a
     * copy-on-write list is used.
     */
    private final List<String> printed = new CopyOnWriteArrayList<>();
    private HttpServer server;
    private WebAppActivity activity;
    private WebAppInterface page;

    @Before
    public void launchOnTheLan() throws Exception {
        // A backlog of 0 leaves the queue length to the system default.
        server = HttpServer.create(new InetSocketAddress("127.3.33.7", 2734), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String body = new String(exchange.getRequestBody().readAllBytes(), UTF_8);
            // Paths without their own case get this two-line reply.
            String reply = "Saloon\nsecond line";
            if (path.equals("/capabilities")) {
                // The rawPrintConfig value is what getEncodedPrinterConfig later returns, and
                // rawPrint true is what turns on supportsRawPrinting.
                reply = "{\"server\":\"Saloon\",\"rawPrint\":true,\"rawPrintName\":\"Bar Printer\","
                        + "\"rawPrintConfig\":\"cfg-42\",\"scanners\":[]}";
            } else if (path.equals("/printraw")) {
                printed.add(body);
            } else if (path.equals("/quote")) {
                // The quote holds an apostrophe and a backslash, so the test can check how they
                // are escaped inside the javascript string.
                reply = "It's a \\ draw\nsecond line";
            }
            byte[] bytes = reply.getBytes(UTF_8);
            // The exact byte length is sent as the content length, so the client reads the whole
            // body and sees it end.
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        // getLocalIp reports this address, and the LAN scan covers its subnet, which includes the
        // print server's address.
        shadowOf(wifi).setInetAddress(InetAddress.getByName("127.3.33.1"));
        shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE))
                .setConnectionInfo(wifi);
        activity = Launcher.launch();
        page = (WebAppInterface) shadowOf(Launcher.webView(activity)).getJavascriptInterface("Android");
        // Cleared after launch, so callbacks made during start-up, such as the capabilities fetch,
        // are not counted.
        PageCalls.urls.clear();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the app has made the given call to the page. */
    private static String await(String javascript) throws InterruptedException {
        // Polls up to 300 times at 50 ms, about fifteen seconds, and returns null if the call
        // never came.
        for (int i = 0; i < 300 && PageCalls.last(javascript) == null; i++) {
            Thread.sleep(50);
            idle();
        }
        return PageCalls.last(javascript);
    }

    @Test
    public void nativeGetReturnsTheFirstLineOrNothing() throws Exception {
        page.nativeGet("q1", "http://127.3.33.7:2734/quote");
        // Only the first line is returned. The apostrophe becomes \' and the backslash is doubled,
        // so the text stays a valid single-quoted javascript string.
        assertEquals("javascript:wacNativeGetBack('q1','It\\'s a \\\\ draw');", await("wacNativeGetBack('q1'"));
        server.stop(0);
        page.nativeGet("q2", "http://127.3.33.7:2734/quote");
        // With the server stopped the request fails, and the page still gets an answer with an
        // empty string.
        assertEquals("javascript:wacNativeGetBack('q2','');", await("wacNativeGetBack('q2'"));
    }

    @Test
    public void tcpServerSocketTalksWithAClient() throws Exception {
        int port = freePort();
        page.createTcpSocket(port);
        idle();
        // The listening socket gets id 1; later messages and sends refer to it by that id.
        assertEquals("javascript:wacTcpSocketCreated(1);", PageCalls.last("wacTcpSocketCreated"));
        try (Socket client = new Socket("127.0.0.1", port)) {
            Writer out = new OutputStreamWriter(client.getOutputStream(), UTF_8);
            // A line holds tab-separated fields: text, tag and sender role. The Java "\\n" is a
            // literal backslash-n, and it reaches the page unchanged. Only text and tag are passed
            // on.
            out.write("It's\\nme\tgreet\tclient\n");
            out.flush();
            assertEquals("javascript:wacRecieveSocketMessage(1,'It\\'s\\nme','greet');", await("wacRecieveSocketMessage"));
            BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), UTF_8));
            page.sendTcpSocketMessage(1, "bye", "end");
            // The server side writes the text, the tag and its own role, ending with a newline.
            assertEquals("bye\tend\tserver", in.readLine());
            page.closeTcpSocket(1);
            // Closing the socket ends the stream, so the client's readLine returns null.
            assertNull(in.readLine());
        }
    }

    @Test
    public void tcpClientConnectsSendsAndReceives() throws Exception {
        // The port was freed right away, so nothing listens there. The connect fails, reports
        // nothing, and uses up no socket id.
        page.connectToTcpServer("127.0.0.1", freePort(), 4);
        idle();
        assertNull(PageCalls.last("wacTcpSocketConnected"));

        try (ServerSocket listener = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            int other = freePort();
            // The join makes sure both calls have returned before idle() delivers their callbacks.
            onBridgeThread(() -> {
                page.connectToTcpServer("127.0.0.1", listener.getLocalPort(), 5);
                page.createTcpSocket(other);
            });
            idle();
            // The connection takes id 1 and echoes the page's request id 5; the listener created
            // afterwards takes id 2.
            assertEquals("javascript:wacTcpSocketConnected(1,5);", PageCalls.last("wacTcpSocketConnected"));
            assertEquals("javascript:wacTcpSocketCreated(2);", PageCalls.last("wacTcpSocketCreated"));
            page.closeTcpSocket(2);
            Socket peer = listener.accept();
            Writer out = new OutputStreamWriter(peer.getOutputStream(), UTF_8);
            out.write("draw\tduel\tserver\n");
            out.flush();
            assertEquals("javascript:wacRecieveSocketMessage(1,'draw','duel');", await("wacRecieveSocketMessage"));
            BufferedReader in = new BufferedReader(new InputStreamReader(peer.getInputStream(), UTF_8));
            page.sendTcpSocketMessage(1, "bang", "shot");
            // A line sent from the client side arrives with an empty middle field and the role
            // "client".
            assertEquals("bang\t\tclient", in.readLine());
            page.closeTcpSocket(1);
            assertNull(in.readLine());
        }
    }

    /** Calls the bridge from a thread of its own, as the web view's JavaBridge thread does. */
    private static void onBridgeThread(Runnable calls) throws InterruptedException {
        Thread bridge = new Thread(calls, "JavaBridge");
        bridge.start();
        bridge.join();
    }

    private static int freePort() throws Exception {
        // Binding to port 0 picks a free port. The probe is closed before returning, so the caller
        // can bind or use that port.
        try (ServerSocket probe = new ServerSocket(0)) {
            return probe.getLocalPort();
        }
    }

    @Test
    public void lanScanAndPrintServerAreFoundOnTheDevicesSubnet() throws Exception {
        assertEquals("127.3.33.1", page.getLocalIp());
        // The capabilities request runs after launch, so the config stays null until that reply is
        // read.
        for (int i = 0; i < 300 && page.getEncodedPrinterConfig() == null; i++) {
            Thread.sleep(50);
            idle();
        }
        assertEquals("cfg-42", page.getEncodedPrinterConfig());

        page.scanLanForPorts(2734);
        assertEquals("javascript:wacAllPortsScanDone();", await("wacAllPortsScanDone"));
        // Only the server's address has the port open, so the result is a one-element JSON array.
        assertEquals("[\"127.3.33.7\"]", page.returnAllPorts());
    }

    @Test
    public void rawPrintGoesToTheLanPrinterOrThroughThePickerToThePage() throws Exception {
        // Raw printing becomes available only after the capabilities reply says rawPrint is true.
        for (int i = 0; i < 300 && !page.supportsRawPrinting(); i++) {
            Thread.sleep(50);
            idle();
        }
        // With false no picker is shown, and the data is posted straight to the print server's
        // /printraw.
        page.printRaw("^XA one", false, "Receipt", "receipt.txt");
        for (int i = 0; i < 300 && printed.isEmpty(); i++) {
            Thread.sleep(50);
        }
        assertEquals("[^XA one]", printed.toString());

        // With true a picker with two entries appears: the first sends to the LAN printer, the
        // second hands the job to the page's printContent.
        page.printRaw("^XA two", true, "Receipt", "receipt.txt");
        ListView list = picker();
        assertEquals(2, list.getCount());
        shadowOf(list).performItemClick(0);
        for (int i = 0; i < 300 && printed.size() < 2; i++) {
            Thread.sleep(50);
        }
        assertEquals("^XA two", printed.get(1));

        page.printRaw("^XA three", true, "It's paid", "receipt.txt");
        shadowOf(picker()).performItemClick(1);
        idle();
        // The title's apostrophe is escaped as \' in the call, while the file name is passed as
        // given.
        assertEquals("javascript:printContent('It\\'s paid','receipt.txt')", PageCalls.last("printContent"));
    }

    private ListView picker() {
        // The dialog fragment is attached only after the looper runs, and populateItems builds the
        // list rows so that item clicks reach the adapter.
        idle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
        ListView list = dialog.getView().findViewById(R.id.info_dialog_list);
        shadowOf(list).populateItems();
        return list;
    }
}
