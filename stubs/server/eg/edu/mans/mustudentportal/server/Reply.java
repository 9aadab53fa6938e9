package eg.edu.mans.mustudentportal.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

// Server replacement for the university's servers: an answer (status, content type, headers, body).
public class Reply {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();

    private final byte[] body;
    private final String contentType;
    private final Map<String, String> headers = new LinkedHashMap<>();
    private int status = 200;

    private Reply(byte[] body, String contentType) {
        this.body = body;
        this.contentType = contentType;
    }

    public static Reply json(Object gsonSerializable) {
        return text(GSON.toJson(gsonSerializable), "application/json");
    }

    /** The body is sent as UTF-8; a text/... or JSON type gets "; charset=utf-8" (Volley reads ISO-8859-1 without it). */
    public static Reply text(String body, String contentType) {
        return new Reply(body.getBytes(StandardCharsets.UTF_8),
                contentType.contains("charset") ? contentType : contentType + "; charset=utf-8");
    }

    public static Reply bytes(byte[] b, String contentType) {
        return new Reply(b, contentType);
    }

    public Reply header(String name, String value) {
        headers.put(name, value);
        return this;
    }

    public Reply status(int status) {
        this.status = status;
        return this;
    }

    void send(HttpExchange exchange) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        for (Map.Entry<String, String> h : headers.entrySet()) {
            exchange.getResponseHeaders().set(h.getKey(), h.getValue());
        }
        boolean empty = body.length == 0 || exchange.getRequestMethod().equals("HEAD");
        exchange.sendResponseHeaders(status, empty ? -1 : body.length);
        if (!empty) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }
}
