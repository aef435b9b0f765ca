/*
 * Drives the login sheet of AddAccountActivity through Robolectric against a local AccountServer.
 * It covers password login with its checks, captcha and error dialogs, the weak-password and
 * find-password web pages, SMS registration and the country picker. Each test seeds users or reads
 * SMS and captcha codes from server.accounts(), types into the current fragment's views and taps.
 * It then idles the main looper, or polls with until for the background answer. open must run
 * before view, text, type or click, since they all look in activity's current fragment; results
 * come from the finished activity's result intent, whose data extra is a UserProfile.
 */
package accountx;

import static accountx.StandInServer.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.qihoo360.accounts.ui.widget.Sidebar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


import stub.server.AccountServer;

/**
 * The password, registration, find-password and country pages of the login sheet, against the
 * account server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginPagesTest {

    private AccountServer server;
    /**
     * Set by open and replaced on each call, so the helpers always act on the latest sheet.
     */
    private AddAccountActivity activity;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
    }

    @After
    public void tearDown() {
        StandInServer.stop(server);
    }

    /** Opens the sheet, with the given extra set, on the password page. */
    private void open(String extra) throws Exception {
        // show_last_account is forced false and turned back on only when it is the extra given, so
        // the last account is offered only when a test asks for it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddAccountActivity.class)
                .putExtra("show_last_account", false);
        if (extra != null) {
            intent.putExtra(extra, true);
        }
        activity = Robolectric.buildActivity(AddAccountActivity.class, intent).setup().get();
        // Back from the page this opens returns to the SMS page, which the login-protection SMS
        // test relies on.
        click(AccountResources.IdRes.account_login_btn);
        assertTrue(activity.getCurrentFragment() instanceof LoginFragment);
    }

    @Test
    public void passwordLoginFinishesWithTheProfileAndTheAccountIsOfferedNextTime() throws Exception {
        server.accounts().addUser("13800000021", "abc12345");
        open(null);
        // Five characters fail the client's length check before any request is made, so the
        // short-password toast is already there.
        logIn("13800000021", "abc12");
        assertEquals(activity.getString(AccountResources.StringRes.qihoo_accounts_valid_password_error_length_short),
                ShadowToast.getTextOfLatestToast());
        logIn("13800000021", "abc12345");
        until(() -> activity.isFinishing() ? true : null);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        UserProfile profile = (UserProfile) shadowOf(activity).getResultIntent().getSerializableExtra("data");
        assertEquals("13800000021", profile.openId);
        assertFalse(profile.qToken.isEmpty());

        // A second sheet in the same test, with show_last_account set, must pre-fill and list the
        // account saved by the login above.
        open("show_last_account");
        assertEquals("13800000021", text(AccountResources.IdRes.qihoo_accounts_auto_complete_input));
        android.widget.ListAdapter history = ((android.widget.AutoCompleteTextView)
                view(AccountResources.IdRes.qihoo_accounts_auto_complete_input)).getAdapter();
        // Exactly one history entry, for the one account that logged in.
        assertEquals(1, history.getCount());
        assertEquals("13800000021", history.getItem(0));
    }

    @Test
    public void theSecondWrongPasswordOffersFindPasswordThenTheServerAsksForACaptcha() throws Exception {
        server.accounts().addUser("13800000022", "abc12345");
        open(null);
        LoginFragment page = (LoginFragment) activity.getCurrentFragment();
        logIn("13800000022", "wrong9999");
        // Waiting on errorCount makes sure the server's answer was handled before the next try;
        // otherwise the second tap could race the first answer.
        until(() -> page.loginTask.errorCount == 1 ? true : null);
        logIn("13800000022", "wrong9999");
        until(() -> page.loginTask.errorCount == 2 ? true : null);
        assertFalse(page.loginTask.dialogShowing);
        // After two failures the latest dialog offers find password, and its button opens
        // FindPwdFragment.
        clickInDialog(activity.getString(AccountResources.StringRes.qihoo_accounts_dialog_error_btn_find_pwd));
        assertTrue(activity.getCurrentFragment() instanceof FindPwdFragment);

        // Back returns to the same LoginFragment, whose loginTask still holds its error count for
        // the next login.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // The right password now gets a captcha demand instead of a login: the captcha row is
        // shown and captchaInfo holds the image's id.
        logIn("13800000022", "abc12345");
        CaptchaImage captcha = until(() -> page.loginTask.captchaInfo);
        assertEquals(View.VISIBLE, view(AccountResources.IdRes.qihoo_accounts_layout_captcha).getVisibility());
        // The server gives the test the captcha's text by its id, so the right answer can be
        // typed.
        type(AccountResources.IdRes.qihoo_accounts_captcha, server.accounts().captchaText(captcha.captchaId));
        click(AccountResources.IdRes.login_btn);
        until(() -> activity.isFinishing() ? true : null);
        assertEquals("13800000022", ((UserProfile) shadowOf(activity).getResultIntent().getSerializableExtra("data")).openId);
    }

    @Test
    public void anInactiveMailAndLoginProtectionShowTheirDialogs() throws Exception {
        // The third argument gives each user the state the server answers with on login: inactive
        // or guarded.
        server.accounts().addUser("someone@example.com", "abc12345", "inactive");
        server.accounts().addUser("13800000023", "abc12345", "guarded");
        open(null);
        LoginFragment page = (LoginFragment) activity.getCurrentFragment();
        logIn("someone@example.com", "abc12345");
        // The error dialog lands in loadingDialog, while the page's own dialog is no longer
        // showing.
        Dialog inactive = until(() -> page.loginTask.loadingDialog);
        assertTrue(inactive.isShowing());
        assertFalse(page.loginTask.dialog.isShowing());
        assertNotNull(find(inactive, activity.getString(AccountResources.StringRes.qihoo_accounts_login_error_active_email)));
        clickInDialog(activity.getString(AccountResources.StringRes.qihoo_accounts_dialog_error_btn_confirm_login_active));
        assertFalse(inactive.isShowing());

        logIn("13800000023", "abc12345");
        // Waits for a new dialog object rather than any dialog, since the inactive one is still
        // held in the same field.
        Dialog guarded = until(() -> page.loginTask.loadingDialog != inactive ? page.loginTask.loadingDialog : null);
        assertNotNull(find(guarded, "该帐号已开启登录保护，请使用动态密码登录"));
        // The dynamic-password button starts an activity for the download address the server gave,
        // and the sheet itself stays open.
        clickInDialog(activity.getString(AccountResources.StringRes.qihoo_accounts_dialog_error_btn_get_dynamic_pwd));
        Intent download = shadowOf(activity).getNextStartedActivity();
        assertEquals("http://passport.example/download/guard.apk", download.getDataString());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aWrongPasswordAnsweredAfterThePageIsGoneShowsNothing() throws Exception {
        open(null);
        LoginFragment page = (LoginFragment) activity.getCurrentFragment();
        // After release, a wrong-password answer fed straight to onLoginError must raise no toast.
        page.loginTask.release();
        page.loginTask.onLoginError(10000, 5009, "账号或密码错误", new org.json.JSONObject().put("restTimes", "3"));
        assertEquals(null, ShadowToast.getLatestToast());
    }

    @Test
    public void aWeakPasswordLeadsToTheChangePasswordPageAndTheNewQTLogIn() throws Exception {
        server.accounts().addUser("13800000024", "abc123");
        open(null);
        // The login with abc123 ends in a weak-password dialog rather than a finished sheet.
        logIn("13800000024", "abc123");
        // Polls until the latest dialog is showing and carries the weak-password text, because it
        // only comes after the login round trip.
        until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && find(ShadowDialog.getLatestDialog(), activity.getString(AccountResources.StringRes.qihoo_accounts_weak_pwd)) != null ? true : null);
        clickInDialog(activity.getString(AccountResources.StringRes.qihoo_accounts_chang_pwd));
        WebViewFragment web = (WebViewFragment) activity.getCurrentFragment();
        assertEquals(1, web.getTargetRequestCode());

        // the change-password page: the new password on the server, its new Q/T in the cookies
        String[] qt = server.accounts().changePassword(web.qCookie, web.tCookie, "newPass123");
        com.qihoo.webkit.c.a().a(web.url, "Q=" + qt[1] + ";path=/;domain=360.cn");
        com.qihoo.webkit.c.a().a(web.url, "T=" + qt[2] + ";path=/;domain=360.cn");
        android.webkit.WebView page = web.webView.systemWebView;
        // The page's WebViewClient gets the chpwd callback as if the page had navigated to it, and
        // the sheet then finishes with the Q and T set above.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "qucsdk://Client/chpwd?qid=" + web.qid);
        until(() -> activity.isFinishing() ? true : null);
        UserProfile profile = (UserProfile) shadowOf(activity).getResultIntent().getSerializableExtra("data");
        assertEquals(qt[1], profile.qToken);
        assertEquals(qt[2], profile.tToken);
    }

    @Test
    public void theSmsPageTakesItsLoadingDialogDownOnLoginProtection() throws Exception {
        server.accounts().addUser("13800000025", "abc12345", "guarded");
        open(null);
        // Back from the password page leads to the SMS page.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        PhoneLoginFragment page = (PhoneLoginFragment) activity.getCurrentFragment();
        type(AccountResources.IdRes.qihoo_accounts_phone_et, "13800000025");
        click(AccountResources.IdRes.qihoo_accounts_send_sms_code);
        // smsSending turns false once the send answer is handled.
        until(() -> page.smsLoginHelper.smsSending ? null : true);
        type(AccountResources.IdRes.qihoo_accounts_sms_code, server.accounts().smsCode("13800000025"));
        ((CheckBox) view(AccountResources.IdRes.protocol_checkbox)).setChecked(true);
        click(AccountResources.IdRes.login_btn);
        until(() -> page.smsLoginHelper.requesting ? null : true);
        // On login protection the SMS page must take its loading dialog down and show the server's
        // message as a toast.
        assertFalse(page.smsLoginHelper.loadingDialog.isShowing());
        assertEquals("该帐号已开启登录保护，请使用动态密码登录", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void registrationLogsTheNewAccountIn() throws Exception {
        open("support_oversea_type");
        click(AccountResources.IdRes.qihoo_accounts_register_link);
        RegisterMobileFragment page = (RegisterMobileFragment) activity.getCurrentFragment();
        type(AccountResources.IdRes.qihoo_accounts_phone_et, "13800000031");
        click(AccountResources.IdRes.qihoo_accounts_send_sms_code);
        until(() -> page.helper.sendingSms ? null : true);
        type(AccountResources.IdRes.qihoo_accounts_sms_code, server.accounts().smsCode("13800000031"));
        ((CheckBox) view(AccountResources.IdRes.protocol_checkbox)).setChecked(true);

        // Eight letters in a row fail the continuous-characters check, so no request is made and
        // the toast is already there.
        type(AccountResources.IdRes.qihoo_accounts_password, "abcdefgh");
        click(AccountResources.IdRes.register_btn);
        assertEquals(activity.getString(AccountResources.StringRes.qihoo_accounts_valid_password_error_continuous),
                ShadowToast.getTextOfLatestToast());
        // A mix of letters and digits passes the check.
        type(AccountResources.IdRes.qihoo_accounts_password, "Tq8vLm2x");
        click(AccountResources.IdRes.register_btn);
        until(() -> activity.isFinishing() ? true : null);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        UserProfile profile = (UserProfile) shadowOf(activity).getResultIntent().getSerializableExtra("data");
        // The openId carries +86 ahead of the number as typed.
        assertEquals("+8613800000031", profile.openId);
        assertFalse(profile.qToken.isEmpty());
    }

    @Test
    public void aRegisteredNumberGoesToTheSmsPageWithTheCodeSent() throws Exception {
        open("support_oversea_type");
        // The user is added after the sheet opens; it is the registration request that finds the
        // user.
        server.accounts().addUser("13800000032", "Tq8vLm2x");
        click(AccountResources.IdRes.qihoo_accounts_register_link);
        RegisterMobileFragment page = (RegisterMobileFragment) activity.getCurrentFragment();
        type(AccountResources.IdRes.qihoo_accounts_phone_et, "13800000032");
        click(AccountResources.IdRes.qihoo_accounts_send_sms_code);
        until(() -> page.helper.sendingSms ? null : true);
        // No code was sent for an existing number; the sheet shows a dialog offering login
        // instead.
        assertEquals(null, server.accounts().smsCode("13800000032"));
        clickInDialog(activity.getString(AccountResources.StringRes.qihoo_accounts_dialog_error_btn_confirm_reg));

        // The confirm button moves to the SMS login page with the number carried over, and that
        // page sends the code itself, so resend shows and the server holds a code.
        assertTrue(activity.getCurrentFragment() instanceof PhoneLoginFragment);
        assertEquals("13800000032", text(AccountResources.IdRes.qihoo_accounts_phone_et));
        resendShows();
        assertNotNull(server.accounts().smsCode("13800000032"));
    }

    @Test
    public void findPasswordSetsTheNewPasswordAndLogsIn() throws Exception {
        open("support_oversea_type");
        server.accounts().addUser("13800000041", "Tq8vLm2x");
        click(AccountResources.IdRes.qihoo_accounts_forget_pwd);
        FindPwdFragment page = (FindPwdFragment) activity.getCurrentFragment();
        type(AccountResources.IdRes.qihoo_accounts_phone_et, "13800000041");
        click(AccountResources.IdRes.qihoo_accounts_send_sms_code);
        until(() -> page.controller.smsRequestBusy ? null : true);
        type(AccountResources.IdRes.qihoo_accounts_sms_code, server.accounts().smsCode("13800000041"));
        type(AccountResources.IdRes.qihoo_accounts_password, "Nw5pRt7z");
        // Setting the new password also logs in, so the sheet finishes with a profile.
        click(AccountResources.IdRes.reset_pwd_btn);
        until(() -> activity.isFinishing() ? true : null);
        UserProfile profile = (UserProfile) shadowOf(activity).getResultIntent().getSerializableExtra("data");
        assertEquals("13800000041", profile.openId);
        assertFalse(profile.qToken.isEmpty());
        assertTrue(server.accounts().resetPassword("13800000041", "Nw5pRt7z") != null);
    }

    @Test
    public void theOtherWayPageLogsInWithTheQAndTItHandsBack() throws Exception {
        open("support_oversea_type");
        server.accounts().addUser("13800000042", "Tq8vLm2x");
        click(AccountResources.IdRes.qihoo_accounts_forget_pwd);
        // other_way_btn opens the find-password web page instead of the SMS form.
        click(AccountResources.IdRes.other_way_btn);
        WebViewFragment web = (WebViewFragment) activity.getCurrentFragment();

        // the find-password page: the owner sets a new password there and the page hands back
        String[] session = server.accounts().resetPassword("13800000042", "Nw5pRt7z");
        android.webkit.WebView page = web.webView.systemWebView;
        // The accountCloseSuccess callback carries qid, Q and T in its query, and the sheet logs
        // in with exactly those.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "qucsdk://Client/accountCloseSuccess?qid="
                + session[0] + "&Q=" + session[1] + "&T=" + session[2]);
        until(() -> activity.isFinishing() ? true : null);
        UserProfile profile = (UserProfile) shadowOf(activity).getResultIntent().getSerializableExtra("data");
        assertEquals(session[0], profile.qid);
        assertEquals(session[1], profile.qToken);
    }

    @Test
    public void thePickedCountryGivesTheRegistrationPageItsCodeAndPattern() throws Exception {
        open("support_oversea_type");
        click(AccountResources.IdRes.qihoo_accounts_register_link);
        RegisterMobileFragment register = (RegisterMobileFragment) activity.getCurrentFragment();
        click(AccountResources.IdRes.country_code_layout);
        CountrySelectFragment picker = (CountrySelectFragment) activity.getCurrentFragment();
        // Countries load in the background, so the list is polled until it has rows.
        ListView list = picker.countryList;
        until(() -> list.getCount() > 0 ? true : null);
        // groups 常用, A, M, T, X with one country each; the index leaves out the first group
        Sidebar sidebar = picker.sidebar;
        sidebar.draw(new Canvas(Bitmap.createBitmap(sidebar.getWidth(), sidebar.getHeight(), Bitmap.Config.ARGB_8888)));
        long now = SystemClock.uptimeMillis();
        // With the four index letters A, M, T and X in equal bands, 5/8 of the height is 2.5 bands
        // down, which falls in the third band: T.
        sidebar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, sidebar.getHeight() * 5 / 8f, 0));
        assertEquals("T", ((TextView) activity.findViewById(R.id.touch_char)).getText().toString());
        // If each group is a header row followed by its one country (常用 rows 0-1, A 2-3, M 4-5),
        // T's header is row 6 and X's country is row 9, where +852 sits.
        assertEquals(6, list.getSelectedItemPosition());

        int hongKong = 9;
        assertEquals("+852", ((CountryCode) list.getItemAtPosition(hongKong)).getCode());
        // Clicking the row pops the picker and hands the code back to the same registration page.
        list.performItemClick(list.getAdapter().getView(hongKong, null, list), hongKong, hongKong);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(register, activity.getCurrentFragment());
        assertEquals("+852", register.getCountryCode());

        // 13800000033 does not fit the pattern for +852, so sending never starts; 91234567 does
        // fit.
        type(AccountResources.IdRes.qihoo_accounts_phone_et, "13800000033");
        click(AccountResources.IdRes.qihoo_accounts_send_sms_code);
        assertFalse(register.helper.sendingSms);
        type(AccountResources.IdRes.qihoo_accounts_phone_et, "91234567");
        click(AccountResources.IdRes.qihoo_accounts_send_sms_code);
        resendShows();
        // The server keys the code by the full number with the picked prefix.
        assertNotNull(server.accounts().smsCode("+85291234567"));
    }

    private void logIn(String account, String password) throws Exception {
        type(AccountResources.IdRes.qihoo_accounts_auto_complete_input, account);
        type(AccountResources.IdRes.qihoo_accounts_password, password);
        click(AccountResources.IdRes.login_btn);
    }

    /**
     * Searches the dialog's whole window, starting from its decor view.
     */
    private static View find(Dialog dialog, String text) {
        return find(dialog.getWindow().getDecorView(), text);
    }

    /**
     * Depth-first search; it returns the first TextView whose whole text equals text (buttons
     * count, being TextViews), or null.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Acts on ShadowDialog's latest dialog, so it must run after the dialog in question is shown;
     * a failing assert names the missing text.
     */
    private void clickInDialog(String text) {
        View button = find(ShadowDialog.getLatestDialog(), text);
        assertNotNull(text, button);
        button.performClick();
        // Idles so that what the click sets off, such as a page change, is done before the caller
        // checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the send button to offer a resend (its countdown or its resend text) once a code is sent. */
    private void resendShows() throws Exception {
        TextView send = (TextView) view(AccountResources.IdRes.qihoo_accounts_send_sms_code);
        String resend = activity.getString(AccountResources.StringRes.qihoo_accounts_sms_code_send);
        until(() -> send.getText().toString().startsWith(resend) ? true : null);
    }

    private View view(int id) {
        // Looks only in the current fragment's view, so an id used by several pages resolves to
        // the page on top.
        View view = activity.getCurrentFragment().getView().findViewById(id);
        assertNotNull(view);
        return view;
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private void type(int id, String text) {
        ((EditText) view(id)).setText(text);
    }

    /** A person's taps, more than a second apart for ClickGuard. */
    private void click(int id) throws Exception {
        // lastClickTime is static, hence setLong on null; zeroing it makes the guard treat every
        // tap as the first one.
        java.lang.reflect.Field last = ClickGuard.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        last.setLong(null, 0);
        view(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
