// Stand-in for the account server (passport.example, report.passport.example): a small HTTP server
// on this machine speaking what UrlBuilder/HttpRequest2 send, with its state in memory (Accounts),
// and the carriers' number-auth gateway and log collector beside it (Carriers).
package stub.server;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * Every call is one request to /request (POST form or GET query) with the common params of
 * UrlBuilder: method, from (app key), crypt_key (the request's DES key, RSA-encrypted with this
 * server's public key) and sig (md5 of the sorted key=value pairs plus the app secret). JSON replies
 * go back DES-encrypted with that key; errors found before it is read go back as plain JSON.
 * Other handlers join through addMethod (by method name) or addContext (by path).
 */
public class AccountServer {

    /** One account method. */
    public interface Method {
        Reply call(Call call) throws Exception;
    }

    /** The params and cookies of one call. */
    public static class Call {
        public final Map<String, String> params;
        public final Map<String, String> cookies;

        Call(Map<String, String> params, Map<String, String> cookies) {
            this.params = params;
            this.cookies = cookies;
        }

        public String param(String name) {
            String value = params.get(name);
            return value == null ? "" : value;
        }
    }

    /** A JSON object or raw bytes, with response headers. */
    public static class Reply {
        final JsonObject json;
        final byte[] bytes;
        final Map<String, List<String>> headers = new LinkedHashMap<>();

        Reply(JsonObject json, byte[] bytes) {
            this.json = json;
            this.bytes = bytes;
        }

        public static Reply ok(JsonObject json) {
            json.addProperty("errno", 0);
            json.addProperty("errmsg", "");
            return new Reply(json, null);
        }

        public static Reply error(int errno, String errmsg) {
            JsonObject json = new JsonObject();
            json.addProperty("errno", errno);
            json.addProperty("errmsg", errmsg);
            return new Reply(json, null);
        }

        public static Reply bytes(byte[] bytes) {
            return new Reply(null, bytes);
        }

        public Reply header(String name, String value) {
            headers.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
            return this;
        }
    }

    private final KeyPair keyPair;
    private final Map<String, String> apps = new ConcurrentHashMap<>();
    private final Map<String, Method> methods = new ConcurrentHashMap<>();
    private final Map<String, HttpHandler> contexts = new LinkedHashMap<>();
    private final Accounts accounts;
    private final Carriers carriers;
    private PrintStream log = System.out;
    private HttpServer server;

    public AccountServer() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(1024);
            keyPair = generator.generateKeyPair();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        accounts = new Accounts(this);
        carriers = new Carriers(this);
    }

    /** The public key as the client stores it (RsaKeyHolder's "key"): Base64 of its X.509 form. */
    public String publicKey() {
        return Base64.getEncoder().encodeToString(keyPair.getPublic().getEncoded());
    }

    public Accounts accounts() {
        return accounts;
    }

    public Carriers carriers() {
        return carriers;
    }

    public void addApp(String appKey, String appSecret) {
        apps.put(appKey, appSecret);
    }

    public void addMethod(String name, Method method) {
        methods.put(name, method);
    }

    /** A handler of its own protocol under a path (such as another host's API). */
    public void addContext(String path, HttpHandler handler) {
        contexts.put(path, handler);
        if (server != null) {
            server.createContext(path, handler);
        }
    }

    public void log(String line) {
        log.println("[account-server] " + line);
    }

    /** Port 0 takes a free one. Returns the address to set as account.server. */
    public String start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/request", this::handle);
        for (Map.Entry<String, HttpHandler> context : contexts.entrySet()) {
            server.createContext(context.getKey(), context.getValue());
        }
        server.start();
        log("listening on " + address());
        return address();
    }

    public String address() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] out;
        try {
            Map<String, String> params = new HashMap<>();
            parseForm(exchange.getRequestURI().getRawQuery(), params);
            parseForm(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8), params);
            Map<String, String> cookies = new HashMap<>();
            String cookieHeader = exchange.getRequestHeaders().getFirst("Cookie");
            if (cookieHeader != null) {
                for (String pair : cookieHeader.split(";")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0) {
                        cookies.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
                    }
                }
            }
            Reply reply = dispatch(params, cookies);
            for (Map.Entry<String, List<String>> header : reply.headers.entrySet()) {
                for (String value : header.getValue()) {
                    exchange.getResponseHeaders().add(header.getKey(), value);
                }
            }
            out = reply.bytes;
        } catch (Exception e) {
            log("error: " + e);
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
            return;
        }
        exchange.sendResponseHeaders(200, out.length == 0 ? -1 : out.length);
        try (OutputStream body = exchange.getResponseBody()) {
            body.write(out);
        }
    }

    private Reply dispatch(Map<String, String> params, Map<String, String> cookies) throws Exception {
        String action = params.get("method");
        String secret = apps.get(String.valueOf(params.get("from")));
        if (secret == null) {
            return plain(Reply.error(1001, "应用未注册"));
        }
        if (!sign(params, secret).equals(params.get("sig"))) {
            return plain(Reply.error(1002, "签名错误"));
        }
        String desKey;
        try {
            Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            rsa.init(Cipher.DECRYPT_MODE, keyPair.getPrivate());
            desKey = new String(rsa.doFinal(Base64.getDecoder().decode(params.get("crypt_key"))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return plain(new Reply(null, "{\"errno\":\"1021001\",\"errmsg\":\"RSA\u89e3\u5bc6\u9519\u8bef\"}".getBytes(StandardCharsets.UTF_8)));
        }
        Method method = methods.get(String.valueOf(action));
        Reply reply = method != null ? method.call(new Call(params, cookies)) : Reply.error(1003, "未知的接口");
        if (reply.json != null) {
            log(action + " -> " + reply.json.get("errno"));
            Reply encrypted = new Reply(null, des(reply.json.toString(), desKey).getBytes(StandardCharsets.UTF_8));
            encrypted.headers.putAll(reply.headers);
            return encrypted;
        }
        log(action + " -> " + reply.bytes.length + " bytes");
        return reply;
    }

    private Reply plain(Reply reply) {
        log("refused: " + (reply.json != null ? reply.json : new String(reply.bytes, StandardCharsets.UTF_8)));
        return reply.json != null ? new Reply(null, reply.json.toString().getBytes(StandardCharsets.UTF_8)) : reply;
    }

    /** The RSA-encrypted text the client sends (such as checkWeakPwd's pwd), or null. */
    String decryptRsa(String base64) {
        try {
            Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            rsa.init(Cipher.DECRYPT_MODE, keyPair.getPrivate());
            return new String(rsa.doFinal(Base64.getDecoder().decode(base64)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    private static String sign(Map<String, String> params, String secret) throws Exception {
        List<String> pairs = new ArrayList<>();
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (!param.getKey().equals("sig")) {
                pairs.add(param.getKey() + "=" + param.getValue());
            }
        }
        Collections.sort(pairs);
        return md5(String.join("", pairs) + secret);
    }

    static String md5(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    /** DES/CBC with the key as IV, Base64 without padding: what DesCipher2.decrypt reads. */
    private static String des(String text, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key.getBytes())),
                new IvParameterSpec(key.getBytes()));
        return Base64.getEncoder().withoutPadding().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }

    private static void parseForm(String form, Map<String, String> into) throws IOException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toByteArray();
    }

    /** Command line: [port (default 8089)] [appKey=appSecret ...]. Runs until stopped. */
    public static void main(String[] args) throws Exception {
        AccountServer server = new AccountServer();
        int port = 8089;
        for (String arg : args) {
            int eq = arg.indexOf('=');
            if (eq > 0) {
                server.addApp(arg.substring(0, eq), arg.substring(eq + 1));
            } else {
                port = Integer.parseInt(arg);
            }
        }
        server.start(port);
        server.log("public key (client prefs qihoo360_accounts_httprsapubkey, key \"key\"): " + server.publicKey());
    }
}
