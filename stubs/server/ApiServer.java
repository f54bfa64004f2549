// Stands in for the app's server (the host behind app.log.ApiUrl), for the Qiniu upload host and for
// the WeChat web API: one small working server on a loopback port. It starts from the data it ships
// (data.json beside this file), keeps in memory what the app sends, and computes every answer from
// those. Handlers live in AccountApi, CourseApi, ExamApi, SocialApi, UploadApi, SchoolApi and
// WebPages.
package server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ApiServer {
    static final ObjectMapper JSON = new ObjectMapper();
    static final ZoneId ZONE = ZoneId.of("Asia/Shanghai");
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSXXX").withZone(ZONE);
    private static final SecureRandom RANDOM = new SecureRandom();
    /** The SMS gateway's outbox: the last code sent to each mobile number. */
    private static final Map<String, String> OUTBOX = new ConcurrentHashMap<>();
    /** Prints each request with its status; on when started by main, or with -Dserver.log=true. */
    static boolean log = Boolean.getBoolean("server.log");

    private final HttpServer http;
    private final String baseUrl;
    final Store store;
    private final List<Route> routes = new ArrayList<>();

    private ApiServer(HttpServer http) {
        this.http = http;
        baseUrl = "http://127.0.0.1:" + http.getAddress().getPort();
        store = new Store(Store.loadData(baseUrl));
        AccountApi.register(this);
        CourseApi.register(this);
        ExamApi.register(this);
        SocialApi.register(this);
        UploadApi.register(this);
        SchoolApi.register(this);
        WebPages.register(this);
        http.createContext("/", this::dispatch);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "api-server");
            t.setDaemon(true);
            return t;
        }));
        http.start();
    }

    /** Starts the server on 127.0.0.1; port 0 picks a free port. */
    public static ApiServer start(int port) throws IOException {
        return new ApiServer(HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0));
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public void stop() {
        http.stop(0);
    }

    /** The last SMS code the gateway delivered to this number, or null. */
    public static String smsCode(String mobile) {
        return OUTBOX.get(mobile);
    }

    /**
     * Unlike a real SMS gateway, this sends nothing to a phone: the code is only kept in OUTBOX,
     * where smsCode reads it back, and printed to standard output.
     */
    static void deliverSms(String mobile, String code) {
        OUTBOX.put(mobile, code);
        System.out.println("[SMS to " + mobile + "] 您的验证码是 " + code + "，10 分钟内有效。");
    }

    public static void main(String[] args) throws IOException {
        log = true;
        ApiServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(server.getBaseUrl());
        System.out.flush();
        try {
            Thread.currentThread().join();
        } catch (InterruptedException e) {
            server.stop();
        }
    }

    // ---- routing

    interface Handler {
        Object handle(Call call) throws Exception;
    }

    private static class Route {
        final String method;
        final Pattern path;
        final Handler handler;

        Route(String method, String path, Handler handler) {
            this.method = method;
            this.path = Pattern.compile(path);
            this.handler = handler;
        }
    }

    /** path is a regex over the decoded path; its groups are the call's path arguments. */
    void route(String method, String path, Handler handler) {
        routes.add(new Route(method, path, handler));
    }

    private void dispatch(HttpExchange ex) throws IOException {
        try {
            Call call = new Call(this, ex);
            for (Route r : routes) {
                Matcher m = r.path.matcher(call.path);
                if (r.method.equals(call.method) && m.matches()) {
                    call.args = m;
                    Object out;
                    synchronized (store) {
                        out = r.handler.handle(call);
                    }
                    send(ex, call, 200, out);
                    return;
                }
            }
            throw new Failure(404, "no such endpoint: " + call.method + " " + call.path);
        } catch (Failure f) {
            send(ex, null, f.status, obj("error", f.getMessage()));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, null, 500, obj("error", String.valueOf(e)));
        } finally {
            ex.close();
        }
    }

    private void send(HttpExchange ex, Call call, int status, Object out) throws IOException {
        byte[] body;
        String type;
        if (out instanceof Reply) {
            Reply reply = (Reply) out;
            body = reply.body;
            type = reply.type;
            status = reply.status;
            reply.headers.forEach((k, v) -> ex.getResponseHeaders().add(k, v));
        } else {
            body = JSON.writeValueAsBytes(out);
            type = "application/json; charset=utf-8";
        }
        ex.getResponseHeaders().set("Content-Type", type);
        if (log) {
            System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + status);
        }
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(body);
            }
        }
    }

    // ---- what handlers use

    /** An HTTP error answer: {"error": message} with the status. */
    static class Failure extends RuntimeException {
        final int status;

        Failure(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    /** A non-JSON answer (a page, a file, a redirect). */
    static class Reply {
        final int status;
        final String type;
        final byte[] body;
        final Map<String, String> headers = new LinkedHashMap<>();

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Reply html(String html) {
            return new Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        }

        Reply header(String name, String value) {
            headers.put(name, value);
            return this;
        }
    }

    /** One request: its path arguments, query and form parameters, JSON body and caller. */
    static class Call {
        final ApiServer server;
        final String method;
        final String path;
        final Map<String, String> params = new LinkedHashMap<>();
        final byte[] body;
        final String contentType;
        final HttpExchange exchange;
        Matcher args;

        Call(ApiServer server, HttpExchange ex) throws IOException {
            this.server = server;
            this.exchange = ex;
            method = ex.getRequestMethod();
            path = ex.getRequestURI().getPath();
            body = ex.getRequestBody().readAllBytes();
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            contentType = type == null ? "" : type.toLowerCase();
            parseForm(ex.getRequestURI().getRawQuery());
            if (contentType.startsWith("application/x-www-form-urlencoded")) {
                parseForm(new String(body, StandardCharsets.UTF_8));
            }
        }

        private void parseForm(String form) {
            if (form == null || form.isEmpty()) {
                return;
            }
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }

        String base() {
            return server.baseUrl;
        }

        Store store() {
            return server.store;
        }

        String arg(int group) {
            return args.group(group);
        }

        long longArg(int group) {
            return Long.parseLong(args.group(group));
        }

        String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        String param(String name) {
            return params.get(name);
        }

        String require(String name) {
            String value = params.get(name);
            if (value == null || value.isEmpty()) {
                throw new Failure(422, "missing parameter " + name);
            }
            return value;
        }

        long longParam(String name) {
            try {
                return Long.parseLong(require(name));
            } catch (NumberFormatException e) {
                throw new Failure(422, "bad parameter " + name);
            }
        }

        int intParam(String name, int fallback) {
            String value = params.get(name);
            try {
                return value == null || value.isEmpty() ? fallback : Integer.parseInt(value);
            } catch (NumberFormatException e) {
                throw new Failure(422, "bad parameter " + name);
            }
        }

        JsonNode json() {
            try {
                return JSON.readTree(body);
            } catch (IOException e) {
                throw new Failure(400, "body is not JSON");
            }
        }

        /**
         * The caller: the token in the Authorization header (API calls), the token the WebView puts
         * in its User-Agent as "Authorization:<token>" (pages), or, outside /api/, the page session
         * cookie (the pages' audio recorder posts with it).
         */
        Store.Account account() {
            Store s = store();
            Store.Account a = s.byToken(header("Authorization"));
            if (a == null) {
                String agent = header("User-Agent");
                Matcher m = agent == null ? null : Pattern.compile("Authorization:(\\S+)").matcher(agent);
                if (m != null && m.find()) {
                    a = s.byToken(m.group(1));
                }
            }
            if (a == null && !path.startsWith("/api/")) {
                a = s.bySession(cookie(WebPages.SESSION_COOKIE));
            }
            return a;
        }

        /** The caller, or 401. */
        Store.Account user() {
            Store.Account a = account();
            if (a == null) {
                throw new Failure(401, "login required");
            }
            return a;
        }

        /** The baby named in the Baby header when it is the caller's, else the caller's active baby. */
        Store.Baby baby() {
            Store.Account a = account();
            if (a == null) {
                return null;
            }
            String id = header("Baby");
            if (id != null) {
                for (Store.Baby b : a.babies) {
                    if (String.valueOf(b.id).equals(id.trim())) {
                        return b;
                    }
                }
            }
            return a.activeBaby();
        }

        String cookie(String name) {
            String cookies = header("Cookie");
            if (cookies != null) {
                for (String c : cookies.split(";")) {
                    String[] kv = c.trim().split("=", 2);
                    if (kv.length == 2 && kv[0].equals(name)) {
                        return kv[1];
                    }
                }
            }
            return null;
        }

        /** page (1-based) and per (default 10) of a list. */
        <T> List<T> page(List<T> all) {
            int per = Math.max(1, intParam("per", 10));
            int page = Math.max(1, intParam("page", 1));
            int from = Math.min(all.size(), (page - 1) * per);
            return new ArrayList<>(all.subList(from, Math.min(all.size(), from + per)));
        }
    }

    // ---- JSON helpers

    /** An object from key, value pairs; values go through Jackson (null stays null). */
    static ObjectNode obj(Object... pairs) {
        ObjectNode o = JSON.createObjectNode();
        for (int i = 0; i < pairs.length; i += 2) {
            o.set((String) pairs[i], JSON.valueToTree(pairs[i + 1]));
        }
        return o;
    }

    static ArrayNode arr(Iterable<?> items) {
        ArrayNode a = JSON.createArrayNode();
        for (Object item : items) {
            a.add(JSON.<JsonNode>valueToTree(item));
        }
        return a;
    }

    static String time(Instant instant) {
        return TIME.format(instant);
    }

    static String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) {
            s.append(String.format("%02x", x));
        }
        return s.toString();
    }

    static int randomInt(int bound) {
        return RANDOM.nextInt(bound);
    }
}
