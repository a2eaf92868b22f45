/*
 * Stand-in for the SDK's own server: the endpoints of com.dorvafen.mfsdk.client.ApiInterface and the
 * GooglePlay notify form of ApiService.notifyGp2, served on 127.0.0.1 for tests and local runs. It
 * does the real work in memory: it checks signatures the way Crypto.MakeSignature2 makes them, and
 * keeps accounts, tokens, orders, game caches, events and logs for as long as the instance lives.
 */
package sdkserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.Clock;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

/**
 * In-memory stand-in for the SDK's server. {@link #start()} it, set RetrofitClient.baseUrl to
 * {@link #url()}; it lives as long as the process. Signatures use the key in the environment
 * variable MFSDK_KEY, empty when unset.
 */
public final class SdkServer {

    /** Success codes; the SDK checks the last three. */
    public static final int OK = 0;
    public static final int CACHE_SAVED = 10010;
    public static final int CACHE_READ = 10020;
    public static final int LOG_KEPT = 10770;

    /** Error codes. */
    public static final int BAD_SIGNATURE = 1;
    public static final int MISSING_FIELD = 2;
    public static final int BAD_TOKEN = 3;
    public static final int ACCOUNT_TAKEN = 4;
    public static final int PASSWORD_MISMATCH = 5;
    public static final int BAD_LOGIN = 6;
    public static final int UNKNOWN_EMAIL = 7;
    public static final int BAD_FIELD = 8;

    /** The one path that answers in plain text: "ok" or "fail: reason". */
    private static final String NOTIFY_PATH = "/rest/v2/pay/notify/GooglePlay";
    private static final String JSON_TYPE = "application/json; charset=utf-8";
    private static final String TEXT_TYPE = "text/plain; charset=utf-8";
    /**
     * Real time for idle tracking: Robolectric rewrites System.currentTimeMillis and
     * nanoTime calls in the classes it loads (this one included) to its own clock, which need not
     * follow real time.
     */
    private static final Clock CLOCK = Clock.systemUTC();

    private final HttpServer http;
    private final String key;
    private final JSONObject config = loadConfig();
    private final Map<String, Route> routes = new HashMap<>();
    private final AtomicInteger inFlight = new AtomicInteger();
    private volatile long lastFinished = CLOCK.millis();

    /** Accounts by user name, by linked id (visitor device or external account), and by token. */
    private final Map<String, Account> byName = new HashMap<>();
    private final Map<List<String>, Account> byLink = new HashMap<>();
    private final Map<String, Account> byToken = new HashMap<>();
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private final Map<List<String>, Save> saves = new HashMap<>();
    private final List<Map<String, String>> events = new ArrayList<>();
    private final List<Map<String, String>> logs = new ArrayList<>();
    private long accountSeq = 10000;
    private long orderSeq = 100000000;
    private long saveSeq;

    private SdkServer(HttpServer http) {
        this.http = http;
        String env = System.getenv("MFSDK_KEY");
        this.key = env == null ? "" : env;

        route("/rest/v2/init", null, this::init);
        route("/rest/v2/", "signature", this::autoLogin, "token", "dv_id", "uaid");
        route("/rest/v2/passport/try", "signature", this::visitorLogin, "app_id", "device_id", "uaid");
        route("/rest/v2/passport/signup", "signature", this::signUp,
                "app_id", "account", "password", "confirm_password", "email", "device_id", "uaid");
        route("/rest/v2/passport/signin", "signature", this::signIn, "app_id", "account", "password");
        route("/rest/v2/passport/login_google", "signature", f -> externalLogin("google", f),
                "account", "device_type", "email", "name", "app_id", "uaid");
        route("/rest/v2/passport/login_facebook", "signature", f -> externalLogin("facebook", f),
                "account", "device_type", "email", "name", "app_id", "uaid");
        route("/rest/v2/passport/reset", "signature", this::reset, "email");
        route("/rest/v2/order/create", "signature", this::createOrder,
                "uuid", "product_id", "device_type", "app_id", "token", "extInfo");
        route(NOTIFY_PATH, "sign", this::notifyGooglePlay,
                "originalJson", "signatures", "order_id", "s", "app_id");
        route("/rest/v2/log/android", "signature", this::uploadLog,
                "originalJson", "signatures", "order_id", "error_detail", "occured_time", "s", "app_id");
        route("/rest/v2/client/cache/set", "signature", this::cacheSet,
                "app_id", "device_id", "cache_id", "data");
        route("/rest/v2/client/cache/get", "signature", this::cacheGet,
                "app_id", "device_id", "query", "page", "size", "sort");
        // Two forms share this path (event + data, or app_id + event), so only the fields sent are signed.
        route("/api/v1/service/event", "sign", this::event);
    }

