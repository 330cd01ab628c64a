/*
 * Sends text or a picture to the translation service by HTTP POST and hands the answer back to the
 * screen that asked. Both entry points queue work on one shared single-thread executor, where
 * params and md5 build the signed parameters, post sends them, and deliver returns the outcome on
 * the main thread. Text replies become joined lines through parseText, while picture replies reach
 * the callback unparsed. The settings fields are public, mutable and read when each request runs,
 * so a change affects only requests not yet started.
 */
package com.calrezo.dzxc.asix.translate;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import androidx.activity.ComponentActivity;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Client of the Baidu translation service (general text translation and picture translation).
 * Every request is signed with md5 of appid + query + salt + key. The requests run one at a time off
 * the main thread, so answers come in the order asked (the last edit's is shown last); they are
 * delivered on the main thread while the caller is still alive.
 */
public final class BaiduTranslator {
    /** Settings: the service's address, the app id and the key of the developer account. */
    public static String baseUrl = System.getProperty("translate.baseUrl", "https://fanyi-api.baidu.com");
    /**
     * Read both as the appid parameter and inside the signature of every request.
     */
    public static String appId = System.getProperty("translate.appId", "YOUR_APP_ID");
    public static String secretKey = System.getProperty("translate.secretKey", "YOUR_SECRET_KEY");

    public static final String TEXT_PATH = "/api/trans/vip/translate";
    public static final String PICTURE_PATH = "/api/trans/sdk/picture";
    /**
     * Sent as the cuid and mac parameters of picture requests and also hashed into their
     * signature.
     */
    static final String CUID = "APICUID";
    static final String MAC = "mac";

    /**
     * One worker thread runs requests in turn, so a slow picture upload also delays text
     * translations queued after it.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static final Random random = new Random();

    /** Receives the translated text. */
    public interface TextCallback {
        void onResult(String result);
    }

    private BaiduTranslator() {
    }

    /** The parameters that every request carries. */
    private static Map<String, String> params(String from, String to, String salt) {
        // LinkedHashMap keeps insertion order, so encode writes from, to, appid, salt, then each
        // extra in the order added.
        Map<String, String> params = new LinkedHashMap<>();
        params.put("from", from);
        params.put("to", to);
        params.put("appid", appId);
        params.put("salt", salt);
        return params;
    }

    /**
     * Translates text; the result lines are joined with line breaks. A failure is toasted and the
     * callback is not called.
     */
    public static void translateText(Fragment fragment, String text, String from, String to, TextCallback callback) {
        // Taken on the calling thread before queuing, while the fragment still has a view; answers
        // are then dropped once that view is destroyed.
        LifecycleOwner owner = fragment.getViewLifecycleOwner();
        executor.execute(() -> {
            String error;
            try {
                String salt = String.valueOf(random.nextInt(Integer.MAX_VALUE));
                Map<String, String> params = params(from, to, salt);
                params.put("q", text);
                // Signs the raw text, not its URL-encoded form: appid "a", text "hi", salt "7" and
                // key "k" sign md5("ahi7k").
                params.put("sign", md5(appId + text + salt + secretKey));
                String result = parseText(post(baseUrl + TEXT_PATH, "application/x-www-form-urlencoded",
                        encode(params).getBytes(StandardCharsets.UTF_8)));
                deliver(owner, () -> callback.onResult(result));
                return;
            } catch (IOException e) {
                error = e.getMessage();
            }
            // Network failures, non-200 statuses and unreadable replies all end here as
            // IOExceptions.
            String msg = "翻译失败：" + error;
            // requireContext runs only after deliver has found the view lifecycle still at least
            // CREATED.
            deliver(owner, () -> Toast.makeText(fragment.requireContext(), msg, Toast.LENGTH_SHORT).show());
        });
    }

    /**
     * Sends a picture for translation with the translated text pasted into it. The service's JSON
     * reply (error_code, error_msg, data.pasteImg) goes to onSuccess; no reply goes to onError.
     */
    public static void translateImage(ComponentActivity activity, String path, String from, String to, TranslateCallback callback) {
        executor.execute(() -> {
            try {
                // The whole file is read into memory, since it is both hashed for the signature
                // and sent as the body.
                byte[] image = readBytes(new File(path));
                String salt = String.valueOf(random.nextInt(Integer.MAX_VALUE));
                Map<String, String> params = params(from, to, salt);
                params.put("cuid", CUID);
                params.put("mac", MAC);
                params.put("version", "3");
                params.put("paste", "1");
                // The picture's own md5 hex takes the place of the text: appid + md5(image) + salt
                // + cuid + mac + key.
                params.put("sign", md5(appId + md5(image) + salt + CUID + MAC + secretKey));
                String boundary = "----translate" + salt;
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                // A single multipart part named image, always labelled image/jpeg, with the file's
                // name as filename; every signed parameter goes in the query string instead.
                body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"image\"; filename=\""
                        + new File(path).getName() + "\"\r\nContent-Type: image/jpeg\r\n\r\n").getBytes(StandardCharsets.UTF_8));
                body.write(image);
                body.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
                String reply = post(baseUrl + PICTURE_PATH + "?" + encode(params),
                        "multipart/form-data; boundary=" + boundary, body.toByteArray());
                // An error reply from the service still arrives here, so the callback has to read
                // error_code itself.
                deliver(activity, () -> callback.onSuccess(reply));
            } catch (IOException e) {
                // The activity's lifecycle gates delivery, so nothing is called once it is
                // destroyed.
                deliver(activity, () -> callback.onError("翻译失败：" + e.getMessage()));
            }
        });
    }

    /** The dst of every trans_result entry, one per line; an error reply throws with its message. */
    static String parseText(String reply) throws IOException {
        try {
            JsonObject json = JsonParser.parseString(reply).getAsJsonObject();
            // A missing error_code or the value 52000 counts as success; getAsString reads it
            // whether sent as number or string.
            if (json.has("error_code") && !"52000".equals(json.get("error_code").getAsString())) {
                throw new IOException(json.get("error_msg").getAsString() + " (" + json.get("error_code").getAsString() + ")");
            }
            StringBuilder result = new StringBuilder();
            // A reply without trans_result yields null here, and the resulting
            // NullPointerException becomes the IOException below.
            JsonArray lines = json.getAsJsonArray("trans_result");
            for (JsonElement line : lines) {
                // Entries "Hello" and "World" give "Hello\nWorld"; an empty array gives "".
                if (result.length() > 0) result.append('\n');
                result.append(line.getAsJsonObject().get("dst").getAsString());
            }
            return result.toString();
        } catch (RuntimeException e) {
            // Any Gson or null error from a malformed reply turns into the one checked type
            // callers already handle.
            throw new IOException("无法解析的回复", e);
        }
    }

    private static void deliver(LifecycleOwner owner, Runnable answer) {
        mainHandler.post(() -> {
            // State is checked when the main thread runs the post, not when it was queued.
            if (owner.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.CREATED)) {
                answer.run();
            }
        });
    }

    private static String post(String url, String contentType, byte[] body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(20000);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", contentType);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
            // A non-200 status throws before anything is read, so the reply body is not kept.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            try (InputStream in = connection.getInputStream()) {
                return new String(readAll(in), StandardCharsets.UTF_8);
            }
        } finally {
            connection.disconnect();
        }
    }

    private static String encode(Map<String, String> params) throws IOException {
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (query.length() > 0) query.append('&');
            // Only values are URL-encoded, as UTF-8: q "a b&c" becomes q=a+b%26c.
            query.append(entry.getKey()).append('=').append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }
        return query.toString();
    }

    private static byte[] readBytes(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            return readAll(in);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        // read may return fewer bytes than the buffer holds, so only n bytes are copied each time,
        // until -1 marks the end.
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    static String md5(String text) {
        return md5(text.getBytes(StandardCharsets.UTF_8));
    }

    static String md5(byte[] data) {
        try {
            // Signum 1 keeps the digest positive, and %032x restores leading zeros BigInteger
            // drops, giving 32 lowercase hex digits.
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
        } catch (NoSuchAlgorithmException e) {
            // Java platforms are required to provide MD5, so the checked exception is rethrown
            // unchecked.
            throw new IllegalStateException(e);
        }
    }
}
