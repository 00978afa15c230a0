// Stands in for the app's own shop backend (index.php/home/api/<action>): the JDK's HTTP server on 127.0.0.1 over the Store.
package shop;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The shop server stand-in. Routes on the action name case-insensitively, takes GET and POST with
 * query, form and multipart parameters alike, and always answers HTTP 200 with a JSON reply
 * {"status","msg","data"} computed from the request and the {@link Store}.
 */
public class ShopServer {
    private static final String PREFIX = "/index.php/home/api/";

    /** One API action: the parsed request in, the whole JSON reply out. */
    interface Handler {
        JSONObject handle(Req q);
    }

    /** A refused request: answered with status 0 and this text as msg. */
    static class Fail extends RuntimeException {
        Fail(String msg) {
            super(msg);
        }
    }

    /** An uploaded file part. */
    static class Upload {
        final String name;
        final byte[] bytes;

        Upload(String name, byte[] bytes) {
            this.name = name;
            this.bytes = bytes;
        }

        /** The file name's extension with its dot, e.g. ".jpg", or "". */
        String ext() {
            int dot = name.lastIndexOf('.');
            return dot < 0 ? "" : name.substring(dot);
        }
    }

    /** A request's parameters (query, form and multipart text parts merged) and file parts. */
    static class Req {
        final Map<String, String> params = new HashMap<>();
        final Map<String, List<Upload>> files = new HashMap<>();

        /** The value, or null when absent or empty. */
        String get(String key) {
            String v = params.get(key);
            return v == null || v.isEmpty() ? null : v;
        }

        String get(String key, String def) {
            String v = get(key);
            return v == null ? def : v;
        }

        /** The value, refused when absent. */
        String need(String key) {
            String v = get(key);
            if (v == null) throw new Fail("缺少参数" + key);
            return v;
        }

        /** An id, -1 when absent. */
        long id(String key) {
            return Long.parseLong(get(key, "-1").trim());
        }

        int num(String key, int def) {
            String v = get(key);
            return v == null ? def : Integer.parseInt(v.trim());
        }

        List<Upload> files(String name) {
            return files.getOrDefault(name, Collections.emptyList());
        }
    }

    public final Store store;
    private final HttpServer server;
    private final ExecutorService executor;
    private final Map<String, Handler> routes = new HashMap<>();

    private ShopServer(Store store) throws IOException {
        this.store = store;
        Map<String, Handler> r = new HashMap<>();
        CatalogApi.register(r, store);
        UserApi.register(r, store);
        OrderApi.register(r, store);
        r.forEach((action, h) -> routes.put(action.toLowerCase(Locale.ROOT), h));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::serve);
        executor = Executors.newCachedThreadPool(task -> {
            Thread t = new Thread(task, "shop-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
    }

    /** Binds 127.0.0.1 on a free port with a fresh store from the data file and serves in the background. */
    public static ShopServer start() {
        try {
            ShopServer s = new ShopServer(Store.load());
            s.server.start();
            return s;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** "http://127.0.0.1:PORT/", the value for the app's shop.baseUrl. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().toLowerCase(Locale.ROOT);
        Handler h = path.startsWith(PREFIX) ? routes.get(path.substring(PREFIX.length())) : null;
        JSONObject reply;
        if (h == null) {
            reply = reply(0, "没有这个接口", null);
        } else {
            Req q = parse(ex);
            synchronized (store) {
                try {
                    reply = h.handle(q);
                } catch (Fail e) {
                    reply = reply(0, e.getMessage(), null);
                } catch (RuntimeException e) {
                    reply = reply(0, "参数错误", null);
                }
            }
        }
        byte[] body = JSON.toJSONString(reply, SerializerFeature.DisableCircularReferenceDetect).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(h == null ? 404 : 200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    // ---- replies

    static JSONObject reply(int status, String msg, Object data) {
        return new JSONObject()
                .fluentPut("status", status)
                .fluentPut("msg", msg)
                .fluentPut("data", data == null ? new JSONArray() : data);
    }

    static JSONObject ok(Object data) {
        return reply(1, "成功", data);
    }

    /** A list reply; an empty one says "没有数据", as the callers compare. */
    static JSONObject list(List<?> items) {
        return reply(1, items.isEmpty() ? "没有数据" : "成功", items);
    }

    /** One page (from 1) of a list. */
    static <T> List<T> page(List<T> all, int page, int limit) {
        int from = Math.max(0, (page - 1) * limit);
        return from >= all.size() ? new ArrayList<>() : new ArrayList<>(all.subList(from, Math.min(all.size(), from + limit)));
    }

    // ---- requests

    private static Req parse(HttpExchange ex) throws IOException {
        Req q = new Req();
        decodeForm(ex.getRequestURI().getRawQuery(), q.params);
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type == null || body.length == 0) return q;
        if (type.startsWith("application/x-www-form-urlencoded")) {
            decodeForm(new String(body, StandardCharsets.ISO_8859_1), q.params);
        } else if (type.startsWith("multipart/form-data")) {
            Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
            if (m.find()) decodeMultipart(new String(body, StandardCharsets.ISO_8859_1), m.group(1), q);
        }
        return q;
    }

    private static void decodeForm(String s, Map<String, String> into) throws UnsupportedEncodingException {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq), value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }

    /** Splits a multipart body (read as ISO-8859-1, byte for byte) into text parameters and file parts. */
    private static void decodeMultipart(String s, String boundary, Req q) {
        String delim = "--" + boundary;
        int i = s.indexOf(delim);
        while (i >= 0 && !s.startsWith("--", i + delim.length())) {
            int start = s.indexOf("\r\n", i) + 2, end = s.indexOf("\r\n" + delim, start), split = s.indexOf("\r\n\r\n", start);
            if (end < 0 || split < 0) return;
            String head = s.substring(start, split);
            byte[] content = s.substring(split + 4, end).getBytes(StandardCharsets.ISO_8859_1);
            String name = headerValue(head, "name"), file = headerValue(head, "filename");
            if (name != null && file == null) q.params.put(name, new String(content, StandardCharsets.UTF_8));
            if (name != null && file != null) q.files.computeIfAbsent(name, k -> new ArrayList<>()).add(new Upload(file, content));
            i = end + 2;
        }
    }

    private static String headerValue(String head, String key) {
        Matcher m = Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
