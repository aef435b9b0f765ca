/*
 * Completes a social-platform login by binding a phone number: the user enters a phone, an image
 * captcha when one is shown, an SMS code and, when required, a password, then submits an
 * oauthLogin request or skips filling in. The fragment finds and wires the views, and passes
 * clicks, focus changes and activity results to the inner UserInfoPresenter. The presenter holds
 * the OAuth fields read from the arguments, the chosen country, the captcha, the verify token and
 * the busy flags, and it owns every network callback. The presenter is created in
 * onActivityCreated, after onViewCreated, because restoreState sets the visibility of views that
 * must already be found. A country picked in CountrySelectFragment comes back through
 * onActivityResult with request code 17.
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
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo360.accounts.ui.AccountEditText;
import com.qihoo360.accounts.ui.LoadingDialog;

import java.util.HashMap;
import java.util.Map;

public class CompleteUserInfoFragment extends BaseLoginViewFragment
        implements View.OnClickListener, View.OnTouchListener {
    View rootView;
    View loadingView;
    View backButton;
    View rightButton;
    TextView titleView;

    View captchaLayout;
    AccountEditText captchaEdit;
    View captchaDeleteButton;
    ImageView captchaImage;

    View smsCodeLayout;
    AccountEditText smsCodeEdit;
    View smsCodeDeleteButton;
    TextView sendSmsButton;
    String smsCountdownFormat;
    String smsSentText;

    View passwordLayout;
    AccountEditText passwordEdit;
    View passwordDeleteButton;
    ImageView passwordToggleImage;

    View loginButton;

    View bindPhoneJumpView;

    /**
     * Set to true in onViewCreated, so the password field starts out as plain text; each tap on
     * the eye icon flips it.
     */
    boolean passwordVisible = false;

    /**
     * Null until onActivityCreated runs; the click, touch-driven and focus handlers all call into
     * it.
     */
    UserInfoPresenter presenter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // attachToRoot is false because the fragment host adds the returned view to the container
        // itself.
        View view = inflater.inflate(R.layout.view_fragment_complete_user_info, container, false);
        return view;
    }

    /**
     * Forwards every result to the presenter, which acts only on request code 17 from the country
     * picker.
     */
    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        presenter
                .onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        rootView = view;
        titleView = ((TextView) view.findViewById(R.id.qihoo_accounts_top_title));
        backButton = view.findViewById(R.id.qihoo_accounts_top_back);
        backButton.setOnClickListener(this);
        rightButton = view.findViewById(R.id.qihoo_accounts_top_right);
        rightButton.setOnClickListener(this);
        loadingView = view.findViewById(R.id.qihoo_accounts_top_loading);

        final String title = getString(R.string.qihoo_accounts_bind_phone_title);
        titleView.setText(title);

        accountInput = (AccountEditText) rootView.findViewById(R.id.qihoo_accounts_phone_et);
        mobileLayout = rootView.findViewById(R.id.qihoo_accounts_phone_input_layout);
        // Touch listeners on the row layouts let a tap anywhere in a row focus that row's field
        // (see onTouch).
        mobileLayout.setOnTouchListener(this);
        extraLayout = rootView.findViewById(R.id.qihoo_accounts_phone_del);
        dropdownArrow = (ImageView) rootView.findViewById(R.id.qihoo_accounts_phone_label);
        countryCodeLayout = rootView.findViewById(R.id.country_code_layout);
        countryCodeText = (TextView) rootView.findViewById(R.id.qihoo_accounts_country_code);
        countryCodeLayout.setOnClickListener(this);
        EditTextHelper.bindClearButton(getActivity(), accountInput, extraLayout);
        // DigitsKeyListener(false, false) accepts only the digits 0 to 9, with no sign and no
        // decimal point.
        accountInput.setKeyListener(new DigitsKeyListener(false, false));

        captchaEdit = (AccountEditText) rootView.findViewById(R.id.qihoo_accounts_captcha);
        captchaLayout = rootView.findViewById(R.id.qihoo_accounts_layout_captcha);
        captchaLayout.setOnTouchListener(this);
        captchaDeleteButton = rootView.findViewById(R.id.qihoo_accounts_captcha_del);
        EditTextHelper.bindClearButton(getActivity(), captchaEdit, captchaDeleteButton);
        captchaImage = (ImageView) rootView.findViewById(R.id.qihoo_accounts_captcha_img);
        // Tapping the captcha image fetches a fresh captcha through the presenter.
        captchaImage.setOnClickListener(this);

        smsCodeEdit = (AccountEditText) rootView.findViewById(R.id.qihoo_accounts_sms_code);
        smsCodeLayout = rootView.findViewById(R.id.qihoo_accounts_sms_code_input_layout);
        smsCodeLayout.setOnTouchListener(this);
        smsCodeDeleteButton = rootView.findViewById(R.id.qihoo_accounts_sms_del);
        EditTextHelper.bindClearButton(getActivity(), smsCodeEdit, smsCodeDeleteButton);
        sendSmsButton = (TextView) rootView.findViewById(R.id.qihoo_accounts_send_sms_code);
        sendSmsButton.setOnClickListener(this);
        // One %s sits between the two localized halves. The text is handed to SmsCodeHelper.startCountDown
        // together with smsSentText.
        smsCountdownFormat = getString(R.string.qihoo_accounts_register_down_sms_captcha_send_time_first)
                + "%s"
                + getString(R.string.qihoo_accounts_register_down_sms_captcha_send_time_last);
        // Handed to SmsCodeHelper.startCountDown together with smsCountdownFormat once an SMS has
        // been sent.
        smsSentText = getString(R.string.qihoo_accounts_sms_code_send);

        passwordEdit = (AccountEditText) rootView.findViewById(R.id.qihoo_accounts_password);
        passwordLayout = rootView.findViewById(R.id.qihoo_accounts_layout_password);
        passwordLayout.setOnTouchListener(this);
        passwordEdit.setHint(getString(R.string.qihoo_accounts_findpwd_by_mobile_hint));
        passwordDeleteButton = rootView.findViewById(R.id.qihoo_accounts_password_del);
        passwordToggleImage = (ImageView) rootView.findViewById(R.id.qihoo_accounts_password_img);
        // Forcing the flag to true before the update puts the field and the eye icon into the
        // shown state from the start.
        passwordVisible = true;
        updatePasswordVisibility();

        EditTextHelper.bindClearButton(getActivity(), passwordEdit, passwordDeleteButton);
        passwordToggleImage.setOnClickListener(this);
        loginButton = rootView.findViewById(R.id.login_btn);
        loginButton.setOnClickListener(this);
        // Darkens the login button while it is pressed and removes the tint when the finger lifts
        // or the gesture is cancelled.
        loginButton.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN
                        || event.getAction() == MotionEvent.ACTION_MOVE) {
                    // SRC_ATOP draws the color only over the background's opaque pixels, so the
                    // button keeps its shape.
                    v.getBackground().setColorFilter(getResources().getColor(R.color.color_1A),
                            PorterDuff.Mode.SRC_ATOP);
                }
                else if (event.getAction() == MotionEvent.ACTION_UP
                        || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    v.getBackground().clearColorFilter();
                }
                // Returning false leaves the event unconsumed, so the normal click still reaches
                // onClick.
                return false;
            }
        });
        bindPhoneJumpView = rootView.findViewById(R.id.qihoo_accounts_bind_phone_jump);
        bindPhoneJumpView.setOnClickListener(this);

        // The four rows and their fields are passed in on-screen order; the listener clicks the
        // login button, which ends in submitLogin("0").
        EditTextHelper.bindEnterKeyChain(getActivity(), new EditTextHelper.ClearListener() {
            @Override public void onClear() {
                loginButton.performClick();
            }
        }, 0, new View[] { mobileLayout, captchaLayout, smsCodeLayout, passwordLayout },
                new EditText[] { accountInput, captchaEdit, smsCodeEdit, passwordEdit });
        EditTextHelper.addFocusListener(accountInput, new View.OnFocusChangeListener() {

            @Override public void onFocusChange(View v, boolean hasFocus) {
                // hasFocus is ignored, so the check runs both when the phone field gains focus and
                // when it loses it; checkAccountExist returns early for an invalid number or while
                // a check is already running.
                presenter.checkAccountExist();
            }
        });
    }

    /**
     * Shows the password as plain text when passwordVisible is true and masks it otherwise, and
     * sets the eye icon to match.
     */
    void updatePasswordVisibility() {
        if (passwordVisible) {
            passwordEdit.setTransformationMethod(HideReturnsTransformationMethod
                    .getInstance());
            passwordToggleImage
                    .setImageResource(R.drawable.qihoo_accounts_password_show);
        }
        else {
            passwordEdit.setTransformationMethod(PasswordTransformationMethod
                    .getInstance());
            passwordToggleImage
                    .setImageResource(R.drawable.qihoo_accounts_password_hide);
        }
        // Moves the caret to the end of the text, because swapping the transformation method
        // changes the selection.
        passwordEdit.setSelection(passwordEdit.getText().toString().length());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The presenter is built here rather than in onViewCreated because restoreState needs
        // bindPhoneJumpView and the country-code views, which onViewCreated has already found.
        super.onActivityCreated(savedInstanceState);

        // Values from savedInstanceState overwrite same-named keys of the bundle from getArguments(), and
        // that bundle is modified in place.
        Bundle savedState = getArguments();
        if (savedInstanceState != null) {
            savedState.putAll(savedInstanceState);
        }
        // A new presenter is made each time the activity is created, and restoreState then reloads
        // its tokens and flags from the merged bundle.
        presenter = new UserInfoPresenter(this);
        presenter.restoreState(savedState);
    }

    @Override
    public void onClick(View view) {
        // Routes each click by view id; the back and top-right buttons ignore taps that come too
        // quickly after one another.
        int id = view.getId();
        if (id == R.id.qihoo_accounts_top_back) {
            if (!ClickGuard.isRapidClick()) {
                KeyboardUtil.hideKeyboard(getActivity(), rootView);
                getActivity().onBackPressed();
            }
        }
        else if (id == R.id.qihoo_accounts_top_right) {
            if (!ClickGuard.isRapidClick()) {
                KeyboardUtil.hideKeyboard(getActivity(), rootView);
                // The host activity must be an AddAccountActivity, or this cast throws
                // ClassCastException.
                AddAccountActivity activity = (AddAccountActivity) getActivity();
                activity.finishWithAnimation(Activity.RESULT_OK, null);
            }
        }
        else if (id == R.id.qihoo_accounts_captcha_img) {
            presenter
                    .requestCaptcha();
        }
        else if (id == R.id.qihoo_accounts_send_sms_code) {
            presenter
                    .requestSmsCode();
        }
        else if (id == R.id.qihoo_accounts_password_img) {
            passwordVisible = !passwordVisible;
            updatePasswordVisibility();
        }
        else if (id == R.id.login_btn) {
            // "0" means fill in: the phone, captcha, SMS code and password are checked and sent.
            // The skip link passes "1", which sends only the OAuth fields.
            presenter
                    .submitLogin("0");
        }
        else if (id == R.id.qihoo_accounts_bind_phone_jump) {
            presenter
                    .submitLogin("1");
        }
        else if (id == R.id.country_code_layout) {
            // Request code 17 is the value UserInfoPresenter.onActivityResult checks before it
            // reads the picked country.
            super.showFragment(CountrySelectFragment.class,
                    getArguments(), 17, false);
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // For each of the four row layouts, finger-up or cancel focuses the row's field and opens
        // the keyboard. Returning true consumes every event on these rows, including ACTION_DOWN;
        // any other view returns false.
        if (view.getId() == R.id.qihoo_accounts_sms_code_input_layout) {
            if (event.getAction() == MotionEvent.ACTION_UP
                    || event.getAction() == MotionEvent.ACTION_CANCEL) {
                EditTextHelper.requestFocusView(smsCodeEdit);
                KeyboardUtil.showKeyboard(getActivity(), smsCodeEdit);
            }
            return true;
        }
        else if (view.getId() == R.id.qihoo_accounts_layout_captcha) {
            if (event.getAction() == MotionEvent.ACTION_UP
                    || event.getAction() == MotionEvent.ACTION_CANCEL) {
                EditTextHelper.requestFocusView(captchaEdit);
                KeyboardUtil.showKeyboard(getActivity(), captchaEdit);
            }
            return true;
        }
        else if (view.getId() == R.id.qihoo_accounts_phone_input_layout) {
            if (event.getAction() == MotionEvent.ACTION_UP
                    || event.getAction() == MotionEvent.ACTION_CANCEL) {
                EditTextHelper.requestFocusView(accountInput);
                KeyboardUtil.showKeyboard(getActivity(), accountInput);
            }
            return true;
        }
        else if (view.getId() == R.id.qihoo_accounts_layout_password) {
            if (event.getAction() == MotionEvent.ACTION_UP
                    || event.getAction() == MotionEvent.ACTION_CANCEL) {
                EditTextHelper.requestFocusView(passwordEdit);
                KeyboardUtil.showKeyboard(getActivity(), passwordEdit);
            }
            return true;
        }
        return false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Passes null in place of the focus listener set in onViewCreated, so leaving the phone
        // field no longer starts an account check.
        EditTextHelper.addFocusListener(accountInput, null);
        // Both dialogs are dismissed before release so that no loading dialog outlives the view.
        DialogUtil.dismissDialog(presenter.loginDialog);
        DialogUtil.dismissDialog(presenter.smsDialog);
        presenter.release();
    }

    /**
     * Holds login, captcha and SMS request state. loginLoading, captchaLoading, smsSending
     * and checkingAccount each block a second request of their kind until a callback or a dialog
     * cancel clears them.
     */
    class UserInfoPresenter extends LoginController {

        /**
         * Starts as the default country in restoreState and is replaced by a pick from the country
         * screen. Its code is put in front of the phone number, and its pattern is used to
         * validate the number.
         */
        CountryCode countryCodeItem;
        /**
         * Non-null only after a captcha image has decoded; while it is set, the captcha text is
         * validated and sent. A successful SMS send sets it back to null.
         */
        CaptchaImage captchaInfo;
        /**
         * Taken from the SMS success response and sent as "vt" in the login and with later SMS
         * requests; it is cleared when the full phone number changes.
         */
        String verifyToken;

        boolean loginLoading;
        boolean smsSending;
        /**
         * Country code plus phone number used by the most recent SMS request, kept to notice when
         * the number changes.
         */
        String lastPhone;

        LoadingDialog loginDialog;
        LoadingDialog smsDialog;

        /**
         * accessToken, openId and platformName come from the arguments bundle in restoreState and
         * are sent unchanged in every login.
         */
        String accessToken;
        String openId;
        String platformName;
        String headIconSize;
        /**
         * Set when the login request goes out; loginCallback uses it as the display name before
         * falling back to nickname or username.
         */
        String phone;

        /**
         * Read in restoreState; it controls whether the country-code selector is shown and whether
         * a picked country is accepted.
         */
        boolean overseaSupported;
        String userInfoFields;
        String setInfoType;

        /**
         * These defaults apply until restoreState runs, and restoreState puts the same values back
         * when the bundle lacks them.
         */
        public UserInfoPresenter(BaseLoginViewFragment base) {
            super(base);
            headIconSize = "s";
            userInfoFields = "qid,username,nickname,loginemail,head_pic,mobile";
        }

        @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            // A picked country is ignored unless overseas numbers are supported.
            // The "data" key matches the extra put by CountrySelectFragment.
            if (requestCode == 17
                    && resultCode == Activity.RESULT_OK && overseaSupported) {
                // The Intent must carry a CountryCode under "data", or getCode() on the next line
                // fails.
                countryCodeItem = data
                        .getParcelableExtra("data");
                setCountryCode(countryCodeItem.getCode());
            }
        }

        /**
         * 
         * @descrip 展示验证码
         */
        final void showCaptcha(CaptchaImage captcha) {
            // Decodes the bytes at full size (inSampleSize 1) as ARGB_8888, tags the bitmap as
            // high density, shows the captcha row with a bordered image, stores the captcha and
            // clears any old input.
            byte[] data = captcha.imageData;
            try {
                BitmapFactory.Options opts = new BitmapFactory.Options();
                opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
                opts.inSampleSize = 1;
                // decodeByteArray returns null for bytes it cannot decode; setDensity then throws,
                // the catch absorbs it, and captchaInfo and the captcha field stay as they were.
                Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length, opts);
                bmp.setDensity(DisplayMetrics.DENSITY_HIGH);
                captchaLayout.setVisibility(View.VISIBLE);
                captchaImage.setImageBitmap(addBorder(bmp));
                // 存储验证码信息
                captchaInfo = captcha;
                captchaEdit.setText("");
            } catch (Throwable tr) {
            }
        }

        @Override
        public void restoreState(Bundle savedState) {
            super.restoreState(savedState);

            // The country is always reset to the stored default here, so a country picked earlier
            // is not taken from the bundle.
            countryCodeItem = CountryStore.getDefaultCountry(getActivity());

            accessToken = savedState.getString("_quc_subpage_access_token");
            openId = savedState.getString("_quc_subpage_open_id");
            platformName = savedState.getString("_quc_subpage_platform_name");
            headIconSize = savedState.getString("user_head_icon_size");

            if (TextUtils.isEmpty(headIconSize)) {
                headIconSize = "s";
            }
            // Field list priority: "oauth_user_info_fields", then "user_info_fields", then the
            // built-in list. For example, an empty first key and a set second key use the second
            // key's value.
            userInfoFields = savedState.getString("oauth_user_info_fields");
            if (TextUtils.isEmpty(userInfoFields)) {
                userInfoFields = savedState.getString("user_info_fields");
            }
            if (TextUtils.isEmpty(userInfoFields)) {
                userInfoFields = "qid,username,nickname,loginemail,head_pic,mobile";
            }
            setInfoType = savedState.getString("socialize_login_set_userinfo");
            // The skip link is hidden when setInfoType is "2" or when "_quc_subpage_must_set_info"
            // is true. For example, setInfoType "1" with the flag false leaves it visible.
            int visible = "2".equals(setInfoType) ? View.GONE : View.VISIBLE;
            boolean jumpSetUserInfo = savedState.getBoolean("_quc_subpage_must_set_info", false);
            if (jumpSetUserInfo) {
                visible = View.GONE;
            }

            overseaSupported = savedState.getBoolean("support_oversea_type", false);
            setCountryCodeVisible(overseaSupported);
            bindPhoneJumpView.setVisibility(visible);

        }

        /**
         * Set by checkAccountExist: true when the server reports errno 0. When true, the password
         * row is shown, the password format is checked, and a weak-password check runs before the
         * login.
         */
        boolean mustSetPassword = false;

        /**
         * skipFill is "0" for a normal submit and "1" for the skip link; it is sent as
         * "skip_fill".
         */
        void submitLogin(String skipFill) {
            KeyboardUtil.hideKeyboard(getActivity());

            // Further taps are ignored while a login is pending; the login callbacks, a
            // weak-password error or a dialog cancel clear the flag.
            if (loginLoading) {
                return;
            }

            // These OAuth fields are sent in both modes; the fill-in mode adds mobile, smscode,
            // and password and vt when present.
            final Map<String, String> params = new HashMap<String, String>();
            params.put("platform", platformName);
            params.put("skip_fill", skipFill);
            params.put("access_token", accessToken);
            params.put("openid", openId);
            params.put("head_type", headIconSize);
            params.put("fields", userInfoFields);

            // Each failed check returns before loginLoading is set, so a rejected form leaves no
            // pending state and no dialog.
            if (skipFill.equals("0")) {
                String phone = accountInput.getText().toString().trim();
                if (!FieldValidator.checkPhone(getActivity(), phone,
                        countryCodeItem.getPattern())) {
                    return;
                }
                // 验证码
                if (captchaLayout.isShown()) {
                    String captcha = "";
                    if (captchaInfo != null) {
                        captcha = captchaEdit.getText().toString()
                                .trim();
                    }
                    if (captchaInfo != null) {
                        if (!CodeValidator.checkCaptcha(getActivity(), captcha)) {
                            return;
                        }
                    }
                }
                // 短信验证码
                String smsCode = smsCodeEdit.getText().toString()
                        .trim();
                if (!CodeValidator.checkSmsCode(getActivity(), smsCode)) {
                    return;
                }

                String password = passwordEdit.getText().toString();
                if (mustSetPassword) {
                    if (!PasswordValidator.checkPasswordFormat(getActivity(), password)) {
                        return;
                    }
                }

                // The country code and number are joined with no separator; for example, a code of
                // 0044 and phone 7700900123 give 00447700900123.
                params.put("mobile", countryCodeItem.getCode() + phone);
                // An empty password is left out; otherwise only its MD5 hash is sent.
                if (!TextUtils.isEmpty(password)) {
                    params.put("password",
                            HashUtil.md5(password));
                }
                params.put("smscode", smsCode);
                if (!TextUtils.isEmpty(verifyToken)) {
                    params.put("vt", verifyToken);
                }
            }
            // The flag is set and the dialog shown before any request starts; cancelling the
            // dialog through loginDialogCallback clears the flag.
            loginLoading = true;
            loginDialog = LoadingDialogManager.getInstance()
                    .showLoadingDialogWithCallback(getActivity(), 9,
                            loginDialogCallback);

            // When a password must be set, a weak-password check runs first. On success it calls
            // requestOauthLogin, leaving loginLoading set until loginCallback runs; on error it
            // clears the flag, closes the dialog and shows the message.
            if (mustSetPassword && skipFill.equals("0")) {

                CheckAccountTask checkAccountTask = new CheckAccountTask(getActivity(),
                        AccountConfig.getInstance(), new ActionCallback() {

                    @Override public void onSuccess() {
                        requestOauthLogin(params);
                    }

                    @Override
                    public void onError(int code, int errorCode, String reason) {
                        loginLoading = false;
                        DialogUtil.dismissDialogSafely(getActivity(), loginDialog);
                        ToastUtil.showToast(
                                getActivity(),
                                ErrorMessages.getErrorMessage(getActivity(), code, errorCode,
                                        reason));
                    }
                });
                checkAccountTask.checkWeakPwd(accountInput.getText().toString()
                        .trim(), passwordEdit.getText().toString());
            }
            else {
                requestOauthLogin(params);
            }
        }

        void requestOauthLogin(final Map<String, String> params) {

            AccountRequester request = new AccountRequester(getActivity(),
                    AccountConfig.getInstance(), loginCallback);
            // Captures the trimmed phone now, so loginCallback reads the number that was actually
            // submitted.
            phone = accountInput.getText().toString()
                    .trim();
            request.executeRequest("CommonAccount.oauthLogin", params, null, null,
                    new AccountRequester.ResponseFactory() {

                        @Override
                        public GenericResponse createResponse(String result) {
                            final LoginResult2 response = new LoginResult2();
                            // A body that fails to parse gives null instead of a partial
                            // LoginResult2.
                            if (!response.parseJson(result)) {
                                return null;
                            }
                            return response;
                        }
                    });
        }

        /**
         * 获取验证码请求回调
         */
        final CaptchaCallback captchaCallback = new CaptchaCallback() {
            @Override
            public void onFailure(int errorCode) {
                // captchaLoading is cleared on both success and failure, so requestCaptcha can run
                // again.
                captchaLoading = false;
                ToastUtil.showToast(getActivity(),
                        ErrorMessages.getErrorMessage(getActivity(), 10002, errorCode, ""));
            }

            @Override
            public void onSuccess(CaptchaImage captcha) {
                captchaLoading = false;
                showCaptcha(captcha);
            }
        };

        /**
         * 短信验证码等待对话框自定义回调
         */
        final LoadingDialog.CanceledCallback smsDialogCallback = new LoadingDialog.CanceledCallback() {

            @Override
            public void onCancel(Dialog dialog) {
                // Only closes the dialog and clears smsSending, so the user can tap send again.
                dialog.dismiss();
                smsSending = false;
            }
        };

        /**
         * 发送短信验证码回调
         */
        final SmsCodeCallback smsCallback = new SmsCodeCallback() {
            @Override
            public void onCaptchaRequired() {
                // 刷新验证码
                smsSending = false;
                DialogUtil.dismissDialogSafely(getActivity(),
                        smsDialog);
                requestCaptcha();
            }

            @Override
            public void onSuccess(ConsumeResponse data) {
                smsSending = false;
                // 关闭loading框
                DialogUtil.dismissDialogSafely(getActivity(),
                        smsDialog);
                // toast吐司
                ToastUtil.showToast(getActivity(),
                        CompleteUserInfoFragment.this.getString(R.string.qihoo_accounts_toast_sms_send_success));
                // Each successful send clears the captcha, records the send time, starts the
                // countdown on the send button and hides the captcha row.
                verifyToken = data.verifyType;
                // 清空验证码缓存
                captchaInfo = null;
                // 记录发送时间戳
                UsageCounter.getInstance().lastSmsSendTime = System
                        .currentTimeMillis();
                SmsCodeHelper.startCountDown(sendSmsButton,
                        smsCountdownFormat, smsSentText);
                captchaLayout.setVisibility(View.GONE);
            }

            @Override
            public void onVerifyRequired() {
                smsSending = false;
                // 验证码错误，刷新验证码
                DialogUtil.dismissDialogSafely(getActivity(),
                        smsDialog);
                // A wrong captcha brings a new image and an error toast, so the user can retry
                // with a fresh code.
                requestCaptcha();
                ToastUtil.showToast(getActivity(),
                        getActivity().getString(R.string.qihoo_accounts_login_error_captcha));
            }

            @Override
            public void onError(int code, int errorCode, String reason) {
                smsSending = false;
                // 发送短信失败,通用错误
                DialogUtil.dismissDialogSafely(getActivity(),
                        smsDialog);
                ToastUtil.showToast(
                        getActivity(),
                        ErrorMessages.getErrorMessage(getActivity(), code, errorCode, reason));
            }
        };

        /**
         * 登录请求回调
         */
        final ApiCallback loginCallback = new ApiCallback() {
            @Override
            public void onSuccess(GenericResponse response) {
                loginLoading = false;
                final LoginResult2 loginResult = (LoginResult2) response;
                // An empty access token means the login finished: the display name is the
                // submitted phone, or else the nickname, or else the username. It is stored in
                // openId with the platform, and the verify step is shown.
                if (TextUtils.isEmpty(loginResult.getAccessToken())) {

                    TokenInfo tokenInfo = loginResult.getUser();

                    String name = phone;
                    if (TextUtils.isEmpty(name)) {
                        if (TextUtils.isEmpty(tokenInfo.nickname)) {
                            name = tokenInfo.username;
                        }
                        else {
                            name = tokenInfo.nickname;
                        }
                    }
                    tokenInfo.openId = name;
                    tokenInfo.platform = platformName;

                    final StringStore store = new StringStore(getActivity());
                    store.save(platformName);

                    DialogUtil.dismissDialogSafely(getActivity(), loginDialog);
                    UserInfoPresenter.super.showVerify(tokenInfo);
                }
                else {
                    // A non-empty access token shows the password row and leaves the screen open
                    // for another submit.
                    passwordLayout.setVisibility(View.VISIBLE);
                    loginLoading = false;
                    DialogUtil.dismissDialogSafely(getActivity(),
                            loginDialog);
                }
            }

            @Override
            public void onError(int code, int errorCode, String reason,
                    GenericResponse response) {
                // Any login error clears the busy flag and closes the dialog before the message is
                // shown.
                loginLoading = false;
                DialogUtil.dismissDialogSafely(getActivity(),
                        loginDialog);
                ToastUtil.showToast(getActivity(),
                        ErrorMessages.getErrorMessage(getActivity(), code, errorCode, reason));
            }
        };

        /**
         * 登录等待对话框自定义回调
         */
        final LoadingDialog.CanceledCallback loginDialogCallback = new LoadingDialog.CanceledCallback() {

            @Override
            public void onCancel(Dialog dialog) {
                dialog.dismiss();
                // Cancelling clears only the flag; a response that arrives later still runs
                // loginCallback.
                loginLoading = false;
            }
        };

        /**
         * @descrip 获取验证码
         */
        final void requestCaptcha() {
            // captchaLoading guards captcha fetches, while smsSending guards SMS sends.
            if (captchaLoading) {
                return;
            }
            // Set before the request and cleared by captchaCallback on success or failure.
            captchaLoading = true;
            CaptchaRequest captchaRequest = new CaptchaRequest(getActivity(),
                    AccountConfig.getInstance(), captchaCallback);
            captchaRequest.fetchCaptcha();
        }

        /**
         * Blocks overlapping account checks; both callbacks below clear it.
         */
        boolean checkingAccount = false;

        /** 检测账号是否存在，选后填密码 **/
        void checkAccountExist() {
            if (checkingAccount) {
                return;
            }
            final String account = accountInput.getText().toString()
                    .trim();
            // Unlike submitLogin, an invalid number here just ends the check, with no request
            // sent.
            if (!FieldValidator.isPhoneValid(getActivity(), account,
                    countryCodeItem.getPattern())) {
                return;
            }
            checkingAccount = true;
            AccountRequester requester = new AccountRequester(getActivity(),
                    AccountConfig.getInstance(), new ApiCallback() {
                        @Override
                        public void onSuccess(GenericResponse response) {
                            checkingAccount = false;
                            // errno 0 means a password must be set, so the password row is shown;
                            // any other errno hides it.
                            if (response.errno == 0) {
                                mustSetPassword = true;
                            } else {
                                mustSetPassword = false;
                            }
                            if (mustSetPassword) {
                                passwordLayout.setVisibility(View.VISIBLE);
                            } else {
                                passwordLayout.setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void onError(int code, int errorCode,
                                String message, GenericResponse response) {
                            checkingAccount = false;
                            // Error 1037 hides the password row; other errors leave
                            // mustSetPassword and the row unchanged.
                            if (errorCode == 1037) { // 无需填写密码
                                mustSetPassword = false;
                                passwordLayout.setVisibility(View.GONE);
                            }
                        }
                    });
            // The account is the country code followed by the trimmed phone, in the same form as
            // the "mobile" login field.
            Map<String, String> params = new HashMap<String, String>() {
                {
                    put("account", countryCodeItem.getCode() + account);
                    put("type", "2");
                }
            };
            requester.request("CommonAccount.checkAccountExist", params, null,
                    null, AccountApi.ResponseTemplate.RESPONSE_STRING);
        }

        /**
         * Shared by requestCaptcha and captchaCallback.
         */
        boolean captchaLoading;

        /**
         * 发送短信验证码
         */
        void requestSmsCode() {
            KeyboardUtil.hideKeyboard(getActivity());

            // While an SMS request is pending, taps are ignored; the SMS callbacks and a dialog
            // cancel clear the flag.
            if (smsSending) {
                return;
            }
            // 手机号码
            final String phone = accountInput.getText().toString().trim();
            // 矫正手机号
            if (!FieldValidator.checkPhone(getActivity(), phone,
                    countryCodeItem.getPattern())) {
                return;
            }

            // 验证码
            String captcha = captchaInfo != null ? captchaEdit.getText().toString()
                    .trim() : "";
            // 验证码ID
            String captchaId = captchaInfo != null ? captchaInfo.captchaId : "";

            if (captchaInfo != null) {
                if (!CodeValidator.checkCaptcha(getActivity(), captcha)) {
                    return;
                }

            }
            if (captchaInfo != null) {
                if (!CodeValidator.checkCaptcha(getActivity(), captcha)) {
                    return;
                }
            }

            // The flag is set only after every check passes, so a rejected form can be retried
            // right away.
            smsSending = true;

            smsDialog = LoadingDialogManager.getInstance()
                    .showLoadingDialogWithCallback(getActivity(), 4,
                            smsDialogCallback);
            // 构建短信接口请求对象
            SmsCodeRequester smsRequester = new SmsCodeRequester.Builder(getActivity())
                    .setConfig(AccountConfig.getInstance())
                    .setSmsScene("12").setCondition("0")
                    .setCallback(smsCallback).build();

            // Changing the number drops the old verify token. For example, after a send to number
            // A, a send to number B sets lastPhone to B and sends no vt, while a repeat send to A
            // keeps the token.
            String fullPhone = countryCodeItem.getCode() + phone;
            if (TextUtils.isEmpty(lastPhone) || !fullPhone.equals(lastPhone)) {
                lastPhone = fullPhone;
                verifyToken = null;
            }
            // After the block above, lastPhone always equals fullPhone.
            smsRequester.sendSmsCode(lastPhone, captchaId, captcha,
                    verifyToken);
        }

    }

}
