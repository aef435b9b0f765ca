/*
 * Plays third-party login through `MineAuthActivity` from the host's side of the channel. Each
 * test calls `login` with a type, builds the started `MineAuthActivity`, and for QQ answers its
 * started-for-result request with a JSON reply carrying an open id and an access token. `setUp`
 * registers a QQ app id and installs a package record under the QQ app's package name. The `login`
 * helper chains those steps and waits for the callback, while `qqLogin` and `bind` only differ in
 * the extras they pass. Each test uses distinct open ids.
 */
package com.qihoo.browser.account;

import static accountx.StandInServer.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import accountx.AddAccountActivity;
import accountx.StandInServer;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.qihoo.browser.account.api.IAccountManager;
import com.qihoo.browser.account.api.model.AccountInfo;
import com.qihoo.browser.account.api.model.LoginResult;
import com.qihoo.messenger.replugin.ReMessenger;
import com.tencent.tauth.Tencent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.concurrent.atomic.AtomicReference;

import stub.server.AccountServer;

/**
 * The account API's third-party login (types 3 to 5) through MineAuthActivity, played from the
 * host's side of the channel, with the QQ SDK stand-in and the account server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MineAuthTest {

    private AccountServer server;
    private Application app;
    private IAccountManager accounts;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        app = RuntimeEnvironment.getApplication();
        accounts = new ReMessenger().asClient(app.getPackageName()).of(IAccountManager.class);
        accounts.initClientAuthKey("test_app", "test_secret", null);
        Bundle qq = new Bundle();
        qq.putString("app_id", "101010");
        // The QQ platform is registered before any type 3 login.
        accounts.addCustomAuthPlatform("qq", false, qq);
        PackageInfo qqApp = new PackageInfo();
        qqApp.packageName = "com.tencent.mobileqq";
        // The package manager now reports that package as installed.
        shadowOf(app.getPackageManager()).installPackage(qqApp);
    }

    @After
    public void tearDown() {
        StandInServer.stop(server);
    }

    @Test
    public void qqLoginHandsTheAccountToTheListener() throws Exception {
        AccountInfo info = qqLogin("QQ-1");
        assertFalse(info.mQid.isEmpty());
        assertEquals(1, accounts.getStatus());
        assertEquals(info.mQid, accounts.getAccountInfo().mQid);
        assertEquals("qq", accounts.getLastPlatform());
    }

    @Test
    public void aNewQqAccountGoesToTheBindPhonePageAndLeavingItIsACancel() throws Exception {
        AtomicReference<LoginResult> login = new AtomicReference<>();
        // Without "socialize_login_set_userinfo" in the extras, the new open id is sent on to the
        // complete-user-info page instead of finishing the login.
        accounts.login(3, new Bundle(), login::set);
        MineAuthActivity auth = started();
        qqAnswers(auth, "QQ-2");
        // Takes recorded starts until one has a non-negative request code; entries with negative
        // codes are consumed and skipped.
        ShadowActivity.IntentForResult page = until(() -> {
            ShadowActivity.IntentForResult next = shadowOf(auth).getNextStartedActivityForResult();
            return next == null || next.requestCode < 0 ? null : next;
        });
        assertEquals(AddAccountActivity.class.getName(), page.intent.getComponent().getClassName());
        assertEquals("qihoo_account_complete_user_info", page.intent.getStringExtra("qihoo_account_first_page"));
        // The page receives the open id QQ returned.
        assertEquals("QQ-2", page.intent.getStringExtra("_quc_subpage_open_id"));

        // Returning RESULT_OK with no data from that page still ends the login with code -1.
        shadowOf(auth).receiveResult(page.intent, Activity.RESULT_OK, null);
        assertEquals(-1, until(login::get).code);
        assertTrue(auth.isFinishing());
    }

    @Test
    public void bindModeBindsToTheSignedInAccountOrSaysItIsBoundElsewhere() throws Exception {
        AccountInfo first = qqLogin("QQ-A");
        // QQ-A's account accepts the unbound open id QQ-B, giving code 0.
        assertEquals(0, bind(first, "QQ-B").code);
        AccountInfo second = qqLogin("QQ-C");
        // QQ-A already has its own account from the first login, so binding it to QQ-C's account
        // answers 5049.
        assertEquals(5049, bind(second, "QQ-A").code);
    }

    @Test
    public void weChatWithoutItsAppFails() throws Exception {
        // The WeChat platform is registered, but no app package for it is installed, so type 4
        // fails at once with code 35003 and this message.
        Bundle weixin = new Bundle();
        weixin.putString("app_id", "wx0123456789");
        accounts.addCustomAuthPlatform("weixin", false, weixin);
        AtomicReference<LoginResult> login = new AtomicReference<>();
        accounts.login(4, new Bundle(), login::set);
        MineAuthActivity auth = started();
        assertEquals(35003, until(login::get).code);
        assertEquals("未安装微信", login.get().message);
        assertTrue(auth.isFinishing());
    }

    /** A QQ login that may skip the phone. */
    private AccountInfo qqLogin(String openId) throws Exception {
        Bundle extras = new Bundle();
        // The flag that lets a new open id finish without the phone page.
        extras.putString("socialize_login_set_userinfo", "1");
        LoginResult result = login(extras, openId);
        assertEquals(0, result.code);
        return result.info;
    }

    private LoginResult bind(AccountInfo account, String openId) throws Exception {
        Bundle extras = new Bundle();
        // Bind mode uses the signed-in account's Q and T from the extras.
        extras.putBoolean("key.is.bind.logic", true);
        extras.putString("qihoo_account_q", account.mQ);
        extras.putString("qihoo_account_t", account.mT);
        return login(extras, openId);
    }

    private LoginResult login(Bundle extras, String openId) throws Exception {
        AtomicReference<LoginResult> login = new AtomicReference<>();
        accounts.login(3, extras, login::set);
        // `started` takes the next start recorded on the application and checks it is
        // `MineAuthActivity`.
        MineAuthActivity auth = started();
        qqAnswers(auth, openId);
        LoginResult result = until(login::get);
        assertTrue(auth.isFinishing());
        return result;
    }

    private MineAuthActivity started() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(MineAuthActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(MineAuthActivity.class, intent).setup().get();
    }

    /** QQ answers the login MineAuthActivity asked it for. */
    private static void qqAnswers(MineAuthActivity auth, String openId) {
        // Consumes the request the activity started. For open id "QQ-1" the reply is
        // {"ret":0,"openid":"QQ-1","access_token":"T-QQ-1"}, passed under `Tencent.KEY_RESPONSE`.
        Intent request = shadowOf(auth).getNextStartedActivityForResult().intent;
        String answer = "{\"ret\":0,\"openid\":\"" + openId + "\",\"access_token\":\"T-" + openId + "\"}";
        shadowOf(auth).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra(Tencent.KEY_RESPONSE, answer));
    }
}
