// Stands for the picture host that ImageDetailsActivity downloads from: a plain HTTP server on the loopback
// address, on a port the system picks, serving each picture file it is given under /<file name>.
package com.calrezo.dzxc.asix.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLConnection;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * add() keys each file by its bare name, so a later file with that name replaces it; handle()
 * drops the path's leading slash for the lookup and answers 404 unless a plain file matches.
 */
public final class PictureServer {
    private final HttpServer server;
    private final Map<String, File> pictures = new ConcurrentHashMap<>();

    public PictureServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Serves the file and returns its address. */
    public String add(File picture) {
        pictures.put(picture.getName(), picture);
        InetSocketAddress address = server.getAddress();
        try {
            return new URI("http", null, address.getAddress().getHostAddress(), address.getPort(),
                    "/" + picture.getName(), null, null).toASCIIString();
        } catch (URISyntaxException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        File picture = pictures.get(exchange.getRequestURI().getPath().substring(1));
        if (picture == null || !picture.isFile()) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        String type = URLConnection.guessContentTypeFromName(picture.getName());
        exchange.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
        exchange.sendResponseHeaders(200, picture.length());
        try (OutputStream out = exchange.getResponseBody()) {
            Files.copy(picture.toPath(), out);
        }
    }

    public void stop() {
        server.stop(0);
    }
}
