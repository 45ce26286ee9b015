package com.qihoo.gamecenter.sdk.common.http;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A small HTTP server on 127.0.0.1 for the tests: each path answers with what its handler gives and counts its hits.
 */
public class LocalServer {
    /**
     * Callback for one registered path: it gets the exchange and the whole request body, decoded
     * as UTF-8, and must send the response itself, usually through reply.
     */
    public interface Handler {
        void handle(HttpExchange exchange, String body) throws Exception;
    }

    private final HttpServer server;
    /**
     * Request counts keyed by registered path; a concurrent map because the server's handler
     * threads update it while the test thread reads it.
     */
    private final Map<String, AtomicInteger> hits = new ConcurrentHashMap<String, AtomicInteger>();

    public LocalServer() throws IOException {
        // Port 0 lets the system pick a free port, so tests never collide; the real port is read
        // back from getAddress in url and port.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.start();
    }

    /**
     * Registering a path again puts a fresh counter in place. Each request is counted before its
     * handler runs, so a handler that throws still counts. Any exception is wrapped as
     * IOException, and the exchange is closed in every case.
     */
    public LocalServer on(final String path, final Handler handler) {
        hits.put(path, new AtomicInteger());
        server.createContext(path, exchange -> {
            hits.get(path).incrementAndGet();
            try {
                handler.handle(exchange, new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new IOException(e);
            } finally {
                exchange.close();
            }
        });
        return this;
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /**
     * Only paths registered through on have a counter; the value counts every request the path
     * received, including failed ones.
     */
    public int hits(String path) {
        return hits.get(path).get();
    }

    public void stop() {
        server.stop(0);
    }

    public static void reply(HttpExchange exchange, int code, String body) throws IOException {
        reply(exchange, code, body.getBytes(StandardCharsets.UTF_8));
    }

    public static void reply(HttpExchange exchange, int code, byte[] body) throws IOException {
        // An empty body is sent with length -1, which HttpServer treats as "no response body"; a
        // length of 0 would instead mean a chunked body of unknown size.
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    /**
     * Reads the stream to its end in 4096-byte chunks and returns all bytes; an empty body gives
     * an empty array.
     */
    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }
}
