// Stands for RxHttp's request RxHttpFormParam (not on Maven Central): add(key, value) adds a parameter,
// asClass(Class) reads the JSON answer into the class, asDownload(path) downloads the answer into a file.
// Over HttpURLConnection, run on Schedulers.io().
package rxhttp.wrapper.param;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

public final class RxHttpFormParam {
    public static final String SERVER_PROPERTY = "app.server";
    private final String method;
    private final String url;
    private final Map<String, Object> params = new LinkedHashMap<>();

    RxHttpFormParam(String method, String url) {
        this.method = method;
        this.url = url;
    }

    public RxHttpFormParam add(String key, Object value) {
        params.put(key, value);
        return this;
    }

    public <T> Observable<T> asClass(Class<T> type) {
        return Observable.fromCallable(() -> {
            HttpURLConnection conn = open();
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                copy(in, out);
                T result = new Gson().fromJson(out.toString("UTF-8"), type);
                if (result == null) throw new IOException("empty answer from " + conn.getURL());
                return result;
            } finally {
                conn.disconnect();
            }
        }).subscribeOn(Schedulers.io());
    }

    /** Emits destPath once the whole answer is in the file; a failed download leaves no file. */
    public Observable<String> asDownload(String destPath) {
        return Observable.fromCallable(() -> {
            HttpURLConnection conn = open();
            File dest = new File(destPath);
            File part = new File(destPath + ".part");
            if (dest.getParentFile() != null) dest.getParentFile().mkdirs();
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                copy(in, out);
            } catch (IOException e) {
                part.delete();
                throw e;
            } finally {
                conn.disconnect();
            }
            if (!part.renameTo(dest)) throw new IOException("cannot write " + destPath);
            return destPath;
        }).subscribeOn(Schedulers.io());
    }

    private HttpURLConnection open() throws IOException {
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, Object> e : params.entrySet()) {
            if (query.length() > 0) query.append('&');
            query.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
        }
        String full = url;
        // Relative paths are resolved only against this system property, so an empty or unset
        // value fails every request; the real RxHttp takes its default domain from its own
        // generated configuration instead.
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            String base = System.getProperty(SERVER_PROPERTY, "");
            if (base.isEmpty()) throw new IOException("no server address set (" + SERVER_PROPERTY + ")");
            full = (base.endsWith("/") ? base : base + "/") + (url.startsWith("/") ? url.substring(1) : url);
        }
        boolean post = "POST".equals(method);
        if (!post && query.length() > 0) full += (full.contains("?") ? "&" : "?") + query;
        HttpURLConnection conn = (HttpURLConnection) new URL(full).openConnection();
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(20000);
        conn.setRequestMethod(method);
        if (post) {
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(query.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        int code = conn.getResponseCode();
        // A status outside 200 to 299 ends the request with a plain IOException that carries the
        // code only in its message; the real RxHttp throws its HttpStatusCodeException here.
        if (code < 200 || code >= 300) {
            conn.disconnect();
            throw new IOException("HTTP " + code + " from " + full);
        }
        return conn;
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) != -1; ) out.write(buf, 0, n);
    }
}
