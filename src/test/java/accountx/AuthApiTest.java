package accountx;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.tauth.Tencent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Third-party login through AuthApiProxy, with the host activity forwarding its results.
 */
@RunWith(RobolectricTestRunner.class)
public class AuthApiTest {

    /** The host's part: it forwards activity results to the auth layer. */
    public static class HostActivity extends Activity {
        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            AuthApiProxy.getInstance().onActivityResult(this, requestCode, resultCode, data);
        }
    }

    /** Records each LoginCallback4 call as one line. */
    static class Recorder implements LoginCallback4 {
        final List<String> calls = new ArrayList<>();
        TokenInfo token;

        @Override public void onError(int type, int code, String msg) { calls.add("error " + type + " " + code); }
        @Override public void onNotice(String text) { calls.add("notice"); }
        @Override public void onLoginRequest(String platform, int code, Map<String, String> data) { calls.add("request " + platform + " " + code); }
        @Override public void onSuccess(String platform, TokenInfo info) { token = info; calls.add("success " + platform); }
        @Override public void onBindResult(String a, String b, boolean c, String d) { calls.add("bind " + a + " " + b + " " + c + " " + d); }
        @Override public void onMessage(String message) { calls.add("message"); }
    }

    private HostActivity activity;
    private Recorder recorder;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        recorder = new Recorder();
    }

    @Test
    public void weixinWithoutTheAppReportsNotInstalled() {
        AuthApiProxy.getInstance().registerPlatform(activity, "weixin", "wx0123456789", null, false);
        AuthApiProxy.getInstance().verify(activity, "weixin", new Bundle(), recorder);
        assertEquals("[error 10003 35003]", recorder.calls.toString());
    }

    @Test
    public void qqErrorKeepsItsPlatformType() {
        AuthApiProxy.getInstance().registerPlatform(activity, "qq", "101010", null, false);
        AuthApiProxy.getInstance().verify(activity, "qq", new Bundle(), recorder);
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("101010", request.getStringExtra("appid"));

        Intent answer = new Intent().putExtra(Tencent.KEY_RESPONSE, "{\"ret\":100030,\"msg\":\"denied\"}");
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, answer);
        assertEquals("[error 1005 100030]", recorder.calls.toString());
    }

    @Test
    public void platformVerifiedBeforeItsRegistrationWorksOnceRegistered() {
        AuthApiProxy.getInstance().verify(activity, "Sina", new Bundle(), recorder);
        assertEquals("[error 10003 35002]", recorder.calls.toString());
        AuthApiProxy.getInstance().registerPlatform(activity, "Sina", "3355", "https://api.weibo.example/oauth2/default.html", false);
        AuthApiProxy.getInstance().verify(activity, "Sina", new Bundle(), recorder);
        assertEquals("com.sina.weibo", shadowOf(activity).getNextStartedActivityForResult().intent.getPackage());
    }
}
