package eg.edu.mans.mustudentportal.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

// Server replacement for the university's servers: one request (query, urlencoded or multipart form, raw or JSON body).
public class Req {
    private static final Pattern PART_NAME = Pattern.compile("[;\\s]name=\"([^\"]*)\"");
    private static final Pattern PART_FILE = Pattern.compile("filename=\"([^\"]*)\"");

    public final String method, host, path;
    public final Map<String, String> query = new HashMap<>(), form = new HashMap<>(), fileNames = new HashMap<>();
    public final Map<String, byte[]> files = new HashMap<>();
    public final String body;

    Req(HttpExchange exchange) throws IOException {
        method = exchange.getRequestMethod();
        String hostHeader = exchange.getRequestHeaders().getFirst("Host");
        host = hostHeader == null ? "" : hostHeader.replaceFirst(":\\d+$", "");
        path = exchange.getRequestURI().getPath();
        decode(exchange.getRequestURI().getRawQuery(), query);
        byte[] raw = exchange.getRequestBody().readAllBytes();
        body = new String(raw, StandardCharsets.UTF_8);
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            decode(body, form);
        } else if (type != null && type.startsWith("multipart/form-data") && type.contains("boundary=")) {
            multipart(raw, type.substring(type.indexOf("boundary=") + 9).replace("\"", "").split(";")[0].trim());
        }
    }

    /** Query first, then form. */
    public String param(String name) {
        return query.containsKey(name) ? query.get(name) : form.get(name);
    }

    public JsonObject json() {
        return new JsonParser().parse(body).getAsJsonObject();
    }

    private static void decode(String encoded, Map<String, String> into) throws UnsupportedEncodingException {
        if (encoded == null || encoded.isEmpty()) {
            return;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }

    /** Each part: headers, blank line, content, CRLF before the next "--boundary". Bytes kept via ISO-8859-1. */
    private void multipart(byte[] raw, String boundary) {
        String all = new String(raw, StandardCharsets.ISO_8859_1);
        String[] parts = all.split(Pattern.quote("--" + boundary));
        for (String part : parts) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) {
                continue;
            }
            String head = part.substring(0, split);
            String content = part.substring(split + 4);
            if (content.endsWith("\r\n")) {
                content = content.substring(0, content.length() - 2);
            }
            Matcher name = PART_NAME.matcher(head);
            if (!name.find()) {
                continue;
            }
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            Matcher file = PART_FILE.matcher(head);
            if (file.find()) {
                files.put(name.group(1), bytes);
                fileNames.put(name.group(1), new String(file.group(1).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            } else {
                form.put(name.group(1), new String(bytes, StandardCharsets.UTF_8));
            }
        }
    }
}
