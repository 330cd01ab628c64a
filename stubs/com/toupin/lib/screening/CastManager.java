// Stands for the cast library's manager: finds renderers (TVs) and sends them control requests over HTTP.
// Discovery setting: system property "toupin.renderers", comma-separated renderer base URLs (e.g. a StandInRenderer's).
// Protocol: GET <base>/description answers "friendlyName=..."; POST <base>/action/<Action> with a form body answers
// 200 and a form body of output values, or an error status with "errorCode=..&errorDescription=..".
package com.toupin.lib.screening;

import android.os.Handler;
import android.os.Looper;

import com.toupin.lib.screening.bean.MediaInfo;
import com.toupin.lib.screening.listener.ControlCallback;

import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.support.model.PositionInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CastManager {
    /** A renderer that answered the search. */
    public static class Device {
        private final String name;
        private final String baseUrl;

        Device(String name, String baseUrl) {
            this.name = name;
            this.baseUrl = baseUrl;
        }

        public String getName() { return name; }
    }

    public interface SearchCallback {
        void onSearched(List<Device> devices);
    }

    private final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "cast-control");
        t.setDaemon(true);
        return t;
    });
    private final Handler main = new Handler(Looper.getMainLooper());
    private volatile Device device;
    private MediaInfo media;

    /** Asks each renderer named by the setting for its description; those that answer are reported. */
    public void searchDevices(SearchCallback callback) {
        // Discovery reads only this property, so with it unset the callback gets an empty list. A
        // Cling control point instead multicasts an SSDP search and learns of renderers as they
        // announce themselves.
        String setting = System.getProperty("toupin.renderers", "");
        worker.execute(() -> {
            List<Device> found = new ArrayList<>();
            for (String url : setting.split(",")) {
                String base = url.trim().replaceAll("/+$", "");
                if (base.isEmpty()) continue;
                try {
                    HttpURLConnection c = open(base + "/description");
                    if (c.getResponseCode() == 200) {
                        String name = parse(read(c.getInputStream())).get("friendlyName");
                        found.add(new Device(name == null || name.isEmpty() ? base : name, base));
                    }
                    c.disconnect();
                } catch (IOException ignored) {
                    // not reachable: not found
                }
            }
            main.post(() -> callback.onSearched(found));
        });
    }

    public void connect(Device device) { this.device = device; }

    public void setMedia(MediaInfo media) { this.media = media; }

    /** Sends the media last set to the renderer, then starts it playing. */
    public void startCast(ControlCallback callback) {
        MediaInfo m = media != null ? media : new MediaInfo();
        Map<String, String> in = new LinkedHashMap<>();
        in.put("CurrentURI", m.getUrl());
        in.put("Title", m.getName());
        in.put("MediaId", m.getMediaId());
        in.put("MediaType", String.valueOf(m.getMediaType()));
        send("SetAVTransportURI", in, callback, inv -> send("Play", new LinkedHashMap<>(), callback, null));
    }

    /**
     * No InstanceID, Speed or Channel argument is sent, though UPnP AVTransport and
     * RenderingControl actions require them. Only StandInRenderer's form protocol accepts these
     * bodies.
     */
    public void play(ControlCallback callback) { send("Play", new LinkedHashMap<>(), callback, null); }

    public void pause(ControlCallback callback) { send("Pause", new LinkedHashMap<>(), callback, null); }

    public void stopCast(ControlCallback callback) { send("Stop", new LinkedHashMap<>(), callback, null); }

    public void setMute(boolean mute, ControlCallback callback) {
        Map<String, String> in = new LinkedHashMap<>();
        in.put("DesiredMute", mute ? "1" : "0");
        send("SetMute", in, callback, null);
    }

    /** Answers through onReceived with a PositionInfo. */
    public void getPositionInfo(ControlCallback callback) {
        send("GetPositionInfo", new LinkedHashMap<>(), callback, inv -> {
            Map<String, String> out = inv.getOutput();
            // Only TrackURI and RelTime are read; a UPnP GetPositionInfo answer also carries
            // TrackDuration, AbsTime and the counters, which are dropped here.
            PositionInfo info = new PositionInfo(out.get("TrackURI"), out.get("RelTime"));
            main.post(() -> callback.onReceived(inv, info));
        });
    }

    private interface Next {
        void run(ActionInvocation<Device> invocation);
    }

    /** Runs the action off the main thread; a failure goes to the callback, a success to next or onSuccess. */
    private void send(String action, Map<String, String> input, ControlCallback callback, Next next) {
        Device target = device;
        ActionInvocation<Device> inv = new ActionInvocation<>(action);
        if (target == null) {
            main.post(() -> callback.onFailure(inv, -1, "no device connected"));
            return;
        }
        worker.execute(() -> {
            try {
                // Each action is a form POST to base/action/Action, where a UPnP renderer expects
                // a SOAP envelope posted to its service control URL with a SOAPACTION header.
                HttpURLConnection c = open(target.baseUrl + "/action/" + action);
                c.setRequestMethod("POST");
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                try (OutputStream os = c.getOutputStream()) {
                    os.write(form(input).getBytes("UTF-8"));
                }
                int code = c.getResponseCode();
                InputStream body = code == 200 ? c.getInputStream() : c.getErrorStream();
                Map<String, String> out = parse(body == null ? "" : read(body));
                c.disconnect();
                inv.setOutput(out);
                if (code != 200) {
                    String ec = out.get("errorCode");
                    String msg = out.get("errorDescription");
                    int errorCode = ec != null && ec.matches("\\d+") ? Integer.parseInt(ec) : code;
                    main.post(() -> callback.onFailure(inv, errorCode, msg != null ? msg : "HTTP " + code));
                } else if (next != null) {
                    next.run(inv);
                } else {
                    main.post(() -> callback.onSuccess(inv));
                }
            } catch (IOException e) {
                main.post(() -> callback.onFailure(inv, -1, e.toString()));
            }
        });
    }

    private static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setConnectTimeout(3000);
        c.setReadTimeout(5000);
        return c;
    }

    static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) bytes.write(buf, 0, n);
        in.close();
        return bytes.toString("UTF-8");
    }

    static String form(Map<String, String> values) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : values.entrySet()) {
            if (sb.length() > 0) sb.append('&');
            String v = e.getValue() == null ? "" : e.getValue();
            sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(v, "UTF-8"));
        }
        return sb.toString();
    }

    static Map<String, String> parse(String body) throws UnsupportedEncodingException {
        Map<String, String> map = new LinkedHashMap<>();
        for (String pair : body.trim().split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return map;
    }
}
