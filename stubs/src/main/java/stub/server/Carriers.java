// Stand-in for the carriers' number-auth gateway (sdk.numberauth.example: China Unicom's protocol
// that VerifyManager speaks, and the /carrier calls of the China Mobile and China Telecom SDK
// stand-ins) and for China Telecom's log collector (collect.logs.example), served beside the
// account server. The mobile network's subscriber is a setting (setSubscriber), as the phone's
// number is known to its network; the login tokens it hands out are the account server's.
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Carriers {

    private static final String HOST = "https://sdk.numberauth.example";

    private final AccountServer server;
    private final SecureRandom random = new SecureRandom();
    /** client id -> {secret, package} */
    private final Map<String, String[]> clients = new HashMap<>();
    /** one-time network codes and access codes -> number */
    private final Map<String, String> codes = new HashMap<>();
    private final List<String> collectedLogs = new ArrayList<>();
    private String subscriber;

    Carriers(AccountServer server) {
        this.server = server;
        server.addContext("/api-config/", e -> reply(e, this::getConfig));
        server.addContext("/api-net-id/", e -> reply(e, this::netId));
        server.addContext("/carrier/", e -> reply(e, this::carrier));
        server.addContext("/collect/custom/accountMsg", e -> reply(e, this::collect));
    }

    /** An app of the carriers' login: its id, its secret (or key) and, for China Unicom, its package. */
    public synchronized void addClient(String id, String secret, String packageName) {
        clients.put(id, new String[]{secret, packageName});
    }

    /** The number the mobile network knows the phone by (null: not on a mobile network). */
    public synchronized void setSubscriber(String mobile) {
        subscriber = mobile;
    }

    public synchronized List<String> collectedLogs() {
        return new ArrayList<>(collectedLogs);
    }

    // ---- China Unicom (VerifyManager) ----

    private JsonObject getConfig(HttpExchange e) throws Exception {
        String id = e.getRequestHeaders().getFirst("Client-Id");
        if (!signed(e, id)) {
            return result("100001", null);
        }
        JsonObject content = new JsonObject();
        content.addProperty("nisPortalAddress", HOST + "/api-net-id/portal");
        content.addProperty("appId", id);
        return result("0", content);
    }

    private JsonObject netId(HttpExchange e) throws Exception {
        Map<String, String> q = query(e);
        String path = e.getRequestURI().getPath();
        JsonObject json = new JsonObject();
        if (path.endsWith("/portal")) {
            if (!clients.containsKey(q.get("appid"))) {
                json.addProperty("code", "1");
                json.addProperty("msg", "应用未注册");
            } else {
                json.addProperty("authurl", HOST + "/api-net-id/auth");
            }
        } else if (path.endsWith("/auth/api")) {
            if (subscriber == null || !clients.containsKey(q.get("appid"))) {
                json.addProperty("result", "1");
            } else {
                json.addProperty("code", issue(subscriber));
                json.addProperty("province", "bj");
            }
        } else if (path.endsWith("/pre-net-id")) {
            String id = e.getRequestHeaders().getFirst("Client-Id");
            String number = codes.remove(String.valueOf(q.get("code")));
            String sign = "code=" + q.get("code") + "&deviceInfo=" + q.get("deviceInfo") + "&province=" + q.get("province")
                    + "&clientSecret=" + secret(id);
            if (!signed(e, id) || number == null || !AccountServer.md5(sign).equals(q.get("sign"))) {
                return result("1", null);
            }
            JsonObject content = new JsonObject();
            content.addProperty("Trace-Id", hex(8));
            content.addProperty("maskMobile", "86" + number.substring(0, 3) + "xxxx" + number.substring(7));
            content.addProperty("accessCode", issue(number));
            return result("0", content);
        } else if (path.endsWith("/login")) {
            String id = e.getRequestHeaders().getFirst("Client-Id");
            String number = codes.remove(String.valueOf(q.get("accessCode")));
            String sign = "accessCode=" + q.get("accessCode") + "&clientSecret=" + secret(id);
            if (!signed(e, id) || number == null || !AccountServer.md5(sign).equals(q.get("sign"))) {
                return result("1", null);
            }
            JsonObject content = new JsonObject();
            content.addProperty("accessToken", server.accounts().issueCarrierToken(number));
            return result("0", content);
        }
        return json;
    }

    /** Digest of $secret$id$timestamp$package$secret$, as VerifyManager signs its calls. */
    private boolean signed(HttpExchange e, String id) throws Exception {
        String[] client = clients.get(id);
        String auth = e.getRequestHeaders().getFirst("Authorization");
        return client != null && auth != null && auth.equals("Digest " + AccountServer.md5("$" + client[0] + "$" + id + "$"
                + e.getRequestHeaders().getFirst("Req-Timestamp") + "$" + client[1] + "$" + client[0] + "$"));
    }

    // ---- China Mobile and China Telecom SDK stand-ins ----

    /** /carrier/number and /carrier/token with appid and key: the masked number, and a login token for it. */
    private JsonObject carrier(HttpExchange e) throws IOException {
        Map<String, String> q = query(e);
        JsonObject json = new JsonObject();
        String[] client = clients.get(q.get("appid"));
        if (client == null || !client[0].equals(q.get("key"))) {
            json.addProperty("result", 1);
            json.addProperty("msg", "appid或appkey错误");
        } else if (subscriber == null) {
            json.addProperty("result", 2);
            json.addProperty("msg", "无法识别本机号码");
        } else {
            json.addProperty("result", 0);
            json.addProperty("number", subscriber.substring(0, 3) + "****" + subscriber.substring(7));
            if (e.getRequestURI().getPath().endsWith("/token")) {
                json.addProperty("token", server.accounts().issueCarrierToken(subscriber));
            }
        }
        return json;
    }

    // ---- China Telecom's log collector ----

    /** Body: the URL-encoded {"pkg":..., "logs":[...]} of LogUploader. */
    private JsonObject collect(HttpExchange e) throws IOException {
        String body = URLDecoder.decode(new String(AccountServer.readAll(e.getRequestBody()), StandardCharsets.UTF_8), "UTF-8");
        JsonArray logs = JsonParser.parseString(body).getAsJsonObject().getAsJsonArray("logs");
        for (int i = 0; i < logs.size(); i++) {
            collectedLogs.add(logs.get(i).toString());
        }
        server.log("collected " + logs.size() + " log entries");
        JsonObject json = new JsonObject();
        json.addProperty("code", 0);
        json.addProperty("count", logs.size());
        return json;
    }

    // ---- helpers ----

    interface Handler {
        JsonObject handle(HttpExchange e) throws Exception;
    }

    private void reply(HttpExchange e, Handler handler) throws IOException {
        byte[] out;
        try {
            synchronized (this) {
                out = handler.handle(e).toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception ex) {
            server.log("carriers error: " + ex);
            e.sendResponseHeaders(500, -1);
            e.close();
            return;
        }
        server.log("carriers " + e.getRequestURI().getPath() + " -> " + new String(out, StandardCharsets.UTF_8));
        e.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        e.sendResponseHeaders(200, out.length);
        try (OutputStream body = e.getResponseBody()) {
            body.write(out);
        }
    }

    private static JsonObject result(String result, JsonObject content) {
        JsonObject json = new JsonObject();
        json.addProperty("result", result);
        if (content != null) {
            json.add("content", content);
        }
        return json;
    }

    private String secret(String id) {
        String[] client = clients.get(id);
        return client == null ? null : client[0];
    }

    private String issue(String number) {
        String code = hex(12);
        codes.put(code, number);
        return code;
    }

    private String hex(int bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes; i++) {
            sb.append(String.format("%02x", random.nextInt(256)));
        }
        return sb.toString();
    }

    private static Map<String, String> query(HttpExchange e) throws IOException {
        Map<String, String> params = new HashMap<>();
        String raw = e.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }
}
