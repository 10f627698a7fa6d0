/*
 * Local stand-in of the app's backend (https://backend.example/api/) for runs and tests. It serves
 * every endpoint of the app's Retrofit interfaces over HTTPS (TLS 1.3/1.2, self-signed certificate
 * for localhost) from in-memory state. Plain JVM only: no android.* class is used.
 */
package com.garnoren.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsParameters;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;

/**
 * Start with {@code java -cp target/classes:<gson jar> com.garnoren.backend.BackendServer
 * [port] [trust-store file] [key-store file]}. In a test: {@code new BackendServer()}, {@link #start()},
 * {@link #writeTrustStore(File, char[])}, then point the client at {@link #getBaseUrl()}.
 */
public class BackendServer {

    /** Password of the key store the server makes and of the trust store main() writes. */
    public static final String DEFAULT_PASSWORD = "changeit";

    private static final String ALIAS = "localhost";
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    /** The form the app's DateJsonAdapter writes (joda DateTime.toString() in UTC) and reads. */
    private static final DateTimeFormatter DATE_FORMAT =
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);

    final Accounts accounts = new Accounts(this);
    final Events events = new Events(this);
    final Extras extras = new Extras(this);
    final Uploads uploads = new Uploads(this);

    private final int requestedPort;
    private final File keyStoreFile;
    private HttpsServer server;
    private ExecutorService pool;
    private X509Certificate certificate;
    private long clockOffsetMillis;

    /** Any free port; a fresh certificate that lives only in memory. */
    public BackendServer() {
        this(0, null);
    }

    /**
     * @param port     0 for any free port
     * @param keyStore a PKCS12 key store (password {@link #DEFAULT_PASSWORD}) to reuse, made there
     *                 on the first start when the file does not exist; null keeps a fresh one in
     *                 memory only
     */
    public BackendServer(int port, File keyStore) {
        this.requestedPort = port;
        this.keyStoreFile = keyStore;
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        File trustStore = args.length > 1 ? new File(args[1]) : File.createTempFile("backend-trust", ".p12");
        File keyStore = args.length > 2 ? new File(args[2]) : null;
        BackendServer backend = new BackendServer(port, keyStore);
        backend.start();
        backend.writeTrustStore(trustStore, DEFAULT_PASSWORD.toCharArray());
        System.out.println("Backend stand-in at " + backend.getBaseUrl());
        System.out.println("Trust store: " + trustStore.getAbsolutePath() + " (PKCS12, password "
                + DEFAULT_PASSWORD + ")");
        System.out.flush();
        Thread.currentThread().join();
    }

    public synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        SSLContext ssl;
        try {
            ssl = makeSslContext();
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("TLS setup failed: " + e, e);
        }
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), requestedPort), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl) {
            @Override
            public void configure(HttpsParameters params) {
                SSLParameters parameters = getSSLContext().getDefaultSSLParameters();
                parameters.setProtocols(new String[] {"TLSv1.3", "TLSv1.2"});
                params.setSSLParameters(parameters);
            }
        });
        pool = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "backend-stand-in");
            thread.setDaemon(true);
            return thread;
        });
        server.setExecutor(pool);
        server.createContext("/api/", this::handle);
        server.start();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            pool.shutdownNow();
            server = null;
        }
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** https://localhost:PORT/api/ (with the trailing slash the app's relative paths need). */
    public String getBaseUrl() {
        return "https://localhost:" + getPort() + "/api/";
    }

    /** Writes a PKCS12 trust store holding the server's certificate. */
    public void writeTrustStore(File file, char[] password) throws IOException {
        try {
            KeyStore trust = KeyStore.getInstance("PKCS12");
            trust.load(null, null);
            trust.setCertificateEntry(ALIAS, certificate);
            try (OutputStream out = new FileOutputStream(file)) {
                trust.store(out, password);
            }
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("cannot write trust store: " + e, e);
        }
    }

    public X509Certificate getCertificate() {
        return certificate;
    }

    /** The temporary password forgot_password last "mailed" to this address, or null. */
    public String temporaryPassword(String email) {
        synchronized (this) {
            return accounts.temporaryPassword(email);
        }
    }

    /** Moves the server's clock forward (token, lock and upload-session expiry). */
    public void advanceTime(long seconds) {
        synchronized (this) {
            clockOffsetMillis += seconds * 1000L;
        }
    }

    /** Access and refresh token lifetimes in seconds for tokens issued from now on. */
    public void setTokenLifetimes(long accessSeconds, long refreshSeconds) {
        synchronized (this) {
            accounts.accessLifetime = accessSeconds;
            accounts.refreshLifetime = refreshSeconds;
        }
    }

    long now() {
        return System.currentTimeMillis() + clockOffsetMillis;
    }

    private SSLContext makeSslContext() throws Exception {
        File file = keyStoreFile;
        boolean temporary = file == null;
        if (temporary) {
            file = File.createTempFile("backend-key", ".p12");
            file.delete();
        }
        if (!file.exists()) {
            file.getAbsoluteFile().getParentFile().mkdirs();
            runKeytool(file);
        }
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(file)) {
            keys.load(in, DEFAULT_PASSWORD.toCharArray());
        } finally {
            if (temporary) {
                file.delete();
            }
        }
        certificate = (X509Certificate) keys.getCertificate(ALIAS);
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(keys, DEFAULT_PASSWORD.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(factory.getKeyManagers(), null, null);
        return context;
    }

    private static void runKeytool(File file) throws IOException, InterruptedException {
        File keytool = new File(System.getProperty("java.home"), "bin/keytool");
        Process process = new ProcessBuilder(keytool.canExecute() ? keytool.getPath() : "keytool",
                "-genkeypair", "-alias", ALIAS, "-keyalg", "RSA", "-keysize", "2048", "-validity", "365",
                "-dname", "CN=localhost", "-ext", "SAN=dns:localhost,ip:127.0.0.1",
                "-storetype", "PKCS12", "-keystore", file.getPath(),
                "-storepass", DEFAULT_PASSWORD, "-keypass", DEFAULT_PASSWORD)
                .redirectErrorStream(true).start();
        byte[] output = process.getInputStream().readAllBytes();
        if (process.waitFor() != 0) {
            throw new IOException("keytool failed: " + new String(output, StandardCharsets.UTF_8));
        }
    }

    // ------------------------------------------------------------------------------------------
    // Dispatch

    private void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            Request request = new Request(exchange, exchange.getRequestBody().readAllBytes());
            synchronized (this) {
                reply = toReply(route(request));
            }
        } catch (ApiException e) {
            JsonObject message = new JsonObject();
            message.addProperty("message", e.getMessage());
            reply = new Reply(e.status, message);
        } catch (RuntimeException e) {
            JsonObject message = new JsonObject();
            message.addProperty("message", "internal error: " + e);
            reply = new Reply(500, message);
        }
        send(exchange, reply);
    }

    private Object route(Request r) {
        if (r.path.size() < 2 || !"v1".equals(r.path.get(0))) {
            throw error(404, "no such endpoint");
        }
        Object result;
        switch (r.path.get(1)) {
            case "accounts":
                result = accounts.handle(r);
                break;
            case "events":
                result = events.handle(r);
                break;
            case "locations":
            case "followers":
            case "pushnotifications":
            case "google":
                result = extras.handle(r);
                break;
            case "media":
                result = uploads.handle(r);
                break;
            default:
                result = Request.NO_ROUTE;
        }
        if (result == Request.NO_ROUTE) {
            throw r.pathMatched ? error(405, "method not allowed") : error(404, "no such endpoint");
        }
        return result;
    }

    private static Reply toReply(Object result) {
        if (result instanceof Reply) {
            return (Reply) result;
        }
        return new Reply(200, (JsonElement) result);
    }

    private static void send(HttpExchange exchange, Reply reply) throws IOException {
        byte[] body = reply.raw;
        if (body == null && reply.json != null) {
            body = GSON.toJson(reply.json).getBytes(StandardCharsets.UTF_8);
        }
        if (body != null) {
            exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        }
        if ("HEAD".equals(exchange.getRequestMethod()) || body == null || body.length == 0) {
            exchange.sendResponseHeaders(reply.status, -1);
        } else {
            exchange.sendResponseHeaders(reply.status, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    // ------------------------------------------------------------------------------------------
    // Shared helpers

    static ApiException error(int status, String message) {
        return new ApiException(status, message);
    }

    static String formatDate(long millis) {
        return DATE_FORMAT.format(Instant.ofEpochMilli(millis));
    }

    /** ISO 8601 with an offset (as joda writes it), or without one meaning UTC; else 400. */
    static long parseDate(String text, String field) {
        if (text == null || text.isEmpty()) {
            throw error(400, field + " is required");
        }
        try {
            return OffsetDateTime.parse(text).toInstant().toEpochMilli();
        } catch (DateTimeParseException e) {
            try {
                return LocalDateTime.parse(text).toInstant(ZoneOffset.UTC).toEpochMilli();
            } catch (DateTimeParseException e2) {
                throw error(400, field + " is not an ISO 8601 date");
            }
        }
    }

    static String string(JsonObject o, String key) {
        JsonElement e = o.get(key);
        if (e == null || e.isJsonNull()) {
            return null;
        }
        if (!e.isJsonPrimitive()) {
            throw error(400, key + " must be a string");
        }
        return e.getAsString();
    }

    static double number(JsonObject o, String key, double fallback) {
        JsonElement e = o.get(key);
        if (e == null || e.isJsonNull()) {
            return fallback;
        }
        try {
            if (!e.isJsonPrimitive() || !(((JsonPrimitive) e).isNumber() || ((JsonPrimitive) e).isString())) {
                throw new NumberFormatException();
            }
            double value = e.getAsDouble();
            if (Double.isNaN(value) || Double.isInfinite(value)) {
                throw new NumberFormatException();
            }
            return value;
        } catch (NumberFormatException | UnsupportedOperationException ex) {
            throw error(400, key + " must be a number");
        }
    }

    static long whole(JsonObject o, String key, long fallback) {
        double value = number(o, key, fallback);
        if (value != Math.rint(value)) {
            throw error(400, key + " must be a whole number");
        }
        return (long) value;
    }

    static String trimmed(String s) {
        return s == null ? null : s.trim();
    }

    static JsonArray array(List<? extends JsonElement> items) {
        JsonArray array = new JsonArray();
        for (JsonElement item : items) {
            array.add(item);
        }
        return array;
    }

    /** Great-circle distance in kilometres. */
    static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
        double p1 = Math.toRadians(lat1);
        double p2 = Math.toRadians(lat2);
        double dp = p2 - p1;
        double dl = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    static boolean validCoordinates(double lat, double lon) {
        return lat >= -90 && lat <= 90 && lon >= -180 && lon <= 180;
    }

    /** An error answer: the status and {"message": ...} as the body. */
    static final class ApiException extends RuntimeException {
        final int status;

        ApiException(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    /** What a handler answers when the status is not 200 or the body is not JSON. */
    static final class Reply {
        final int status;
        final JsonElement json;
        final byte[] raw;
        final String contentType;

        Reply(int status, JsonElement json) {
            this.status = status;
            this.json = json;
            this.raw = null;
            this.contentType = "application/json; charset=utf-8";
        }

        Reply(int status, byte[] raw, String contentType) {
            this.status = status;
            this.json = null;
            this.raw = raw;
            this.contentType = contentType;
        }
    }

    /** One request: method, path segments after /api/, query, headers and body. */
    static final class Request {
        /** Returned by an area's handle() when none of its routes matched. */
        static final Object NO_ROUTE = new Object();

        final String method;
        final List<String> path = new ArrayList<>();
        final Map<String, String> query = new HashMap<>();
        final Headers headers;
        final byte[] body;
        final List<String> args = new ArrayList<>();
        boolean pathMatched;

        Request(HttpExchange exchange, byte[] body) {
            this.method = exchange.getRequestMethod().toUpperCase();
            this.headers = exchange.getRequestHeaders();
            this.body = body;
            String raw = exchange.getRequestURI().getRawPath().substring("/api/".length());
            for (String segment : raw.split("/")) {
                if (!segment.isEmpty()) {
                    path.add(URLDecoder.decode(segment, StandardCharsets.UTF_8));
                }
            }
            String q = exchange.getRequestURI().getRawQuery();
            if (q != null) {
                for (String pair : q.split("&")) {
                    int eq = pair.indexOf('=');
                    String key = eq < 0 ? pair : pair.substring(0, eq);
                    String value = eq < 0 ? "" : pair.substring(eq + 1);
                    query.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
                }
            }
        }

        /** True when method and path match; "*" in the pattern matches one segment, kept in args. */
        boolean on(String method, String pattern) {
            String[] parts = pattern.split("/");
            if (parts.length != path.size()) {
                return false;
            }
            List<String> captured = new ArrayList<>();
            for (int i = 0; i < parts.length; i++) {
                if ("*".equals(parts[i])) {
                    captured.add(path.get(i));
                } else if (!parts[i].equals(path.get(i))) {
                    return false;
                }
            }
            pathMatched = true;
            if (!method.equals(this.method)) {
                return false;
            }
            args.clear();
            args.addAll(captured);
            return true;
        }

        /** A numeric path argument; a path with text there names nothing, so 404. */
        long id(int index) {
            try {
                return Long.parseLong(args.get(index));
            } catch (NumberFormatException e) {
                throw error(404, "no such resource");
            }
        }

        String header(String name) {
            return headers.getFirst(name);
        }

        JsonElement jsonBody() {
            try {
                JsonElement element = new JsonParser().parse(new String(body, StandardCharsets.UTF_8));
                if (element == null || element.isJsonNull()) {
                    throw error(400, "a JSON body is required");
                }
                return element;
            } catch (JsonParseException e) {
                throw error(400, "malformed JSON body");
            }
        }

        JsonObject jsonObject() {
            JsonElement element = jsonBody();
            if (!element.isJsonObject()) {
                throw error(400, "a JSON object is required");
            }
            return element.getAsJsonObject();
        }

        /** An integer query parameter within [min, max]; the fallback when absent; else 400. */
        int intParam(String name, int fallback, int min, int max) {
            String value = query.get(name);
            if (value == null || value.isEmpty()) {
                return fallback;
            }
            try {
                int n = Integer.parseInt(value);
                if (n < min || n > max) {
                    throw error(400, name + " must be between " + min + " and " + max);
                }
                return n;
            } catch (NumberFormatException e) {
                throw error(400, name + " must be a whole number");
            }
        }

        /** A decimal query parameter (Double.toString form included); the fallback when absent. */
        double doubleParam(String name, double fallback) {
            String value = query.get(name);
            if (value == null || value.isEmpty()) {
                return fallback;
            }
            try {
                double d = Double.parseDouble(value);
                if (Double.isNaN(d) || Double.isInfinite(d)) {
                    throw new NumberFormatException();
                }
                return d;
            } catch (NumberFormatException e) {
                throw error(400, name + " must be a number");
            }
        }
    }
}
