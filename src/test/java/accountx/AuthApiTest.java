/*
 * Drives third-party login through the AuthApiProxy singleton: each test calls verify, takes the
 * intent the proxy started for a result from the Robolectric shadow, and answers it with
 * receiveResult, which reaches HostActivity.onActivityResult and from there the proxy. Recorder
 * turns every LoginCallback4 call into one text line, so a whole flow is checked as a single list
 * string. The same getInstance() object serves every call, and setUp registers the qq platform on
 * it before each test.
 */
package accountx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.tencent.tauth.Tencent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stub.server.AccountServer;

/**
 * Third-party login through AuthApiProxy against the SDK stand-ins and the account server
 * stand-in; the host activity forwards the SDKs' answers from onActivityResult.
 */
@RunWith(RobolectricTestRunner.class)
public class AuthApiTest {

    /** The host's part: it forwards activity results to the auth layer. */
    public static class HostActivity extends Activity {
        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            // This forwarding is the only way the proxy sees an SDK answer: receiveResult in the
            // tests lands here, and without it the recorder would stay empty.
            AuthApiProxy.getInstance().onActivityResult(this, requestCode, resultCode, data);
        }
    }

    /** Records each LoginCallback4 call as one line. */
    static class Recorder implements LoginCallback4 {
        /**
         * One entry per callback, in call order; tests compare its toString, such as "[request qq
         * 1, success qq]".
         */
        final List<String> calls = new ArrayList<>();
        /**
         * Set only by onSuccess, so it stays null when a flow ends in an error or a bind result.
         */
        TokenInfo token;

        @Override public void onError(int type, int code, String msg) { calls.add("error " + type + " " + code); }
        @Override public void onNotice(String text) { calls.add("notice"); }
        @Override public void onLoginRequest(String platform, int code, Map<String, String> data) {
            // The bindqid entry of data, when present, is appended after the code; this is how the
            // bind test sees the qid of the account that already owns an open id.
            calls.add("request " + platform + " " + code + (data != null && data.containsKey("bindqid") ? " " + data.get("bindqid") : ""));
        }
        @Override public void onSuccess(String platform, TokenInfo info) { token = info; calls.add("success " + platform); }
        /**
         * Arguments are printed as they come, with nulls as the word null, for example "bind qq
         * null false null".
         */
        @Override public void onBindResult(String a, String b, boolean c, String d) { calls.add("bind " + a + " " + b + " " + c + " " + d); }
        @Override public void onMessage(String message) { calls.add("message"); }

        String await(int count) throws Exception {
            // The supplier gives null while fewer than count calls are recorded and the whole list
            // string once they are, and that string is what the test compares; await(2) therefore
            // covers the request line and the line after it.
            return StandInServer.until(() -> calls.size() < count ? null : calls.toString());
        }
    }

    private AccountServer server;
    private HostActivity activity;

    @Before
    public void setUp() throws Exception {
        // Started before every test and stopped after it in tearDown.
        server = StandInServer.start();
        activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        // A package under the QQ app's name in the shadow package manager makes that app look
        // installed; weixin gets no such package, which its test depends on.
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        shadowOf(activity.getPackageManager()).installPackage(qq);
        // The app id 101010 given here comes back as the "appid" extra of the intent a QQ login
        // starts.
        AuthApiProxy.getInstance().registerPlatform(activity, "qq", "101010", null, false);
    }

    @After
    public void tearDown() {
        StandInServer.stop(server);
    }

    @Test
    public void weixinWithoutTheAppReportsNotInstalled() {
        Recorder recorder = new Recorder();
        AuthApiProxy.getInstance().registerPlatform(activity, "weixin", "wx0123456789", null, false);
        AuthApiProxy.getInstance().verify(activity, "weixin", new Bundle(), recorder);
        // Registering alone is not enough: with no matching package installed, verify reports type
        // 10003, code 35003 right away, since the list is read straight after the call without
        // awaiting.
        assertEquals("[error 10003 35003]", recorder.calls.toString());
    }

    @Test
    public void qqLoginWithoutAnAccountGivesTheAccessTokenForAPhoneToBind() throws Exception {
        // No socialize_login_set_userinfo argument here, and the answer carries an open id the
        // server has no account for.
        Recorder recorder = qq(new Bundle(), "{\"ret\":0,\"openid\":\"QQ-OPENID-1\",\"access_token\":\"QQ-TOKEN-1\",\"expires_in\":7776000}");
        // Login request code 1 first, then onBindResult with the access token, the open id, true
        // and the platform name.
        assertEquals("[request qq 1, bind QQ-TOKEN-1 QQ-OPENID-1 true qq]", recorder.await(2));
    }

    @Test
    public void qqCancelAndQqErrorReachTheCaller() throws Exception {
        Recorder recorder = new Recorder();
        AuthApiProxy.getInstance().verify(activity, "qq", new Bundle(), recorder);
        // getNextStartedActivityForResult also removes the intent from the shadow's queue, so each
        // verify has to be followed by exactly one such call to keep requests and answers paired.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("101010", request.getStringExtra("appid"));
        // A cancel with no data intent produces one onNotice and no error.
        shadowOf(activity).receiveResult(request, Activity.RESULT_CANCELED, null);
        // an error keeps the platform's own type (1005 for QQ)
        qq(new Bundle(), "{\"ret\":100030,\"msg\":\"denied\"}", recorder);
        // The same recorder serves both flows, so the list holds the cancel's notice and then the
        // error's type and ret code.
        assertEquals("[notice, error 1005 100030]", recorder.calls.toString());
    }

    @Test
    public void sinaVerifiedBeforeItsRegistrationLogsInOnceRegistered() throws Exception {
        Recorder early = new Recorder();
        AuthApiProxy.getInstance().verify(activity, "Sina", new Bundle(), early);
        // Before Sina is registered, verify fails at once with type 10003, code 35002.
        assertEquals("[error 10003 35002]", early.calls.toString());

        AppConfig2.serverUrl = "https://api.weibo.example/oauth2/default.html";
        // The "Weibo" name is refused with false; only "Sina" registers the platform.
        assertFalse(AuthApiProxy.getInstance().registerPlatform(activity, "Weibo", "3355", null, false));
        AuthApiProxy.getInstance().registerPlatform(activity, "Sina", "3355", null, false);
        Recorder recorder = new Recorder();
        Bundle args = new Bundle();
        // With this argument set the flow ends in onSuccess with a server account, as logInWithQq
        // also expects, instead of a bind result.
        args.putString("socialize_login_set_userinfo", "1");
        AuthApiProxy.getInstance().verify(activity, "Sina", args, recorder);
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The app key given at registration travels as the "appKey" extra.
        assertEquals("3355", request.getStringExtra("appKey"));
        // The answer gives uid, token and expiry as string extras, expires_in included.
        Intent answer = new Intent().putExtra("uid", "5511").putExtra("access_token", "WB-TOKEN").putExtra("expires_in", "3600");
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, answer);
        assertEquals("[request Sina 1, success Sina]", recorder.await(2));
        // The server account's qid and Q token are filled, so the server login ran after the SDK
        // answer.
        assertFalse(recorder.token.qid.isEmpty());
        assertFalse(recorder.token.qToken.isEmpty());
    }

    @Test
    public void bindReachesBindThirdAndItsResultReachesTheCaller() throws Exception {
        // Two separate accounts, made by logging in with two open ids the server did not know.
        TokenInfo first = logInWithQq("QQ-A");
        TokenInfo second = logInWithQq("QQ-C");

        // Bind mode with the first account's Q and T: the new open id QQ-B attaches, and
        // onBindResult gets nulls and false apart from the platform.
        Recorder bound = qq(bindArgs(first), "{\"ret\":0,\"openid\":\"QQ-B\",\"access_token\":\"T-B\"}");
        assertEquals("[request qq 1, bind qq null false null]", bound.await(2));

        // QQ-A already belongs to the first account
        Recorder elsewhere = qq(bindArgs(second), "{\"ret\":0,\"openid\":\"QQ-A\",\"access_token\":\"T-A\"}");
        // The conflict comes back as a second login request with code 5049 and the owning
        // account's qid in bindqid, not as an error.
        assertEquals("[request qq 1, request qq 5049 " + first.qid + "]", elsewhere.await(2));
    }

    @Test
    public void oauthLoginTakesQAndTFromTheHeadersSetAfterParsing() {
        TokenResult result = new TokenResult();
        // parseJson succeeds on errno 0 with a user object.
        assertTrue(result.parseJson("{\"errno\":0,\"user\":{\"qid\":\"42\",\"username\":\"u\"}}"));
        Map<String, String> headers = new HashMap<>();
        headers.put("Q", "q-header");
        headers.put("T", "t-header");
        // Headers are set only after parsing, yet getUserProfile reports them, so the profile's Q
        // and T are taken from the headers and not from the JSON, which has none.
        result.setHeaders(headers);
        assertEquals("q-header", result.getUserProfile().qToken);
        assertEquals("t-header", result.getUserProfile().tToken);
    }

    private TokenInfo logInWithQq(String openId) throws Exception {
        Bundle args = new Bundle();
        args.putString("socialize_login_set_userinfo", "1");
        Recorder recorder = qq(args, "{\"ret\":0,\"openid\":\"" + openId + "\",\"access_token\":\"T\"}");
        // The recorder of a successful login holds the TokenInfo from onSuccess, whose qid, qToken
        // and tToken the bind test reuses.
        assertEquals("[request qq 1, success qq]", recorder.await(2));
        return recorder.token;
    }

    private static Bundle bindArgs(TokenInfo account) {
        Bundle args = new Bundle();
        // This flag turns verify into a bind onto the account named by the two tokens below.
        args.putBoolean("key.is.bind.logic", true);
        args.putString("qihoo_account_q", account.qToken);
        args.putString("qihoo_account_t", account.tToken);
        return args;
    }

    private Recorder qq(Bundle args, String answer) {
        // A fresh recorder per flow, so its list starts empty.
        return qq(args, answer, new Recorder());
    }

    /** verify("qq"), then QQ answers the login it was asked for. */
    private Recorder qq(Bundle args, String answer, Recorder recorder) {
        AuthApiProxy.getInstance().verify(activity, "qq", args, recorder);
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The JSON answer rides in the SDK's response extra with RESULT_OK, and receiveResult
        // delivers it through HostActivity to the proxy.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra(Tencent.KEY_RESPONSE, answer));
        return recorder;
    }
}
