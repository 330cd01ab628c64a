// Stand-in for the Baidu translation service (text and picture translation) that BaiduTranslator
// calls: an HTTP server on 127.0.0.1 that checks the request and its signature and answers from it.
package com.calrezo.dzxc.asix.stub;

import com.calrezo.dzxc.asix.translate.BaiduTranslator;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public final class TranslationServer {
    /**
     * Only these nine codes pass the check in this stub, while the Baidu service accepts many more
     * language codes (cht, for example), so a request the real service would serve can get 58001
     * here.
     */
    private static final List<String> LANGUAGES = Arrays.asList("zh", "en", "jp", "kor", "th", "de", "ru", "fra", "spa");
    private final HttpServer server;
    private final String appId;
    private final String secretKey;

    /** Starts on 127.0.0.1 at a free port, accepting requests signed with this app id and key. */
    public TranslationServer(String appId, String secretKey) throws IOException {
        this.appId = appId;
        this.secretKey = secretKey;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext(BaiduTranslator.TEXT_PATH, exchange -> answer(exchange, translateText(exchange)));
        server.createContext(BaiduTranslator.PICTURE_PATH, exchange -> answer(exchange, translatePicture(exchange)));
        server.start();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The translation this service gives: the text marked with the target language. */
    public static String translate(String text, String from, String to) {
        return "[" + to + "] " + text;
    }

    /** Chinese when the text holds a CJK ideograph, English otherwise. */
    public static String detect(String text) {
        // Auto-detection here only ever gives zh or en: any Han code point gives zh, even in
        // Japanese text, while the Baidu service tells many languages apart.
        return text.codePoints().anyMatch(c -> Character.UnicodeScript.of(c) == Character.UnicodeScript.HAN) ? "zh" : "en";
    }

    private JsonObject translateText(HttpExchange exchange) throws IOException {
        Map<String, String> p = parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        JsonObject error = check(p, p.get("q"), p.get("q") + p.get("salt"));
        if (error != null) return error;
        // An unknown source language is answered with the detected zh or en, whereas the real
        // service can report any of its detected languages in from.
        String from = "auto".equals(p.get("from")) ? detect(p.get("q")) : p.get("from");
        JsonObject reply = new JsonObject();
        reply.addProperty("from", from);
        reply.addProperty("to", p.get("to"));
        JsonArray lines = new JsonArray();
        for (String line : p.get("q").split("\n")) {
            JsonObject item = new JsonObject();
            item.addProperty("src", line);
            item.addProperty("dst", translate(line, from, p.get("to")));
            lines.add(item);
        }
        reply.add("trans_result", lines);
        return reply;
    }

    private JsonObject translatePicture(HttpExchange exchange) throws IOException {
        Map<String, String> p = parse(exchange.getRequestURI().getRawQuery());
        byte[] image = imagePart(exchange);
        if (image == null) return error(54000, "PARAM_FROM_TO_OR_Q_EMPTY");
        JsonObject error = check(p, "image", md5(image) + p.get("salt") + p.get("cuid") + p.get("mac"));
        if (error != null) return error;
        BufferedImage picture;
        try {
            picture = ImageIO.read(new ByteArrayInputStream(image));
        } catch (IOException e) {
            picture = null;
        }
        if (picture == null) return error(69003, "图片识别失败");
        // The "pasted" picture: the one sent with its colours inverted.
        BufferedImage pasted = new BufferedImage(picture.getWidth(), picture.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < picture.getHeight(); y++) {
            for (int x = 0; x < picture.getWidth(); x++) {
                // Only the colours are inverted here; the Baidu picture service returns in
                // pasteImg the picture with the translated text drawn over it, so no text appears
                // on this stub's result.
                pasted.setRGB(x, y, ~picture.getRGB(x, y) & 0xffffff);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(pasted, "png", png);
        JsonObject data = new JsonObject();
        data.addProperty("from", p.get("from"));
        data.addProperty("to", p.get("to"));
        data.addProperty("pasteImg", Base64.getEncoder().encodeToString(png.toByteArray()));
        JsonObject reply = error(0, "success");
        reply.add("data", data);
        return reply;
    }

    /** The error of a bad request, or null: parameters, app id, signature (of appid + signed + key) and languages. */
    private JsonObject check(Map<String, String> p, String query, String signed) {
        if (isEmpty(p.get("from")) || isEmpty(p.get("to")) || isEmpty(p.get("salt")) || isEmpty(p.get("sign")) || isEmpty(query)) {
            return error(54000, "PARAM_FROM_TO_OR_Q_EMPTY");
        }
        if (!appId.equals(p.get("appid"))) return error(52003, "UNAUTHORIZED USER");
        if (!md5(appId + signed + secretKey).equals(p.get("sign"))) {
            return error(54001, "Invalid Sign");
        }
        if (!LANGUAGES.contains(p.get("to")) || !("auto".equals(p.get("from")) || LANGUAGES.contains(p.get("from")))) {
            return error(58001, "INVALID_TO_PARAM");
        }
        return null;
    }

    private static JsonObject error(int code, String msg) {
        JsonObject reply = new JsonObject();
        reply.addProperty("error_code", code);
        reply.addProperty("error_msg", msg);
        return reply;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static void answer(HttpExchange exchange, JsonObject reply) throws IOException {
        byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> parse(String form) throws IOException {
        Map<String, String> params = new HashMap<>();
        if (form == null) return params;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }

    /** The bytes of the multipart part named "image", or null. */
    private static byte[] imagePart(HttpExchange exchange) throws IOException {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        int at = type == null ? -1 : type.indexOf("boundary=");
        if (at < 0) return null;
        byte[] body = exchange.getRequestBody().readAllBytes();
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String boundary = "--" + type.substring(at + 9);
        int part = text.indexOf("name=\"image\"");
        int start = part < 0 ? -1 : text.indexOf("\r\n\r\n", part);
        int end = start < 0 ? -1 : text.indexOf("\r\n" + boundary, start + 4);
        return end < 0 ? null : Arrays.copyOfRange(body, start + 4, end);
    }

    private static String md5(String text) {
        return md5(text.getBytes(StandardCharsets.UTF_8));
    }

    private static String md5(byte[] data) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
