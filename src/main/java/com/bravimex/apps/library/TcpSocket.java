package com.bravimex.apps.library;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * A TCP server for one client, bound on the given port by the constructor; listen() takes the
 * client and reads its messages. TcpClient is the other end.
 */
public class TcpSocket {
    private ServerSocket serverSocket;
    private Socket client;
    private Writer writer;
    private MessageListener listener;
    private boolean failed = false;
    private int id;

    public static interface MessageListener {
        public void onMessage(String msg, String type);
    }

    /**
     * Binds at once; a port already in use sets hasFailed().
     */
    public TcpSocket(int port) {
        try {
            serverSocket = new ServerSocket(port);
        } catch (IOException e) {
            e.printStackTrace();
            failed = true;
        }
    }

    public boolean hasFailed() {
        return failed;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public void setMessageListener(MessageListener listener) {
        this.listener = listener;
    }

    /**
     * Blocks: waits for a client, then hands each of its messages to the listener until the
     * client leaves or close() is called.
     */
    public void listen() {
        try {
            // Only one accept, so a second client is never taken, and listen() returns once the
            // first client leaves.
            Socket socket = serverSocket.accept();
            BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            // Set under the lock so that send() and close() on other threads see a complete client
            // and writer pair.
            synchronized (this) {
                client = socket;
                writer = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
            }
            String line;
            // readLine ends a line at LF, CR or CRLF, which is why encode escapes CR and LF inside
            // fields.
            while ((line = reader.readLine()) != null) {
                String[] message = decode(line);
                // Runs on the thread that called listen(). The sender, message[2], is not passed
                // on.
                if (listener != null) listener.onMessage(message[0], message[1]);
            }
        } catch (IOException e) {
            // Closed
        }
    }

    /** Sends to the connected client; before a client has connected the message is dropped. */
    public synchronized void send(String text, String from, String type) {
        if (writer == null) return;
        try {
            // encode takes the type before the sender, the reverse of this method's parameters.
            writer.write(encode(text, type, from));
            writer.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Closing the client ends the readLine loop, and closing the server socket makes a pending
     * accept() throw, so listen() returns in both states.
     */
    public synchronized void close() {
        try {
            if (client != null) client.close();
            if (serverSocket != null) serverSocket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // One message per line: text, type and sender, tab-separated, with \ tab CR LF escaped in each.
    static String encode(String text, String type, String from) {
        // A tab inside the text goes out as a backslash followed by 't', so the only real tabs are
        // the two separators and the only real newline ends the message.
        return escape(text) + "\t" + escape(type) + "\t" + escape(from) + "\n";
    }

    /** The text, type and sender of a line; missing fields are empty. */
    static String[] decode(String line) {
        String[] fields = {"", "", ""};
        StringBuilder field = new StringBuilder();
        int n = 0;
        for (int i = 0; i < line.length(); i++) {
            char c = line.charAt(i);
            // Only the first two tabs split fields; any later tab stays inside the third field.
            if (c == '\t' && n < 2) {
                fields[n++] = field.toString();
                field.setLength(0);
            } else if (c == '\\' && i + 1 < line.length()) {
                char e = line.charAt(++i);
                field.append(e == 't' ? '\t' : e == 'r' ? '\r' : e == 'n' ? '\n' : e);
            } else {
                field.append(c);
            }
        }
        // Fields that never arrived stay "": "hi" gives {"hi", "", ""}.
        fields[n] = field.toString();
        return fields;
    }

    private static String escape(String s) {
        // A null field is sent as "", so decode never returns null fields.
        if (s == null) return "";
        // Backslashes must be doubled first; otherwise the backslashes added for tab, CR and LF
        // would be doubled too.
        return s.replace("\\", "\\\\").replace("\t", "\\t").replace("\r", "\\r").replace("\n", "\\n");
    }

    /** Reads a TcpClient's messages and hands them to its listener, until the connection ends. */
    public static class ReaderThread extends Thread {
        private TcpClient client;

        /**
         * The client must have connected; start the thread only once per client.
         */
        public ReaderThread(TcpClient client) {
            this.client = client;
        }

        @Override
        public void run() {
            client.readMessages();
        }
    }
}
