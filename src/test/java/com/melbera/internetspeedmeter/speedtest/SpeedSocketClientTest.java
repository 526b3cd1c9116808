/*
 * Runs SpeedSocketClient over real sockets on localhost. One test does a download and then an
 * upload against SpeedTestServer and checks the last value of each callback. The other checks that
 * a refused connection and a 404 answer each end startDownload with an IOException.
 */
package com.melbera.internetspeedmeter.speedtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.io.IOException;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import server.SpeedTestServer;

public class SpeedSocketClientTest {
    /**
     * Equals both the server's download size and the client's upload size: 4 * 1024 * 1024 =
     * 4194304 bytes.
     */
    private static final long FOUR_MB = 4 * 1024 * 1024;

    /** Keeps the last value of each callback. */
    static class LastValues implements TransferListener {
        long downloadRate;
        long uploadRate;
        long downloadProgress;
        long uploadProgress;

        public void onDownloadRate(long value) {
            downloadRate = value;
        }

        public void onUploadRate(long value) {
            uploadRate = value;
        }

        public void onDownloadProgress(long value) {
            downloadProgress = value;
        }

        public void onUploadProgress(long value) {
            uploadProgress = value;
        }
    }

    @Test
    public void transfersEndOnTheBytesMovedAndARate() throws IOException {
        // Port 0 lets the system pick a free port, which getLocalPort then gives to the client.
        try (ServerSocket server = SpeedTestServer.start(0)) {
            SpeedSocketClient client = new SpeedSocketClient("localhost", server.getLocalPort());
            LastValues last = new LastValues();
            client.setTransferListener(last);
            client.startDownload();
            client.startUpload();
            // Progress is a running total, so its last value is the whole transfer; the rate
            // checks only need the final mean to be positive.
            assertEquals(FOUR_MB, last.downloadProgress);
            assertEquals(FOUR_MB, last.uploadProgress);
            assertTrue(last.downloadRate > 0);
            assertTrue(last.uploadRate > 0);
        }
    }

    @Test
    public void refusedConnectionAndErrorAnswerThrow() throws IOException {
        int closedPort;
        // A port that was bound and then closed is free but has no listener, so the connect below
        // is refused.
        try (ServerSocket probe = new ServerSocket(0)) {
            closedPort = probe.getLocalPort();
        }
        SpeedSocketClient refused = new SpeedSocketClient("localhost", closedPort);
        refused.setTransferListener(new LastValues());
        assertThrows(IOException.class, refused::startDownload);

        try (ServerSocket server = new ServerSocket(0)) {
            // This thread accepts a single connection, answers 404 and closes it; the client's
            // status-line check throws before it reads any body.
            new Thread(() -> {
                try (Socket socket = server.accept(); OutputStream out = socket.getOutputStream()) {
                    out.write("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                } catch (IOException ignored) {
                    // the test fails on its own assertion
                }
            }).start();
            SpeedSocketClient answered = new SpeedSocketClient("localhost", server.getLocalPort());
            answered.setTransferListener(new LastValues());
            assertThrows(IOException.class, answered::startDownload);
        }
    }
}
