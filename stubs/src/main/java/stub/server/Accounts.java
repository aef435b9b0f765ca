// Stand-in for the account server's state and methods (see AccountServer): accounts, SMS codes
// (written to the log), captchas, Q/T sessions, third-party bindings and the error log, in memory.
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import stub.server.AccountServer.Call;
import stub.server.AccountServer.Reply;

public class Accounts {

    public static final int ERR_NO_ACCOUNT = 1036;
    public static final int ERR_ACCOUNT_EXISTS = 1037;
    public static final int ERR_NOT_LOGGED_IN = 1040;
    public static final int ERR_BAD_PHONE = 1105;
    public static final int ERR_REGISTERED = 1106;
    public static final int ERR_WEAK_PWD = 1110;
    public static final int ERR_WRONG_PWD = 5009;
    public static final int ERR_NEED_CAPTCHA = 5010;
    public static final int ERR_WRONG_CAPTCHA = 5011;
    public static final int ERR_WRONG_SMS_CODE = 5012;
    public static final int ERR_CARRIER_TOKEN = 5013;
    public static final int ERR_BOUND_ELSEWHERE = 5049;
    public static final int ERR_EMAIL_INACTIVE = 20000;
    public static final int ERR_DYNAMIC_PWD = 155000;

    /** Wrong passwords an account may take before its logins need a captcha. */
    static final int FAILS_BEFORE_CAPTCHA = 2;

    static class User {
        String qid, username, mobile = "", email = "", pwdMd5 = "", nickname, headPic = "";
        int fails;
        boolean weak, leaked, inactive, guarded;
        final Map<String, String> custom = new HashMap<>();
    }

    static class Sms {
        String code, vt;
        int sends;
    }

    private final AccountServer server;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, User> byName = new HashMap<>();
    private final Map<String, User> byQid = new HashMap<>();
    private final Map<String, Sms> sms = new HashMap<>();
    private final Map<String, String> captchas = new HashMap<>();
    private final Map<String, String> sessions = new HashMap<>();
    private final Map<String, String> bindings = new HashMap<>();
    private final Map<String, String> carrierTokens = new HashMap<>();
    private final Map<String, JsonObject> trustedApps = new HashMap<>();
    private final List<String> logs = new ArrayList<>();
    private final Map<String, byte[]> headPics = new HashMap<>();
    private final JsonObject appConfig = new JsonObject();
    private int nextQid = 100000001;

    Accounts(AccountServer server) {
        this.server = server;
        appConfig.addProperty("cmLoginShow", true);
        appConfig.addProperty("cuLoginShow", true);
        appConfig.addProperty("ctLoginShow", true);
        add("UserIntf.login", this::login);
        add("UserIntf.getCaptcha", this::getCaptcha);
        add("UserIntf.checkAccount", c -> find(c.param("account")) != null ? Reply.ok(new JsonObject())
                : phone(c.param("account")) == null ? Reply.error(ERR_BAD_PHONE, "手机号格式不正确") : Reply.error(ERR_NO_ACCOUNT, "账号不存在"));
        add("UserIntf.logout", this::logout);
        add("UserIntf.reportLog", this::reportLog);
        add("UserIntf.modifyNickName", c -> modify(c, "nickname"));
        add("UserIntf.modifyUserName", c -> modify(c, "username"));
        add("UserIntf.modifyUserHeadShot", c -> modify(c, "head_pic"));
        add("CommonAccount.sendSmsCodeNew", this::sendSmsCode);
        add("CommonAccount.checkWeakPwd", this::checkWeakPwd);
        add("CommonAccount.register", this::register);
        add("CommonAccount.findAccountPwd", this::findAccountPwd);
        add("CommonAccount.getSortStateList", this::getSortStateList);
        add("CommonAccount.checkAccountExist", c -> find(c.param("account")) != null
                ? Reply.error(ERR_ACCOUNT_EXISTS, "账号已存在") : Reply.ok(new JsonObject()));
        add("CommonAccount.oauthLogin", this::oauthLogin);
        add("CommonAccount.getUserInfo", c -> withUser(c, u -> loggedIn(Reply.ok(new JsonObject()), "data", u, c.cookies.get("Q"))));
        add("CommonAccount.getUserCustomInfo", c -> withUser(c, u -> data(customOf(u))));
        add("CommonAccount.modifyUserCustomInfo", this::modifyCustom);
        add("CommonAccount.getAppConfigInfo", c -> data(appConfig.deepCopy()));
        add("CommonAccount.checkMobileApp", this::checkMobileApp);
        add("UserInfo.bindThird", this::bindThird);
        server.addContext("/head/", this::headPic);
    }

