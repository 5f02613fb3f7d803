package com.MiviVan.CareulDeAsi;

import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/**
 * Stand-in for the track host, which is not part of this project: a small HTTP file server on this
 * machine's loopback address. It serves the files of one folder, each with the content type of its
 * ending, and answers 404 for any other path.
 */
public class TrackServer implements Closeable {
    private final HttpServer server;

    public TrackServer(File root, int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            File file = new File(root, exchange.getRequestURI().getPath());
            if (!file.isFile()) {
                exchange.sendResponseHeaders(404, -1);
            } else {
                String name = file.getName();
                exchange.getResponseHeaders().set("Content-Type", name.endsWith(".mp3") ? "audio/mpeg"
                        : name.endsWith(".html") ? "text/html" : "application/octet-stream");
                exchange.sendResponseHeaders(200, file.length());
                try (OutputStream out = exchange.getResponseBody()) {
                    Files.copy(file.toPath(), out);
                }
            }
            exchange.close();
        });
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
