package com.pelteno.insider;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * The SDK's server in tests, on the port that the default URL strings name: it records every
 * request (method, decoded path and query, body) and answers what the test gives for a path,
 * else a JSON success.
 */
public class TestServer implements AutoCloseable {
    public final List<String[]> requests = new CopyOnWriteArrayList<>();
    public final Map<String, byte[]> answers = new ConcurrentHashMap<>();
    private final HttpServer server;

    public TestServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 47311), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String path = exchange.getRequestURI().getPath();
        requests.add(new String[]{exchange.getRequestMethod(),
                URLDecoder.decode(exchange.getRequestURI().getRawPath() + "?" + exchange.getRequestURI().getRawQuery(), StandardCharsets.UTF_8),
                URLDecoder.decode(body, StandardCharsets.UTF_8)});
        byte[] answer = answers.getOrDefault(path, "{\"result\":\"Success\"}".getBytes(StandardCharsets.UTF_8));
        exchange.sendResponseHeaders(200, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    public void answer(String path, String body) {
        answers.put(path, body.getBytes(StandardCharsets.UTF_8));
    }

    /** The requests whose path and query start with the prefix and whose path, query or body hold the text. */
    public List<String[]> find(String prefix, String text) {
        List<String[]> found = new ArrayList<>();
        for (String[] request : requests) {
            if (request[1].startsWith(prefix) && (request[1] + request[2]).contains(text)) {
                found.add(request);
            }
        }
        return found;
    }

    /** Waits for the first request that find gives. */
    public String[] await(String prefix, String text) {
        waitUntil(() -> !find(prefix, text).isEmpty());
        return find(prefix, text).get(0);
    }

    @Override
    public void close() {
        server.stop(0);
    }

    /** Lets background work and the main looper run until the condition holds, for at most 10 s. */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
