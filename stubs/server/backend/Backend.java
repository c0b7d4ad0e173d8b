// A stand-in for the shop's backend server, which does not exist here. The app's clients
// (io.almezo.api.AlmezoVolleyClient and AlmezoClient) talk to it over HTTP on 127.0.0.1; every
// answer is computed from an in-memory store seeded from seed.json beside this file.
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The core of the backend stand-in: the HTTP server, the routing, the store, and the helpers that
 * every route class uses (JSON, query parameters, the token, paging, error answers).
 *
 * <p>Use: {@code Backend b = Backend.start(); AppState.BASE_URL = b.baseUrl(); ... b.stop();}
 *
 * <p>The store: seed.json (read from {@code stubs/server/backend/seed.json} relative to the working
 * directory, or the file named by the system property {@code backend.seed}, or the class-path
 * resource {@code /backend/seed.json}). Each top-level array becomes a table of JSON objects
 * ({@link #table}), each top-level object a single record ({@link #single}). Keys that start with
 * "_" are the server's own (relations such as "_shop", "_tags", "_user", states, sort keys,
 * passwords): {@link #pub} leaves them out of every answer. Picture paths ("/img/...") are
 * rewritten to this server's address when the seed is loaded; ImageRoutes serves them.
 *
 * <p>Handlers run one at a time (under this object's lock), so they may change the store freely;
 * a test may read it ({@link #table}, {@link #find}) while no request is running.
 *
 * <p>The known user: username (phone) <b>13800000000</b>, password <b>almezo123</b> (user id "1").
 *
 * <p>SMS codes: GET /acc/code?phone=... makes a 6-digit code, prints it to System.out and keeps it
 * for that phone; login by code, register and password reset check it ({@link #checkSmsCode}),
 * and tests read it with {@link #lastSmsCode}.
 *
 * <p>Routes: each area registers its handlers in one place, e.g. {@code LocationRoutes.register(b)}
 * with {@code b.get("/location/tag/{id}/products", r -> ...)}. A handler returns the answer (any
 * object, written as JSON, or a {@link Raw}), or throws {@link #error} for the app's error shape
 * {"modelState":{"error":["message"]}}. Add a new area class to {@link #start(String)}.
 */
public final class Backend {

    /** A route's work: the answer to write as JSON (or a {@link Raw}), or a thrown {@link Fail}. */
    public interface Handler {
        Object handle(Req r) throws Exception;
    }

    /** Bytes written as they are, e.g. an image. */
    public static final class Raw {
        final byte[] bytes;
        final String contentType;

        public Raw(byte[] bytes, String contentType) {
            this.bytes = bytes;
            this.contentType = contentType;
        }
    }

    /** An error answer: the HTTP status and the message the app shows. */
    public static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;

        Fail(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    /** Page size when the client sends no limit. */
    public static final int DEFAULT_LIMIT = 10;

    static final Gson GSON = new Gson();
    private static final String SEED_FILE = "stubs/server/backend/seed.json";
    private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    private final HttpServer server;
    private final ExecutorService executor;
    private final String baseUrl;
    private final Map<String, List<JsonObject>> tables = new LinkedHashMap<>();
    private final Map<String, JsonObject> singles = new LinkedHashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, String> smsSent = new HashMap<>();
    /** Files kept by the server (name to bytes), served by ImageRoutes before placeholders. */
    final Map<String, Raw> files = new HashMap<>();
    private final Map<String, Route> exactRoutes = new HashMap<>();
    private final List<Route> patternRoutes = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();

    private static final class Route {
        final String method;
        final Pattern pattern;
        final List<String> names;
        final Handler handler;

        Route(String method, Pattern pattern, List<String> names, Handler handler) {
            this.method = method;
            this.pattern = pattern;
            this.names = names;
            this.handler = handler;
        }
    }

    // ------------------------------------------------------------------ start and stop

    /** Starts on 127.0.0.1 on a free port with the seed file. */
    public static Backend start() {
        return start(null);
    }

    /** Starts with the given seed file (null: the default places, see the class comment). */
    public static Backend start(String seedPath) {
        try {
            Backend b = new Backend();
            b.load(seedPath);
            SysRoutes.register(b);
            ImageRoutes.register(b);
            LocationRoutes.register(b);
            AccRoutes.register(b);
            UserRoutes.register(b);
            WalletRoutes.register(b);
            PersonalRoutes.register(b);
            OrderRoutes.register(b);
            DiscoveryRoutes.register(b);
            MyOrderRoutes.register(b);
            ProductShopRoutes.register(b);
            b.server.start();
            System.out.println("backend: listening on " + b.baseUrl);
            return b;
        } catch (IOException e) {
            throw new IllegalStateException("backend could not start", e);
        }
    }

    private Backend() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        executor = Executors.newFixedThreadPool(4, runnable -> {
            Thread t = new Thread(runnable, "backend");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::dispatch);
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** "http://127.0.0.1:PORT", the value for AppState.BASE_URL. */
    public String baseUrl() {
        return baseUrl;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    // ------------------------------------------------------------------ for tests

    /** The last SMS code sent to this phone (null if none was asked for). */
    public synchronized String lastSmsCode(String phone) {
        return smsSent.get(phone);
    }

    /** A fresh token for the user with this username, as if they had logged in. */
    public synchronized String tokenFor(String username) {
        JsonObject user = findBy("users", "username", username);
        if (user == null) {
            throw new IllegalArgumentException("no user " + username);
        }
        return issueToken(user);
    }

    // ------------------------------------------------------------------ routing

    public void get(String pattern, Handler handler) {
        route("GET", pattern, handler);
    }

    public void post(String pattern, Handler handler) {
        route("POST", pattern, handler);
    }

    public void delete(String pattern, Handler handler) {
        route("DELETE", pattern, handler);
    }

    /**
     * Registers a handler for a method and a path pattern; "{name}" matches one path segment,
     * read with {@link Req#param}. Literal paths win over patterns; patterns match in the order
     * they were registered.
     */
    public void route(String method, String pattern, Handler handler) {
        if (!pattern.contains("{")) {
            exactRoutes.put(method + " " + pattern, new Route(method, null, null, handler));
            return;
        }
        List<String> names = new ArrayList<>();
        StringBuilder regex = new StringBuilder();
        Matcher m = Pattern.compile("\\{(\\w+)\\}").matcher(pattern);
        int last = 0;
        while (m.find()) {
            regex.append(Pattern.quote(pattern.substring(last, m.start()))).append("([^/]+)");
            names.add(m.group(1));
            last = m.end();
        }
        regex.append(Pattern.quote(pattern.substring(last)));
        patternRoutes.add(new Route(method, Pattern.compile(regex.toString()), names, handler));
    }

    /** Drops an exact route that a test put over the usual one. */
    public void unroute(String method, String path) {
        exactRoutes.remove(method + " " + path);
    }

    private void dispatch(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getPath();
        if (path.length() > 1 && path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
        }
        int status = 200;
        byte[] out;
        String type = "application/json; charset=utf-8";
        try {
            Req r = new Req(this, ex, readAll(ex.getRequestBody()));
            Handler handler = match(method, path, r);
            if (handler == null) {
                throw error(404, "no such route: " + method + " " + path);
            }
            Object answer;
            synchronized (this) {
                answer = handler.handle(r);
            }
            if (answer instanceof Raw) {
                out = ((Raw) answer).bytes;
                type = ((Raw) answer).contentType;
            } else {
                out = (answer == null ? "{}" : GSON.toJson(answer)).getBytes(StandardCharsets.UTF_8);
            }
        } catch (Fail f) {
            status = f.status;
            out = GSON.toJson(errorBody(f.getMessage())).getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            out = GSON.toJson(errorBody("服务器错误: " + e)).getBytes(StandardCharsets.UTF_8);
        }
        System.out.println("backend: " + method + " " + ex.getRequestURI() + " -> " + status);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private Handler match(String method, String path, Req r) {
        Route exact = exactRoutes.get(method + " " + path);
        if (exact != null) {
            return exact.handler;
        }
        for (Route route : patternRoutes) {
            if (!route.method.equals(method)) {
                continue;
            }
            Matcher m = route.pattern.matcher(path);
            if (m.matches()) {
                for (int i = 0; i < route.names.size(); i++) {
                    r.params.put(route.names.get(i), m.group(i + 1));
                }
                return route.handler;
            }
        }
        return null;
    }

    /** One request: path parameters, query parameters, headers, the JSON body, the user. */
    public static final class Req {
        private final Backend backend;
        private final HttpExchange exchange;
        private final String rawBody;
        private final byte[] rawBytes;
        final Map<String, String> params = new HashMap<>();
        private final Map<String, String> query = new HashMap<>();
        private JsonObject body;

        Req(Backend backend, HttpExchange exchange, byte[] body) {
            this.backend = backend;
            this.exchange = exchange;
            this.rawBody = new String(body, StandardCharsets.UTF_8);
            this.rawBytes = body;
            String q = exchange.getRequestURI().getRawQuery();
            if (q != null) {
                for (String pair : q.split("&")) {
                    int eq = pair.indexOf('=');
                    String key = eq < 0 ? pair : pair.substring(0, eq);
                    String value = eq < 0 ? "" : pair.substring(eq + 1);
                    query.put(decode(key), decode(value));
                }
            }
        }

        public String method() {
            return exchange.getRequestMethod();
        }

        /** A path parameter, e.g. "id" of /location/tag/{id}/products. */
        public String param(String name) {
            return params.get(name);
        }

        /** A query parameter, or null when absent. */
        public String query(String name) {
            return query.get(name);
        }

        public String query(String name, String fallback) {
            String v = query.get(name);
            return v == null || v.isEmpty() ? fallback : v;
        }

        public int intQuery(String name, int fallback) {
            try {
                return Integer.parseInt(query(name, "").trim());
            } catch (NumberFormatException e) {
                return fallback;
            }
        }

        public double doubleQuery(String name, double fallback) {
            try {
                return Double.parseDouble(query(name, "").trim());
            } catch (NumberFormatException e) {
                return fallback;
            }
        }

        /** The names in the expand query parameter, e.g. "shop" of expand=shop,shop.logoAsset. */
        public Set<String> expand() {
            Set<String> names = new HashSet<>();
            for (String s : query("expand", "").split(",")) {
                if (!s.trim().isEmpty()) {
                    names.add(s.trim());
                }
            }
            return names;
        }

        public String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        /** The body's bytes as they came, e.g. an uploaded file's multipart form. */
        public byte[] bytes() {
            return rawBytes;
        }

        /** The body as a JSON object; an empty body or "null" gives an empty object. */
        public JsonObject body() {
            if (body == null) {
                JsonElement e = bodyElement();
                body = e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
            }
            return body;
        }

        /** The body as any JSON value (JsonNull when empty). */
        public JsonElement bodyElement() {
            if (rawBody.trim().isEmpty()) {
                return JsonNull.INSTANCE;
            }
            try {
                return JsonParser.parseString(rawBody);
            } catch (RuntimeException e) {
                throw error("请求格式错误");
            }
        }

        /** The logged-in user named by the token header, or null. */
        public JsonObject userOrNull() {
            String token = header("token");
            if (token == null || token.isEmpty() || "null".equals(token)) {
                return null;
            }
            String id = backend.tokens.get(token);
            return id == null ? null : backend.find("users", id);
        }

        /** The logged-in user; without a valid token the answer is 401. */
        public JsonObject user() {
            JsonObject u = userOrNull();
            if (u == null) {
                throw error(401, "请先登录");
            }
            return u;
        }
    }

    // ------------------------------------------------------------------ errors

    /** A 400 answer in the shape the app reads: {"modelState":{"error":[message]}}. */
    public static Fail error(String message) {
        return new Fail(400, message);
    }

    public static Fail error(int status, String message) {
        return new Fail(status, message);
    }

    static JsonObject errorBody(String message) {
        JsonArray list = new JsonArray();
        list.add(message);
        JsonObject state = new JsonObject();
        state.add("error", list);
        JsonObject o = new JsonObject();
        o.add("modelState", state);
        o.addProperty("message", message);
        return o;
    }

    // ------------------------------------------------------------------ store

    /** The rows of a table (created empty when the seed has none); change it in place. */
    public List<JsonObject> table(String name) {
        List<JsonObject> rows = tables.get(name);
        if (rows == null) {
            rows = new ArrayList<>();
            tables.put(name, rows);
        }
        return rows;
    }

    /** A single record of the seed, e.g. "settings" or "version". */
    public JsonObject single(String name) {
        JsonObject o = singles.get(name);
        if (o == null) {
            o = new JsonObject();
            singles.put(name, o);
        }
        return o;
    }

    public JsonObject find(String table, String id) {
        return id == null ? null : findBy(table, "id", id);
    }

    /** The first row whose key holds this value as a string. */
    public JsonObject findBy(String table, String key, String value) {
        for (JsonObject row : table(table)) {
            if (value != null && value.equals(str(row, key))) {
                return row;
            }
        }
        return null;
    }

    /** The row with this id, or a 404 answer with the message. */
    public JsonObject require(String table, String id, String message) {
        JsonObject row = find(table, id);
        if (row == null) {
            throw error(404, message);
        }
        return row;
    }

    /** All rows whose key holds this value as a string. */
    public List<JsonObject> where(String table, String key, String value) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject row : table(table)) {
            if (value != null && value.equals(str(row, key))) {
                rows.add(row);
            }
        }
        return rows;
    }

    /** Adds the row with the next free numeric id and returns it. */
    public JsonObject insert(String table, JsonObject row) {
        long max = 0;
        for (JsonObject r : table(table)) {
            try {
                max = Math.max(max, Long.parseLong(str(r, "id")));
            } catch (NumberFormatException e) {
                // ids that are not numbers don't take part
            }
        }
        row.addProperty("id", String.valueOf(max + 1));
        table(table).add(row);
        return row;
    }

    public boolean remove(String table, String id) {
        return table(table).remove(find(table, id));
    }

    /** Forgets all that requests changed, tokens and codes included, and loads the seed again. */
    public synchronized void reset() {
        tables.clear();
        singles.clear();
        tokens.clear();
        smsCodes.clear();
        smsSent.clear();
        files.clear();
        try {
            load(mSeedPath);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private String mSeedPath;

    /** Loads the seed file, then every seed-*.json beside it (their tables add rows). */
    private void load(String seedPath) throws IOException {
        mSeedPath = seedPath;
        String path = seedPath != null ? seedPath : System.getProperty("backend.seed", SEED_FILE);
        File file = new File(path);
        JsonObject seed;
        if (file.isFile()) {
            seed = JsonParser.parseString(new String(Files.readAllBytes(file.toPath()),
                    StandardCharsets.UTF_8)).getAsJsonObject();
            File[] more = file.getAbsoluteFile().getParentFile().listFiles((dir, name) -> name.startsWith("seed-") && name.endsWith(".json"));
            java.util.Arrays.sort(more);
            for (File extra : more) {
                JsonObject add = JsonParser.parseString(new String(Files.readAllBytes(extra.toPath()),
                        StandardCharsets.UTF_8)).getAsJsonObject();
                for (Map.Entry<String, JsonElement> e : add.entrySet()) {
                    if (e.getValue().isJsonArray() && seed.has(e.getKey())) {
                        seed.getAsJsonArray(e.getKey()).addAll(e.getValue().getAsJsonArray());
                    } else {
                        seed.add(e.getKey(), e.getValue());
                    }
                }
            }
        } else {
            InputStream in = Backend.class.getResourceAsStream("/backend/seed.json");
            if (in == null) {
                throw new IOException("no seed at " + file.getAbsolutePath() + " nor on the class path");
            }
            try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                seed = JsonParser.parseReader(reader).getAsJsonObject();
            }
        }
        for (Map.Entry<String, JsonElement> e : seed.entrySet()) {
            JsonElement value = withPictureUrls(e.getValue());
            if (value.isJsonArray()) {
                List<JsonObject> rows = table(e.getKey());
                for (JsonElement row : value.getAsJsonArray()) {
                    rows.add(row.getAsJsonObject());
                }
            } else if (value.isJsonObject()) {
                singles.put(e.getKey(), value.getAsJsonObject());
            }
        }
    }

    /** Prefixes this server's address to every "/img/..." path (also in comma-separated lists). */
    private JsonElement withPictureUrls(JsonElement e) {
        if (e.isJsonObject()) {
            JsonObject o = new JsonObject();
            for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) {
                o.add(en.getKey(), withPictureUrls(en.getValue()));
            }
            return o;
        }
        if (e.isJsonArray()) {
            JsonArray a = new JsonArray();
            for (JsonElement x : e.getAsJsonArray()) {
                a.add(withPictureUrls(x));
            }
            return a;
        }
        if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString() && e.getAsString().startsWith("/img/")) {
            StringBuilder sb = new StringBuilder();
            for (String part : e.getAsString().split(",")) {
                sb.append(sb.length() == 0 ? "" : ",").append(part.startsWith("/") ? baseUrl + part : part);
            }
            return new JsonPrimitive(sb.toString());
        }
        return e;
    }

    // ------------------------------------------------------------------ tokens and SMS codes

    /** A new token for this user, good for the token header. */
    public String issueToken(JsonObject user) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, str(user, "id"));
        return token;
    }

    /** Makes a 6-digit code for the phone, writes it to the log and keeps it until it is used. */
    public String sendSmsCode(String phone) {
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(phone, code);
        smsSent.put(phone, code);
        System.out.println("backend: SMS code for " + phone + " is " + code);
        return code;
    }

    /** Checks and uses up the phone's code; a wrong or missing code is a 400 answer. */
    public void checkSmsCode(String phone, String code) {
        if (phone == null || code == null || !code.equals(smsCodes.get(phone))) {
            throw error("验证码错误");
        }
        smsCodes.remove(phone);
    }

    // ------------------------------------------------------------------ JSON helpers

    /** A copy without the server's own "_" keys, at every depth: what an answer may show. */
    public static JsonObject pub(JsonObject o) {
        JsonObject copy = new JsonObject();
        for (Map.Entry<String, JsonElement> e : o.entrySet()) {
            if (!e.getKey().startsWith("_")) {
                copy.add(e.getKey(), pubValue(e.getValue()));
            }
        }
        return copy;
    }

    private static JsonElement pubValue(JsonElement e) {
        if (e.isJsonObject()) {
            return pub(e.getAsJsonObject());
        }
        if (e.isJsonArray()) {
            JsonArray a = new JsonArray();
            for (JsonElement x : e.getAsJsonArray()) {
                a.add(pubValue(x));
            }
            return a;
        }
        return e;
    }

    /** Builds an object from key, value pairs; values go through Gson. */
    public static JsonObject obj(Object... keyValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            Object v = keyValues[i + 1];
            o.add((String) keyValues[i], v instanceof JsonElement ? (JsonElement) v : GSON.toJsonTree(v));
        }
        return o;
    }

    public static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() || !e.isJsonPrimitive() ? null : e.getAsString();
    }

    public static double num(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? 0 : e.getAsDouble();
    }

    public static boolean bool(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e != null && !e.isJsonNull() && e.getAsBoolean();
    }

    /** The strings of an array value (empty when absent). */
    public static List<String> strings(JsonObject o, String key) {
        List<String> list = new ArrayList<>();
        JsonElement e = o == null ? null : o.get(key);
        if (e != null && e.isJsonArray()) {
            for (JsonElement x : e.getAsJsonArray()) {
                list.add(x.getAsString());
            }
        }
        return list;
    }

    /** {"count": n, "items": [...]} for a whole list. */
    public static JsonObject list(List<? extends JsonElement> items) {
        JsonArray a = new JsonArray();
        for (JsonElement e : items) {
            a.add(e);
        }
        return obj("count", items.size(), "items", a);
    }

    /**
     * One page of rows by the query's offset and limit (default {@link #DEFAULT_LIMIT}):
     * {"count": rows in this page, "total": all rows, "items": [view of each row]}.
     */
    public static JsonObject page(Req r, List<JsonObject> rows, Function<JsonObject, JsonElement> view) {
        int offset = Math.max(0, r.intQuery("offset", 0));
        int limit = r.intQuery("limit", DEFAULT_LIMIT);
        if (limit <= 0) {
            limit = DEFAULT_LIMIT;
        }
        List<JsonElement> items = new ArrayList<>();
        for (int i = offset; i < rows.size() && i < offset + limit; i++) {
            items.add(view.apply(rows.get(i)));
        }
        JsonObject answer = list(items);
        answer.addProperty("total", rows.size());
        return answer;
    }

    /** The time now in the app's date format, "yyyy-MM-dd HH:mm:ss". */
    public static String now() {
        return new SimpleDateFormat(DATE_FORMAT).format(new Date());
    }

    /** Reads a date in the app's format; null when absent or unreadable. */
    public static Date date(String text) {
        try {
            return text == null ? null : new SimpleDateFormat(DATE_FORMAT).parse(text);
        } catch (java.text.ParseException e) {
            return null;
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
