/*
 * Drives AddAccountActivity, opened straight on its SMS page, against a local AccountServer. It
 * covers a full SMS login, the empty-phone and wrong-code messages, the captcha demanded on a
 * resend, and the back stack. setUp builds the activity for every test, so each test starts on
 * PhoneLoginFragment. send waits on smsSending, so the server has answered before a test reads the
 * code from server.accounts(). click here does not reset the click guard, which is why one test
 * sleeps between taps.
 */
package accountx;

import static accountx.StandInServer.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;


import stub.server.AccountServer;

/**
 * The login sheet on its SMS page, against the account server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SmsLoginTest {

    private AccountServer server;
    private AddAccountActivity activity;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddAccountActivity.class)
                .putExtra("qihoo_account_first_page", "qihoo_account_sms_phone_login_view");
        activity = Robolectric.buildActivity(AddAccountActivity.class, intent).setup().get();
    }

    @After
    public void tearDown() {
        StandInServer.stop(server);
    }

    @Test
    public void smsLoginFinishesWithTheProfile() throws Exception {
        assertTrue(activity.getCurrentFragment() instanceof PhoneLoginFragment);
        type(AccountResources.IdRes.qihoo_accounts_phone_et, "13800000011");
        send();
        // The server keys codes by the full number with +86, even though the page was typed
        // without it.
        String code = server.accounts().smsCode("+8613800000011");
        type(AccountResources.IdRes.qihoo_accounts_sms_code, code);
        ((CheckBox) view(AccountResources.IdRes.protocol_checkbox)).setChecked(true);
        click(AccountResources.IdRes.login_btn);
        until(() -> activity.isFinishing() ? true : null);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        UserProfile profile = (UserProfile) shadowOf(activity).getResultIntent().getSerializableExtra("data");
        assertEquals("+8613800000011", profile.openId);
        assertFalse(profile.qid.isEmpty());
        assertFalse(profile.qToken.isEmpty());
        assertFalse(profile.tToken.isEmpty());
    }

    @Test
    public void anEmptyPhoneAndAWrongCodeGiveTheirMessages() throws Exception {
        ((CheckBox) view(AccountResources.IdRes.protocol_checkbox)).setChecked(true);
        // With no number typed, login stops at the blank-phone check before any request.
        click(AccountResources.IdRes.login_btn);
        assertEquals(activity.getString(AccountResources.StringRes.qihoo_accounts_valid_phone_error_blankspace),
                ShadowToast.getTextOfLatestToast());

        type(AccountResources.IdRes.qihoo_accounts_phone_et, "13800000012");
        send();
        // A code the server never issued.
        type(AccountResources.IdRes.qihoo_accounts_sms_code, "000000");
        // Reset so that the poll below waits for the server's new toast instead of returning the
        // earlier one.
        ShadowToast.reset();
        click(AccountResources.IdRes.login_btn);
        assertEquals("短信验证码错误", until(ShadowToast::getTextOfLatestToast));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aResendWithoutTheTokenAsksForTheCaptcha() throws Exception {
        type(AccountResources.IdRes.qihoo_accounts_phone_et, "13800000013");
        send();
        String first = server.accounts().smsCode("+8613800000013");
        // another number drops the token of the first one
        type(AccountResources.IdRes.qihoo_accounts_phone_et, "13800000014");
        send();
        type(AccountResources.IdRes.qihoo_accounts_phone_et, "13800000013");
        // Sending again for 13800000013 without its token makes the page ask for a captcha.
        send();
        assertEquals(activity.getString(AccountResources.StringRes.qihoo_accounts_toast_captcha_prompt),
                ShadowToast.getTextOfLatestToast());

        PhoneLoginFragment page = (PhoneLoginFragment) activity.getCurrentFragment();
        // captchaInfo fills in once the captcha image arrives.
        CaptchaImage captcha = until(() -> page.smsLoginHelper.captchaInfo);
        type(AccountResources.IdRes.qihoo_accounts_captcha, server.accounts().captchaText(captcha.captchaId));
        send();
        assertEquals(activity.getString(AccountResources.StringRes.qihoo_accounts_toast_sms_send_success),
                ShadowToast.getTextOfLatestToast());
        // The new send issued a code different from the first one.
        assertFalse(first.equals(server.accounts().smsCode("+8613800000013")));
    }

    @Test
    public void backPopsOnePageThenClosesTheSheet() throws Exception {
        Fragment smsPage = activity.getCurrentFragment();
        type(AccountResources.IdRes.qihoo_accounts_phone_et, "13800000015");
        send();
        TextView resend = (TextView) view(AccountResources.IdRes.qihoo_accounts_send_sms_code);
        // Right after a send the button is disabled for its countdown.
        assertFalse(resend.isEnabled());
        click(AccountResources.IdRes.account_login_btn);
        assertTrue(activity.getCurrentFragment() instanceof LoginFragment);
        // a second later, as a person taps, so the page's click guard takes the tap
        Thread.sleep(1100);
        click(AccountResources.IdRes.qihoo_accounts_forget_pwd);
        assertTrue(activity.getCurrentFragment() instanceof FindPwdFragment);

        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(smsPage, activity.getCurrentFragment());
        assertFalse(activity.isFinishing());
        // leaving the find-password page cancels the shared countdown, which gives the button back
        assertTrue(resend.isEnabled());
        assertEquals(activity.getString(AccountResources.StringRes.qihoo_accounts_sms_code_send), resend.getText().toString());

        // Back on the first page closes the sheet within two seconds of looper time, still with
        // RESULT_OK.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    private View view(int id) {
        // Looks in the current fragment only.
        View view = activity.getCurrentFragment().getView().findViewById(id);
        assertNotNull(view);
        return view;
    }

    private void type(int id, String text) {
        ((EditText) view(id)).setText(text);
    }

    /**
     * Leaves ClickGuard as it is, so taps less than a second apart can be dropped by a page's
     * guard.
     */
    private void click(int id) {
        view(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps "send code" and waits for the server's answer to reach the page. */
    private void send() throws Exception {
        // The page is taken before the tap, so the wait is on the page that sent the code.
        PhoneLoginFragment page = (PhoneLoginFragment) activity.getCurrentFragment();
        click(AccountResources.IdRes.qihoo_accounts_send_sms_code);
        until(() -> page.smsLoginHelper.smsSending ? null : true);
    }
}
