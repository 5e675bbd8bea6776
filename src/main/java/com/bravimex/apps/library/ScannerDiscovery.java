/*
 * Finds scan servers by sending a request to port 2734 on addresses 1 through 255 that share the
 * first three octets of the device's local IP, then sends scan and raw-print requests to the
 * servers found. Each probe runs on its own thread. A reply adds a ScannerServer to the shared
 * servers list under a lock and starts a "capabilities" ScanTask, whose JSON result fills in the
 * server's name, raw-print settings and scanners. scan and printRaw look up a known server and
 * start a ScanTask that POSTs a body. scan's single pending callback gets the first line of the
 * server's reply, or null when no server holds the scanner.
 */
package com.bravimex.apps.library;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.util.Pair;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Finds scan servers on the local /24 subnet as soon as it is created. Results arrive
 * asynchronously in servers.
 */
public class ScannerDiscovery {
    /**
     * Probe threads add entries over time, and getScanners returns this same list. Each server's
     * scanners appear only after its capabilities reply is parsed.
     */
    private ArrayList<ScannerServer> servers;
    /**
     * Only one scan can be pending. A new scan replaces the previous callback, and the field is
     * cleared once a result is delivered.
     */
    private ScanCallback scanCallback;

    /**
     * Probing starts right away, so callers read results later through getScanners.
     */
    public ScannerDiscovery(Context context) {
        servers = new ArrayList<>();
        probeSubnet(context);
    }

    private void probeSubnet(Context context) {
        String localIP = NetworkUtil.getLocalIpAddress(context);
        if (localIP == null) return;

        String[] localIPChunks = localIP.split("\\.");
        if (localIPChunks.length < 3) return;

        String baseIP = localIPChunks[0] + "." + localIPChunks[1] + "." + localIPChunks[2] + ".";
        for (int i = 1; i < 256; i++) {
            String guess = baseIP + Integer.toString(i);
            String url = "http://" + guess + ":2734";

            ProbeThread probeThread = new ProbeThread(url);
            probeThread.start();
        }
    }

    public static interface ScanCallback {
        public void onScanResult(String filename);
    }

    /**
     * rawPrintName and rawPrintConfig are filled only when the capabilities reply reports rawPrint
     * as true.
     */
    public class ScannerServer {
        private String name;
        private String baseUrl;
        private ArrayList<Scanner> scanners;
        private boolean rawPrint;
        private String rawPrintName;
        private String rawPrintConfig;

        public ScannerServer() {
            scanners = new ArrayList<>();
        }

        /**
         * Creates a new list, so a list fetched earlier through getScanners keeps the old entries.
         */
        public void clearScanners() {
            scanners = new ArrayList<>();
        }

        public void addScanner(Scanner scanner) {
            scanners.add(scanner);
        }

        public void setBaseUrl(String url) {
            baseUrl = url;
        }

        public void setRawPrint(boolean b) {
            rawPrint = b;
        }

        public boolean getRawPrint() {
            return rawPrint;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getBaseUrl() {
            return baseUrl;
        }

        public void setRawPrintConfig(String printConfig) {
            rawPrintConfig = printConfig;
        }

        public String getName() {
            return name;
        }

        public void setRawPrintName(String printName) {
            rawPrintName = printName;
        }

        public String getRawPrintConfig() {
            return rawPrintConfig;
        }

        public String getRawPrintName() {
            return rawPrintName;
        }

        public ArrayList<Scanner> getScanners() {
            return scanners;
        }
    }

    /**
     * Scanner does not override equals, so scan matches only the same instance obtained from a
     * server's getScanners list.
     */
    public class Scanner {
        private String id;
        private String displayName;
        private boolean feeder;
        private boolean flatbed;

        public Scanner() {
            feeder = false;
            flatbed = false;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setFeeder(boolean feeder) {
            this.feeder = feeder;
        }

        public boolean getFeeder() {
            return feeder;
        }

        public void setDisplayName(String displayName) {
            this.displayName = displayName;
        }

        public boolean getFlatbed() {
            return flatbed;
        }

        public void setFlatbed(boolean flatbed) {
            this.flatbed = flatbed;
        }

        public String getId() {
            return id;
        }

        public String getDisplayName() {
            return displayName;
        }
    }

    /**
     * A host counts as a server as soon as a GET on its base URL returns. The first line of the
     * reply becomes a provisional name, which the capabilities reply later replaces.
     */
    public class ProbeThread extends Thread {
        String url;

        public ProbeThread(String url) {
            this.url = url;
        }

        @Override
        public void run() {
            try {
                URL src = new URL(url);
                URLConnection urlConnection = src.openConnection();

                // Hosts that do not answer throw here, and the catch below ends the probe without
                // a trace.
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

                ScannerServer server = new ScannerServer();
                server.setName(bufferedReader.readLine());
                bufferedReader.close();
                server.setBaseUrl(url);

                Log.d("AALSRH", "FOUND: " + url);

                // Now query scan capabilities
                ScanTask scanTask = new ScanTask(server, "capabilities", null);
                // The capabilities task changes this same server object, so the result shows up in
                // the list whether it arrives before or after the add.
                scanTask.execute();

                // Probe threads add at the same time, one at a time.
                synchronized (servers) {
                    servers.add(server);
                }
            } catch (Exception e) {
                // Expect failure
            }
        }
    }

