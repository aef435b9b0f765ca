/*
 * Runs AddAccountActivity on whichever first page its extras name and plays the user's part:
 * typing into fields, clicking, answering dialogs and calling the web view client's callbacks by
 * hand. Background work is awaited by polling presenter flags with until, and each click idles the
 * main looper so posted work lands before the next step. SMS codes and captcha answers are read
 * back from the account server's records, and outcomes are read from the activity's result code
 * and intent once it is finishing. tearDown resets the host's static channel settings and their
 * cache so one test's privacy page does not leak into the next.
 */
package accountx;

import static accountx.StandInServer.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;

import com.qihoo.browser.util.ChannelDemand;
import com.qihoo360.accounts.ui.widget.ProtocolAgreementView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;

import stub.server.AccountServer;

/**
 * The bind-phone page after a third-party login, the web page (its callback URLs played through
 * the kernel client) and the agreement links, in the login sheet against the account server
 * stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class BindPhoneWebPageTest {

    /**
     * Every loaded page's user agent has to end with this; loaded checks it.
     */
    private static final String UA_SUFFIX = " qucsdk_i360_32B0A432031C68C5/test_app ver/v1.5.4";
    /**
     * Query the pages are opened with: joined with & to an address that already has a query, and
     * with ? otherwise.
     */
    private static final String PAGE_PARAMS = "client=app&dskin=default&quc_lang=zh_CN&src=test_app";

    private AccountServer server;
    private AddAccountActivity activity;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
    }

    @After
    public void tearDown() throws Exception {
        StandInServer.stop(server);
        ChannelDemand.privacyStatementUrl = "";
        ChannelDemand.customPrivacyTitle = "";
        // Emptying the static fields alone would leave the cached reading in place; clearing it
        // makes the next test read the empty values.
        clearHostCache();
    }

    @Test
    public void aNewNumberBindsWithAPasswordAndAKnownNumberWithout() throws Exception {
        CompleteUserInfoFragment page = openBindPage("QQ-OPENID-1");
        assertEquals("绑定手机号", page.titleView.getText().toString());
        // A number the server does not know shows the password row, since a new account needs one.
        assertEquals(View.VISIBLE, checkNumber(page, "13800000021"));
        send(page, "13800000021");
        page.passwordEdit.setText("abcd1234x");
        click(page.loginButton);
        UserProfile first = finished();
        assertEquals("qq", first.platform);
        // The returned profile's openId is the bound phone number, not the QQ open id.
        assertEquals("13800000021", first.openId);
        assertFalse(first.qToken.isEmpty());
        assertNull("no dialog left open", showingDialog());

        // another QQ account binds the same number: no password is asked, and it is the same account
        page = openBindPage("QQ-OPENID-2");
        // The number now has an account, so the check hides the password row and the login needs
        // only the SMS code.
        assertEquals(View.GONE, checkNumber(page, "13800000021"));
        send(page, "13800000021");
        click(page.loginButton);
        // Same qid: the second QQ login joins the account the number already has.
        assertEquals(first.qid, finished().qid);
    }

    @Test
    public void aResendAsksForTheCaptchaAndAWeakPasswordClosesTheLoginDialog() throws Exception {
        final CompleteUserInfoFragment page = openBindPage("QQ-OPENID-3");
        checkNumber(page, "13800000023");
        send(page, "13800000023");
        // another number drops the first one's token, so the server asks for a captcha on its resend
        send(page, "13800000024");
        send(page, "13800000023");
        // The supplier stays null until the presenter holds a captcha, and that captcha is the
        // value returned.
        CaptchaImage captcha = until(() -> page.presenter.captchaInfo);
        assertEquals(View.VISIBLE, page.captchaLayout.getVisibility());
        // The answer is looked up in the server's record by captcha id and the send is repeated
        // with it; a send that succeeds hides the captcha row again.
        page.captchaEdit.setText(server.accounts().captchaText(captcha.captchaId));
        send(page, "13800000023");
        assertEquals(View.GONE, page.captchaLayout.getVisibility());

        page.passwordEdit.setText("abcdefgz");
        ShadowToast.reset();
        click(page.loginButton);
        // The server refuses the weak password, and the toast carries the page's too-simple
        // password message.
        assertEquals("密码过于简单，请重新设置", until(ShadowToast::getTextOfLatestToast));
        assertNull(showingDialog());
        // After the refusal the login dialog is gone, the loading flag is cleared and the sheet
        // stays open for another try.
        assertFalse(page.presenter.loginLoading);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void theWebPageApiGetsResultOneWithTheQueryAndThePagesQAndT() throws Exception {
        Bundle extras = new Bundle();
        extras.putString("qihoo_account_first_page", "qihoo_account_web_view");
        extras.putString("from", "WebPageStarter");
        extras.putString("title", "账号安全");
        extras.putString("url", "https://i.360.cn/security?tab=1");
        extras.putString("Q", "q-1");
        extras.putString("T", "t-1");
        extras.putString("qid", "42");
        // The web-page route: from names the caller, title and url describe the page, and Q, T and
        // qid give the account whose cookies it carries.
        WebViewFragment page = (WebViewFragment) open(extras);
        assertEquals("账号安全", page.titleView.getText().toString());
        // The url already has ?tab=1, so the page parameters are joined with &.
        String url = "https://i.360.cn/security?tab=1&" + PAGE_PARAMS;
        android.webkit.WebView system = loaded(page, url);
        String cookies = CookieManager.getInstance().getCookie(url);
        // Q and T are written as cookies for the page's address by the time it has loaded.
        assertTrue(cookies, cookies.contains("Q=q-1") && cookies.contains("T=t-1"));

        // the page's own cookies beside Q and T leave them as they are
        CookieManager.getInstance().setCookie(url, "ST=page");
        CookieManager.getInstance().setCookie(url, "QT=page");
        WebViewClient client = shadowOf(system).getWebViewClient();
        // The close button only shows once the page has finished.
        client.onPageFinished(system, url);
        assertEquals(View.VISIBLE, page.closeView.getVisibility());
        // The bindSuccess link is consumed (true), which ends the sheet.
        assertTrue(client.shouldOverrideUrlLoading(system, "qucsdk://Client/bindSuccess?qid=42&nickname=%E5%BC%A0%E4%B8%89"));

        assertTrue(activity.isFinishing());
        // Result code 1, not RESULT_OK (-1), marks the web-page API's answer.
        assertEquals(1, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals("qucsdk://Client/bindSuccess?qid=42&nickname=%E5%BC%A0%E4%B8%89", result.getStringExtra("callbackurl"));
        // The nickname parameter arrives percent-decoded from UTF-8, and the result carries the Q
        // and T the page was opened with.
        assertEquals("张三", result.getStringExtra("nickname"));
        assertEquals("q-1", result.getStringExtra("Q"));
        assertEquals("t-1", result.getStringExtra("T"));
    }

    @Test
    public void encodedCallbackValuesAreDecodedOnce() throws Exception {
        android.webkit.WebView system = openWebPage();
        WebViewClient client = shadowOf(system).getWebViewClient();
        assertTrue(client.shouldOverrideUrlLoading(system, "qucsdknotify://Client/goAccountGuard?url=https%3A%2F%2Fi.360.cn%2Fguard%3Fa%3D1%26b%3D2"));
        // The notify link's url parameter is decoded a single time, each %3A, %2F, %3F and %26
        // turning into its character, and becomes the data of the activity started for it.
        assertEquals("https://i.360.cn/guard?a=1&b=2", shadowOf(activity).getNextStartedActivity().getDataString());

        assertTrue(client.shouldOverrideUrlLoading(system, "qucsdk://Client/bindSuccess?qid=42&nickname=a%26b%3D1%25%2B"));
        // Decoding once: %26 gives &, %3D gives =, %25 gives a literal % that is not decoded
        // again, and %2B gives + rather than a space.
        assertEquals("a&b=1%+", shadowOf(activity).getResultIntent().getStringExtra("nickname"));
    }

    @Test
    public void theGuardLinkWithoutAnAddressOpensNothing() throws Exception {
        android.webkit.WebView system = openWebPage();
        // The link is still consumed, so the view does not load the custom scheme itself, yet no
        // activity starts and the sheet stays open.
        assertTrue(shadowOf(system).getWebViewClient().shouldOverrideUrlLoading(system, "qucsdknotify://Client/goAccountGuard"));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aPageThatCarriesTheLoginCookiesLoadsNoPlainHttpResources() throws Exception {
        // Mixed content is never allowed on this page, so plain http subresources cannot load
        // beside the Q and T cookies.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, openWebPage().getSettings().getMixedContentMode());
    }

    @Test
    public void theChangePasswordPageGoesBackInItsHistoryThenHandsItsLoginToVerifyFlow() throws Exception {
        // a login to change the password of: skipping the phone logs the third-party account in alone
        CompleteUserInfoFragment page = openBindPage("QQ-OPENID-4");
        // Skipping the phone step finishes the sheet with the QQ account alone, which supplies the
        // qid and tokens copied below.
        click(page.bindPhoneJumpView);
        UserProfile user = finished();

        page = openBindPage("QQ-OPENID-4");
        // A TokenInfo built from that real login, so showVerify works on an account the server
        // knows.
        TokenInfo token = new TokenInfo();
        token.qid = user.qid;
        token.openId = user.openId;
        token.qToken = user.qToken;
        token.tToken = user.tToken;
        // the server's weak-password notice
        token.isWeak = true;
        token.noticeWhenWeak = true;

        // a cancel closes the page and logs nobody in
        android.webkit.WebView system = changePasswordPage(page, token);
        // The cancel comes after a move to a second page and still returns straight to the bind
        // page.
        navigate(system, "https://i.360.cn/profile/step2");
        assertTrue(shadowOf(system).getWebViewClient().shouldOverrideUrlLoading(system, "qucsdk://Client/accountCloseCancel"));
        idle();
        assertSame(page, activity.getCurrentFragment());
        assertFalse(activity.isFinishing());

        system = changePasswordPage(page, token);
        // Kept to check that the back press below stays on this fragment.
        WebViewFragment web = (WebViewFragment) activity.getCurrentFragment();
        navigate(system, "https://i.360.cn/profile/step2");
        activity.onBackPressed();
        idle();
        assertSame(web, activity.getCurrentFragment());
        // The back press went to the web view's history, exactly once, instead of popping the
        // fragment.
        assertEquals(1, shadowOf(system).getGoBackInvocations());

        navigate(system, "https://i.360.cn/profile/done");
        // A page cookie is set before the chpwd callback; the login handed back still carries the
        // same account.
        CookieManager.getInstance().setCookie(web.url, "ST=page");
        // chpwd with the qid hands the login back to the verify flow, which returns to the bind
        // page and completes it.
        assertTrue(shadowOf(system).getWebViewClient().shouldOverrideUrlLoading(system, "qucsdk://Client/chpwd?qid=" + user.qid));
        idle();
        assertSame(page, activity.getCurrentFragment());
        // The finished login is the same account the skip step logged in, now after its password
        // change.
        assertEquals(user.qid, finished().qid);
    }

    @Test
    public void theLicenceLinksOpenTheTermsAndTheHostsPrivacyPageAndLoginWaitsForTheTick() throws Exception {
        ChannelDemand.privacyStatementUrl = "https://privacy.example/policy.html";
        ChannelDemand.customPrivacyTitle = "隐私保护指引";
        // The channel values are read through the host cache, so it is cleared after setting them.
        clearHostCache();
        Bundle extras = new Bundle();
        extras.putString("qihoo_account_first_page", "qihoo_account_sms_phone_login_view");
        PhoneLoginFragment login = (PhoneLoginFragment) open(extras);
        TextView licence = (TextView) login.getView().findViewById(AccountResources.IdRes.protocol_content);
        // The licence line joins the default terms title with the custom privacy title.
        assertEquals("我已阅读并同意“用户协议”和“隐私保护指引”", licence.getText().toString());
        ClickableSpan[] links = ((Spanned) licence.getText()).getSpans(0, licence.length(), ClickableSpan.class);
        // One clickable span per title, terms first and privacy second.
        assertEquals(2, links.length);

        ((EditText) login.getView().findViewById(AccountResources.IdRes.qihoo_accounts_phone_et)).setText("13800000025");
        ((EditText) login.getView().findViewById(AccountResources.IdRes.qihoo_accounts_sms_code)).setText("123456");
        click(login.getView().findViewById(AccountResources.IdRes.login_btn));
        // With the box unticked the login stops at the licence toast and no dialog opens.
        assertEquals(activity.getString(AccountResources.StringRes.qihoo_accounts_register_error_license),
                ShadowToast.getTextOfLatestToast());
        assertNull(showingDialog());

        // The privacy span opens a web page over the login with the custom title and the channel's
        // privacy address.
        links[1].onClick(licence);
        idle();
        WebViewFragment privacy = (WebViewFragment) activity.getCurrentFragment();
        assertEquals("隐私保护指引", privacy.titleView.getText().toString());
        loaded(privacy, "https://privacy.example/policy.html?" + PAGE_PARAMS);
        activity.onBackPressed();
        idle();
        // Back pops the web page and returns to the same login fragment instance.
        assertSame(login, activity.getCurrentFragment());

        links[0].onClick(licence);
        idle();
        WebViewFragment terms = (WebViewFragment) activity.getCurrentFragment();
        assertEquals("用户协议", terms.titleView.getText().toString());
        // Terms come from the default address over plain http, with the page parameters after ?.
        loaded(terms, "http://h5.accounts.example/cl_xieyi.html?" + PAGE_PARAMS);
    }

    @Test
    public void anAgreementGivenNoAddressesOpensTheDefaultTerms() throws Exception {
        Bundle extras = new Bundle();
        extras.putString("qihoo_account_first_page", "qihoo_account_sms_phone_login_view");
        PhoneLoginFragment login = (PhoneLoginFragment) open(extras);
        // Built with null as the second argument and clicked directly on the terms text, the view
        // still opens a terms page.
        new ProtocolAgreementView(login, null, login.getView()).onSpanClick(null, 0, "“用户协议”");
        idle();
        WebViewFragment terms = (WebViewFragment) activity.getCurrentFragment();
        assertEquals("用户协议", terms.titleView.getText().toString());
        loaded(terms, "http://terms.example/cl_xieyi.html?" + PAGE_PARAMS);
    }

    // ---- the sheet ----

    private Object open(Bundle extras) {
        // Extras name the first page and give its arguments; setup runs the activity up to
        // resumed.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddAccountActivity.class).putExtras(extras);
        activity = Robolectric.buildActivity(AddAccountActivity.class, intent).setup().get();
        // Posted work runs first so getCurrentFragment returns the page the extras asked for.
        idle();
        return activity.getCurrentFragment();
    }

    /** The web-page API's page with the account's Q and T. */
    private android.webkit.WebView openWebPage() {
        Bundle extras = new Bundle();
        extras.putString("qihoo_account_first_page", "qihoo_account_web_view");
        extras.putString("from", "WebPageStarter");
        extras.putString("url", "https://i.360.cn/security");
        extras.putString("Q", "q-1");
        extras.putString("T", "t-1");
        extras.putString("qid", "42");
        // No query in this url, so the page parameters follow a ?.
        return loaded((WebViewFragment) open(extras), "https://i.360.cn/security?" + PAGE_PARAMS);
    }

    /** The sheet as a QQ login without an account opens it (AuthLoginHandler.onBindResult's arguments). */
    private CompleteUserInfoFragment openBindPage(String openId) {
        // The access token is fixed here; the open id alone decides which third-party account each
        // test binds.
        Bundle extras = new Bundle();
        extras.putString("qihoo_account_first_page", "qihoo_account_complete_user_info");
        extras.putString("_quc_subpage_access_token", "QQ-TOKEN");
        extras.putString("_quc_subpage_open_id", openId);
        extras.putString("_quc_subpage_platform_name", "qq");
        return (CompleteUserInfoFragment) open(extras);
    }

    /** Types the number and leaves the field; returns the password row's visibility after the check. */
    private int checkNumber(final CompleteUserInfoFragment page, String phone) throws Exception {
        page.accountInput.setText(phone);
        // Calling the focus listener with false plays leaving the field, which starts the server
        // check.
        page.accountInput.getOnFocusChangeListener().onFocusChange(page.accountInput, false);
        // Polls until the presenter's checkingAccount flag drops, then reads the row the answer
        // left.
        until(() -> page.presenter.checkingAccount ? null : true);
        return page.passwordLayout.getVisibility();
    }

    /** Sends the SMS code and types the one the server wrote to its log. */
    private void send(final CompleteUserInfoFragment page, String phone) throws Exception {
        page.accountInput.setText(phone);
        click(page.sendSmsButton);
        until(() -> page.presenter.smsSending ? null : true);
        // The code is read back from the server's log under the number with the +86 prefix.
        page.smsCodeEdit.setText(server.accounts().smsCode("+86" + phone));
    }

    /** VerifyFlow's dialog, then its "change password" button, which opens the page over the bind page. */
    private android.webkit.WebView changePasswordPage(CompleteUserInfoFragment page, TokenInfo token) {
        // The verify dialog for the given token; its change-password button is found by label in
        // the dialog's view tree.
        page.presenter.showVerify(token);
        click(find(showingDialog().getWindow().getDecorView(), activity.getString(AccountResources.StringRes.qihoo_accounts_chang_pwd)));
        WebViewFragment web = (WebViewFragment) activity.getCurrentFragment();
        String url = "https://i.360.cn/profile/chuserpwdwap?client=app&appJumpNotify=1&isShowSuccess=1&" + PAGE_PARAMS;
        // By the time the page is open, the cookie jar must hold the token's Q and T for the
        // change-password address.
        String cookies = CookieManager.getInstance().getCookie(url);
        assertTrue(cookies, cookies.contains("Q=" + token.qToken) && cookies.contains("T=" + token.tToken));
        return loaded(web, url);
    }

    /**
     * A second later the page moves on to another page of its site, which the view keeps in its
     * history (the second keeps the sheet's three-quick-backs rule out of the way).
     */
    private static void navigate(android.webkit.WebView system, String url) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // A view fresh from one load has no history, so its loaded page is pushed first; the new
        // entry then has one behind it and canGoBack turns true.
        if (!system.canGoBack()) {
            shadowOf(system).pushEntryToHistory(shadowOf(system).getLastLoadedUrl());
        }
        shadowOf(system).pushEntryToHistory(url);
    }

    private android.webkit.WebView loaded(WebViewFragment page, String url) {
        android.webkit.WebView system = page.webView.systemWebView;
        // The last URL handed to the shadow web view must equal the expected address with its
        // parameters exactly.
        assertEquals(url, shadowOf(system).getLastLoadedUrl());
        assertTrue(system.getSettings().getUserAgentString().endsWith(UA_SUFFIX));
        assertTrue(system.getSettings().getJavaScriptEnabled());
        return system;
    }

    private UserProfile finished() throws Exception {
        // Waits until the activity is finishing, then requires RESULT_OK and a UserProfile under
        // "data" with a non-empty qid.
        until(() -> activity.isFinishing() ? true : null);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        UserProfile profile = (UserProfile) shadowOf(activity).getResultIntent().getSerializableExtra("data");
        assertFalse(profile.qid.isEmpty());
        return profile;
    }

    static Dialog showingDialog() {
        // The shown list keeps dialogs dismissed since, so only one still showing counts; null
        // when none is.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                return dialog;
            }
        }
        return null;
    }

    static View find(View view, String text) {
        // Buttons are TextViews too, so this finds buttons by their label.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        // Depth-first over the children; the loop condition ends at once for a view that is not a
        // group.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void click(View view) {
        assertNotNull(view);
        view.performClick();
        // Clicks often post work; idling runs it so the next assertion sees its effects.
        idle();
    }

    private static void idle() {
        // Runs only tasks that are due now; delayed ones need idleFor, as navigate uses.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The host's channel settings are read once a process; a test that sets them reads them anew. */
    private static void clearHostCache() throws Exception {
        // The field is static, hence get(null) below; the map is cleared in place, so the same map
        // object remains.
        Field cache = BrowserChannelDemand.class.getDeclaredField("cache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }
}
