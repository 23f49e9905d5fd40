/*
 * Starts a loopback HTTP server on a port the system picks, answering every request under the path
 * prefix with status 200 and the same UTF-8 body; the caller reads the port from the returned
 * server and stops it.
 */
package testutil;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/** An HTTP server on this machine that answers one path with a fixed body. */
public final class LocalServer {
    private LocalServer() {
    }

    public static HttpServer answer(String path, String body) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext(path, exchange -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // The byte count, not the string length, is sent as the length, so multi-byte
            // characters are not cut off.
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        return server;
    }
}