    private void add(String name, AccountServer.Method method) {
        server.addMethod(name, call -> {
            synchronized (this) {
                return method.call(call);
            }
        });
    }

    // ---- the state read and set in-process: codes, captchas, carrier tokens, apps and accounts ----

    /** The last SMS code sent to the account (also written to the log). */
    public synchronized String smsCode(String account) {
        Sms s = sms.get(phone(account));
        return s != null ? s.code : null;
    }

    /** The text of a captcha (also written to the log). */
    public synchronized String captchaText(String id) {
        return captchas.get(id);
    }

    /** A one-time carrier token (cmtoken, cttoken or cuAccessToken) for the given number. */
    public synchronized String issueCarrierToken(String mobile) {
        String token = hex(16);
        carrierTokens.put(token, phone(mobile));
        return token;
    }

    /** Which one-tap logins getAppConfigInfo shows: key cmLoginShow, cuLoginShow or ctLoginShow. */
    public synchronized void setAppConfig(String key, boolean show) {
        appConfig.addProperty(key, show);
    }

    /** An app that checkMobileApp answers for, by package and signature hash. */
    public synchronized void trustApp(String pkg, String sig, int flags, int values, String body) {
        JsonObject item = new JsonObject();
        item.addProperty("flags", flags);
        item.addProperty("values", values);
        item.addProperty("body", body);
        trustedApps.put(pkg + "/" + sig, item);
    }

    /**
     * An account made elsewhere (a phone, an e-mail or a user name) with its password. Flags:
     * "inactive" (an e-mail not activated yet), "guarded" (login protection: its logins are
     * refused with 155000 and the guard app's download), "leaked" (its password was found in a leak).
     */
    public synchronized void addUser(String account, String password, String... flags) throws Exception {
        User user = phone(account) != null ? findOrCreate(phone(account)) : create();
        if (phone(account) == null) {
            byName.remove(user.username);
            user.username = account.trim().toLowerCase();
            user.email = account.contains("@") ? user.username : "";
            byName.put(user.username, user);
        }
        user.pwdMd5 = AccountServer.md5(password);
        List<String> set = java.util.Arrays.asList(flags);
        user.inactive = set.contains("inactive");
        user.guarded = set.contains("guarded");
        user.leaked = set.contains("leaked");
    }

    /**
     * What the change-password web page does on this server: the session's account gets the new
     * password, the old session ends and a new one starts. Returns its {qid, Q, T}, or null when
     * the Q/T pair names no live session.
     */
    public synchronized String[] changePassword(String q, String t, String password) throws Exception {
        String session = q != null ? sessions.get(q) : null;
        if (session == null || !session.endsWith("/" + t)) {
            return null;
        }
        sessions.remove(q);
        return setPassword(byQid.get(session.substring(0, session.indexOf('/'))), password);
    }

    /**
     * What the find-password web page does once the account's owner is verified: the new password
     * and a new session. Returns its {qid, Q, T}, or null for an unknown account.
     */
    public synchronized String[] resetPassword(String account, String password) throws Exception {
        User user = find(account);
        return user == null ? null : setPassword(user, password);
    }

    private String[] setPassword(User user, String password) throws Exception {
        user.pwdMd5 = AccountServer.md5(password);
        user.weak = isWeak(password);
        user.leaked = false;
        user.fails = 0;
        String q = hex(16);
        String t = hex(16);
        sessions.put(q, user.qid + "/" + t);
        return new String[] {user.qid, q, t};
    }

    public synchronized List<String> reportedLogs() {
        return new ArrayList<>(logs);
    }

    // ---- methods ----

