package eg.edu.mans.mustudentportal.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Server replacement for the university's servers, which can't be had: it answers the app's own URLs
 * (stubs/hosts maps their hosts to 127.0.0.1) on port 80 (http) and 443 (https, key target/tls/server.p12),
 * from the records in stubs/server/data.json (or another file), kept and changed in memory only.
 * Routes match the exact path on any host and any method; a route with a parameter also needs that
 * query/form parameter (or top-level field of a JSON body) to have the value. Unknown route -> 404.
 *
 * Records (data.json):
 *   universities: [{Name, AcademyYear, CreditHour, Portal}] as GetUniversities serves them; base URLs end in "/",
 *                 "" where the university has no such system. The first one's Name unlocks the app's extra tiles.
 *   students: [{type "academic"|"credit", username, password, names {arabic, english}, year,
 *               program {arabic, english}, photo (path after the base URL, starts with "/"),
 *               academic: uuid, scopeUuid, account (null = no portal account yet, else {email, password}),
 *               credit: id, facId, graduateCheck ("ok" = graduate),
 *               devices: [{deviceID, token}] push tokens stored by StudentsGoogleID / registerDevice}]
 *   Other endpoint groups add their own top-level keys.
 */
public class PortalServer {
    public static final String DATA_FILE = "stubs/server/data.json";
    private static final String KEY_FILE = "target/tls/server.p12";
    private static final char[] KEY_PASSWORD = "changeit".toCharArray();

    private final JsonObject data;
    private final List<Route> routes = new ArrayList<>();
    private HttpServer http;
    private HttpsServer https;
    private ExecutorService pool;

    private static class Route {
        final String path, param, value;
        final Endpoint endpoint;

        Route(String path, String param, String value, Endpoint endpoint) {
            this.path = path;
            this.param = param;
            this.value = value;
            this.endpoint = endpoint;
        }
    }

    private PortalServer(JsonObject data) {
        this.data = data;
    }

    public static PortalServer start() throws Exception {
        return start(DATA_FILE);
    }

    public static PortalServer start(String dataFile) throws Exception {
        String text = new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8);
        PortalServer server = new PortalServer(new JsonParser().parse(text).getAsJsonObject());
        StartEndpoints.register(server);
        RecordEndpoints.register(server);
        ExamEndpoints.register(server);
        NewsInboxEndpoints.register(server);
        RegistrationEndpoints.register(server);
        ClinicEndpoints.register(server);
        RestaurantEndpoints.register(server);
        server.listen();
        return server;
    }

    public static void main(String[] args) throws Exception {
        start(args.length > 0 ? args[0] : DATA_FILE);
        System.out.println("Server replacement listening on ports 80 and 443");
    }

    public JsonObject data() {
        return data;
    }

    public void route(String path, Endpoint e) {
        routes.add(new Route(path, null, null, e));
    }

    public void route(String path, String param, String value, Endpoint e) {
        routes.add(new Route(path, param, value, e));
    }

    public void stop() {
        http.stop(0);
        https.stop(0);
        pool.shutdownNow();
    }

    private void listen() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(KEY_FILE)) {
            keyStore.load(in, KEY_PASSWORD);
        }
        // The first TLS provider: the JDK's, or Conscrypt once Robolectric has put it first. The JDK's engine sets
        // itself up on its first use and fails if Conscrypt is first by then, so it is set up here, at once.
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, KEY_PASSWORD);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);
        tls.createSSLEngine();

        InetAddress loopback = InetAddress.getLoopbackAddress();
        pool = Executors.newCachedThreadPool();
        http = HttpServer.create(new InetSocketAddress(loopback, 80), 0);
        https = HttpsServer.create(new InetSocketAddress(loopback, 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        for (HttpServer s : new HttpServer[]{http, https}) {
            s.createContext("/", this::serve);
            s.setExecutor(pool);
            s.start();
        }
    }

    private void serve(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            Req req = new Req(exchange);
            Endpoint endpoint = find(req);
            reply = endpoint == null
                    ? Reply.text("Not found: " + req.path, "text/plain").status(404)
                    : endpoint.handle(req);
        } catch (Exception e) {
            reply = Reply.text(String.valueOf(e), "text/plain").status(500);
        }
        reply.send(exchange);
    }

    /** A route whose parameter matches wins over the plain route of the same path. */
    private Endpoint find(Req req) {
        Endpoint plain = null;
        for (Route r : routes) {
            if (!r.path.equals(req.path)) {
                continue;
            }
            if (r.param == null) {
                plain = plain == null ? r.endpoint : plain;
            } else if (r.value.equals(paramOrJsonField(req, r.param))) {
                return r.endpoint;
            }
        }
        return plain;
    }

    private static String paramOrJsonField(Req req, String name) {
        String value = req.param(name);
        if (value != null || !req.body.trim().startsWith("{")) {
            return value;
        }
        try {
            JsonElement field = req.json().get(name);
            return field != null && field.isJsonPrimitive() ? field.getAsString() : null;
        } catch (RuntimeException notJson) {
            return null;
        }
    }
}
