package com.jalralin.instashot.online.store;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stands in for the app's server, which cannot be reached: a small HTTP server on this machine
 * (127.0.0.1 only) that OnlineStoreClient and ServiceFactory talk to when the setting
 * "videoeditor.server.url" (default http://127.0.0.1:8765/) points at it.
 *
 * GET /store/catalogue.json and GET /store/files/PATH serve ROOT/catalogue.json and
 * ROOT/files/PATH from a local folder, and GET /setting.json the cloud settings, ROOT/setting.json
 * (for the setting "videoguru.cloudSettingsUrl"); GIF searches and files (/v1/..., /gif/files/...)
 * go to LocalGifService. Every /api/ request (products, sign-in, pay orders, member
 * info) is refused with 403, as is anything else with 404.
 *
 * Start: java -cp CLASSES com.jalralin.instashot.online.store.LocalStoreServer [PORT] [ROOT]
 * (defaults 8765 and ./store), or LocalStoreServer.start(port, root) from a test.
 */
public final class LocalStoreServer implements AutoCloseable {
    public static final int DEFAULT_PORT = 8765;

    private final ServerSocket serverSocket;
    private final File root;
    private final ExecutorService workers = Executors.newCachedThreadPool();

    private LocalStoreServer(int port, File root) throws IOException {
        this.root = root.getCanonicalFile();
        this.serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(this::acceptLoop, "LocalStoreServer");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    /**
     * Starts serving ROOT on 127.0.0.1:port (0 picks a free port).
     */
    public static LocalStoreServer start(int port, File root) throws IOException {
        return new LocalStoreServer(port, root);
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    /**
     * The address to put in the "videoeditor.server.url" setting.
     */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    @Override
    public void close() throws IOException {
        serverSocket.close();
        workers.shutdownNow();
    }

    private void acceptLoop() {
        while (!serverSocket.isClosed()) {
            try {
                Socket socket = serverSocket.accept();
                workers.execute(() -> handle(socket));
            } catch (IOException e) {
                return;
            }
        }
    }

    private void handle(Socket socket) {
        try (Socket s = socket; InputStream in = s.getInputStream();
             OutputStream out = new BufferedOutputStream(s.getOutputStream())) {
            String requestLine = readLine(in);
            if (requestLine == null) {
                return;
            }
            String line;
            while ((line = readLine(in)) != null && !line.isEmpty()) {
                // headers are not needed
            }
            String[] parts = requestLine.split(" ");
            String method = parts.length > 0 ? parts[0] : "";
            String target = parts.length > 1 ? parts[1] : "/";
            int query = target.indexOf('?');
            String path = URLDecoder.decode(query >= 0 ? target.substring(0, query) : target, "UTF-8");

            if (path.startsWith("/api/")) {
                send(out, 403, "Forbidden", "application/json",
                        "{\"code\":403,\"msg\":\"refused\",\"data\":null}".getBytes(StandardCharsets.UTF_8), method);
            } else if (path.equals("/store/catalogue.json") || path.equals("/setting.json")) {
                sendFile(out, new File(root, path.substring(path.lastIndexOf('/') + 1)), method);
            } else if (LocalGifService.handles(path)) {
                LocalGifService.answer(out, method, path, query >= 0 ? target.substring(query + 1) : "", getBaseUrl());
            } else if (path.startsWith("/store/files/")) {
                sendFile(out, new File(new File(root, "files"), path.substring("/store/files/".length())), method);
            } else {
                sendNotFound(out, method);
            }
        } catch (IOException ignored) {
            // the client went away
        }
    }

    private void sendFile(OutputStream out, File file, String method) throws IOException {
        File canonical = file.getCanonicalFile();
        if (!canonical.getPath().startsWith(root.getPath() + File.separator) || !canonical.isFile()) {
            sendNotFound(out, method);
            return;
        }
        String type = canonical.getName().endsWith(".json") ? "application/json" : "application/octet-stream";
        writeHead(out, 200, "OK", type, canonical.length());
        if (!"HEAD".equals(method)) {
            try (InputStream in = new FileInputStream(canonical)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            }
        }
        out.flush();
    }

    private void sendNotFound(OutputStream out, String method) throws IOException {
        send(out, 404, "Not Found", "text/plain", "not found".getBytes(StandardCharsets.UTF_8), method);
    }

    private void send(OutputStream out, int code, String reason, String type, byte[] body, String method)
            throws IOException {
        writeHead(out, code, reason, type, body.length);
        if (!"HEAD".equals(method)) {
            out.write(body);
        }
        out.flush();
    }

    private static void writeHead(OutputStream out, int code, String reason, String type, long length)
            throws IOException {
        String head = "HTTP/1.1 " + code + " " + reason + "\r\n"
                + "Content-Type: " + type + "\r\n"
                + "Content-Length: " + length + "\r\n"
                + "Connection: close\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.ISO_8859_1));
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        int c;
        while ((c = in.read()) != -1) {
            if (c == '\n') {
                int len = sb.length();
                return len > 0 && sb.charAt(len - 1) == '\r' ? sb.substring(0, len - 1) : sb.toString();
            }
            sb.append((char) c);
        }
        return sb.length() > 0 ? sb.toString() : null;
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        File root = new File(args.length > 1 ? args[1] : "store");
        LocalStoreServer server = start(port, root);
        System.out.println("Store served from " + server.root + " at " + server.getBaseUrl());
        Thread.currentThread().join();
    }
}