    private Reply login(Call c) throws Exception {
        String carrierToken = !c.param("cmtoken").isEmpty() ? c.param("cmtoken")
                : !c.param("cttoken").isEmpty() ? c.param("cttoken") : c.param("cuAccessToken");
        User user;
        if (!carrierToken.isEmpty()) {
            String mobile = carrierTokens.remove(carrierToken);
            if (mobile == null) {
                return Reply.error(ERR_CARRIER_TOKEN, "本机号码认证失败");
            }
            user = findOrCreate(mobile);
        } else if (!c.param("smscode").isEmpty()) {
            Reply wrong = checkSmsCode(c.param("username"), c.param("smscode"));
            if (wrong != null) {
                return wrong;
            }
            user = findOrCreate(phone(c.param("username")));
        } else {
            user = find(c.param("username"));
            if (user == null) {
                return Reply.error(ERR_NO_ACCOUNT, "账号不存在");
            }
            if (user.fails >= FAILS_BEFORE_CAPTCHA) {
                Reply wrong = checkCaptcha(c);
                if (wrong != null) {
                    return wrong;
                }
            }
            if (!user.pwdMd5.equals(c.param("password"))) {
                user.fails++;
                return Reply.error(ERR_WRONG_PWD, "账号或密码错误");
            }
            user.fails = 0;
            user.weak = isWeak(c.param("x"));
            if (user.inactive) {
                JsonObject detail = new JsonObject();
                detail.addProperty("loginEmail", user.email);
                detail.addProperty("mailHostUrl", "");
                return withDetail(Reply.error(ERR_EMAIL_INACTIVE, "邮箱未激活"), detail);
            }
        }
        if (user.guarded) {
            JsonObject detail = new JsonObject();
            detail.addProperty("downloadUrl", "http://passport.example/download/guard.apk");
            return withDetail(Reply.error(ERR_DYNAMIC_PWD, "该帐号已开启登录保护，请使用动态密码登录"), detail);
        }
        return loggedIn(Reply.ok(new JsonObject()), "user", user, null);
    }

    private Reply getCaptcha(Call c) throws Exception {
        String id = hex(8);
        String text = code("ABCDEFGHJKLMNPQRSTUVWXYZ23456789", 4);
        captchas.put(id, text);
        server.log("captcha " + id + ": " + text);
        System.setProperty("java.awt.headless", "true");
        BufferedImage image = new BufferedImage(100, 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 100, 40);
        g.setColor(Color.DARK_GRAY);
        g.setFont(new Font(Font.MONOSPACED, Font.BOLD, 26));
        g.drawString(text, 14, 30);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return Reply.bytes(png.toByteArray()).header("sc", id);
    }

    private Reply logout(Call c) {
        return withUser(c, u -> {
            sessions.remove(c.cookies.get("Q"));
            JsonObject json = new JsonObject();
            json.addProperty("data", true);
            return Reply.ok(json);
        });
    }

    private Reply reportLog(Call c) {
        String line = c.param("log_type") + " " + c.param("log_key") + " " + c.param("log_msg");
        logs.add(line);
        server.log("reported: " + line);
        JsonObject json = new JsonObject();
        json.addProperty("data", true);
        return Reply.ok(json);
    }

    private Reply modify(Call c, String field) {
        return withUser(c, u -> {
            String value = c.param(field);
            if (field.equals("nickname")) {
                u.nickname = value;
            } else if (field.equals("username")) {
                if (value.isEmpty() || byName.containsKey(value.toLowerCase())) {
                    return Reply.error(ERR_ACCOUNT_EXISTS, "用户名不可用");
                }
                byName.remove(u.username.toLowerCase());
                u.username = value;
                byName.put(value.toLowerCase(), u);
            } else {
                // the picture arrives Base64-encoded and is served at a URL of this server
                String id = hex(8);
                headPics.put(id, Base64.getMimeDecoder().decode(value));
                u.headPic = server.address() + "/head/" + id;
            }
            return loggedIn(Reply.ok(new JsonObject()), "data", u, c.cookies.get("Q"));
        });
    }

    /** GET /head/<id>: an uploaded head shot. */
    private void headPic(HttpExchange e) throws IOException {
        byte[] picture;
        synchronized (this) {
            picture = headPics.get(e.getRequestURI().getPath().substring("/head/".length()));
        }
        if (picture == null) {
            e.sendResponseHeaders(404, -1);
            e.close();
            return;
        }
        e.sendResponseHeaders(200, picture.length);
        try (OutputStream body = e.getResponseBody()) {
            body.write(picture);
        }
    }

