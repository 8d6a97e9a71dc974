/*
 * Stand-in for Qiniu's upload server, which can't be reached from here: it speaks the form
 * upload as the SDK sends it (POST /, multipart/form-data with the fields file, crc32, key and
 * token) on 127.0.0.1 at a free port. Tests start it and point the app at it with the system
 * property qiniu.upHost. A token past its policy's deadline is refused with 401 {"error"};
 * else it keeps the bytes under the key and answers {"key", "hash"}.
 */
package qiniu;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;

/**
 * Answers form uploads with fewer checks than Qiniu's own server makes. The token's policy is only
 * Base64-decoded to read its deadline, so its signature and scope are never verified, while
 * Qiniu's server rejects a token whose signature does not match. The hash it answers with is the
 * lowercase hex SHA-1 of the bytes, unlike Qiniu's, which is its own URL-safe Base64 etag.
 */
public final class QiniuUpServer implements HttpHandler {
    /** What was uploaded, by key. */
    public final Map<String, byte[]> stored = new ConcurrentHashMap<>();
    private final HttpServer server;

    public QiniuUpServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this);
        server.start();
    }

    /** host:port, the value for qiniu.upHost. */
    public String host() {
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (!"POST".equals(exchange.getRequestMethod()) || type == null || !type.contains("boundary=")) {
                answer(exchange, 400, "{\"error\":\"multipart form expected\"}");
                return;
            }
            Map<String, byte[]> fields = parse(readAll(exchange.getRequestBody()), type.substring(type.indexOf("boundary=") + 9));
            byte[] file = fields.get("file");
            if (!fields.containsKey("token") || fields.get("token").length == 0) {
                answer(exchange, 401, "{\"error\":\"token not specified\"}");
                return;
            }
            if (deadline(text(fields.get("token"))) < System.currentTimeMillis() / 1000) {
                answer(exchange, 401, "{\"error\":\"expired token\"}");
                return;
            }
            if (file == null) {
                answer(exchange, 400, "{\"error\":\"file not specified\"}");
                return;
            }
            CRC32 crc = new CRC32();
            crc.update(file);
            if (fields.containsKey("crc32") && Long.parseLong(text(fields.get("crc32"))) != crc.getValue()) {
                answer(exchange, 406, "{\"error\":\"crc32 not match\"}");
                return;
            }
            String hash = sha1(file);
            String key = fields.containsKey("key") ? text(fields.get("key")) : hash;
            stored.put(key, file);
            answer(exchange, 200, "{\"key\":\"" + escape(key) + "\",\"hash\":\"" + hash + "\"}");
        } finally {
            exchange.close();
        }
    }

    /** The fields of a multipart/form-data body, by name. */
    static Map<String, byte[]> parse(byte[] body, String boundary) {
        Map<String, byte[]> fields = new HashMap<>();
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headersStart = start + delimiter.length + 2;
            int next = indexOf(body, delimiter, headersStart);
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            if (next < 0 || headersEnd < 0 || headersEnd > next) {
                break;
            }
            String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
            int name = headers.indexOf("name=\"");
            if (name >= 0) {
                byte[] value = new byte[next - 2 - (headersEnd + 4)];
                System.arraycopy(body, headersEnd + 4, value, 0, value.length);
                fields.put(headers.substring(name + 6, headers.indexOf('"', name + 6)), value);
            }
            start = next;
        }
        return fields;
    }

    /** The deadline (seconds) in the token's policy, the URL-safe Base64 JSON after the last colon; 0 when there is none. */
    static long deadline(String token) {
        String[] parts = token.split(":");
        String policy = new String(Base64.getUrlDecoder().decode(parts[parts.length - 1]), StandardCharsets.UTF_8);
        Matcher deadline = Pattern.compile("\"deadline\"\\s*:\\s*(\\d+)").matcher(policy);
        return deadline.find() ? Long.parseLong(deadline.group(1)) : 0;
    }

    private static int indexOf(byte[] data, byte[] part, int from) {
        outer:
        for (int i = from; i <= data.length - part.length; i++) {
            for (int j = 0; j < part.length; j++) {
                if (data[i + j] != part[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void answer(HttpExchange exchange, int status, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String text(byte[] value) {
        return new String(value, StandardCharsets.UTF_8);
    }

    private static String escape(String s) {
        return s.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    private static String sha1(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(data)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
