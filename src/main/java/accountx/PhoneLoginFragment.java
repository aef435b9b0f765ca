/*
 * Runs an SMS-code login screen. The user enters a phone number, requests a code by text message
 * (with an image captcha when the server asks for one), then submits the code to log in.
 * onViewCreated finds the views and wires the listeners, and onActivityCreated creates the inner
 * SmsLoginHelper. The helper reads the arguments and owns all request state: in-flight flags,
 * captcha, verify token and dialogs. Clicks in onClick go to the helper, whose callbacks update
 * views and show toasts; on success the token passes through a VerifyFlow and then to the hosting
 * AddAccountActivity. Other login types in the AuthLoginInputView either open their own fragment
 * or go through a lazily created AuthLoginHandler, and onDestroyView tears down the dialogs, the
 * SMS observer and the countdown.
 */
package accountx;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.browser.Common;
import com.qihoo360.accounts.ui.AccountActionHandler;
import com.qihoo360.accounts.ui.AccountEditText;
import com.qihoo360.accounts.ui.LoadingDialog;
import com.qihoo360.accounts.ui.LoginItemListener;
import com.qihoo360.accounts.ui.widget.AuthLoginInputView;
import com.qihoo360.accounts.ui.widget.ProtocolAgreementView;

import org.json.JSONObject;

/**
 * 移动短信登录
 */
public class PhoneLoginFragment extends BaseLoginViewFragment implements View.OnClickListener, View.OnTouchListener, LoginItemListener {
    ImageView titleBackground;
    View rootView;
    AuthLoginInputView loginTypeView;
    TextView specialTitle;
    View backButton;
    View rightButton;
    View loadingView;
    AccountEditText captchaEdit;
    View captchaLayout;
    View captchaDeleteButton;
    ImageView captchaImage;
    /**
     * Created only in onActivityCreated, while onActivityResult, onClick and onDestroyView use it
     * without a null check, so they depend on that call having run first.
     */
    SmsLoginHelper smsLoginHelper;
    ProtocolAgreementView privacyAgreementView;
    AccountEditText smsCodeEdit;
    View blankView;
    LayoutInflater layoutInflater;
    View smsCodeLayout;
    View smsCodeDeleteButton;
    TextView sendSmsCodeButton;
    Button loginButton;
    TextView accountLoginButton;
    /**
     * Countdown label for the send button, built once in onViewCreated: the first resource string,
     * a %s placeholder, then the last resource string. It is handed to
     * SmsCodeHelper.startCountDown together with sendSmsCodeText.
     */
    String smsSendCountdownFormat;
    String sendSmsCodeText;
    /**
     * Stays null until a login type other than the three in onItemSelected's own branches passes
     * the agreement check, which is why onActivityResult and onDestroyView check it for null.
     */
    AuthLoginHandler loginTypeHandler;
    TextView topTitle;
    RelativeLayout topTitleLayout;
    FrameLayout specialTitleLayout;
    TextView specialSubTitle;

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        // Kept so onViewCreated can pass the same inflater to AuthLoginInputView.
        this.layoutInflater = layoutInflater;

