// Stand-in for the SDK backend, which can't be reached from here: a small HTTP server on
// 127.0.0.1 that answers the ping and takes event uploads, printing what it received. Runs reach
// it through Utils.overrideBackendUrl.
package com.cybeto.sdk.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class StandInBackend {

    private final HttpServer server;

    /**
     * Starts the server on 127.0.0.1 at the given port (0 for any free one).
     */
    public StandInBackend(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/rest/event/ping/default", exchange -> answer(exchange, "OK"));
        server.createContext("/rest/event/v3/events/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            System.out.println("Events query: " + exchange.getRequestURI().getRawQuery());
            System.out.println("Events body: " + body);
            answer(exchange, "");
        });
        server.start();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private static void answer(HttpExchange exchange, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        StandInBackend backend = new StandInBackend(Integer.parseInt(args[0]));
        System.out.println("Backend stand-in listening on " + backend.getUrl());
    }
}