    private Reply modifyCustom(Call c) {
        return withUser(c, u -> {
            for (Map.Entry<String, String> param : c.params.entrySet()) {
                if (!PROTOCOL_PARAMS.contains(param.getKey())) {
                    u.custom.put(param.getKey(), param.getValue());
                }
            }
            return loggedIn(data(customOf(u)), "user", u, c.cookies.get("Q"));
        });
    }

    private static final List<String> PROTOCOL_PARAMS = java.util.Arrays.asList(
            "method", "from", "v", "lang", "crypt_key", "sig", "ui_ver");

    private Reply sendSmsCode(Call c) {
        String mobile = phone(c.param("account"));
        if (mobile == null) {
            return Reply.error(ERR_BAD_PHONE, "手机号格式不正确");
        }
        boolean registered = byName.containsKey(mobile);
        if (c.param("condition").equals("2") && registered) {
            return Reply.error(ERR_REGISTERED, "该手机号已注册");
        }
        if (c.param("condition").equals("1") && !registered) {
            return Reply.error(ERR_NO_ACCOUNT, "账号不存在");
        }
        Sms s = sms.computeIfAbsent(mobile, k -> new Sms());
        if (!c.param("sc").isEmpty()) {
            Reply wrong = checkCaptcha(c);
            if (wrong != null) {
                return wrong;
            }
        } else if (s.sends > 0 && (s.vt == null || !s.vt.equals(c.param("vt")))) {
            return Reply.error(ERR_NEED_CAPTCHA, "请输入图形验证码");
        }
        s.sends++;
        s.code = code("0123456789", 6);
        s.vt = hex(8);
        server.log("SMS code for " + mobile + ": " + s.code);
        JsonObject json = new JsonObject();
        json.addProperty("data", true);
        json.addProperty("vt", s.vt);
        json.addProperty("safemobile", mask(mobile));
        json.addProperty("consume", 0);
        return Reply.ok(json);
    }

    private Reply checkWeakPwd(Call c) {
        String pwd = server.decryptRsa(c.param("pwd"));
        if (pwd == null) {
            return Reply.error(1021001, "RSA解密错误");
        }
        return isWeak(pwd) ? Reply.error(ERR_WEAK_PWD, "密码过于简单，请重新设置") : Reply.ok(new JsonObject());
    }

    private Reply register(Call c) throws Exception {
        String mobile = phone(c.param("account"));
        if (mobile == null) {
            return Reply.error(ERR_BAD_PHONE, "手机号格式不正确");
        }
        if (byName.containsKey(mobile)) {
            return Reply.error(ERR_REGISTERED, "该手机号已注册");
        }
        Reply wrong = checkSmsCode(mobile, c.param("smscode"));
        if (wrong != null) {
            return wrong;
        }
        User user = findOrCreate(mobile);
        user.pwdMd5 = c.param("password");
        return loggedIn(Reply.ok(new JsonObject()), "data", user, null);
    }

    private Reply findAccountPwd(Call c) {
        User user = find(c.param("account"));
        if (user == null) {
            return Reply.error(ERR_NO_ACCOUNT, "账号不存在");
        }
        Reply wrong = checkSmsCode(c.param("account"), c.param("smscode"));
        if (wrong != null) {
            return wrong;
        }
        user.pwdMd5 = c.param("newpwd");
        user.fails = 0;
        return c.param("autoLogin").equals("1") ? loggedIn(Reply.ok(new JsonObject()), "user", user, null) : Reply.ok(new JsonObject());
    }

    private Reply getSortStateList(Call c) {
        String[][] groups = {{"常用", "中国", "+86", "\\s*[0-9]{11}"},
                {"A", "澳门", "+853", "\\s*[0-9]{8}"},
                {"M", "美国", "+1", "\\s*[0-9]{10}"},
                {"T", "台湾", "+886", "\\s*[0-9]{9}"},
                {"X", "香港", "+852", "\\s*[0-9]{8}"}};
        JsonArray list = new JsonArray();
        for (String[] group : groups) {
            JsonObject zone = new JsonObject();
            zone.addProperty("state", group[1]);
            zone.addProperty("zone", group[2]);
            zone.addProperty("pattern", group[3]);
            JsonArray datas = new JsonArray();
            datas.add(zone);
            JsonObject item = new JsonObject();
            item.addProperty("key", group[0]);
            item.add("datas", datas);
            list.add(item);
        }
        JsonObject json = new JsonObject();
        json.addProperty("data", list.toString());
        return Reply.ok(json);
    }