    public ArrayList<ScannerServer> getScanners() {
        return servers;
    }

    /**
     * mode defaults to "default". The POST body is, for example,
     * {"scanner":"<id>","source":"default"}.
     */
    public void scan(Scanner scanner, String mode, ScanCallback scanCallback) {
        this.scanCallback = scanCallback;
        if (mode == null) mode = "default";

        if (scanner != null) {
            // Do we have that scanner?
            for (int sv = 0; sv < servers.size(); sv++) {
                // The first server whose list holds this scanner instance receives the request.
                if (servers.get(sv).getScanners().contains(scanner)) {
                    ScannerServer sc = servers.get(sv);
                    try {
                        JSONObject obj = new JSONObject();
                        obj.put("scanner", scanner.getId());
                        obj.put("source", mode);

                        ScanTask scanTask = new ScanTask(sc, "scanimage", obj.toString());
                        scanTask.execute();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    return;
                }
            }
        }

        // No dice, return null
        if (this.scanCallback != null) {
            this.scanCallback.onScanResult(null);
        }
        this.scanCallback = null;
    }

    /**
     * Sends the body to "printraw" on every server whose base URL equals base exactly. The reply
     * is only logged.
     */
    public void printRaw(String base, String body) {
        Log.d("AALSRH", "PRINT RAW: " + base);
        Log.d("AALSRH", "PRINT RAW: " + body);

        for (int sv = 0; sv < servers.size(); sv++) {
            ScannerServer sc = servers.get(sv);
            if (sc.getBaseUrl().contentEquals(base)) {
                ScanTask scanTask = new ScanTask(sc, "printraw", body);
                scanTask.execute();
            }
        }
    }

    /**
     * Requests go to the base URL plus "/" plus the action. A non-null body makes the request a
     * UTF-8 POST.
     */
    private class ScanTask extends AsyncTask<List<Pair>, Void, String> {
        private ScannerServer server;
        private String action;
        private String body;

        public ScanTask(ScannerServer server, String action, String body) {
            this.action = action;
            this.server = server;
            this.body = body;
            Log.d("AALSRH", "INTERFACE METHOD: " + this.action);
        }

        @Override
        protected String doInBackground(List<Pair>... params) {
            HttpURLConnection urlConnection;
            URL url;
            // Starts as "fail", so a request that throws still reaches onPostExecute with "fail".
            // The response is null only when the reply has no line.
            String response = "fail";

            try {
                String tryLoc = server.getBaseUrl() + "/" + this.action;
                Log.d("AALSRH", "TRYING: " + tryLoc);
                url = new URL(tryLoc);
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setDoOutput(true);
                // 500 * 240 = 120000 ms. This sets only the connect timeout, not the read timeout.
                urlConnection.setConnectTimeout(500 * 240); // 2 Minutes

                if (this.body != null) {
                    urlConnection.setRequestMethod("POST");
                    urlConnection.setDoInput(true);

                    OutputStream os = urlConnection.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(
                            new OutputStreamWriter(os, "UTF-8"));

                    writer.write(this.body);

                    writer.flush();

                    writer.close();
                    os.close();
                }

                // Runs after the body is written. When getOutputStream has already connected, this
                // call does nothing.
                urlConnection.connect();

                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                // Only the first line of the reply is kept.
                response = bufferedReader.readLine();
                bufferedReader.close();
                urlConnection.disconnect();
                Log.d("AALSRH", "GOT BACK: " + response);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return response;
        }

        @Override
        protected void onPostExecute(String response) {
            if (response == null) return;

            // A scan result, including "fail", goes once to the pending callback.
            if (this.action.contentEquals("scanimage")) {
                if (ScannerDiscovery.this.scanCallback != null) {
                    ScannerDiscovery.this.scanCallback.onScanResult(response);
                    ScannerDiscovery.this.scanCallback = null;
                }
            }

            // A missing key throws a JSONException, which is caught here. Fields set before the
            // failure are kept.
            if (this.action.contentEquals("capabilities")) {
                // Parse out capabilities
                try {
                    JSONObject obj = new JSONObject(response);
                    server.setName(obj.getString("server"));
                    server.setRawPrint(obj.getBoolean("rawPrint"));

                    if (server.getRawPrint()) {
                        server.setRawPrintName(obj.getString("rawPrintName"));
                        server.setRawPrintConfig(obj.getString("rawPrintConfig"));
                    }

                    JSONArray jsonArray = obj.getJSONArray("scanners");
                    // An empty array leaves the existing scanners as they are. Entries with
                    // neither a feeder nor a flatbed are skipped below.
                    if (jsonArray.length() > 0) {
                        server.clearScanners();

                        for (int id = 0; id < jsonArray.length(); id++) {
                            JSONObject scannerObject = jsonArray.getJSONObject(id);

                            Scanner scanner = new Scanner();
                            scanner.setDisplayName(scannerObject.getString("name"));
                            scanner.setId(scannerObject.getString("id"));

                            scanner.setFeeder(scannerObject.getBoolean("hasFeeder"));
                            scanner.setFlatbed(scannerObject.getBoolean("hasFlatbed"));

                            // If it's a scanner, add it
                            if (scanner.getFeeder() || scanner.getFlatbed()) {
                                server.addScanner(scanner);
                            }
                        }
                    }

                    Log.d("AALSRH", "PARSE SUCCESS: " + server.getName());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