        // attachToRoot is false because the fragment framework attaches the returned view itself.
        return layoutInflater.inflate(AccountResources.LayoutRes.view_fragment_sms_phone_login_view, viewGroup, false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Every result goes to the helper first, which consumes the country-picker result and
        // forwards any other result to its VerifyFlow; the auth handler, once created, also sees
        // every result.
        smsLoginHelper.handleActivityResult(requestCode, resultCode, data);
        if (loginTypeHandler != null) {
            loginTypeHandler.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        rootView = view;

        topTitleLayout = (RelativeLayout) view.findViewById(AccountResources.IdRes.qihoo_accounts_top_title_layout);
        topTitle = (TextView) view.findViewById(AccountResources.IdRes.qihoo_accounts_top_title);
        backButton = view.findViewById(AccountResources.IdRes.qihoo_accounts_top_back);
        // The back arrow is hidden on this screen and gets no click listener here; only the close
        // button on the right is wired to onClick.
        backButton.setVisibility(View.GONE);
        rightButton = view.findViewById(AccountResources.IdRes.qihoo_accounts_top_right);
        specialTitleLayout = (FrameLayout) view.findViewById(AccountResources.IdRes.special_title_layout);
        specialTitle = (TextView) view.findViewById(AccountResources.IdRes.qihoo_accounts_special_title);
        specialSubTitle = (TextView) view.findViewById(AccountResources.IdRes.qihoo_accounts_special_sub_title);
        blankView = view.findViewById(AccountResources.IdRes.blank_raw);
        titleBackground = (ImageView) view.findViewById(AccountResources.IdRes.qihoo_accounts_special_title_background);

        // Default heading. A non-empty page-title argument replaces it, while a missing or empty
        // one keeps the default.
        String title = getString(AccountResources.StringRes.qihoo_accounts_sms_verify_login);

        if (getArguments() != null) {
            String titleArg = getArguments().getString("qihoo_account_phone_login_page_title");

            if (!TextUtils.isEmpty(titleArg)) {
                title = titleArg;
            }
        }

        specialTitle.setText(title);
        // Requests layout again 100 ms after the text is set, so the title is remeasured after the
        // first layout pass.
        specialTitle.postDelayed(new Runnable() {

            @Override
            public void run() {

                specialTitle.requestLayout();
            }
        }, 100);

        // The regular top title is blanked because the heading is shown in the special title area
        // instead.
        topTitle.setText("");

        loadingView = view.findViewById(AccountResources.IdRes.qihoo_accounts_top_loading);

        rightButton.setOnClickListener(this);

        // accountInput, mobileLayout, extraLayout, dropdownArrow, countryCodeLayout and
        // countryCodeText are inherited fields from BaseLoginViewFragment, not declared in this
        // class.
        accountInput = (AccountEditText) rootView.findViewById(AccountResources.IdRes.qihoo_accounts_phone_et);
        mobileLayout = rootView.findViewById(AccountResources.IdRes.qihoo_accounts_phone_input_layout);
        // Touching anywhere on the row, not only on the text box, focuses the phone field; see
        // onTouch.
        mobileLayout.setOnTouchListener(this);
        extraLayout = rootView.findViewById(AccountResources.IdRes.qihoo_accounts_phone_del);
        dropdownArrow = (ImageView) rootView.findViewById(AccountResources.IdRes.qihoo_accounts_phone_label);
        countryCodeLayout = rootView.findViewById(AccountResources.IdRes.country_code_layout);
        countryCodeText = (TextView) rootView.findViewById(AccountResources.IdRes.qihoo_accounts_country_code);
        countryCodeLayout.setOnClickListener(this);

        EditTextHelper.bindClearButton(getActivity(), accountInput, extraLayout);
        // DigitsKeyListener(false, false) accepts only the digits 0 to 9, with no sign and no
        // decimal point.
        accountInput.setKeyListener(new DigitsKeyListener(false, false));

        captchaEdit = (AccountEditText) rootView.findViewById(AccountResources.IdRes.qihoo_accounts_captcha);
        captchaLayout = rootView.findViewById(AccountResources.IdRes.qihoo_accounts_layout_captcha);
        captchaLayout.setOnTouchListener(this);
        captchaDeleteButton = rootView.findViewById(AccountResources.IdRes.qihoo_accounts_captcha_del);
        EditTextHelper.bindClearButton(getActivity(), captchaEdit, captchaDeleteButton);
        captchaImage = (ImageView) rootView.findViewById(AccountResources.IdRes.qihoo_accounts_captcha_img);
        // Tapping the captcha image fetches a fresh one through the helper.
        captchaImage.setOnClickListener(this);

        smsCodeEdit = (AccountEditText) rootView.findViewById(AccountResources.IdRes.qihoo_accounts_sms_code);
        smsCodeLayout = rootView.findViewById(AccountResources.IdRes.qihoo_accounts_sms_code_input_layout);
        smsCodeLayout.setOnTouchListener(this);
        smsCodeDeleteButton = rootView.findViewById(AccountResources.IdRes.qihoo_accounts_sms_del);
        EditTextHelper.bindClearButton(getActivity(), smsCodeEdit, smsCodeDeleteButton);

        sendSmsCodeButton = (TextView) rootView.findViewById(AccountResources.IdRes.qihoo_accounts_send_sms_code);
        sendSmsCodeButton.setOnClickListener(this);

        smsSendCountdownFormat =
                getString(AccountResources.StringRes.qihoo_accounts_register_down_sms_captcha_send_time_first) + "%s"
                        + getString(AccountResources.StringRes.qihoo_accounts_register_down_sms_captcha_send_time_last);
        sendSmsCodeText = getString(AccountResources.StringRes.qihoo_accounts_sms_code_send);

        loginButton = (Button) rootView.findViewById(AccountResources.IdRes.login_btn);
        loginButton.setOnClickListener(this);
        // Darkens the button with a SRC_ATOP color filter on press or move and clears it on
        // release or cancel. Returning false keeps normal click handling, so onClick still fires.
        loginButton.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN || (event.getAction() == MotionEvent.ACTION_MOVE)) {

                    v.getBackground().setColorFilter(getResources().getColor(AccountResources.ColorRes.color_1A),
                            PorterDuff.Mode.SRC_ATOP);
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {

                    v.getBackground().clearColorFilter();
                }

                return false;
            }
        });
        accountLoginButton = (TextView) rootView.findViewById(AccountResources.IdRes.account_login_btn);
        accountLoginButton.setOnClickListener(this);

        LoginProviderRegistry loginProviderRegistry = LoginProviderRegistry.getInstance();
        LoginViewRegistry loginViewRegistry = LoginViewRegistry.getInstance();

        // Each of the three login types is added to this view's items when its provider is
        // registered and removed otherwise, so the entries match the current provider registry.
        if (loginProviderRegistry.isRegistered("cm_login")) {

            loginViewRegistry.addView("qihoo_account_sms_phone_login_view", "cm_login");
        } else {
            loginViewRegistry.removeView("qihoo_account_sms_phone_login_view", "cm_login");
        }

        if (loginProviderRegistry.isRegistered("ct_login")) {

            loginViewRegistry.addView("qihoo_account_sms_phone_login_view", "ct_login");
        } else {
            loginViewRegistry.removeView("qihoo_account_sms_phone_login_view", "ct_login");
        }

        if (loginProviderRegistry.isRegistered("cu_login")) {

            loginViewRegistry.addView("qihoo_account_sms_phone_login_view", "cu_login");
        } else {
            loginViewRegistry.removeView("qihoo_account_sms_phone_login_view", "cu_login");
        }

        // Built after the registry updates above, so setItems is called with the view name that
        // was just updated.
        loginTypeView = new AuthLoginInputView(rootView, layoutInflater);
        loginTypeView.setItems("qihoo_account_sms_phone_login_view");
        loginTypeView.setListener(this);

        // Chains the enter key through the phone, captcha and SMS code fields in that order. The
        // callback clicks the login button, which reaches SmsLoginHelper.login through onClick.
        EditTextHelper.bindEnterKeyChain(getActivity(), new EditTextHelper.ClearListener() {

            @Override
            public void onClear() {
                loginButton.performClick();
            }
        }, 0, new View[]{mobileLayout, captchaLayout, smsCodeLayout}, new EditText[]{accountInput, captchaEdit,
                smsCodeEdit});

        // The privacy URL and title both come from the host's channel settings. An empty value
        // falls back to a built-in URL or string resource.
        String privacyUrl = Common.getHost().getChannelDemand().privacyStatementUrl();

        if (TextUtils.isEmpty(privacyUrl)) {
            privacyUrl = "http://h5.accounts.example/cl_zhengce.html";
        }


        String privacyTitle = Common.getHost().getChannelDemand().customPrivacyTitle();

        if (TextUtils.isEmpty(privacyTitle)) {

            privacyTitle = getString(AccountResources.StringRes.qihoo_accounts_default_privacy);
        }

        // The chosen privacy title is substituted into the license string before the agreement
        // view is built.
        String licenseText = getString(AccountResources.StringRes.qihoo_accounts_register_license, privacyTitle);
        privacyAgreementView = new ProtocolAgreementView(this, licenseText, rootView,
                "http://h5.accounts.example/cl_xieyi.html", privacyUrl);
    }

    @Override
    public void onItemSelected(String loginType) {
        // These two login types stop with a toast when their app package is not installed, before
        // the agreement check is reached.
        if ("qq".equals(loginType) && !PackageUtils.isPackageInstalled(getContext(), "com.tencent.mobileqq")) {
            ToastUtil.showToast(getContext(), getContext().getResources().getString(AccountResources.StringRes.qihoo_accounts_qq_not_installed));

            return;
        } else if ("Sina".equals(loginType) && !PackageUtils.isPackageInstalled(getContext(), "com.sina.weibo")) {
            ToastUtil.showToast(getContext(), getContext().getResources().getString(AccountResources.StringRes.qihoo_accounts_weibo_not_installed));

            return;
        } else if (loginType.equals("cm_login")) {
            LoginInfo loginInfo = LoginWayRegistry.loginConfigs.get("cm_login");

            if (loginInfo != null) {
                // Copying the arguments keeps the added key out of this fragment's own Bundle.
                Bundle arguments = new Bundle(getArguments());
                arguments.putString("qihoo_account_umc_login_phone_number", loginInfo.label);

                showFragment(CmUmcLoginFragment.class, arguments, Integer.MIN_VALUE, false);

                LoginStats.reportLoginShow("cm_login");
            }

            return;
        } else if (loginType.equals("ct_login")) {
            LoginInfo loginInfo = LoginWayRegistry.loginConfigs.get("ct_login");

            if (loginInfo != null) {
                Bundle arguments = new Bundle(getArguments());
                arguments.putString("qihoo_account_umc_login_phone_number", loginInfo.label);

                showFragment(CtLoginFragment.class, arguments, Integer.MIN_VALUE, false);

                LoginStats.reportLoginShow("ct_login");
            }

            return;
        } else if (loginType.equals("cu_login")) {
            LoginInfo loginInfo = LoginWayRegistry.loginConfigs.get("cu_login");

            if (loginInfo != null) {
                Bundle arguments = new Bundle(getArguments());
                arguments.putString("qihoo_account_umc_login_phone_number", loginInfo.label);

                showFragment(CuLoginFragment.class, arguments, Integer.MIN_VALUE, false);

                LoginStats.reportLoginShow("cu_login");
            }

            return;
        }
        // Every remaining type needs the privacy agreement accepted. The toast uses the same
        // ErrorMessages codes as the check in login().
        if (!privacyAgreementView.isAgreed()) {
            ToastUtil.showToast(getActivity(), ErrorMessages.getErrorMessage(getActivity(), 10002, 201010, ""));

            return;
        }

        // The handler is created and restored from the arguments only once, then reused for later
        // selections and released in onDestroyView.
        if (loginTypeHandler == null) {
            loginTypeHandler = new AuthLoginHandler(this);
            loginTypeHandler.restoreState(getArguments());
        }

        loginTypeHandler.login(loginType, getArguments());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Saved state is merged straight into the fragment's own argument Bundle, so keys saved
        // earlier override the values originally passed in.
        Bundle args = getArguments();

        if (savedInstanceState != null) {
            args.putAll(savedInstanceState);
        }

        // The helper is created here, after onViewCreated, because readArguments writes into views
        // such as the phone field and the country code.
        smsLoginHelper = new SmsLoginHelper();
        smsLoginHelper.readArguments(args);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();

        // Rapid repeat taps are ignored. Close finishes the activity with Activity.RESULT_OK and no
        // data.
        if (viewId == AccountResources.IdRes.qihoo_accounts_top_right) {
            if (!ClickGuard.isRapidClick()) {
                KeyboardUtil.hideKeyboard(getActivity(), rootView);
                ((AddAccountActivity) getActivity()).finishWithAnimation(Activity.RESULT_OK, null);
            }
        } else if (viewId == AccountResources.IdRes.qihoo_accounts_top_back) {
            if (!ClickGuard.isRapidClick()) {
                KeyboardUtil.hideKeyboard(getActivity(), rootView);
                getActivity().onBackPressed();
            }
        } else if (viewId == AccountResources.IdRes.login_btn) {
            // The login, captcha and send actions have no rapid-click guard here. The helper's
            // requesting, captchaLoading and smsSending flags drop repeated requests instead.
            smsLoginHelper.login();
        } else if (viewId == AccountResources.IdRes.qihoo_accounts_captcha_img) {
            smsLoginHelper.requestCaptcha();
        } else if (viewId == AccountResources.IdRes.qihoo_accounts_send_sms_code) {
            smsLoginHelper.sendSmsCode();
        } else if (viewId == AccountResources.IdRes.account_login_btn) {
            if (ClickGuard.isRapidClick()) {
                return;
            }
            // Opens the account login screen with Integer.MIN_VALUE as the request code, unlike
            // the country picker below, whose 0x11 is the code handleActivityResult checks for.
            super.showFragment(LoginFragment.class, getArguments(), Integer.MIN_VALUE, false);
        } else if (viewId == AccountResources.IdRes.country_code_layout) {
            super.showFragment(CountrySelectFragment.class, getArguments(), 0x11, false);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Each input row consumes every touch by returning true and acts only on ACTION_UP or
        // ACTION_CANCEL, focusing its field and showing the keyboard. Other views return false and
        // keep default handling.
        if (v.getId() == AccountResources.IdRes.qihoo_accounts_sms_code_input_layout) {
            if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                EditTextHelper.requestFocusView(smsCodeEdit);
                KeyboardUtil.showKeyboard(getActivity(), smsCodeEdit);
            }

            return true;
        } else if (v.getId() == AccountResources.IdRes.qihoo_accounts_layout_captcha) {
            if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                EditTextHelper.requestFocusView(captchaEdit);
                KeyboardUtil.showKeyboard(getActivity(), captchaEdit);
            }

            return true;
        } else if (v.getId() == AccountResources.IdRes.qihoo_accounts_phone_input_layout) {
            if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                EditTextHelper.requestFocusView(accountInput);
                KeyboardUtil.showKeyboard(getActivity(), accountInput);
            }

            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Dismisses the SMS and login loading dialogs so they do not outlive the view, then
        // removes the SMS observer and stops the countdown that onSmsCodeSent started.
        DialogUtil.dismissDialog(smsLoginHelper.smsDialog);
        DialogUtil.dismissDialog(smsLoginHelper.loadingDialog);

        SmsCodeHelper.unregisterSmsObserver(getActivity(), smsLoginHelper.smsCodeWatcher);

        if (loginTypeHandler != null) {
            loginTypeHandler.release();
        }

        SmsCodeHelper.cancelCountDown();
    }

    /**
     * Holds all SMS-login state and acts as the VerifyFlow.VerifyCallback. login and sendSmsCode
     * validate the form and start requests, the callback objects built in the constructor clear
     * the in-flight flags and react to results, and onLoginSuccess ends the flow after VerifyFlow.
     */
    class SmsLoginHelper implements VerifyFlow.VerifyCallback {
        /**
         * Country code that login() reads from getCountryCode() (auto-login arguments can also set
         * it). It is prefixed to phoneNumber both for the request and for the openId.
         */
        String countryPrefix;
        String headIconSize;
        String loginSecType;
        String userInfoFields;
        AccountInfoStore accountStore;
        final LoginCallback loginListener;
        CountryCode selectedCountry;
        String phoneNumber;
        /**
         * captchaLoading, smsSending and requesting are in-flight flags that make requestCaptcha,
         * sendSmsCode and login return early while a request runs. The matching callbacks or a
         * dialog cancel reset each one.
         */
        boolean captchaLoading = false;
        /**
         * Non-null once a captcha image has been shown, which makes login and sendSmsCode require
         * and send captcha text. It is cleared after an SMS is sent successfully.
         */
        CaptchaImage captchaInfo;
        LoadingDialog smsDialog;
        boolean smsSending = false;
        SmsCodeRequester smsRequester;
        /**
         * Token from a successful send (response.verifyType). Later sends to the same full number
         * use it instead of the captcha fields, and it is cleared when the number changes.
         */
        String verifyToken;
        /**
         * Full number (country code plus digits) of the last send attempt. It starts empty, so the
         * first send always resets verifyToken.
         */
        String lastPhoneNumber = "";
        /**
         * Default pattern: optional leading whitespace, then exactly 11 digits. It is replaced by
         * a country's pattern when oversea numbers are supported or when auto-login arguments pass
         * a country.
         */
        String phonePattern = "\\s*[0-9]{11}";
        LoadingDialog loadingDialog = null;
        VerifyFlow loginFlow;
        boolean supportOversea;

        final LoadingDialog.CanceledCallback dialogDismissListener;
        final LoadingDialog.CanceledCallback smsDialogListener;
        final CaptchaCallback captchaListener;
        final SmsCodeCallback smsSendListener;

        SmsCodeObserver smsCodeWatcher;
        boolean requesting = false;
        AccountActionHandler loginCallbackListener;

        SmsLoginHelper() {
            // 点击"立即登录"后的回调
            loginListener = new LoginCallback() {

                @Override
                public void onCaptchaRequired() {
                    // Each result clears requesting first so a new login tap is accepted; onFinish
                    // closes the loading dialog.
                    requesting = false;
                    onFinish();
                    requestCaptcha();// 获取图片验证码
                }

                @Override
                public void onError(int errno, int errmsgno, String errmsg, JSONObject rawData) {
                    requesting = false;
                    onFinish();
                    // An AccountActionHandler passed in the arguments may take over the error. If
                    // it returns true, the default toast is skipped.
                    if (loginCallbackListener != null && loginCallbackListener.handleError(errno, errmsgno, errmsg)) {
                        return;
                    }
                    ToastUtil.showToast(getActivity(), ErrorMessages.getErrorMessage(getActivity(), errno, errmsgno, errmsg));
                }

                @Override
                public void onNeedVerify(String loginEmail, String mailHostUrl) {
                    requesting = false;
                    onFinish();
                    ToastUtil.showToast(getActivity(), ErrorMessages.getErrorMessage(getActivity(), 10002, 20109, ""));
                }

                @Override
                public void onSuccess(TokenInfo info) {
                    requesting = false;
                    // The loading dialog stays open here and is closed later by onFinish in
                    // onLoginSuccess. The openId is the same prefix-plus-number string that was
                    // sent in the login request.
                    info.openId = countryPrefix + phoneNumber; // Set OpenID here.

                    // One VerifyFlow is created on the first success and reused, with this helper
                    // as its VerifyCallback.
                    if (loginFlow == null) {
                        loginFlow = new VerifyFlow(getActivity(), SmsLoginHelper.this);
                    }

                    loginFlow.start(info);
                }

                @Override
                public void onCaptchaError() {
                    requesting = false;
                    onFinish();
                    requestCaptcha();// 获取图片验证码
                    ToastUtil.showToast(getActivity(), getString(AccountResources.StringRes.qihoo_accounts_login_error_captcha));
                }

                @Override
                public void onServerError(int errNo, String errMsg, JSONObject rawData) {
                    requesting = false;
                    onFinish();
                    ToastUtil.showToast(getActivity(), ErrorMessages.getErrorMessage(getActivity(), 10000, errNo, errMsg));
                }

            };
            // Cancelling the login loading dialog only clears requesting; a response that arrives
            // later still reaches loginListener.
            dialogDismissListener = new LoadingDialog.CanceledCallback() {

                @Override
                public void onCancel(Dialog dialog) {
                    requesting = false;
                }
            };

            // Cancelling the send dialog clears smsSending and dismisses it, so a new send can
            // start even if the first one still completes.
            smsDialogListener = new LoadingDialog.CanceledCallback() {

                @Override
                public void onCancel(Dialog dialog) {
                    smsSending = false;
                    dialog.dismiss();
                }
            };

            // 获取图片验证码后的回调
            captchaListener = new CaptchaCallback() {

                @Override
                public void onFailure(int errmsgno) {
                    captchaLoading = false;
                    ToastUtil.showToast(getActivity(), ErrorMessages.getErrorMessage(getActivity(), 10002, errmsgno, ""));
                }

                @Override
                public void onSuccess(CaptchaImage captchaImage) {
                    captchaLoading = false;
                    showCaptcha(captchaImage);
                }
            };

            // 点击"发送验证码"后的回调
            smsSendListener = new SmsCodeCallback() {

                @Override
                public void onCaptchaRequired() {
                    smsSending = false;
                    DialogUtil.dismissDialogSafely(getActivity(), smsDialog);
                    ToastUtil.showToast(getActivity(), getString(AccountResources.StringRes.qihoo_accounts_toast_captcha_prompt));
                    requestCaptcha();// 获取图片验证码
                }

                @Override
                public void onError(int errno, int errmsgno, String errmsg) {
                    smsSending = false;
                    DialogUtil.dismissDialogSafely(getActivity(), smsDialog);
                    // Any failure other than a network error fetches a fresh captcha before the
                    // toast is shown.
                    if (!ErrorMessages.isNetworkError(errmsgno)) {
                        requestCaptcha();// 获取图片验证码
                    }
                    ToastUtil.showToast(getActivity(), ErrorMessages.getErrorMessage(getActivity(), errno, errmsgno, errmsg));
                }

                @Override
                public void onSuccess(ConsumeResponse response) {
                    smsSending = false;
                    DialogUtil.dismissDialogSafely(getActivity(), smsDialog);
                    ToastUtil.showToast(getActivity(), getString(AccountResources.StringRes.qihoo_accounts_toast_sms_send_success));
                    // The response's verifyType is kept as the token for resends to the same
                    // number, and the captcha is dropped so the next request sends none.
                    verifyToken = response.verifyType;
                    captchaInfo = null;
                    onSmsCodeSent();
                }

                @Override
                public void onVerifyRequired() {
                    smsSending = false;
                    DialogUtil.dismissDialogSafely(getActivity(), smsDialog);
                    requestCaptcha();// 获取图片验证码
                    ToastUtil.showToast(getActivity(), getString(AccountResources.StringRes.qihoo_accounts_login_error_captcha));
                }

            };
        }

        public void handleActivityResult(int requestCode, int resultCode, Intent data) {
            // 0x11 is the request code used when opening CountrySelectFragment in onClick, and the
            // result must be RESULT_OK. The chosen country is always stored so a successful login
            // can save it, but the displayed code and the phone pattern change only when oversea
            // numbers are supported.
            if (requestCode == 0x11 && resultCode == Activity.RESULT_OK) {
                selectedCountry = data.getParcelableExtra("data");

                if (supportOversea) {
                    setCountryCode(selectedCountry.getCode());
                    phonePattern = selectedCountry.getPattern();
                }
            } else {
                if (loginFlow != null) {
                    loginFlow.onActivityResult(requestCode, resultCode, data);
                }
            }
        }

        @Override
        public void onLoginError(int code, int subcode, String message, JSONObject rawData) {
            // Whenever a captcha is on screen, a fresh image is fetched so the next attempt has a
            // current one.
            if (captchaInfo != null) {
                requestCaptcha();
            }
            if (loginCallbackListener != null && loginCallbackListener.handleError(code, subcode, message)) {
                return;
            }
            ToastUtil.showToast(getActivity(), ErrorMessages.getErrorMessage(getActivity(), code, subcode, message));
        }

        final void showCaptcha(CaptchaImage captcha) {
            // captchaInfo is stored once the image is shown. If decoding or the border step
            // throws, the error is swallowed, and captchaInfo and the layout keep their old state.
            final byte[] data = captcha.imageData;

            try {
                BitmapFactory.Options opts = new BitmapFactory.Options();
                // inSampleSize 1 decodes at full size, and the density is set to DENSITY_HIGH so
                // the bitmap is scaled as a high-density image when drawn.
                opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
                opts.inSampleSize = 1;

                Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, opts);
                bitmap.setDensity(DisplayMetrics.DENSITY_HIGH);

                captchaLayout.setVisibility(View.VISIBLE);
                captchaImage.setImageBitmap(addBorder(bitmap));
                captchaInfo = captcha;
                // The answer field is cleared for each new image.
                captchaEdit.setText("");
            } catch (Throwable e) {
            }
        }

        @Override
        public void onLoginSuccess(TokenInfo tokenInfo) {
            // accountStore is set in readArguments. The saved record pairs the trimmed phone text
            // with the selected country, and "SMS" is stored as the last login method, which
            // readArguments checks before restoring the last account.
            if (accountStore != null) {
                LoginRecord account = new LoginRecord(accountInput.getText().toString().trim(), selectedCountry);
                accountStore.save(account);
            }

            new StringStore(getActivity()).save("SMS");

            onFinish();

            // The handler from the arguments is asked first; if it returns true, the activity
            // result is not set here.
            AddAccountActivity activity = (AddAccountActivity) getActivity();

            if (loginCallbackListener != null) {
                if (loginCallbackListener.handleAction(activity, tokenInfo)) {
                    return;
                }
            }

            activity.setResultData(tokenInfo);
        }

        public void readArguments(Bundle args) {
            try {
                // A missing key, or a value of another type, leaves the handler null.
                loginCallbackListener = (AccountActionHandler) args
                        .getSerializable("qihoo_account_callback_listener");
            } catch (Exception e) {
                loginCallbackListener = null;
            }

            // Empty or missing values fall back to defaults: head icon size "s", security type
            // "bool" and a fixed comma-separated field list. All three are passed unchanged to
            // loginWithSmsCode.
            headIconSize = args.getString("user_head_icon_size");

            if (TextUtils.isEmpty(headIconSize)) {
                headIconSize = "s";
            }

            loginSecType = args.getString("user_login_sec_type");

            if (TextUtils.isEmpty(loginSecType)) {
                loginSecType = "bool";
            }

            userInfoFields = args.getString("user_info_fields");

            if (TextUtils.isEmpty(userInfoFields)) {
                userInfoFields = "qid,username,nickname,loginemail,head_pic,mobile";
            }

            // Off by default. When false, the country-code picker is hidden and
            // handleActivityResult leaves the displayed code and the pattern unchanged.
            supportOversea = args.getBoolean("support_oversea_type", false);
            setCountryCodeVisible(supportOversea);

            accountStore = new AccountInfoStore(getActivity());

            // The last account is restored only when it is requested and the last successful login
            // stored on this device was by SMS.
            boolean showLastAccount =
                    args.getBoolean("show_last_account")
                            && "SMS".equals(new StringStore(getActivity()).load());

            if (showLastAccount) {
                // Filling the fields needs both a country and a non-empty phone. The country is
                // assigned before that check, so selectedCountry can change even when nothing is
                // shown.
                LoginRecord account = (LoginRecord) accountStore.load();
                selectedCountry = account.getCountry();
                String phone = account.getPhone();
                if (selectedCountry != null && !TextUtils.isEmpty(phone)) {
                    setCountryCode(selectedCountry.getCode());
                    accountInput.setText(phone);
                    EditTextHelper.requestFocusView(smsCodeEdit);
                }
            }

            // Auto-login arguments run after the restore, so they take precedence over it. If the
            // auto-login flag is set and an account is given, a code is sent right away.
            // Exceptions here are printed and ignored.
            try {
                String account = args.getString("_quc_subpage_auto_login_account");
                CountryCode country = args.getParcelable("_quc_subpage_auto_login_country");
                boolean autoClickSend = args.getBoolean("_quc_subpage_auto_login");

                if (!TextUtils.isEmpty(account)) {
                    accountInput.setText(account);
                }

                if (country != null) {
                    selectedCountry = country;
                    phonePattern = country.getPattern();
                    // countryPrefix is set here, but login() overwrites it from getCountryCode()
                    // before each request.
                    countryPrefix = country.getCode();
                    setCountryCode(country.getCode());
                }

                if (autoClickSend && !TextUtils.isEmpty(account)) {
                    sendSmsCode();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onNeedStart(Bundle login, int requestCode) {
            // The extras from VerifyFlow are layered over a copy of the arguments, and its request
            // code is passed on, so the result returns through handleActivityResult to loginFlow.
            Bundle bundle = new Bundle(getArguments());
            bundle.putAll(login);

            PhoneLoginFragment.this.showFragment(WebViewFragment.class, bundle, requestCode, false);
        }

        @Override
        public void onPrepare() {
            // requesting is set before the request starts, and the loading dialog is shown with
            // dialogDismissListener so that cancelling it resets the flag.
            requesting = true;
            loadingDialog =
                    LoadingDialogManager.getInstance().showLoadingDialogWithCallback(getActivity(), 1, dialogDismissListener);
        }

        @Override
        public void onFinish() {
            DialogUtil.dismissDialogSafely(getActivity(), loadingDialog);
        }

        @Override
        public void onVerify(TokenInfo tokenInfo) {

        }

        // 点击"立即登录"按钮
        void login() {
            // Checks run in this order: in-flight request, privacy agreement, phone format,
            // captcha (only when one is shown), then SMS code. The first failure returns without a
            // request, and only after all pass does onPrepare set requesting.
            KeyboardUtil.hideKeyboard(getActivity());

            if (requesting) {
                return;
            } else if (!privacyAgreementView.isAgreed()) {
                ToastUtil.showToast(getActivity(), ErrorMessages.getErrorMessage(getActivity(), 10002, 201010, ""));
                return;
            }

            countryPrefix = getCountryCode();
            phoneNumber = accountInput.getText().toString().trim();

            if (!FieldValidator.checkPhone(getActivity(), phoneNumber, phonePattern)) {
                return;
            }

            // With no captcha shown, both captcha values are sent empty. With one shown,
            // checkCaptcha must accept the text, and the captcha id is sent only alongside
            // non-empty text.
            String captchaText = "";

            if (captchaInfo != null) {
                captchaText = captchaEdit.getText().toString().trim();
            }

            String captchaId = "";

            if (captchaInfo != null && !TextUtils.isEmpty(captchaText)) {
                captchaId = captchaInfo.captchaId;
            }

            if (captchaInfo != null) {
                if (!CodeValidator.checkCaptcha(getActivity(), captchaText)) {
                    return;
                }
            }

            String smsCode = smsCodeEdit.getText().toString().trim();

            if (!CodeValidator.checkSmsCode(getActivity(), smsCode)) {
                return;
            }

            onPrepare();

            // The number is sent as country prefix plus digits, the same string later used as the
            // openId.
            new LoginHelper(getActivity(), AccountConfig.getInstance(), loginListener).loginWithSmsCode(countryPrefix + phoneNumber, smsCode,
                    captchaId, captchaText, headIconSize, loginSecType, userInfoFields);
        }

        // 点击获取短信验证码
        void sendSmsCode() {
            KeyboardUtil.hideKeyboard(getActivity());

            if (smsSending) {
                // 短信验证中
                return;
            }

            // Validates the same way as login(), except that there is no privacy agreement check.
            String rawPhone = accountInput.getText().toString().trim();

            if (!FieldValidator.checkPhone(getActivity(), rawPhone, phonePattern)) {
                return;
            }

            String captchaText = "";

            if (captchaInfo != null) {
                captchaText = captchaEdit.getText().toString().trim();
            }

            String captchaId = "";

            if (captchaInfo != null && !TextUtils.isEmpty(captchaText)) {
                captchaId = captchaInfo.captchaId;
            }

            if (captchaInfo != null) {
                if (!CodeValidator.checkCaptcha(getActivity(), captchaText)) {
                    return;
                }
            }

            // smsSending is set only after validation passes, so a rejected number leaves sending
            // enabled.
            smsSending = true;
            smsDialog =
                    LoadingDialogManager.getInstance().showLoadingDialogWithCallback(getActivity(), 5, smsDialogListener);

            // Built once, with condition and scene both set to "0", and reused for later sends.
            if (smsRequester == null) {
                smsRequester = new SmsCodeRequester.Builder(getActivity()).setConfig(AccountConfig.getInstance())
                        .setCondition("0").setSmsScene("0").setCallback(smsSendListener).build();
            }

            String actualPhone = getCountryCode() + rawPhone;

            // For example, a send to number A stores A and, on success, its token, so a later send
            // to A reuses the token. A send to B sets lastPhoneNumber to B and clears the token,
            // so the captcha values are sent instead.
            if (!actualPhone.equals(lastPhoneNumber)) {
                lastPhoneNumber = actualPhone;
                verifyToken = null;
            }

            if (verifyToken != null) {
                smsRequester.sendSmsCode(actualPhone, verifyToken);
            } else {
                smsRequester.sendSmsCode(actualPhone, captchaId, captchaText);
            }
        }

        // 短信验证码发送成功后，监听短信并开始倒计时
        void onSmsCodeSent() {
            // Any earlier observer is removed first, so only one listens at a time. A received
            // code fills the SMS field with the cursor at its end.
            SmsCodeHelper.unregisterSmsObserver(getActivity(), smsCodeWatcher);
            smsCodeWatcher = SmsCodeHelper.registerSmsObserver(getActivity(), new SmsCodeObserver.SmsCodeListener() {

                @Override
                public void onCodeReceived(String code) {
                    smsCodeEdit.setText(code);
                    smsCodeEdit.setSelection(code.length());
                }
            });

            // The captcha row is hidden after a successful send; captchaInfo was already cleared
            // in onSuccess.
            captchaLayout.setVisibility(View.GONE);

            // The send time is recorded in the shared UsageCounter singleton before the countdown
            // starts on the send button.
            UsageCounter.getInstance().lastSmsSendTime = System.currentTimeMillis();

            SmsCodeHelper.startCountDown(sendSmsCodeButton, smsSendCountdownFormat, sendSmsCodeText);
        }

        // 获取图片验证码
        final void requestCaptcha() {
            // Returns when the fragment has no activity, since error callbacks can call this after
            // the screen is gone. The captchaLoading flag lets only one captcha request run at a
            // time.
            if (getActivity() == null) {
                return;
            }
            if (!captchaLoading) {
                captchaLoading = true;
                new CaptchaRequest(getActivity(), AccountConfig.getInstance(), captchaListener).fetchCaptcha();
            }
        }

    }
}