    private Reply oauthLogin(Call c) throws Exception {
        String openId = !c.param("openid").isEmpty() ? c.param("openid") : AccountServer.md5(c.param("code"));
        String accessToken = !c.param("access_token").isEmpty() ? c.param("access_token") : c.param("code");
        String key = c.param("platform") + "/" + openId;
        User user = byQid.get(bindings.get(key));
        if (user == null && !c.param("mobile").isEmpty()) {
            Reply wrong = checkSmsCode(c.param("mobile"), c.param("smscode"));
            if (wrong != null) {
                return wrong;
            }
            user = findOrCreate(phone(c.param("mobile")));
            if (!c.param("password").isEmpty()) {
                user.pwdMd5 = c.param("password");
            }
        } else if (user == null && c.param("skip_fill").equals("1")) {
            user = create();
        } else if (user == null) {
            JsonObject tokenInfo = new JsonObject();
            tokenInfo.addProperty("access_token", accessToken);
            tokenInfo.addProperty("openid", openId);
            JsonObject json = new JsonObject();
            json.add("token_info", tokenInfo);
            json.addProperty("must", true);
            return Reply.ok(json);
        }
        bindings.put(key, user.qid);
        return loggedIn(Reply.ok(new JsonObject()), "user", user, null);
    }

    private Reply checkMobileApp(Call c) {
        JsonObject data = new JsonObject();
        for (com.google.gson.JsonElement element : JsonParser.parseString(c.param("authPkgs")).getAsJsonArray()) {
            JsonObject app = element.getAsJsonObject();
            String pkg = app.has("pkg") ? app.get("pkg").getAsString() : "";
            JsonObject trusted = trustedApps.get(pkg + "/" + (app.has("sig") ? app.get("sig").getAsString() : ""));
            if (trusted != null) {
                JsonObject item = trusted.deepCopy();
                item.add("id", app.get("id"));
                data.add(pkg, item);
            }
        }
        return data(data);
    }

    private Reply bindThird(Call c) throws Exception {
        return withUser(c, u -> {
            String openId = !c.param("openid").isEmpty() ? c.param("openid") : md5(c.param("code"));
            String key = c.param("platform") + "/" + openId;
            User other = byQid.get(bindings.get(key));
            if (other != null && other != u) {
                JsonObject data = new JsonObject();
                data.addProperty("nickname", other.nickname);
                data.addProperty("mobile", mask(other.mobile));
                data.addProperty("binduid", openId);
                data.addProperty("bindqid", other.qid);
                JsonObject json = new JsonObject();
                json.addProperty("errno", ERR_BOUND_ELSEWHERE);
                json.addProperty("errmsg", "该账号已绑定其他用户");
                json.add("data", data);
                return new Reply(json, null);
            }
            bindings.put(key, u.qid);
            JsonObject json = new JsonObject();
            json.addProperty("data", true);
            return Reply.ok(json);
        });
    }

    // ---- helpers ----

    interface UserMethod {
        Reply call(User user);
    }

    /** Runs the method for the user whose Q/T cookies name a live session. */
    private Reply withUser(Call c, UserMethod method) {
        String q = c.cookies.get("Q");
        String t = c.cookies.get("T");
        String session = q != null ? sessions.get(q) : null;
        if (session == null || !session.endsWith("/" + t)) {
            return Reply.error(ERR_NOT_LOGGED_IN, "登录状态已失效，请重新登录");
        }
        return method.call(byQid.get(session.substring(0, session.indexOf('/'))));
    }

