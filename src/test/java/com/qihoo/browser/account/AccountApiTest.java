package com.qihoo.browser.account;

import static accountx.StandInServer.until;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import accountx.AccountResources;
import accountx.AddAccountActivity;
import accountx.AppConfig2;
import accountx.AuthApiProxy;
import accountx.StandInServer;
import accountx.WebViewFragment;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;

import com.qihoo.browser.account.api.IAccountManager;
import com.qihoo.browser.account.api.IQucUserInfoApi;
import com.qihoo.browser.account.api.IQucWebPageStarter;
import com.qihoo.browser.account.api.listener.ILoginChangeListener;
import com.qihoo.browser.account.api.model.AccountInfo;
import com.qihoo.browser.account.api.model.LoginResult;
import com.qihoo.browser.account.api.model.LogoutResult;
import com.qihoo.browser.account.api.model.QucReqParams;
import com.qihoo.browser.account.api.model.QucRespResult;
import com.qihoo.browser.account.api.model.QucWebPageParams;
import com.qihoo.browser.account.api.model.QucWebPageResult;
import com.qihoo.browser.account.api.model.RefreshResult;
import com.qihoo.messenger.Client;
import com.qihoo.messenger.replugin.ReMessenger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import stub.server.AccountServer;

/**
 * The account API as the host calls it: through Messenger, under the plug-in's name, against the
 * account server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountApiTest {

    private AccountServer server;
    private Application app;
    private Client host;
    private IAccountManager accounts;
    /**
     * Holds the `LoginResult`, `LogoutResult` and `RefreshResult` objects in arrival order since
     * `setUp`, so in tests that call `loggedIn` index 0 is that login and index 1 the next event.
     */
    private final List<Object> changes = Collections.synchronizedList(new ArrayList<>());
    /**
     * Registered once in `setUp`; `aClosedSheetReportsACancelAndTheCarrierTypesOpenTheirPage`
     * registers it a second time and still sees a single event per change.
     */
    private final ILoginChangeListener changeListener = new ILoginChangeListener() {
        @Override
        public void onLogin(LoginResult result) {
            changes.add(result);
        }

        @Override
        public void onLogout(LogoutResult result) {
            changes.add(result);
        }

        @Override
        public void onRefresh(RefreshResult result) {
            changes.add(result);
        }
    };

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        app = RuntimeEnvironment.getApplication();
        host = new ReMessenger().asClient(app.getPackageName());
        accounts = host.of(IAccountManager.class);
        // Sets the product code and key that `AppConfig2` holds before any call reaches the
        // server; `clientKeyAndCustomAuthPlatforms` changes them and puts these values back.
        accounts.initClientAuthKey("test_app", "test_secret", null);
        accounts.registerLoginChangeListener(changeListener);
    }

    @After
    public void tearDown() throws Exception {
        StandInServer.stop(server);
        // the next test is a new process, whose account manager has read no stored state yet
        Field manager = AccountApplication.class.getDeclaredField("sAccountManager");
        manager.setAccessible(true);
        // The field is static, so the target object is null; clearing it makes the next test's
        // proxy build a fresh account manager.
        manager.set(null, null);
    }

    @Test
    public void loginOpensTheSheetSavesTheProfileAndTellsTheListeners() throws Exception {
        // As the asserts across these tests show, `getStatus` is -1 before any login, 1 once
        // logged in and 0 after a logout.
        assertEquals(-1, accounts.getStatus());
        AtomicReference<LoginResult> login = new AtomicReference<>();
        // Type 1 opens the SMS page of the sheet. The callback is only read after `handBack` has
        // idled the main looper, without waiting, because by then it has run.
        accounts.login(1, null, login::set);
        LoginActivity loginActivity = started(LoginActivity.class);
        AddAccountActivity sheet = sheetOf(loginActivity);
        smsLogin(sheet, "13800000021");
        handBack(loginActivity, sheet);

        assertEquals(0, login.get().code);
        String qid = login.get().info.mQid;
        assertFalse(qid.isEmpty());
        assertTrue(loginActivity.isFinishing());
        assertEquals(0, ((LoginResult) changes.get(0)).code);
        assertEquals(1, accounts.getStatus());
        AccountInfo info = accounts.getAccountInfo();
        assertEquals(qid, info.mQid);
        // The cookie is built from the stored tokens, e.g. Q "abc" and T "def" give "Q=abc;
        // T=def;".
        assertEquals("Q=" + info.mQ + "; T=" + info.mT + ";", info.mCookie);
        // the phone is stored and read back
        assertEquals("13800000021", info.mSecPhoneNumber);
        assertTrue(info.isMobileBind);

        // The platform of the last login is kept apart from the session; clearing it makes the
        // next read null.
        assertEquals("SMS", accounts.getLastPlatform());
        accounts.clearLastPlatform();
        assertNull(accounts.getLastPlatform());
    }

    @Test
    public void aClosedSheetReportsACancelAndTheCarrierTypesOpenTheirPage() throws Exception {
        // the same listener registered again through the channel is one listener
        accounts.registerLoginChangeListener(changeListener);
        AtomicReference<LoginResult> login = new AtomicReference<>();
        // Type 6 with an empty bundle chooses the first page and login way read from the sheet
        // intent below.
        accounts.login(6, new Bundle(), login::set);
        LoginActivity loginActivity = started(LoginActivity.class);
        // Peek leaves the intent queued, so `sheetOf` can still read and build the same sheet.
        Intent sheetIntent = shadowOf(loginActivity).peekNextStartedActivityForResult().intent;
        assertEquals("qihoo_account_umc_login_view", sheetIntent.getStringExtra("qihoo_account_first_page"));
        assertEquals("cm_login", sheetIntent.getStringExtra("qihoo_account_umc_login_way"));
        AddAccountActivity sheet = sheetOf(loginActivity);
        sheet.onBackPressed();
        // Lets main-looper work posted up to two seconds ahead run, so the sheet has finished
        // before `handBack` checks `isFinishing`.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        handBack(loginActivity, sheet);

        assertEquals(-1, login.get().code);
        assertEquals(-1, ((LoginResult) changes.get(0)).code);
        // One event, not two, despite the second registration.
        assertEquals(1, changes.size());
        assertEquals(-1, accounts.getStatus());
        assertNull(accounts.getAccountInfo());

        accounts.unRegisterLoginChangeListener(changeListener);
        // With the listener removed and no session open, this logout must add nothing to
        // `changes`.
        accounts.logout(null);
        assertEquals(1, changes.size());
    }

    @Test
    public void logoutEndsTheSessionAndSucceedsEvenWhenTheServerFails() throws Exception {
        AccountInfo info = loggedIn("13800000022");
        AtomicReference<LogoutResult> logout = new AtomicReference<>();
        accounts.logout(logout::set);
        // The logout answer arrives asynchronously, so the test waits for it. Index 1 is used
        // because index 0 holds the login from `loggedIn`.
        assertEquals(0, until(logout::get).code);
        assertEquals(0, ((LogoutResult) changes.get(1)).code);
        assertEquals(0, accounts.getStatus());
        assertNull(accounts.getAccountInfo());

        // the server has dropped the session: its tokens no longer refresh
        AtomicReference<RefreshResult> refresh = new AtomicReference<>();
        // These are the pre-logout tokens; the server now refuses them, and its error code appears
        // in the message.
        accounts.refresh(info.mQid, info.mQ, info.mT, null, refresh::set);
        assertEquals(-1, until(refresh::get).code);
        assertTrue(refresh.get().message, refresh.get().message.contains("errorCode= 1040"));

        // the local logout is done whatever the server answers
        loggedIn("13800000022");
        // The instance is stopped here; `tearDown` then stops it again through
        // `StandInServer.stop`.
        server.stop();
        // Cleared so that `until` waits for the second logout's answer rather than returning the
        // first one.
        logout.set(null);
        accounts.logout(logout::set);
        assertEquals(0, until(logout::get).code);
        assertEquals(0, accounts.getStatus());
    }

    @Test
    public void refreshReadsTheUserInfoAgainAndSavesIt() throws Exception {
        AccountInfo info = loggedIn("13800000023");
        AtomicReference<RefreshResult> refresh = new AtomicReference<>();
        accounts.refresh(info.mQid, info.mQ, info.mT, null, refresh::set);
        assertEquals(0, until(refresh::get).code);
        assertEquals(info.mQid, refresh.get().info.mQid);
        assertEquals("u" + info.mQid, refresh.get().info.mNickName);
        assertEquals(info.mPlatform, refresh.get().info.mPlatform);
        // The stored name is the phone with a "+86" prefix.
        assertEquals("+8613800000023", storedName());
        // Index 0 is the login; the refresh is the next broadcast.
        assertSame(RefreshResult.class, changes.get(1).getClass());
        assertEquals("u" + info.mQid, accounts.getAccountInfo().mNickName);
    }

    @Test
    public void clientKeyAndCustomAuthPlatforms() {
        accounts.initClientAuthKey("other_app", "other_secret", null);
        // `initClientAuthKey` writes straight into `AppConfig2`'s static fields.
        assertEquals("other_app", AppConfig2.productCode);
        assertEquals("other_secret", AppConfig2.publicKey);
        // Restores the key that every other call in this class uses.
        accounts.initClientAuthKey("test_app", "test_secret", null);

        Bundle qq = new Bundle();
        qq.putString("app_id", "qq-app");
        // The app_id goes into `AppConfig2`, and the platform is registered with `AuthApiProxy`
        // under the name exactly as given, "qq" or "Sina".
        accounts.addCustomAuthPlatform("qq", false, qq);
        assertEquals("qq-app", AppConfig2.qqAppId);
        assertTrue(AuthApiProxy.getInstance().isRegistered("qq"));
        Bundle sina = new Bundle();
        sina.putString("app_id", "wb-app");
        sina.putString("weibo_redirect_url", "https://wb.example/back");
        accounts.addCustomAuthPlatform("Sina", false, sina);
        assertEquals("wb-app", AppConfig2.sinaAppId);
        assertTrue(AuthApiProxy.getInstance().isRegistered("Sina"));

        // Removal unregisters only the named platform.
        accounts.removeCustomAuthPlatform("qq");
        assertFalse(AuthApiProxy.getInstance().isRegistered("qq"));
    }

    @Test
    public void userInfoApiEditsAndReadsThroughItsActivity() throws Exception {
        AccountInfo info = loggedIn("13800000024");
        IQucUserInfoApi api = host.of(IQucUserInfoApi.class);

        // Each `request` starts its own `QucRequestActivity`; the answer carries the session's Q
        // unchanged.
        QucRespResult nick = request(api, params("UserIntf.modifyNickName", info, "nickname", "小明"));
        assertEquals(0, nick.code);
        assertEquals(info.mQ, nick.q);
        // a successful edit refreshes the stored session
        until(() -> "小明".equals(accounts.getAccountInfo().mNickName) ? true : null);
        assertEquals("+8613800000024", storedName());

        // the server keeps the head shot and the session's avatar is a URL that serves it
        byte[] picture = {(byte) 0x89, 'P', 'N', 'G', 0, 1, 2};
        String upload = Base64.getEncoder().encodeToString(picture);
        assertEquals(0, request(api, params("UserIntf.modifyUserHeadShot", info, "head_pic", upload)).code);
        // `String.valueOf` turns a still-null avatar into "null", which fails the "http" test, so
        // the wait goes on instead of throwing.
        String avatar = until(() -> String.valueOf(accounts.getAccountInfo().mAvatarUrl).startsWith("http")
                ? accounts.getAccountInfo().mAvatarUrl : null);
        // Fetches the avatar from the URL the session now holds and compares the bytes with the
        // upload.
        try (InputStream in = new URL(avatar).openStream()) {
            assertArrayEquals(picture, in.readAllBytes());
        }

        assertEquals(0, request(api, params("CommonAccount.modifyUserCustomInfo", info, "city", "北京")).code);
        // A get with no parameters returns the data saved by the modify call above.
        QucRespResult custom = request(api, params("CommonAccount.getUserCustomInfo", info, null, null));
        assertEquals(0, custom.code);
        assertTrue(custom.data, custom.data.contains("北京"));

        // A method name the activity does not handle answers -1.
        QucRespResult unknown = request(api, params("UserIntf.unknown", info, null, null));
        assertEquals(-1, unknown.code);

        Info expired = new Info();
        // The "expired" tokens are refused by the server with code 1040.
        QucRespResult refused = request(api, params("UserIntf.modifyNickName", expired, "nickname", "x"));
        assertEquals(1040, refused.code);

        // Started without request extras, the activity finishes at once.
        QucRequestActivity bare = Robolectric.buildActivity(QucRequestActivity.class,
                new Intent(app, QucRequestActivity.class)).setup().get();
        assertTrue(bare.isFinishing());
    }

    @Test
    public void webPageApiOpensThePageInTheSheetAndHandsBackItsResult() throws Exception {
        AccountInfo info = loggedIn("13800000025");
        IQucWebPageStarter starter = host.of(IQucWebPageStarter.class);
        QucWebPageParams params = new QucWebPageParams();
        params.url = "https://i.360.cn/security";
        params.title = "账号安全";
        params.q = info.mQ;
        params.t = info.mT;
        params.qid = info.mQid;
        // Any request code is handed back unchanged in the result.
        params.requestCode = 7;
        AtomicReference<QucWebPageResult> page = new AtomicReference<>();
        starter.startWebPage(params, page::set);
        WebPageStarterActivity pageActivity = started(WebPageStarterActivity.class);
        AddAccountActivity sheet = sheetOf(pageActivity);
        assertTrue(sheet.getCurrentFragment() instanceof WebViewFragment);
        // Searches the fragment's view tree for its `WebView`.
        WebView web = find(sheet.getCurrentFragment().getView(), WebView.class);
        String callback = "qucsdk://Client/done?qid=" + info.mQid;
        // The page's client intercepts the callback URL, returns true, and finishes the sheet with
        // result code 1, carrying the URL, callback, Q and T.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, callback));
        handBack(pageActivity, sheet);

        assertEquals(7, page.get().requestCode);
        assertEquals(1, page.get().resultCode);
        assertEquals(params.url, page.get().url);
        assertEquals(callback, page.get().callbackUrl);
        assertEquals(info.mQ, page.get().q);
        assertEquals(info.mT, page.get().t);
        // the page's session refreshes the stored one
        until(() -> changes.size() > 1 ? changes.get(1) : null);
        assertSame(RefreshResult.class, changes.get(1).getClass());
        assertTrue(pageActivity.isFinishing());

        // the page's own cancel
        page.set(null);
        starter.startWebPage(params, page::set);
        pageActivity = started(WebPageStarterActivity.class);
        sheet = sheetOf(pageActivity);
        web = find(sheet.getCurrentFragment().getView(), WebView.class);
        // The cancel URL finishes the sheet with result code 3 and no session tokens.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "qucsdk://Client/accountCloseCancel");
        handBack(pageActivity, sheet);
        assertEquals(3, page.get().resultCode);
        assertNull(page.get().q);
    }

    // ---- the host's side ----

    private static class Info extends AccountInfo {
        Info() {
            mQ = "expired";
            mT = "expired";
        }
    }

    /**
     * With a null key `params.params` is left unset; otherwise it is a one-entry immutable map,
     * e.g. ("city", "北京").
     */
    private static QucReqParams params(String method, AccountInfo info, String key, String value) {
        QucReqParams params = new QucReqParams();
        params.method = method;
        params.q = info.mQ;
        params.t = info.mT;
        if (key != null) {
            params.params = Collections.singletonMap(key, value);
        }
        return params;
    }

    /**
     * Consumes the `QucRequestActivity` start that the call queued, waits for the answer, then
     * checks the activity finished and echoed the method name.
     */
    private QucRespResult request(IQucUserInfoApi api, QucReqParams params) throws Exception {
        AtomicReference<QucRespResult> result = new AtomicReference<>();
        api.request(params, result::set);
        QucRequestActivity activity = started(QucRequestActivity.class);
        until(result::get);
        assertTrue(activity.isFinishing());
        assertEquals(params.method, result.get().method);
        return result.get();
    }

    /** Logs in on the sheet that login(1, …) opens. */
    private AccountInfo loggedIn(String phone) throws Exception {
        AtomicReference<LoginResult> login = new AtomicReference<>();
        accounts.login(1, null, login::set);
        LoginActivity loginActivity = started(LoginActivity.class);
        AddAccountActivity sheet = sheetOf(loginActivity);
        smsLogin(sheet, phone);
        handBack(loginActivity, sheet);
        assertEquals(0, login.get().code);
        return accounts.getAccountInfo();
    }

    /** The account's name as the session keeps it. */
    private String storedName() {
        // Reads the session's preferences directly, giving "" when the key is absent.
        return app.getSharedPreferences("accountx_info", 0).getString("LOGON_USER_NAME", "");
    }

    @SuppressWarnings("unchecked")
    private <T extends Activity> T started(Class<T> type) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        // the host's screen stays in sight while the activity runs
        assertTrue(activity.getTheme().obtainStyledAttributes(new int[]{android.R.attr.windowIsTranslucent}).getBoolean(0, false));
        return activity;
    }

    private static AddAccountActivity sheetOf(Activity starter) {
        // Peeked, not taken: `handBack` later consumes the same entry.
        ShadowActivity.IntentForResult next = shadowOf(starter).peekNextStartedActivityForResult();
        assertEquals(AddAccountActivity.class.getName(), next.intent.getComponent().getClassName());
        AddAccountActivity sheet = Robolectric.buildActivity(AddAccountActivity.class, next.intent).setup().get();
        // Idles the main looper so work the sheet posts during setup, such as showing its first
        // page, has run before the test touches its views.
        shadowOf(Looper.getMainLooper()).idle();
        return sheet;
    }

    /**
     * Requires the sheet to have finished already, then delivers its result code and intent to the
     * starter as the platform would, and idles so the starter's result handling runs.
     */
    private static void handBack(Activity starter, Activity sheet) {
        assertTrue(sheet.isFinishing());
        ShadowActivity.IntentForResult next = shadowOf(starter).getNextStartedActivityForResult();
        shadowOf(starter).receiveResult(next.intent, shadowOf(sheet).getResultCode(), shadowOf(sheet).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The SMS page: phone, code from the server, the agreement, log in. */
    private void smsLogin(AddAccountActivity sheet, String phone) throws Exception {
        View page = sheet.getCurrentFragment().getView();
        ((EditText) page.findViewById(AccountResources.IdRes.qihoo_accounts_phone_et)).setText(phone);
        page.findViewById(AccountResources.IdRes.qihoo_accounts_send_sms_code).performClick();
        String code = until(() -> server.accounts().smsCode(phone));
        ((EditText) page.findViewById(AccountResources.IdRes.qihoo_accounts_sms_code)).setText(code);
        ((CheckBox) page.findViewById(AccountResources.IdRes.protocol_checkbox)).setChecked(true);
        page.findViewById(AccountResources.IdRes.login_btn).performClick();
        // Returns only once the sheet has finished.
        until(() -> sheet.isFinishing() ? true : null);
    }

    /**
     * Depth-first, parent before children; returns the first view of the type, or null if the tree
     * has none.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
