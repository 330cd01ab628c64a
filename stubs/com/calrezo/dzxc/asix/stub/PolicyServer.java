// Stand-in for the app's own policy server (not reachable here): HTTP on the loopback address,
// answering api/getPolicy with {"code":200,"obj":{"privContent":...}} where privContent is the
// given policy file's HTML, entity-escaped as the server stores it; an unreadable file gives
// {"code":404}.
package com.calrezo.dzxc.asix.stub;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public final class PolicyServer {
    private final HttpServer server;
    private final File policyFile;

    public PolicyServer(File policyFile) throws IOException {
        this.policyFile = policyFile;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/api/getPolicy", this::answer);
        server.start();
    }

    /** Base address for the "app.server" setting, e.g. http://host:port/ */
    public String baseUrl() {
        InetSocketAddress a = server.getAddress();
        return "http://" + a.getAddress().getHostAddress() + ":" + a.getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange ex) throws IOException {
        JsonObject body = new JsonObject();
        try {
            String html = new String(Files.readAllBytes(policyFile.toPath()), StandardCharsets.UTF_8);
            JsonObject obj = new JsonObject();
            obj.addProperty("privContent", html.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
            body.addProperty("code", 200);
            body.add("obj", obj);
        } catch (IOException e) {
            body.addProperty("code", 404);
            body.addProperty("msg", "no policy: " + e.getMessage());
        }
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