    // ---------------------------------------------------------------- lifecycle

    /** Starts a server on 127.0.0.1 at a free port, serving on its own threads. */
    public static SdkServer start() {
        try {
            InetSocketAddress address = new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0);
            HttpServer http = HttpServer.create(address, 0);
            AtomicInteger threads = new AtomicInteger();
            ExecutorService pool = Executors.newCachedThreadPool(task -> {
                Thread thread = new Thread(task, "sdkserver-" + threads.incrementAndGet());
                thread.setDaemon(true);
                return thread;
            });
            SdkServer server = new SdkServer(http);
            http.createContext("/", server::serve);
            http.setExecutor(pool);
            // Started from a daemon thread, whose daemon flag the JDK's dispatcher thread takes, so a
            // server that is never stopped does not keep the JVM alive.
            Thread starter = new Thread(http::start, "sdkserver-start");
            starter.setDaemon(true);
            starter.start();
            starter.join();
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException("interrupted while starting", e);
        }
    }

    /** The base URL, "http://127.0.0.1:PORT", with no trailing slash. */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    // ---------------------------------------------------------------- idle tracking

    /**
     * Whether no request is being served and none finished in the last millis (before the first
     * request, counted from the start).
     */
    public boolean idleFor(long millis) {
        return inFlight.get() == 0 && CLOCK.millis() - lastFinished >= millis;
    }

    // ---------------------------------------------------------------- views for tests

    /** The orders made so far, oldest first. */
    public synchronized List<Order> orders() {
        return Collections.unmodifiableList(new ArrayList<>(orders.values()));
    }

    /** The kept events, each the fields it was sent with, less "sign". */
    public synchronized List<Map<String, String>> events() {
        return Collections.unmodifiableList(new ArrayList<>(events));
    }

    /** The kept payment logs, each the fields it was sent with, less "signature". */
    public synchronized List<Map<String, String>> logs() {
        return Collections.unmodifiableList(new ArrayList<>(logs));
    }

    /** The live init config, loaded from config.json; change it between requests, e.g. to put a notice. */
    public JSONObject config() {
        return config;
    }

    /** An order: its app, product, and the uuid of the user who made it. */
    public static final class Order {
        public final String id;
        public final String app;
        public final String product;
        public final String user;
        public final boolean paid;

        Order(String id, String app, String product, String user, boolean paid) {
            this.id = id;
            this.app = app;
            this.product = product;
            this.user = user;
            this.paid = paid;
        }
    }

    // ---------------------------------------------------------------- endpoints

    /** /rest/v2/init: the config (entries set to null are left out). */
    private Result init(Map<String, String> f) {
        return ok(config);
    }

    /** /rest/v2/: the account of a live token. */
    private Result autoLogin(Map<String, String> f) {
        Account account = account(f.get("token"));
        JSONObject data = new JSONObject(true);
        data.put("uuid", account.uuid);
        data.put("username", account.username);
        data.put("platform", account.platform);
        data.put("wallet", "0");
        data.put("account_status", "1");
        data.put("from", account.from);
        return ok(data);
    }

    /** /rest/v2/passport/try: the visitor account of the device in the app, made on first use. */
    private Result visitorLogin(Map<String, String> f) {
        return linkedLogin(Arrays.asList("guest", opt(f, "app_id"), opt(f, "device_id")), "guest", f);
    }

    /** login_google and login_facebook: the account of the external id on the platform, made on first use. */
    private Result externalLogin(String platform, Map<String, String> f) {
        return linkedLogin(Arrays.asList(platform, need(f, "account")), platform, f);
    }

    private Result linkedLogin(List<String> link, String platform, Map<String, String> f) {
        Account account = byLink.get(link);
        boolean made = account == null;
        if (made) {
            account = newAccount(platform, null, "", opt(f, "email"), opt(f, "app_id"));
            byLink.put(link, account);
        }
        JSONObject data = login(account);
        data.put("new", made ? 1 : 0);
        return ok(data);
    }

    /** /rest/v2/passport/signup: a new account with a password. */
    private Result signUp(Map<String, String> f) {
        String name = need(f, "account");
        String password = need(f, "password");
        String confirm = need(f, "confirm_password");
        String email = need(f, "email");
        if (byName.containsKey(name)) {
            throw new Fail(ACCOUNT_TAKEN, "account already taken");
        }
        if (!password.equals(confirm)) {
            throw new Fail(PASSWORD_MISMATCH, "password and confirm_password differ");
        }
        return ok(login(newAccount("account", name, password, email, opt(f, "app_id"))));
    }

    /** /rest/v2/passport/signin: account and password. */
    private Result signIn(Map<String, String> f) {
        Account account = byName.get(need(f, "account"));
        String password = need(f, "password");
        if (account == null || !account.password.equals(password)) {
            throw new Fail(BAD_LOGIN, "wrong account or password");
        }
        return ok(login(account));
    }

    /** /rest/v2/passport/reset: succeeds when an account has the email. */
    private Result reset(Map<String, String> f) {
        String email = need(f, "email");
        for (Account account : byName.values()) {
            if (account.email.equalsIgnoreCase(email)) {
                return ok(null);
            }
        }
        throw new Fail(UNKNOWN_EMAIL, "no account has this email");
    }

    /** /rest/v2/order/create: a new open order for the product, for the user of the token. */
    private Result createOrder(Map<String, String> f) {
        Account account = account(f.get("token"));
        String product = need(f, "product_id");
        String id = String.valueOf(++orderSeq);
        orders.put(id, new Order(id, opt(f, "app_id"), product, account.uuid, false));
        JSONObject data = new JSONObject(true);
        data.put("order_id", id);
        return ok(data);
    }

    /** /rest/v2/pay/notify/GooglePlay: pays an open order of the app whose product the purchase names. */
    private Result notifyGooglePlay(Map<String, String> f) {
        Order order = orders.get(opt(f, "order_id"));
        if (order == null || !order.app.equals(opt(f, "app_id"))) {
            throw new Fail(BAD_FIELD, "no such order");
        }
        if (order.paid) {
            throw new Fail(BAD_FIELD, "order already paid");
        }
        JSONObject purchase;
        try {
            purchase = JSON.parseObject(opt(f, "originalJson"));
        } catch (RuntimeException e) {
            purchase = null;
        }
        if (purchase == null) {
            throw new Fail(BAD_FIELD, "originalJson is not a JSON object");
        }
        if (!order.product.equals(purchase.getString("productId"))) {
            throw new Fail(BAD_FIELD, "productId does not match the order");
        }
        orders.put(order.id, new Order(order.id, order.app, order.product, order.user, true));
        return ok("ok");
    }

    /** /rest/v2/log/android: keeps the payment log. */
    private Result uploadLog(Map<String, String> f) {
        logs.add(keep(f, "signature"));
        return ok(LOG_KEPT, null);
    }

    /** /rest/v2/client/cache/set: keeps the data under app, device and cache id, replacing an older save. */
    private Result cacheSet(Map<String, String> f) {
        Save save = new Save(opt(f, "app_id"), opt(f, "device_id"), opt(f, "cache_id"), opt(f, "data"), ++saveSeq);
        saves.put(Arrays.asList(save.app, save.device, save.cacheId), save);
        return ok(CACHE_SAVED, null);
    }

    /** /rest/v2/client/cache/get: a page of the device's saves (of the cache id query, if set), in save order. */
    private Result cacheGet(Map<String, String> f) {
        String app = opt(f, "app_id");
        String device = opt(f, "device_id");
        String query = opt(f, "query");
        int page = number(f, "page");
        int size = number(f, "size");
        if (page < 1 || size < 1) {
            throw new Fail(BAD_FIELD, "page and size must be at least 1");
        }
        Comparator<Save> order = Comparator.comparingLong(s -> s.seq);
        String sort = opt(f, "sort");
        if (sort.equals("desc")) {
            order = order.reversed();
        } else if (!sort.equals("asc")) {
            throw new Fail(BAD_FIELD, "sort must be asc or desc");
        }
        List<Save> found = saves.values().stream()
                .filter(s -> s.app.equals(app) && s.device.equals(device))
                .filter(s -> query.isEmpty() || s.cacheId.equals(query))
                .sorted(order)
                .collect(Collectors.toList());
        long skip = (long) (page - 1) * size;
        JSONArray values = new JSONArray();
        found.stream().skip(skip).limit(size).forEach(s -> values.add(s.data));
        JSONObject data = new JSONObject(true);
        data.put("more", found.size() > skip + size ? 1 : 0);
        data.put("data", values);
        return ok(CACHE_READ, data);
    }

    /** /api/v1/service/event: keeps the event. */
    private Result event(Map<String, String> f) {
        events.add(keep(f, "sign"));
        return ok(null);
    }

    // ---------------------------------------------------------------- accounts

    private Account newAccount(String platform, String name, String password, String email, String app) {
        String uuid = String.valueOf(++accountSeq);
        String username = name != null ? name : platform + "_" + uuid;
        Account account = new Account(uuid, username, password, email, platform, app);
        byName.putIfAbsent(account.username, account);
        return account;
    }

    /** Gives the account a new token: {username, token}. */
    private JSONObject login(Account account) {
        String token = UUID.randomUUID().toString().replace("-", "");
        byToken.put(token, account);
        JSONObject data = new JSONObject(true);
        data.put("username", account.username);
        data.put("token", token);
        return data;
    }

    private Account account(String token) {
        Account account = token == null ? null : byToken.get(token);
        if (account == null) {
            throw new Fail(BAD_TOKEN, "unknown token");
        }
        return account;
    }

    /** An account: platform is guest, account (signed up), google or facebook; from is the app made in. */
    private static final class Account {
        final String uuid;
        final String username;
        final String password;
        final String email;
        final String platform;
        final String from;

        Account(String uuid, String username, String password, String email, String platform, String from) {
            this.uuid = uuid;
            this.username = username;
            this.password = password;
            this.email = email;
            this.platform = platform;
            this.from = from;
        }
    }

    /** A cache save; seq is its place in save order. */
    private static final class Save {
        final String app;
        final String device;
        final String cacheId;
        final String data;
        final long seq;

        Save(String app, String device, String cacheId, String data, long seq) {
            this.app = app;
            this.device = device;
            this.cacheId = cacheId;
            this.data = data;
            this.seq = seq;
        }
    }

    // ---------------------------------------------------------------- HTTP

    /** An endpoint: its signature field's name (null for none), the fields the SDK signs, the handler. */
    private static final class Route {
        final String signField;
        final String[] signed;
        final Handler handler;

        Route(String signField, String[] signed, Handler handler) {
            this.signField = signField;
            this.signed = signed;
            this.handler = handler;
        }
    }

    /** Handles a decoded form; throws {@link Fail} for an error reply. Runs holding the server's lock. */
    private interface Handler {
        Result handle(Map<String, String> form);
    }

    /** A success: message code and data (for the notify path, the text body). */
    private static final class Result {
        final int code;
        final Object data;

        Result(int code, Object data) {
            this.code = code;
            this.data = data;
        }
    }

    /** An error reply with a code and a short message. */
    private static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;

        Fail(int code, String message) {
            super(message, null, false, false);
            this.code = code;
        }
    }

    private static Result ok(Object data) {
        return new Result(OK, data);
    }

    private static Result ok(int code, Object data) {
        return new Result(code, data);
    }

    private void route(String path, String signField, Handler handler, String... signed) {
        routes.put(path, new Route(signField, signed, handler));
    }

    private void serve(HttpExchange exchange) throws IOException {
        inFlight.incrementAndGet();
        try {
            String path = exchange.getRequestURI().getPath();
            Route route = routes.get(path);
            if (route == null) {
                send(exchange, 404, TEXT_TYPE, "not found: " + path);
            } else if (!"POST".equals(exchange.getRequestMethod())) {
                send(exchange, 405, TEXT_TYPE, "POST only");
            } else {
                boolean text = path.equals(NOTIFY_PATH);
                String body;
                try {
                    body = answer(route, text, readAll(exchange.getRequestBody()));
                } catch (RuntimeException e) {
                    send(exchange, 500, TEXT_TYPE, "server error: " + e);
                    return;
                }
                send(exchange, 200, text ? TEXT_TYPE : JSON_TYPE, body);
            }
        } finally {
            exchange.close();
            lastFinished = CLOCK.millis();
            inFlight.decrementAndGet();
        }
    }

    /** The reply body: the JSON envelope, or plain text for the notify path. */
    private String answer(Route route, boolean text, String body) {
        try {
            Map<String, String> form = parseForm(body);
            checkSignature(route, form);
            synchronized (this) {
                Result result = route.handler.handle(form);
                return text ? (String) result.data : envelope("success", "success", result.code, result.data);
            }
        } catch (Fail fail) {
            return text ? "fail: " + fail.getMessage()
                    : envelope("error", fail.getMessage(), fail.code, null);
        }
    }

    private static String envelope(String status, String message, int code, Object data) {
        return "{\"status\":" + JSON.toJSONString(status) + ",\"message\":" + JSON.toJSONString(message)
                + ",\"messageCode\":" + code + ",\"data\":" + JSON.toJSONString(data) + "}";
    }

    /**
     * Checks the route's signature field as Crypto.MakeSignature2 makes it: over every field sent but
     * the signature and "fcm_token"; a field the SDK signs but sent no value for (Retrofit leaves out
     * nulls) counts as "null", which is what the SDK concatenated.
     */
    private void checkSignature(Route route, Map<String, String> form) {
        if (route.signField == null) {
            return;
        }
        String given = form.get(route.signField);
        if (given == null || given.isEmpty()) {
            throw new Fail(BAD_SIGNATURE, route.signField + " is missing");
        }
        Map<String, String> signed = new HashMap<>();
        for (String name : route.signed) {
            signed.put(name, "null");
        }
        signed.putAll(form);
        signed.remove(route.signField);
        signed.remove("fcm_token");
        if (!sign(signed).equals(given)) {
            throw new Fail(BAD_SIGNATURE, "bad " + route.signField);
        }
    }

    /** Lower-case hex MD5 of the values in Java String order of their names, then the key. */
    private String sign(Map<String, String> fields) {
        String[] names = fields.keySet().toArray(new String[0]);
        Arrays.sort(names);
        StringBuilder text = new StringBuilder();
        for (String name : names) {
            text.append(fields.get(name));
        }
        text.append(key);
        try {
            byte[] digest = MessageDigest.getInstance("MD5")
                    .digest(text.toString().getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Decodes an x-www-form-urlencoded body as UTF-8; a repeated name keeps its last value. */
    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            try {
                form.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(eq < 0 ? "" : pair.substring(eq + 1), "UTF-8"));
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                throw new Fail(BAD_FIELD, "malformed form body");
            }
        }
        return form;
    }

    /** The value of a field, "" when it was not sent. */
    private static String opt(Map<String, String> form, String name) {
        String value = form.get(name);
        return value == null ? "" : value;
    }

    /** The value of a field that must not be empty. */
    private static String need(Map<String, String> form, String name) {
        String value = opt(form, name);
        if (value.isEmpty()) {
            throw new Fail(MISSING_FIELD, name + " is empty");
        }
        return value;
    }

    private static int number(Map<String, String> form, String name) {
        try {
            return Integer.parseInt(need(form, name));
        } catch (NumberFormatException e) {
            throw new Fail(BAD_FIELD, name + " is not a number");
        }
    }

    /** A read-only copy of the form, less its signature field, in name order. */
    private static Map<String, String> keep(Map<String, String> form, String signField) {
        Map<String, String> kept = new TreeMap<>(form);
        kept.remove(signField);
        return Collections.unmodifiableMap(kept);
    }

    private static JSONObject loadConfig() {
        try (InputStream in = SdkServer.class.getResourceAsStream("/sdkserver/config.json")) {
            if (in == null) {
                throw new IllegalStateException("class-path resource /sdkserver/config.json is missing");
            }
            return JSON.parseObject(readAll(in), Feature.OrderedField);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
