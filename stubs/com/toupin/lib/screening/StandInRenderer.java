// Stands for the TV (a DLNA media renderer) that CastManager controls: a plain HTTP server on the loopback address that
// keeps what it is sent (media, PLAYING/PAUSED/STOPPED, mute, a position from its own clock) and answers from it.
// Runs on the JVM; CastManager finds it through the "toupin.renderers" setting.
package com.toupin.lib.screening;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public class StandInRenderer {
    private final String name;
    private HttpServer server;
    private String mediaUrl = "";
    private String mediaName = "";
    private String state = "NO_MEDIA_PRESENT";
    private boolean mute;
    private boolean refusing;
    private long positionMs;
    private long playingSinceNs;

    public StandInRenderer(String name) { this.name = name; }

    /** Starts on a free port and returns the base URL to list in the "toupin.renderers" setting. */
    public String start() throws IOException {
        // Plain HTTP on loopback with no SSDP announcement, so only the "toupin.renderers" setting
        // makes this server discoverable, unlike a real DLNA renderer.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
        InetSocketAddress a = server.getAddress();
        return "http://" + a.getAddress().getHostAddress() + ":" + a.getPort();
    }

    public void stop() { server.stop(0); }

    /** While refusing, every new media is rejected (error 714). */
    public synchronized void setRefusing(boolean refusing) { this.refusing = refusing; }

    public synchronized String getMediaUrl() { return mediaUrl; }

    public synchronized String getMediaName() { return mediaName; }

    public synchronized String getState() { return state; }

    public synchronized boolean isMute() { return mute; }

    public synchronized long getPositionMillis() {
        return positionMs + ("PLAYING".equals(state) ? (System.nanoTime() - playingSinceNs) / 1_000_000 : 0);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> out = new LinkedHashMap<>();
        int status = 200;
        if (path.equals("/description")) {
            out.put("friendlyName", name);
        } else if (path.startsWith("/action/") && "POST".equals(ex.getRequestMethod())) {
            String error = act(path.substring(8), CastManager.parse(CastManager.read(ex.getRequestBody())), out);
            if (error != null) {
                status = 500;
                out.put("errorCode", error.substring(0, 3));
                out.put("errorDescription", error.substring(4));
            }
        } else {
            status = 404;
            out.put("errorDescription", "no such path " + path);
        }
        byte[] body = CastManager.form(out).getBytes("UTF-8");
        ex.getResponseHeaders().set("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    /** Applies one action; returns null, or "code description" when it is refused. */
    private synchronized String act(String action, Map<String, String> in, Map<String, String> out) {
        // Actions are matched by name alone; the InstanceID, Speed and Channel arguments of UPnP
        // are ignored, and AVTransport and RenderingControl share one path.
        switch (action) {
            case "SetAVTransportURI":
                String url = in.get("CurrentURI");
                if (url == null || url.isEmpty()) return "716 Resource not found: no media URL";
                if (refusing) return "714 Illegal MIME-type: media refused " + url;
                // The URL is only stored and never fetched, so any non-empty address is accepted
                // unless refusing is set. The clock in getPositionMillis has no media length to
                // stop at, whereas a real renderer loads the media and ends at its duration.
                mediaUrl = url;
                mediaName = in.containsKey("Title") ? in.get("Title") : "";
                state = "STOPPED";
                positionMs = 0;
                return null;
            case "Play":
                if (state.equals("NO_MEDIA_PRESENT")) return "701 Transition not available: no media";
                if (!state.equals("PLAYING")) {
                    playingSinceNs = System.nanoTime();
                    state = "PLAYING";
                }
                return null;
            case "Pause":
                if (!state.equals("PLAYING")) return "701 Transition not available: not playing";
                positionMs = getPositionMillis();
                state = "PAUSED";
                return null;
            case "Stop":
                if (state.equals("NO_MEDIA_PRESENT")) return "701 Transition not available: no media";
                positionMs = 0;
                state = "STOPPED";
                return null;
            case "SetMute":
                mute = "1".equals(in.get("DesiredMute")) || "true".equals(in.get("DesiredMute"));
                return null;
            case "GetPositionInfo":
                long s = getPositionMillis() / 1000;
                out.put("TrackURI", mediaUrl);
                out.put("RelTime", String.format(Locale.ROOT, "%d:%02d:%02d", s / 3600, s / 60 % 60, s % 60));
                return null;
            default:
                return "401 Invalid Action: " + action;
        }
    }
}