    /** Puts the user under key, with Q/T in the body and in Set-Cookie: the given session or a new one. */
    private Reply loggedIn(Reply reply, String key, User user, String q) {
        String t;
        if (q == null) {
            q = hex(16);
            t = hex(16);
            sessions.put(q, user.qid + "/" + t);
        } else {
            String session = sessions.get(q);
            t = session.substring(session.indexOf('/') + 1);
        }
        JsonObject json = new JsonObject();
        json.addProperty("qid", user.qid);
        json.addProperty("username", user.username);
        json.addProperty("loginemail", user.email);
        json.addProperty("nickname", user.nickname);
        json.addProperty("q", q);
        json.addProperty("t", t);
        json.addProperty("head_pic", user.headPic);
        json.addProperty("head_flag", user.headPic.isEmpty() ? 0 : 1);
        JsonObject secMobile = new JsonObject();
        secMobile.addProperty("zone", user.mobile.startsWith("+86") ? "+86" : "");
        secMobile.addProperty("number", mask(user.mobile));
        json.add("secmobile", secMobile);
        json.addProperty("mobile", local(user.mobile));
        json.addProperty("secemail", user.email);
        JsonObject weak = new JsonObject();
        weak.addProperty("is_weak", user.weak);
        weak.addProperty("noticeWhenWeak", user.weak);
        weak.addProperty("is_leak", user.leaked);
        weak.addProperty("noticeWhenLeak", user.leaked);
        json.add("weak_info", weak);
        reply.json.add(key, json);
        return reply.header("Set-Cookie", "Q=" + q + "; path=/").header("Set-Cookie", "T=" + t + "; path=/");
    }

    private static Reply withDetail(Reply reply, JsonObject detail) {
        reply.json.add("errdetail", detail);
        return reply;
    }

    private static Reply data(JsonObject data) {
        JsonObject json = new JsonObject();
        json.add("data", data);
        return Reply.ok(json);
    }

    private static JsonObject customOf(User u) {
        JsonObject custom = new JsonObject();
        for (Map.Entry<String, String> entry : u.custom.entrySet()) {
            custom.addProperty(entry.getKey(), entry.getValue());
        }
        return custom;
    }

    private Reply checkCaptcha(Call c) {
        if (c.param("sc").isEmpty() || c.param("uc").isEmpty()) {
            return Reply.error(ERR_NEED_CAPTCHA, "请输入图形验证码");
        }
        String text = captchas.remove(c.param("sc"));
        return text != null && text.equalsIgnoreCase(c.param("uc")) ? null : Reply.error(ERR_WRONG_CAPTCHA, "图形验证码错误");
    }

    /** The code is used up when it matches. */
    private Reply checkSmsCode(String account, String code) {
        Sms s = sms.get(phone(account));
        if (s == null || s.code == null || !s.code.equals(code)) {
            return Reply.error(ERR_WRONG_SMS_CODE, "短信验证码错误");
        }
        s.code = null;
        s.sends = 0;
        return null;
    }

    /** "+86" and 11 digits, "13800000000", or another "+<code><number>"; else null. */
    static String phone(String account) {
        String a = account == null ? "" : account.trim();
        if (a.matches("1\\d{10}")) {
            return "+86" + a;
        }
        return a.matches("\\+\\d{7,15}") ? a : null;
    }

    private User find(String account) {
        String mobile = phone(account);
        return byName.get(mobile != null ? mobile : String.valueOf(account).trim().toLowerCase());
    }

    private User findOrCreate(String mobile) {
        User user = byName.get(mobile);
        if (user == null) {
            user = create();
            user.mobile = mobile;
            byName.put(mobile, user);
        }
        return user;
    }

    private User create() {
        User user = new User();
        user.qid = String.valueOf(nextQid++);
        user.username = "u" + user.qid;
        user.nickname = user.username;
        byName.put(user.username, user);
        byQid.put(user.qid, user);
        return user;
    }

    /** Under 8 characters, one repeated character, or only digits or only letters. */
    static boolean isWeak(String pwd) {
        return pwd.length() < 8 || pwd.matches("(.)\\1*") || pwd.matches("\\d+") || pwd.matches("[a-zA-Z]+");
    }

    private static String local(String mobile) {
        return mobile.startsWith("+86") ? mobile.substring(3) : mobile;
    }

    /** 138****0000 for a number of the mainland; others as they are. */
    private static String mask(String mobile) {
        String number = local(mobile);
        return number.length() == 11 ? number.substring(0, 3) + "****" + number.substring(7) : number;
    }

    private String hex(int bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes; i++) {
            sb.append(String.format("%02x", random.nextInt(256)));
        }
        return sb.toString();
    }

    private String code(String chars, int length) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append(chars.charAt(random.nextInt(chars.length())));
        }
        return sb.toString();
    }

    private static String md5(String text) {
        try {
            return AccountServer.md5(text);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
