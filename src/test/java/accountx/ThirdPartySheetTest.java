package accountx;

import static accountx.StandInServer.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stub.server.AccountServer;

/**
 * Third-party login from the entries of the sheet's SMS page: the app check, the SDK's answer
 * through the sheet's onActivityResult, then the account server's oauthLogin.
 */
@RunWith(RobolectricTestRunner.class)
public class ThirdPartySheetTest {

    private AccountServer server;
    private Context app;
    private AddAccountActivity activity;

    @Before
    public void setUp() throws Exception {
        // Started first so the server address and key are in place before any sheet sends a
        // request.
        server = StandInServer.start();
        app = RuntimeEnvironment.getApplication();
        AppConfig2.serverUrl = "https://api.weibo.example/oauth2/default.html";
        AuthApiProxy.getInstance().registerPlatform(app, "Sina", "3355", null, false);
        // The weixin app id wx0123456789 is the appid the WeChat answer in the last test names.
        AuthApiProxy.getInstance().registerPlatform(app, "weixin", "wx0123456789", null, false);
    }

    @After
    public void tearDown() {
        StandInServer.stop(server);
    }

    @Test
    public void weiboAsksForAPhoneToBindOrLogsIn() throws Exception {
        open(new Intent());
        // With no Weibo package installed, the tap only shows a toast.
        tap("微博");
        assertEquals("未安装微博", ShadowToast.getTextOfLatestToast());

        installed("com.sina.weibo");
        tap("微博");
        weiboAnswers(Activity.RESULT_OK, new Intent().putExtra("uid", "5511")
                .putExtra("access_token", "WB-TOKEN").putExtra("expires_in", "3600"));
        // Without the set-userinfo extra the sheet moves to the phone-binding page, carrying the
        // token and platform name as arguments.
        CompleteUserInfoFragment bindPage = until(() -> activity.getCurrentFragment() instanceof CompleteUserInfoFragment
                ? (CompleteUserInfoFragment) activity.getCurrentFragment() : null);
        assertEquals("WB-TOKEN", bindPage.getArguments().getString("_quc_subpage_access_token"));
        assertEquals("Sina", bindPage.getArguments().getString("_quc_subpage_platform_name"));

        // the host lets a new account skip the phone
        open(new Intent().putExtra("socialize_login_set_userinfo", "1"));
        tap("微博");
        weiboAnswers(Activity.RESULT_OK, new Intent().putExtra("uid", "5512")
                .putExtra("access_token", "WB-TOKEN-2").putExtra("expires_in", "3600"));
        // With the extra, the same kind of answer finishes the activity with RESULT_OK and the
        // profile in the data extra.
        until(() -> activity.isFinishing() ? true : null);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        UserProfile profile = (UserProfile) shadowOf(activity).getResultIntent().getSerializableExtra("data");
        assertEquals("Sina", profile.platform);
        assertFalse(profile.qid.isEmpty());

        // a weak password: the notice's change-password page hands its login back to the SMS page
        assertNotNull(server.accounts().changePassword(profile.qToken, profile.tToken, "123456"));
        open(new Intent());
        tap("微博");
        weiboAnswers(Activity.RESULT_OK, new Intent().putExtra("uid", "5512")
                .putExtra("access_token", "WB-TOKEN-3").putExtra("expires_in", "3600"));
        String changePassword = activity.getString(AccountResources.StringRes.qihoo_accounts_chang_pwd);
        // Waits for the notice dialog and the button carrying the change-password text from
        // resources, then clicks it.
        until(() -> BindPhoneWebPageTest.showingDialog() == null ? null
                : BindPhoneWebPageTest.find(BindPhoneWebPageTest.showingDialog().getWindow().getDecorView(), changePassword)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        WebViewFragment web = (WebViewFragment) activity.getCurrentFragment();
        android.webkit.WebView page = web.webView.systemWebView;
        // The page's chpwd link with the account's qid is claimed by the client, which hands the
        // login back so the activity finishes.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "qucsdk://Client/chpwd?qid=" + profile.qid));
        until(() -> activity.isFinishing() ? true : null);
        // The finished result is the same account as before, matched by qid.
        assertEquals(profile.qid, ((UserProfile) shadowOf(activity).getResultIntent().getSerializableExtra("data")).qid);
    }

    @Test
    public void weiboCancelAndErrorGiveTheirMessages() throws Exception {
        installed("com.sina.weibo");
        open(new Intent());
        tap("微博");
        // A cancelled answer only shows the cancel toast.
        weiboAnswers(Activity.RESULT_CANCELED, null);
        assertEquals("授权已取消", ShadowToast.getTextOfLatestToast());

        tap("微博");
        weiboAnswers(Activity.RESULT_OK, new Intent().putExtra("error_code", "21327").putExtra("error", "expired_token"));
        // An error answer shows a message with 1006 and the Weibo error code, and the sheet stays
        // open for another try.
        assertEquals("[1006, 21327]操作失败，请稍后重试", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void weixinSaysWeChatIsNotInstalled() {
        open(new Intent());
        // The WeChat entry is visible with no package installed, and tapping it only shows the
        // not-installed toast.
        tap("微信");
        assertEquals("未安装微信", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void weChatsAnswerReachesItsSessionThroughTheCallbackActivity() throws Exception {
        // WeChat is there, signed with the certificate the SDK checks for
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        // The signature must match the certificate the SDK checks, so it is read from the SDK's
        // own class.
        weChat.signatures = new Signature[]{weChatCertificate()};
        shadowOf(app.getPackageManager()).installPackage(weChat);
        open(new Intent().putExtra("socialize_login_set_userinfo", "1"));
        tap("微信");

        // WeChat answers at the app's WeChat entry
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = "WX-CODE";
        resp.state = "user_center_auth";
        Bundle answer = new Bundle();
        resp.toBundle(answer);
        String content = "weixin://sendresp?appid=wx0123456789";
        // The extras mirror an answer from WeChat: the content names this app id, and the checksum
        // is computed by the SDK from content, SDK version and package so its own check accepts
        // the intent.
        Intent intent = new Intent().setClassName(app, "com.qh.mse.account.wxapi.WXEntryActivity").putExtras(answer)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token").putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", Build.SDK_INT).putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, Build.SDK_INT, "com.tencent.mm"))
                .putExtra("_wxapi_command_type", ConstantsAPI.COMMAND_SENDAUTH);
        // The manifest's WXEntryActivity is an alias whose target is WeixinCallbackActivity.
        assertEquals(WeixinCallbackActivity.class.getName(),
                app.getPackageManager().resolveActivity(intent, 0).activityInfo.targetActivity);
        intent.setClass(app, WeixinCallbackActivity.class);
        // The intent is pointed at the target class and set up directly; the callback activity
        // must finish as soon as it has passed the answer on.
        assertTrue(Robolectric.buildActivity(WeixinCallbackActivity.class, intent).setup().get().isFinishing());

        // The sheet that started the login then finishes with a weixin profile.
        until(() -> activity.isFinishing() ? true : null);
        UserProfile profile = (UserProfile) shadowOf(activity).getResultIntent().getSerializableExtra("data");
        assertEquals("weixin", profile.platform);
        assertFalse(profile.qid.isEmpty());
    }

    /** The WeChat certificate the SDK compares with, read from the SDK's class. */
    private static Signature weChatCertificate() throws Exception {
        try (InputStream in = IWXAPI.class.getResourceAsStream("/com/tencent/mm/opensdk/openapi/WXApiImplComm.class")) {
            // ISO-8859-1 maps each byte to one char, so the class bytes can be searched as text;
            // the first run of at least 1000 lowercase hex digits is taken as the certificate in
            // hex.
            Matcher hex = Pattern.compile("[0-9a-f]{1000,}").matcher(new String(readAll(in), StandardCharsets.ISO_8859_1));
            assertTrue(hex.find());
            return new Signature(hex.group());
        }
    }

    private static byte[] readAll(InputStream in) throws Exception {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        // Stops at end of stream, where read returns -1.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private void open(Intent extras) {
        // Every sheet starts on the SMS phone login page, with the given extras added first.
        Intent intent = new Intent(app, AddAccountActivity.class).putExtras(extras)
                .putExtra("qihoo_account_first_page", "qihoo_account_sms_phone_login_view");
        // Builds and shows the activity, after which the protocol checkbox on its first page is
        // ticked.
        activity = Robolectric.buildActivity(AddAccountActivity.class, intent).setup().get();
        ((CheckBox) activity.getCurrentFragment().getView().findViewById(AccountResources.IdRes.protocol_checkbox)).setChecked(true);
    }

    private void installed(String packageName) {
        PackageInfo info = new PackageInfo();
        // A package with only a name and no signatures is enough for the Weibo entry to go past
        // its not-installed toast.
        info.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /** Taps the visible login entry with this title. */
    private void tap(String title) {
        ViewGroup entries = activity.getCurrentFragment().getView().findViewById(AccountResources.IdRes.auth_login_input_layout);
        for (int i = 0; i < entries.getChildCount(); i++) {
            View entry = entries.getChildAt(i);
            TextView text = entry.findViewById(AccountResources.IdRes.auth_login_text);
            // Only visible entries count, so an entry whose title matches but is hidden fails the
            // test.
            if (entry.getVisibility() == View.VISIBLE && text.getText().toString().equals(title)) {
                entry.performClick();
                // Idles so the click's posted work, such as a toast or a started activity, is done
                // before returning.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        fail("no entry " + title);
    }

    /** Weibo answers the authorisation the sheet asked it for. */
    private void weiboAnswers(int resultCode, Intent data) {
        // Takes the next activity the sheet started for result, which must be aimed at the Weibo
        // package.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("com.sina.weibo", request.intent.getPackage());
        // Delivers the answer to the sheet's onActivityResult against the original request intent,
        // then idles so the sheet acts on it.
        shadowOf(activity).receiveResult(request.intent, resultCode, data);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
