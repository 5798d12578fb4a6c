/*
 * Stand-in for the Juhe server (a game's server is not rebuilt here). It serves, on this machine
 * (localhost, PORT), what the app's settings point at: the CDN's server address, each call of
 * LittleApiImp, the user-centre and customer-service pages, and the game page of YOFI_GAME_URL with its
 * resources; it prints each request it gets. The start and the tests run it in their own process.
 */
package juheserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class JuheServerStub {
    public static final int PORT = 18631;
    public static final String BASE = "http://localhost:" + PORT + "/";
    private static JuheServerStub running;

    /** One request as the stand-in got it: the path's last segment and its form or query fields. */
    public static final class Call {
        public final String api;
        public final String path;
        public final Map<String, String> params;

        Call(String path, Map<String, String> params) {
            this.path = path;
            this.api = path.substring(path.lastIndexOf('/') + 1);
            this.params = params;
        }
    }

    // settings a test or the start may change
    public volatile String newestVersion = "1.0.0";
    public volatile int updateNeed = 1;
    public volatile int serverState = 1;
    public volatile String cdnServerUrl = BASE + "juhe/";

    private final List<Call> calls = new CopyOnWriteArrayList<>();
    private final Map<String, String> passwords = new ConcurrentHashMap<>();
    private final Map<String, String> userIds = new ConcurrentHashMap<>();
    private final Set<String> paidOrders = ConcurrentHashMap.newKeySet();

    public static synchronized JuheServerStub start() throws IOException {
        if (running == null) {
            HttpServer server = HttpServer.create(new InetSocketAddress("localhost", PORT), 0);
            JuheServerStub stub = new JuheServerStub();
            server.createContext("/", stub::handle);
            server.start();
            running = stub;
        }
        return running;
    }

    /** A test's own call: the order is paid from now on. */
    public void markPaid(String cpOrderId) {
        paidOrders.add(cpOrderId);
    }

    public List<Call> calls(String api) {
        List<Call> found = new ArrayList<>();
        for (Call call : calls) {
            if (call.api.equals(api)) {
                found.add(call);
            }
        }
        return found;
    }

    public void clearCalls() {
        calls.clear();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
        params.putAll(parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        Call call = new Call(path, params);
        calls.add(call);
        System.out.println("[juhe-server] " + exchange.getRequestMethod() + " " + path + " " + params);
        try {
            if (path.startsWith("/cdn/")) {
                send(exchange, 200, "text/plain", cdnServerUrl);
            } else if (path.startsWith("/game/")) {
                game(exchange, call);
            } else if (call.api.equals("userCenter") || call.api.equals("contact")) {
                send(exchange, 200, "text/html; charset=utf-8", "<html><body><h1>" + call.api + "</h1><p>" + params + "</p></body></html>");
            } else {
                JSONObject answer = api(call);
                if (answer == null) {
                    send(exchange, 404, "text/plain", "not found");
                } else {
                    send(exchange, 200, "application/json; charset=utf-8", answer.toString());
                }
            }
        } catch (JSONException e) {
            send(exchange, 400, "text/plain", String.valueOf(e.getMessage()));
        }
    }

    private JSONObject api(Call call) throws JSONException {
        Map<String, String> p = call.params;
        switch (call.api) {
            case "login": {
                JSONObject data = new JSONObject(p.get("data"));
                String name = data.getString("loginName");
                String password = data.getString("password");
                String known = passwords.putIfAbsent(name, password);
                if (known != null && !known.equals(password)) {
                    return result(1001, "账号或密码错误", null);
                }
                String userId = userIds.computeIfAbsent(name, n -> String.valueOf(10000 + userIds.size()));
                return result(0, "登录成功", new JSONObject().put("channelUserName", name)
                        .put("channelUserId", userId).put("token", UUID.randomUUID().toString()));
            }
            case "checkUpdate":
                if (newestVersion.equals(p.get("versionName"))) {
                    return result(0, "ok", new JSONObject().put("need", 0));
                }
                return result(0, "ok", new JSONObject().put("need", updateNeed)
                        .put("url", BASE + "download/mlbbgl-" + newestVersion + ".apk")
                        .put("content", "新版本" + newestVersion + "已发布，请更新"));
            case "pay":
                if (paidOrders.contains(p.get("cpOrderId"))) {
                    return result(0, "支付成功", new JSONObject().put("cpOrderId", p.get("cpOrderId")));
                }
                return result(2001, "订单未支付", null);
            case "serverState":
                return result(0, "ok", new JSONObject().put("state", serverState));
            case "sdkStage":
            case "gameStage":
            case "submitGameData":
                return result(0, "ok", null);
            default:
                return null;
        }
    }

    /** The game page, and any other file under /game/ as a small body the WebView must not cache. */
    private void game(HttpExchange exchange, Call call) throws IOException {
        if (call.api.equals("index.html")) {
            send(exchange, 200, "text/html; charset=utf-8", "<html><body><h1>game</h1></body></html>");
            return;
        }
        exchange.getResponseHeaders().set("Cache-Control", "no-store");
        String type = call.api.endsWith(".json") ? "application/json" : "application/octet-stream";
        send(exchange, 200, type, "{\"file\":\"" + call.api + "\"}");
    }

    private static JSONObject result(int code, String msg, JSONObject data) throws JSONException {
        JSONObject result = new JSONObject().put("code", code).put("msg", msg);
        return data == null ? result : result.put("data", data);
    }

    private static Map<String, String> parse(String encoded) {
        Map<String, String> params = new LinkedHashMap<>();
        if (encoded == null || encoded.isEmpty()) {
            return params;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return params;
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
