package accountx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import stub.server.AccountServer;
import stub.server.Accounts;

/**
 * The account calls of the request stack against the account server stand-in, reached through
 * account.server.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountRequestTest {

    private AccountServer server;
    private Context context;
    private AccountConfig config;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        context = RuntimeEnvironment.getApplication();
        config = AccountConfig.getInstance();
    }

    @After
    public void tearDown() {
        StandInServer.stop(server);
    }

    @Test
    public void registerWithSmsCodeThenLogInWithPasswordAndWithSmsCode() {
        TokenInfo registered = register("+8613800000001", "abc12345");
        assertFalse(registered.qid.isEmpty());
        assertFalse(registered.qToken.isEmpty());

        Object byPassword = login("+8613800000001", "abc12345", null, null);
        assertEquals(registered.qid, ((TokenInfo) byPassword).qid);

        assertEquals("sent", sendSms("+8613800000001", "0"));
        String code = server.accounts().smsCode("+8613800000001");
        AtomicReference<Object> result = new AtomicReference<>();
        new LoginHelper(context, config, loginCallback(result))
                .loginWithSmsCode("+8613800000001", code, null, null, "s", "bool", null);
        TokenInfo bySms = (TokenInfo) await(result);
        assertEquals(registered.qid, bySms.qid);
        assertEquals("138****0001", bySms.secMobile);
    }

    @Test
    public void wrongPasswordsReachTheCallbackThenACaptchaIsAskedForAndAnswered() {
        register("+8613800000002", "abc12345");
        for (int i = 0; i < 2; i++) {
            assertEquals("error 10000 " + Accounts.ERR_WRONG_PWD, login("+8613800000002", "wrong999", null, null));
        }
        assertEquals("need captcha", login("+8613800000002", "abc12345", null, null));

        CaptchaImage captcha = fetchCaptcha();
        assertEquals("\u0089PNG", new String(captcha.imageData, 0, 4, StandardCharsets.ISO_8859_1));
        assertEquals("wrong captcha", login("+8613800000002", "abc12345", captcha.captchaId, "0000"));

        captcha = fetchCaptcha();
        String text = server.accounts().captchaText(captcha.captchaId);
        assertTrue(login("+8613800000002", "abc12345", captcha.captchaId, text) instanceof TokenInfo);
    }

    @Test
    public void aWeakPasswordIsRefused() {
        AtomicReference<Object> weak = new AtomicReference<>();
        new CheckAccountTask(context, config, actionCallback(weak)).checkWeakPwd("13800000003", "12345678");
        assertEquals("error 10000 " + Accounts.ERR_WEAK_PWD, await(weak));

        AtomicReference<Object> strong = new AtomicReference<>();
        new CheckAccountTask(context, config, actionCallback(strong)).checkWeakPwd("13800000003", "abc12345");
        assertEquals("ok", await(strong));
    }

    @Test
    public void userInfoIsFetchedWithQAndT() {
        TokenInfo token = register("+8613800000004", "abc12345");

        AtomicReference<Object> result = new AtomicReference<>();
        new UserInfoRequester(context, config, tokenCallback(result)).getUserInfo(token.qid, token.qToken, token.tToken);
        TokenInfo info = (TokenInfo) await(result);
        assertEquals(token.qid, info.qid);
        assertEquals(token.tToken, info.tToken);

        AtomicReference<Object> stale = new AtomicReference<>();
        new UserInfoRequester(context, config, tokenCallback(stale)).getUserInfo(token.qid, token.qToken, "other");
        assertEquals("error 10000 " + Accounts.ERR_NOT_LOGGED_IN, await(stale));
    }

    @Test
    public void smsToARegisteredNumberAndRepeatedSendsAskForMore() {
        register("+8613800000005", "abc12345");
        assertEquals("error 10000 " + Accounts.ERR_REGISTERED, sendSms("+8613800000005", "2"));
        assertEquals("sent", sendSms("+8613800000006", "0"));
        assertEquals("need captcha", sendSms("+8613800000006", "0"));
    }

    @Test
    public void typedRequestsAndTheAppCheckReadTheData() {
        AtomicReference<Object> result = new AtomicReference<>();
        new AccountRequester(context, config, new ApiCallback() {
            public void onSuccess(GenericResponse response) {
                result.set(response.getJsonValue());
            }

            public void onError(int type, int errNo, String error, GenericResponse response) {
                result.set("error " + type + " " + errNo);
            }
        }).request("CommonAccount.getAppConfigInfo", null, null, AccountApi.ResponseTemplate.RESPONSE_JSONOBJECT);
        assertTrue(((JSONObject) await(result)).optBoolean("cmLoginShow"));

        server.accounts().trustApp("com.example.peer", "sig1", 3, 5, "body");
        AtomicReference<Object> apps = new AtomicReference<>();
        new ServerRequest(context, config, new ServerRequest.RequestListener() {
            public void onSuccess(List<ItemInfo> items) {
                apps.set(items);
            }

            public void onError(int type, int code, String message) {
                apps.set("error " + type + " " + code);
            }
        }).check("[{\"id\":7,\"sig\":\"sig1\",\"pkg\":\"com.example.peer\"},{\"id\":8,\"sig\":\"x\",\"pkg\":\"com.example.other\"}]");
        List<?> items = (List<?>) await(apps);
        assertEquals(1, items.size());
        assertEquals(7, ((ItemInfo) items.get(0)).id);
        assertEquals(3, ((ItemInfo) items.get(0)).flags);
    }

    @Test
    public void aFailedConnectionIsAnErrorAndIsReportedToTheErrorLog() throws Exception {
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        AtomicReference<Object> result = new AtomicReference<>();
        new CheckAccountTask(context, new AccountConfig("127.0.0.1:" + closedPort, config), actionCallback(result))
                .checkWeakPwd("13800000007", "abc12345");
        assertEquals("error 10001 20102", await(result));

        long end = System.currentTimeMillis() + 10000;
        while (server.accounts().reportedLogs().isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        String log = server.accounts().reportedLogs().get(0);
        assertTrue(log, log.startsWith("net CommonAccount.checkWeakPwd "));
        assertTrue(log, log.contains("receive response data exception"));
    }

    @Test
    public void httpErrorsKeepTheirCodesAndHeadersAreReadInAnyCaseAfterRepeatedCookies() throws Exception {
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            Thread peer = new Thread(() -> {
                try (Socket s = socket.accept()) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
                    while (!in.readLine().isEmpty()) {
                        // the request's headers
                    }
                    s.getOutputStream().write(("HTTP/1.1 200 OK\r\nSet-Cookie: Q=q1; path=/\r\nSet-Cookie: T=t1; path=/\r\n"
                            + "Set-Cookie: a=1\r\nContent-Length: 2\r\nConnection: close\r\nErrno: 7\r\n\r\n{}").getBytes());
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
            });
            peer.start();
            HttpRequest request = new HttpRequest(Arrays.asList("errno"));
            request.setUri(new URI("http://127.0.0.1:" + socket.getLocalPort() + "/"));
            assertEquals("{}", new StringResponseReader(request).readString());
            assertEquals("7", request.getFilteredHeaders().get("errno"));
            assertEquals("q1", request.getResponseHeaders().get("Q"));
            assertEquals("t1", request.getResponseHeaders().get("T"));
            peer.join();
        }

        assertEquals(20105, errorOf(server.address() + "/missing"));
        assertEquals(20101, errorOf("nosuch://passport.example/request"));
    }

    private static int errorOf(String uri) throws Exception {
        HttpRequest request = new HttpRequest();
        request.setUri(new URI(uri));
        try {
            new StringResponseReader(request).readString();
        } catch (AccountException2 e) {
            return e.getErrorCode();
        }
        fail("no error for " + uri);
        return 0;
    }

    // ---- the calls as the screens make them ----

    private TokenInfo register(String phone, String password) {
        assertEquals("sent", sendSms(phone, "2"));
        AtomicReference<Object> result = new AtomicReference<>();
        new RegisterTask(context, config, new TokenListener2() {
            public void onSuccess(TokenInfo token) {
                result.set(token);
            }

            public void onCancel() {
                result.set("cancel");
            }

            public void onError(int type, int errcode, String msg) {
                result.set("error " + type + " " + errcode);
            }
        }).register(phone, password, server.accounts().smsCode(phone), "s", null);
        return (TokenInfo) await(result);
    }

    private Object login(String account, String password, String sc, String uc) {
        AtomicReference<Object> result = new AtomicReference<>();
        new LoginHelper(context, config, loginCallback(result))
                .loginWithPassword(account, password, sc, uc, "s", "bool", null);
        return await(result);
    }

    private String sendSms(String phone, String condition) {
        AtomicReference<Object> result = new AtomicReference<>();
        new SmsCodeRequester.Builder(context).setConfig(config).setCondition(condition).setCallback(new SmsCodeCallback() {
            public void onSuccess(ConsumeResponse response) {
                result.set(response.verifyType.isEmpty() ? "no vt" : "sent");
            }

            public void onError(int type, int errorCode, String errorMessage) {
                result.set("error " + type + " " + errorCode);
            }

            public void onCaptchaRequired() {
                result.set("need captcha");
            }

            public void onVerifyRequired() {
                result.set("wrong captcha");
            }
        }).build().sendSmsCode(phone, null);
        return (String) await(result);
    }

    private CaptchaImage fetchCaptcha() {
        AtomicReference<Object> result = new AtomicReference<>();
        new CaptchaRequest(context, config, new CaptchaCallback() {
            public void onSuccess(CaptchaImage captcha) {
                result.set(captcha);
            }

            public void onFailure(int errorCode) {
                result.set("error " + errorCode);
            }
        }).fetchCaptcha();
        CaptchaImage captcha = (CaptchaImage) await(result);
        assertNotNull(captcha.captchaId);
        return captcha;
    }

    private static LoginCallback loginCallback(AtomicReference<Object> result) {
        return new LoginCallback() {
            public void onStart() {
                result.set("need captcha");
            }

            public void onSuccess(TokenInfo data) {
                result.set(data);
            }

            public void onServerError(int errNo, String errMsg, JSONObject data) {
                result.set("server error " + errNo);
            }

            public void onComplete() {
                result.set("wrong captcha");
            }

            public void onError(int type, int errNo, String errMsg, JSONObject data) {
                result.set("error " + type + " " + errNo);
            }

            public void onNeedVerify(String type, String mobile) {
                result.set("verify");
            }
        };
    }

    private static ActionCallback actionCallback(AtomicReference<Object> result) {
        return new ActionCallback() {
            public void onSuccess() {
                result.set("ok");
            }

            public void onError(int type, int errno, String msg) {
                result.set("error " + type + " " + errno);
            }
        };
    }

    private static TokenCallback tokenCallback(AtomicReference<Object> result) {
        return new TokenCallback() {
            public void onSuccess(TokenInfo data) {
                result.set(data);
            }

            public void onError(int type, int errNo, String errMsg) {
                result.set("error " + type + " " + errNo);
            }

            public void onMessage(String message) {
            }

            public void onRetryableError(int type, int errNo, String errMsg) {
                result.set("retry " + errNo);
            }
        };
    }

    /** Runs the main looper until the task's callback has given a result. */
    private static Object await(AtomicReference<Object> result) {
        long end = System.currentTimeMillis() + 20000;
        while (result.get() == null) {
            if (System.currentTimeMillis() > end) {
                fail("no callback");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        return result.get();
    }
}
