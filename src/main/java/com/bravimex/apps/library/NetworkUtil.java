/*
 * Finds the device's IPv4 address and probes each address of its /24 subnet for a listening TCP
 * port. The constructor runs both steps on one new thread. scan starts 255 probe threads, one per
 * last octet from 1 to 255, each trying a connect with the given timeout. It then joins them in
 * order and collects the ones that connected, so the list comes out sorted by last octet. The
 * listener is called on that background thread.
 */
package com.bravimex.apps.library;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.Network;
import android.net.wifi.WifiManager;
import android.os.Build;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;

/**
 * The device's IPv4 address, and a scan of its /24 subnet for hosts with a port open. The
 * constructor starts the scan; its result arrives once, off the UI thread, in onScanComplete.
 */
public class NetworkUtil {

    public static interface OnScanListener {
        public void onScanComplete(ArrayList<String> ips);
    }

    public NetworkUtil(final Context context, final int port, final int timeoutMs, final OnScanListener listener) {
        new Thread() {
            @Override
            public void run() {
                listener.onScanComplete(scan(getLocalIpAddress(context), port, timeoutMs));
            }
        }.start();
    }

    private static ArrayList<String> scan(String localIP, final int port, final int timeoutMs) {
        final ArrayList<String> found = new ArrayList<>();
        if (localIP == null) return found;

        String baseIP = localIP.substring(0, localIP.lastIndexOf('.') + 1);
        // Each probe writes only its own slot, indexed by last octet, so no lock is needed. The
        // later join() makes that write visible to this thread.
        final String[] open = new String[256];
        Thread[] probes = new Thread[256];
        for (int i = 1; i < 256; i++) {
            final int host = i;
            final String guess = baseIP + host;
            probes[i] = new Thread() {
                @Override
                public void run() {
                    try (Socket socket = new Socket()) {
                        socket.connect(new InetSocketAddress(guess, port), timeoutMs);
                        open[host] = guess;
                    } catch (IOException e) {
                        // No answer
                    }
                }
            };
            probes[i].start();
        }
        // The probes run in parallel, so joining them in order costs roughly one timeout in total,
        // not 255.
        for (int i = 1; i < 256; i++) {
            try {
                probes[i].join();
            } catch (InterruptedException e) {
                // An interrupt returns the hosts gathered so far; the probes not yet joined keep
                // running.
                return found;
            }
            if (open[i] != null) found.add(open[i]);
        }
        return found;
    }

    /**
     * The IPv4 address of the active network (Wi-Fi or other), or null when the device has none.
     */
    public static String getLocalIpAddress(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetwork needs API 23. On older devices network stays null and the Wi-Fi
        // fallback below is used.
        Network network = cm == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M ? null : cm.getActiveNetwork();
        LinkProperties link = network == null ? null : cm.getLinkProperties(network);
        if (link != null) {
            for (LinkAddress address : link.getLinkAddresses()) {
                InetAddress ip = address.getAddress();
                // Only the first IPv4 address that is not the wildcard address is taken; IPv6
                // addresses are skipped.
                if (ip instanceof Inet4Address && !ip.isAnyLocalAddress()) return ip.getHostAddress();
            }
        }

        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // WifiInfo packs the address with its first octet in the low byte. For example, 0x2501A8C0
        // gives 192, 168, 1 and, through the unsigned shift, 37. The unsigned shift keeps a top
        // octet of 128 or more from turning negative. A value of 0 means there is no Wi-Fi
        // address.
        int ip = wifi == null ? 0 : wifi.getConnectionInfo().getIpAddress();
        if (ip == 0) return null;
        return (ip & 0xff) + "." + (ip >> 8 & 0xff) + "." + (ip >> 16 & 0xff) + "." + (ip >>> 24);
    }
}
