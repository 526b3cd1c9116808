package com.melbera.internetspeedmeter.speedtest;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Random;
import java.util.function.LongConsumer;

/**
 * Measures a download and an upload with HTTP/1.1 over a plain socket. Both calls block until the
 * transfer is over. The rate is reported about once a second and once more at the end, so the
 * last rate a listener gets is the mean of the whole transfer.
 */
public class SpeedSocketClient {
    private static final String DOWNLOAD_PATH = "/speedtest/random4000x4000.jpg";
    private static final String UPLOAD_PATH = "/speedtest/upload.php";
    private static final int UPLOAD_SIZE = 4 * 1024 * 1024;
    private static final int CHUNK = 16 * 1024;
    private static final long RATE_INTERVAL = 1000000000L;

    private final String host;
    private final int port;
    private TransferListener transferListener;

    public SpeedSocketClient(String host, int port) {
        this.host = host;
        this.port = port;
    }

    public void setTransferListener(TransferListener transferListener) {
        this.transferListener = transferListener;
    }

    public void startDownload() throws IOException {
        try (Socket socket = new Socket(host, port)) {
            sendHeader(socket.getOutputStream(), "GET", DOWNLOAD_PATH, "");
            InputStream in = new BufferedInputStream(socket.getInputStream());
            readHeader(in);
            byte[] buffer = new byte[CHUNK];
            long start = System.nanoTime();
            long lastRate = start;
            long total = 0;
            for (int n; (n = in.read(buffer)) != -1; ) {
                total += n;
                transferListener.onDownloadProgress(total);
                lastRate = reportEachSecond(transferListener::onDownloadRate, total, start, lastRate);
            }
            transferListener.onDownloadRate(bitsPerSecond(total, System.nanoTime() - start));
        }
    }

    public void startUpload() throws IOException {
        byte[] body = new byte[UPLOAD_SIZE];
        new Random().nextBytes(body);
        try (Socket socket = new Socket(host, port)) {
            OutputStream out = socket.getOutputStream();
            sendHeader(out, "POST", UPLOAD_PATH, "Content-Length: " + body.length + "\r\n");
            long start = System.nanoTime();
            long lastRate = start;
            for (int sent = 0; sent < body.length; ) {
                int n = Math.min(CHUNK, body.length - sent);
                out.write(body, sent, n);
                sent += n;
                transferListener.onUploadProgress(sent);
                lastRate = reportEachSecond(transferListener::onUploadRate, sent, start, lastRate);
            }
            out.flush();
            readHeader(new BufferedInputStream(socket.getInputStream()));
            transferListener.onUploadRate(bitsPerSecond(body.length, System.nanoTime() - start));
        }
    }

    private void sendHeader(OutputStream out, String method, String path, String extra) throws IOException {
        String header = method + " " + path + " HTTP/1.1\r\nHost: " + host + "\r\nConnection: close\r\n" + extra + "\r\n";
        out.write(header.getBytes(StandardCharsets.US_ASCII));
        out.flush();
    }

    /** Reads the status line and the header fields; an answer other than 200 is an IOException. */
    private static void readHeader(InputStream in) throws IOException {
        String status = readLine(in);
        if (!status.matches("HTTP/1\\.[01] 200( .*)?")) {
            throw new IOException("Unexpected answer: " + status);
        }
        while (!readLine(in).isEmpty()) {
            // the fields are not needed: the body runs until the server closes
        }
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        for (int c; (c = in.read()) != '\n'; ) {
            if (c == -1) {
                throw new IOException("Connection closed in the header");
            }
            line.append((char) c);
        }
        return line.toString().trim();
    }

    /** Reports the rate so far once a second has passed since lastRate; returns when it last reported. */
    private static long reportEachSecond(LongConsumer rate, long bytes, long start, long lastRate) {
        long now = System.nanoTime();
        if (now - lastRate < RATE_INTERVAL) {
            return lastRate;
        }
        rate.accept(bitsPerSecond(bytes, now - start));
        return now;
    }

    private static long bitsPerSecond(long bytes, long nanos) {
        return (long) (bytes * 8 * 1e9 / nanos);
    }
}
