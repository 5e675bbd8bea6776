/*
 * Client end of TcpSocket's line protocol. The constructor connects and wraps the socket in a
 * UTF-8 reader and writer. send frames text with TcpSocket.encode and flushes it. readMessages,
 * run by a TcpSocket.ReaderThread, decodes each incoming line and passes its text and type, with
 * this client's id, to the listener. A failed connect only sets failed, which send checks;
 * readMessages expects a connected client.
 */
package com.bravimex.apps.library;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * A TCP connection to a TcpSocket server, opened by the constructor. Messages use TcpSocket's
 * framing; a TcpSocket.ReaderThread reads the incoming ones.
 */
public class TcpClient {
    private Socket socket;
    private BufferedReader reader;
    private Writer writer;
    private MessageListener listener;
    private boolean failed = false;
    /**
     * The id is never sent; it is only echoed to the listener so one listener can tell several
     * clients apart.
     */
    private int id;

    public static interface MessageListener {
        public void onMessage(int socketId, String message, String type);
    }

    public TcpClient(String host, int port) {
        try {
            socket = new Socket(host, port);
            reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            writer = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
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

    public void setMessageListener(MessageListener listener) {
        this.listener = listener;
    }

    /**
     * synchronized so that two threads sending at once cannot interleave the bytes of their frames
     * on the shared writer.
     */
    public synchronized void send(String text) {
        if (failed) return;
        try {
            // encode takes text, type and sender in that order, so client messages have an empty
            // type and the sender "client".
            writer.write(TcpSocket.encode(text, "", "client"));
            writer.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Closing the socket ends the reader thread's blocked readLine, either with end of stream or
     * an IOException.
     */
    public void close() {
        try {
            if (socket != null) socket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    void readMessages() {
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                String[] message = TcpSocket.decode(line);
                // decode always returns three fields; the sender in message[2] is dropped. The
                // listener is read without locking, so set it before starting the reader thread.
                if (listener != null) listener.onMessage(id, message[0], message[1]);
            }
        } catch (IOException e) {
            // Closed
        }
    }
}
