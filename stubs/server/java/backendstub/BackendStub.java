// Stands in for the app's REST backend (every https://<host>/api/... call): an HTTPS server on
// 127.0.0.1:443 (or -Dstub.address) that routes on the path alone. Its content comes from the JSON
// data files in stubs/data (or the folder named by -Dstub.data), one per area, loaded at start; what
// the app sends changes that in-memory state, and what it reads back is computed from it.
package backendstub;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class BackendStub {

    static final ObjectMapper JSON = new ObjectMapper();
    private static final char[] PASSWORD = "changeit".toCharArray();
    // The running server is kept in the JVM's properties: each Robolectric sandbox loads its own
    // copy of this class, and the latest one to call start() takes over the port.
    private static final String RUNNING = "backendstub.server";
    private static final SecureRandom RANDOM = new SecureRandom();
    private static BackendStub instance;

    /** One call of the app. */
    interface Handler {
        Reply handle(Req req) throws Exception;
    }

    private record Route(boolean auth, Handler handler) {
    }

    // "METHOD /api/path" (no trailing slash) -> handler; a "*" segment matches any one segment.
    private final Map<String, Route> routes = new LinkedHashMap<>();
    private HttpServer server;

    // State, all from the data file and changed by the calls.
    ObjectNode data;
    final Map<String, ObjectNode> tokens = new HashMap<>();   // bearer token -> user
    final Map<String, String> outbox = new HashMap<>();       // email or mobile -> last code sent there
    final List<JsonNode> recordedErrors = new ArrayList<>();
    // State shared by the areas: per user id, the "TYPE:id" items bookmarked (newest last) and bought.
    final Map<String, List<String>> bookmarks = new HashMap<>();
    final Map<String, java.util.Set<String>> purchases = new HashMap<>();

    private BackendStub() throws IOException {
        AccountCalls account = new AccountCalls(this);
        // The route table. true: needs a bearer token that login issued, else 401.
        on("POST", "/api/login", false, account::login);
        on("GET", "/api/personal-info", true, account::personalInfo);
        on("PUT", "/api/personal-info", true, account::updatePersonalInfo);
        on("POST", "/api/change-password", true, account::changePassword);
        on("POST", "/api/email-verification", true, account::verifyEmail);
        on("POST", "/api/resend-email-verification-token", true, account::resendEmailToken);
        on("POST", "/api/change-email-id", true, account::changeEmail);
        on("POST", "/api/mobile-verification", true, account::verifyMobile);
        on("POST", "/api/resend-mobile-verification-otp", true, account::resendMobileOtp);
        on("POST", "/api/change-mobile-number", true, account::changeMobile);
        on("POST", "/api/forgot-password", false, account::forgotPassword);
        on("POST", "/api/validate-forgot-password-otp", false, account::resetPassword);
        on("GET", "/api/blocked-user", false, account::blockedUser);
        on("GET", "/api/contact-us", false, account::contactUs);
        on("GET", "/api/faq", true, account::faq);
        on("POST", "/api/record-error", true, account::recordError);
        // Each area's calls, in a class of its own.
        ContentCalls.register(this);
        LibraryCalls.register(this);
        TestCalls.register(this);
        PrelimsCalls.register(this);
        MainsCalls.register(this);
        MediaCalls.register(this);
        PaymentCalls.register(this);
        // Media files (video manifests, audio, thumbnails) by path, of the sizes in the data.
        on("GET", "/media/*/*", false, req -> {
            JsonNode size = data.path("media_files").get(String.join("/", req.segments()));
            return size == null ? Reply.error(404, "__all__", "Not found.") : Reply.ok(new byte[size.asInt()]);
        });
        reset();
    }

    void on(String method, String path, boolean auth, Handler handler) {
        routes.put(method + " " + path, new Route(auth, handler));
    }

    /** Starts the server once (keystore from -Dstub.keystore) and returns it. */
    public static synchronized BackendStub start() throws Exception {
        if (instance != null && System.getProperties().get(RUNNING) == instance.server) {
            return instance;
        }
        if (System.getProperties().get(RUNNING) instanceof HttpServer) {
            ((HttpServer) System.getProperties().get(RUNNING)).stop(0);
        }
        if (instance == null) {
            instance = new BackendStub();
        }
        instance.listen();
        return instance;
    }

    private void listen() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("stub.keystore", "target/stub-tls/stub-keystore.p12"))) {
            keyStore.load(in, PASSWORD);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, PASSWORD);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress(System.getProperty("stub.address", "127.0.0.1"), 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        https.createContext("/", this::serve);
        https.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stub");
            t.setDaemon(true);
            return t;
        }));
        // Started from a daemon thread, so the server's own thread is a daemon too and never
        // keeps the JVM alive.
        Thread starter = new Thread(https::start);
        starter.setDaemon(true);
        starter.start();
        starter.join();
        server = https;
        System.getProperties().put(RUNNING, https);
    }

    /** Back to the data file's content: no tokens, no codes sent, no errors recorded. */
    public synchronized void reset() throws IOException {
        data = JSON.createObjectNode();
        File[] files = new File(System.getProperty("stub.data", "stubs/data")).listFiles((dir, name) -> name.endsWith(".json"));
        java.util.Arrays.sort(files);
        for (File file : files) {
            data.setAll((ObjectNode) JSON.readTree(file));
        }
        tokens.clear();
        outbox.clear();
        recordedErrors.clear();
        bookmarks.clear();
        purchases.clear();
        for (JsonNode user : data.get("users")) {
            AccountCalls.sendPendingCodes((ObjectNode) user, this);
        }
    }

    /** The last code (email token or OTP) sent to this email address or mobile number, or null. */
    public synchronized String lastOtp(String address) {
        return outbox.get(address);
    }

    /** The live record of a user ({"password", "personal_info", ...}) by username, email or mobile. */
    public synchronized ObjectNode user(String name) {
        return findUser(name);
    }

    /** Issues a bearer token for a user, as login does, so a test can start signed in. */
    public synchronized String tokenFor(String name) {
        return issueToken(findUser(name));
    }

    /** The record-error bodies received so far. */
    public synchronized List<JsonNode> recordedErrors() {
        return new ArrayList<>(recordedErrors);
    }

    /** The user's bookmarked items, "TYPE:id", oldest first. */
    List<String> bookmarksOf(ObjectNode user) {
        return bookmarks.computeIfAbsent(user.get("personal_info").get("id").asText(), k -> new ArrayList<>());
    }

    boolean isBookmarked(ObjectNode user, String type, String id) {
        return user != null && bookmarksOf(user).contains(type + ":" + id);
    }

    /** The items the user has bought, "TYPE:id". */
    java.util.Set<String> purchasesOf(ObjectNode user) {
        return purchases.computeIfAbsent(user.get("personal_info").get("id").asText(), k -> new java.util.HashSet<>());
    }

    boolean hasPurchased(ObjectNode user, String type, String id) {
        return user != null && purchasesOf(user).contains(type + ":" + id);
    }

    ObjectNode findUser(String name) {
        for (JsonNode user : data.get("users")) {
            JsonNode info = user.get("personal_info");
            if (name != null && (name.equals(info.path("username").asText(null)) || name.equals(info.path("email").asText(null))
                    || name.equals(info.path("mobile").asText(null)))) {
                return (ObjectNode) user;
            }
        }
        return null;
    }

    String issueToken(ObjectNode user) {
        String token = random(40, "0123456789abcdef");
        tokens.put(token, user);
        return token;
    }

    static String random(int length, String alphabet) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < length; i++) {
            s.append(alphabet.charAt(RANDOM.nextInt(alphabet.length())));
        }
        return s.toString();
    }

    /** The calls being answered now. */
    public int inFlight() {
        return inFlight.get();
    }

    private final java.util.concurrent.atomic.AtomicInteger inFlight = new java.util.concurrent.atomic.AtomicInteger();

    private void serve(HttpExchange exchange) throws IOException {
        inFlight.incrementAndGet();
        try {
            answer(exchange);
        } finally {
            inFlight.decrementAndGet();
        }
    }

    private void answer(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            String path = exchange.getRequestURI().getPath().replaceAll("/+$", "");
            String[] segments = path.split("/");
            // HEAD is answered as GET, without the body.
            String method = exchange.getRequestMethod().equals("HEAD") ? "GET" : exchange.getRequestMethod();
            Route route = routes.get(method + " " + path);
            for (Map.Entry<String, Route> entry : routes.entrySet()) {
                if (route == null && matches(entry.getKey(), method, segments)) {
                    route = entry.getValue();
                }
            }
            ObjectNode body = readBody(exchange);
            synchronized (this) {
                String auth = exchange.getRequestHeaders().getFirst("Authorization");
                ObjectNode user = auth != null && auth.startsWith("Bearer ") ? tokens.get(auth.substring(7)) : null;
                if (route == null) {
                    reply = Reply.error(404, "__all__", "Not found.");
                } else if (route.auth() && user == null) {
                    reply = Reply.error(401, "__all__", "Invalid token.");
                } else {
                    reply = route.handler().handle(new Req(segments, parseForm(exchange.getRequestURI().getRawQuery()), body, user));
                }
            }
        } catch (Exception e) {
            reply = Reply.error(500, "__all__", String.valueOf(e));
        }
        // A byte[] body is a file, sent as it is; anything else is written as JSON.
        boolean file = reply.body() instanceof byte[];
        byte[] bytes = file ? (byte[]) reply.body() : JSON.writeValueAsBytes(reply.body());
        exchange.getResponseHeaders().set("Content-Type", file ? "application/octet-stream" : "application/json");
        if (exchange.getRequestMethod().equals("HEAD")) {
            exchange.getResponseHeaders().set("Content-Length", String.valueOf(bytes.length));
            exchange.sendResponseHeaders(reply.status(), -1);
        } else {
            exchange.sendResponseHeaders(reply.status(), bytes.length);
            exchange.getResponseBody().write(bytes);
        }
        exchange.close();
    }

    private static boolean matches(String key, String method, String[] segments) {
        String[] pattern = key.substring(key.indexOf(' ') + 1).split("/");
        if (!key.startsWith(method + " ") || pattern.length != segments.length) {
            return false;
        }
        for (int i = 0; i < pattern.length; i++) {
            if (!pattern[i].equals("*") && !pattern[i].equals(segments[i])) {
                return false;
            }
        }
        return true;
    }

    /**
     * A JSON object body, or a form body turned into one; empty when there is none. A multipart
     * body (file uploads) is kept whole under "multipart_type" and "multipart_body" for its area.
     */
    private static ObjectNode readBody(HttpExchange exchange) throws IOException {
        byte[] bytes = exchange.getRequestBody().readAllBytes();
        String text = new String(bytes, StandardCharsets.UTF_8);
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/")) {
            return JSON.createObjectNode().put("multipart_type", type).put("multipart_body", bytes);
        }
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            return JSON.valueToTree(parseForm(text));
        }
        JsonNode json = text.isBlank() ? null : JSON.readTree(text);
        return json instanceof ObjectNode ? (ObjectNode) json : JSON.createObjectNode();
    }

    private static Map<String, String> parseForm(String text) {
        Map<String, String> map = new LinkedHashMap<>();
        for (String pair : text == null || text.isEmpty() ? new String[0] : text.split("&")) {
            String[] kv = pair.split("=", 2);
            map.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return map;
    }

    /** A request: path segments ("", "api", ...), query parameters, body and the signed-in user. */
    record Req(String[] segments, Map<String, String> query, ObjectNode body, ObjectNode user) {

        /** A body field as text, or null. */
        String param(String name) {
            JsonNode value = body.get(name);
            return value == null || value.isNull() ? null : value.asText();
        }
    }

    /** A response: status and a body written as JSON. */
    record Reply(int status, Object body) {

        static Reply ok(Object body) {
            return new Reply(200, body);
        }

        /** {"errors":{field:[message]}}, the error shape the app reads. */
        static Reply error(int status, String field, String message) {
            return new Reply(status, Map.of("errors", Map.of(field, List.of(message))));
        }
    }
}
