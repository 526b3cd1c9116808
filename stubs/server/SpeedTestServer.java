package server;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Random;

/**
 * Stand-in for the speed-test server speedtest.csloxinfo.com: a small HTTP server, a thread per
 * connection. GET of the download path answers a few MB of random bytes; POST to the upload path
 * reads the whole body and answers the count of bytes it read; anything else is 404. A connection
 * closed before any request, as the app's ping makes, is simply dropped.
 * Run: java stubs/server/SpeedTestServer.java [port] (80 when none is given).
 */
public class SpeedTestServer {
    static final int DOWNLOAD_SIZE = 4 * 1024 * 1024;

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 80;
        start(port);
        System.out.println("Speed-test stand-in listening on port " + port);
    }

    /** Accepts connections on port until the returned socket is closed. */
    public static ServerSocket start(int port) throws IOException {
        ServerSocket server = new ServerSocket(port);
        new Thread(() -> {
            try {
                while (true) {
                    Socket socket = server.accept();
                    new Thread(() -> serve(socket)).start();
                }
            } catch (IOException closed) {
                // the server socket was closed: stop accepting
            }
        }).start();
        return server;
    }

    private static void serve(Socket socket) {
        try (socket) {
            InputStream in = new BufferedInputStream(socket.getInputStream());
            String request = readLine(in);
            if (request == null) {
                return;
            }
            long length = 0;
            for (String line; (line = readLine(in)) != null && !line.isEmpty(); ) {
                if (line.toLowerCase().startsWith("content-length:")) {
                    length = Long.parseLong(line.substring("content-length:".length()).trim());
                }
            }
            OutputStream out = socket.getOutputStream();
            if (request.startsWith("GET /speedtest/random4000x4000.jpg ")) {
                byte[] body = new byte[DOWNLOAD_SIZE];
                new Random().nextBytes(body);
                answer(out, "200 OK", body);
            } else if (request.startsWith("POST /speedtest/upload.php ")) {
                byte[] buffer = new byte[16 * 1024];
                long read = 0;
                for (int n; read < length && (n = in.read(buffer, 0, (int) Math.min(buffer.length, length - read))) != -1; ) {
                    read += n;
                }
                answer(out, "200 OK", Long.toString(read).getBytes(StandardCharsets.US_ASCII));
            } else {
                answer(out, "404 Not Found", new byte[0]);
            }
        } catch (IOException e) {
            // the client went away: nothing to answer
        }
    }

    private static void answer(OutputStream out, String status, byte[] body) throws IOException {
        String header = "HTTP/1.1 " + status + "\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n";
        out.write(header.getBytes(StandardCharsets.US_ASCII));
        out.write(body);
        out.flush();
    }

    /** A line without its line end, or null when the stream ends before it. */
    private static String readLine(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        for (int c; (c = in.read()) != '\n'; ) {
            if (c == -1) {
                return line.length() == 0 ? null : line.toString().trim();
            }
            line.append((char) c);
        }
        return line.toString().trim();
    }
}
