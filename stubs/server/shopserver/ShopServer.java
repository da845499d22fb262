/*
 * Stand-in for the app's shop server: it replaces the maker's server behind R.string.domain and
 * R.string.mobile (the JSON acts under /phone/*.php, the web pages under /bao/, the pictures and
 * the update download). Test code only, never part of the app. It keeps its state in memory,
 * loaded from seed.json beside this file, and computes every answer from that state and the
 * request, as shared/server-api.md describes. This file holds the HTTP plumbing, the dispatch and
 * the payment-service hook paid(); the acts live in Catalog, Accounts, Orders and Wins.
 */
package shopserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ShopServer {
    /** The seed, relative to the project root (where tests run). */
    public static final String SEED = "stubs/server/shopserver/seed.json";
    /** Its TLS key for 127.0.0.1, made by the build (pom.xml); the test JVM trusts it. */
    static final String KEYSTORE = "target/shopserver.p12";
    /** A full period is drawn this long after its last participation. */
    public static final long DRAW_DELAY_MS = 60_000;
    /** A win whose address was confirmed is shipped on the first read this long after. */
    public static final long SHIP_DELAY_MS = 60_000;
    /** How far the stand-in's clock runs ahead of the real one: tests let time pass with passTime. */
    private static long passed;

    private static ShopServer running;

    final String host;
    private final Map<String, Handler> routes = new HashMap<>();
    Catalog catalog;
    Accounts accounts;
    Orders orders;
    Wins wins;

    interface Handler {
        Object handle(Req r) throws Exception;
    }

    /** A non-JSON answer (page, picture, download). */
    static final class Raw {
        final String type;
        final byte[] body;

        Raw(String type, byte[] body) {
            this.type = type;
            this.body = body;
        }
    }

    /** A refused request: answered as {"ret":"fail","tip":tip}. */
    static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;

        Fail(String tip) {
            super(tip);
        }
    }

    /** One request: merged params, uploaded files, the caller (from passport) and its address. */
    static final class Req {
        final String path;
        final Map<String, String> p = new HashMap<>();
        final Map<String, byte[]> files = new HashMap<>();
        String ip;
        Accounts.User user;

        Req(String path) {
            this.path = path;
        }

        String s(String k) {
            return p.getOrDefault(k, "").trim();
        }

        int i(String k, int def) {
            try {
                return Integer.parseInt(s(k));
            } catch (NumberFormatException e) {
                return def;
            }
        }

        boolean has(String k) {
            return p.containsKey(k);
        }

        Accounts.User me() {
            if (user == null) throw new Fail("请先登录");
            return user;
        }
    }

    /** Starts the stand-in on 127.0.0.1:port; a second call returns the running instance. */
    public static synchronized ShopServer start(int port) {
        if (running == null) running = new ShopServer(port);
        return running;
    }

    private ShopServer(int port) {
        host = "127.0.0.1:" + port;
        reset();
        // The JDK's dispatcher thread takes its daemon flag from the thread that starts the
        // server, so it is started from a daemon thread: the stand-in never keeps a JVM alive.
        IOException[] err = new IOException[1];
        Thread t = new Thread(() -> {
            try {
                HttpsServer http = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
                http.setHttpsConfigurator(new HttpsConfigurator(tls()));
                http.setExecutor(Executors.newCachedThreadPool(r -> {
                    Thread th = new Thread(r, "shopserver");
                    th.setDaemon(true);
                    return th;
                }));
                http.createContext("/", this::serve);
                http.start();
            } catch (IOException e) {
                err[0] = e;
            } catch (Exception e) {
                err[0] = new IOException(e);
            }
        });
        t.setDaemon(true);
        t.start();
        try {
            t.join();
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        if (err[0] != null) throw new UncheckedIOException(err[0]);
    }

    private static SSLContext tls() throws Exception {
        char[] pass = "shopserver".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(Paths.get(KEYSTORE))) {
            keys.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, pass);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        return tls;
    }

    /** Drops all state and loads the seed again. */
    public synchronized void reset() {
        passed = 0;
        JSONObject seed;
        try {
            String text = new String(Files.readAllBytes(Paths.get(SEED)), StandardCharsets.UTF_8);
            seed = new JSONObject(text.replace("{host}", host));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (JSONException e) {
            throw new IllegalStateException("seed.json: " + e.getMessage(), e);
        }
        routes.clear();
        accounts = new Accounts(this);
        catalog = new Catalog(this);
        orders = new Orders(this);
        wins = new Wins(this);
        accounts.load(seed);
        catalog.load(seed);
        orders.load(seed);
        wins.load(seed);
    }

    /**
     * The payment service's notify: marks a pending order (O…), recharge (C…) or data-plan order
     * (F…) paid, with its effects. Only tests call it; the stand-in never does.
     */
    public synchronized void paid(String orderid) {
        tick();
        orders.paid(orderid);
    }

    void route(String key, Handler h) {
        routes.put(key, h);
    }

    static long now() {
        return System.currentTimeMillis() + passed;
    }

    /** Runs the stand-in's clock ms ahead, as if that time had passed (draws, shipping, expiry). */
    public static void passTime(long ms) {
        passed += ms;
    }

    /** Lazy time-driven changes: draws, shipping, expired orders. */
    private void tick() {
        long now = now();
        orders.tick(now);
        catalog.tick(now);
        wins.tick(now);
    }

    // ---- HTTP ----

    private void serve(HttpExchange ex) throws IOException {
        Object out;
        try {
            Req r = read(ex);
            synchronized (this) {
                out = dispatch(r);
            }
        } catch (Fail f) {
            out = fail(f.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            out = fail("服务器繁忙，请稍后再试");
        }
        Raw raw;
        if (out instanceof Raw) raw = (Raw) out;
        else if (out != null) raw = new Raw("application/json; charset=utf-8", out.toString().getBytes(StandardCharsets.UTF_8));
        else raw = new Raw("text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
        ex.getResponseHeaders().set("Content-Type", raw.type);
        // each request on a connection of its own: no pooled connection is ever reused
        ex.getResponseHeaders().set("Connection", "close");
        ex.sendResponseHeaders(out == null ? 404 : 200, raw.body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(raw.body);
        }
    }

    private Object dispatch(Req r) throws Exception {
        tick();
        r.user = accounts.byPassport(r.s("passport"));
        if (r.user != null) r.user.ip = r.ip;
        Handler h = routes.get(r.path + "#" + r.s("act"));
        if (h == null) h = routes.get(r.path);
        if (h == null) {
            int slash = r.path.indexOf('/', 1);
            if (slash > 0) h = routes.get(r.path.substring(0, slash + 1));
        }
        if (h != null) return h.handle(r);
        return r.path.endsWith(".php") ? fail("未知的请求") : null;
    }

    private static Req read(HttpExchange ex) throws IOException {
        Req r = new Req(ex.getRequestURI().getPath());
        r.ip = ex.getRemoteAddress().getAddress().getHostAddress();
        form(ex.getRequestURI().getRawQuery(), r.p);
        byte[] body;
        try (InputStream in = ex.getRequestBody()) {
            body = in.readAllBytes();
        }
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (type.startsWith("multipart/")) {
            Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
            if (m.find()) multipart(body, m.group(1), r);
        } else {
            form(new String(body, StandardCharsets.UTF_8), r.p);
        }
        return r;
    }

    private static void form(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            if (!k.isEmpty()) into.put(decode(k), decode(v));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (IllegalArgumentException | java.io.UnsupportedEncodingException e) {
            return s;
        }
    }

    private static final Pattern PART_NAME = Pattern.compile("[;\\s]name=\"([^\"]*)\"");

    private static void multipart(byte[] body, String boundary, Req r) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length + 2;
            int next = indexOf(body, delim, start);
            int headEnd = indexOf(body, blank, start);
            if (next < 0 || headEnd < 0 || headEnd > next) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            Matcher m = PART_NAME.matcher(head);
            byte[] data = Arrays.copyOfRange(body, headEnd + 4, next - 2);
            if (m.find()) {
                if (head.contains("filename=")) r.files.put(m.group(1), data);
                else r.p.put(m.group(1), new String(data, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    // ---- JSON and small helpers shared by the areas ----

    /** An object from key/value pairs; a null value leaves its key out (the app reads JSON null as "null"). */
    static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject();
        for (int i = 0; i + 1 < kv.length; i += 2) put(o, (String) kv[i], kv[i + 1]);
        return o;
    }

    static JSONObject put(JSONObject o, String k, Object v) {
        if (v == null) return o;
        try {
            o.put(k, v instanceof Collection ? new JSONArray((Collection<?>) v) : v);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return o;
    }

    static JSONObject ok(Object... kv) {
        JSONObject o = obj("ret", "succ");
        for (int i = 0; i + 1 < kv.length; i += 2) put(o, (String) kv[i], kv[i + 1]);
        return o;
    }

    static JSONObject fail(String tip) {
        return obj("ret", "fail", "tip", tip);
    }

    /** At most `size` (default 10) items from `start` (default 0). */
    static <T> List<T> page(List<T> all, Req r) {
        int start = Math.max(0, r.i("start", 0));
        int size = Math.max(0, r.i("size", 10));
        if (start >= all.size()) return List.of();
        return all.subList(start, Math.min(all.size(), start + size));
    }

    static String fmt(long ms, String pattern) {
        return new SimpleDateFormat(pattern).format(new Date(ms));
    }

    /** A URL on the stand-in itself. */
    String url(String path) {
        return "https://" + host + path;
    }

    /** A plain HTML page with a <title>. */
    static Raw html(String title, String body) {
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\"><title>" + esc(title)
                + "</title></head><body><h3>" + esc(title) + "</h3>" + body + "</body></html>";
        return new Raw("text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
