/*
 * Runs the sign-up-by-phone screen. It binds the phone, captcha, SMS code and password fields and
 * hands each action to the inner RegisterHelper, which holds all flow state. The helper is created
 * in onActivityCreated, so any helper-backed click or result assumes that step has run. Sending an
 * SMS code may first require a captcha. A successful send hides the captcha row, starts the resend
 * countdown and listens for incoming codes. Registering checks the agreement box and each field,
 * then a weak-password check, and only on its success calls RegisterTask. The resulting token goes
 * to the caller's AccountActionHandler or to the activity. onDestroy closes the dialogs, the SMS
 * observer and the countdown.
 */
package accountx;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo.browser.Common;
import com.qihoo360.accounts.ui.AccountActionHandler;
import com.qihoo360.accounts.ui.AccountEditText;
import com.qihoo360.accounts.ui.LoadingDialog;
import com.qihoo360.accounts.ui.widget.ProtocolAgreementView;

/**
 * The fragment is its own click and touch listener. onClick and onTouch both branch on the view
 * id, so a view bound to this with an id not listed there does nothing.
 */
public class RegisterMobileFragment extends BaseLoginViewFragment implements View.OnClickListener, View.OnTouchListener {
    View rootView;
    ImageView titleBackground;
    View blankView;
    AccountEditText captchaEdit;
    View captchaLayout;
    View captchaDel;
    ImageView captchaImage;
    AccountEditText smsCodeEdit;
    View smsCodeLayout;
    View smsCodeDel;
    TextView sendSmsButton;
    /**
     * Built in onViewCreated as first text + "%s" + last text. It is handed to the countdown
     * together with sendSmsText, so the placeholder must stay in it.
     */
    String sendTimeFormat;
    String sendSmsText;
    AccountEditText passwordEdit;
    View passwordLayout;
    View passwordDel;
    ImageView passwordToggle;
    Button registerButton;
    TextView loginButton;
    View backButton;
    View rightButton;
    TextView topTitle;
    FrameLayout specialTitleLayout;
    TextView specialTitle;
    TextView specialSubTitle;
    View loadingView;
    ProtocolAgreementView protocolView;

    /**
     * True means plain text. onViewCreated sets it to true, so the password starts readable, and
     * the toggle icon flips it.
     */
    boolean passwordVisible = false;
    /**
     * Stays null until onActivityCreated, so onActivityResult, onDestroy and the helper-backed
     * clicks depend on that call having happened.
     */
    RegisterHelper helper = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated without being attached; the fragment manager adds it to the
        // container.
        return inflater.inflate(AccountResources.LayoutRes.view_fragment_mobile_register,
                container, false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        helper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        rootView = view;
        // title
        topTitle = (TextView) view.findViewById(AccountResources.IdRes.qihoo_accounts_top_title);
        backButton = view.findViewById(AccountResources.IdRes.qihoo_accounts_top_back);
        backButton.setOnClickListener(this);
        rightButton = view.findViewById(AccountResources.IdRes.qihoo_accounts_top_right);
        specialTitleLayout = (FrameLayout) view.findViewById(AccountResources.IdRes.special_title_layout);
        specialTitle = (TextView) view.findViewById(AccountResources.IdRes.qihoo_accounts_special_title);
        specialSubTitle = (TextView) view.findViewById(AccountResources.IdRes.qihoo_accounts_special_sub_title);
        blankView = view.findViewById(AccountResources.IdRes.blank_raw);
        titleBackground = (ImageView) view.findViewById(AccountResources.IdRes.qihoo_accounts_special_title_background);
        String defaultTitle=getString(AccountResources.StringRes.qihoo_accounts_register_phone);
        // A missing or empty title argument keeps the default string. Any non-empty value replaces
        // it.
        if(getArguments() != null){
            String requestTitle=getArguments().getString("qihoo_account_mobile_register_page_title");
            if(!TextUtils.isEmpty(requestTitle)){
                defaultTitle=requestTitle;
            }
        }
        specialTitle.setText(defaultTitle);
        // The top bar title is blanked because the page heading is shown in specialTitle instead.
        topTitle.setText("");
        loadingView = view.findViewById(AccountResources.IdRes.qihoo_accounts_top_loading);
        rightButton.setOnClickListener(this);
        // These phone and country fields are not declared in this class, so they come from
        // BaseLoginViewFragment. Its getCountryCode, setCountryCode and setCountryCodeVisible are
        // used by the helper.
        accountInput = (AccountEditText) rootView.findViewById(AccountResources.IdRes.qihoo_accounts_phone_et);
        mobileLayout = rootView.findViewById(AccountResources.IdRes.qihoo_accounts_phone_input_layout);
        // Touching anywhere on the row is handled in onTouch, which focuses the phone field and
        // opens the keyboard.
        mobileLayout.setOnTouchListener(this);
        extraLayout = rootView.findViewById(AccountResources.IdRes.qihoo_accounts_phone_del);
        dropdownArrow = (ImageView) rootView.findViewById(AccountResources.IdRes.qihoo_accounts_phone_label);
        countryCodeLayout = rootView.findViewById(AccountResources.IdRes.country_code_layout);
        countryCodeText = (TextView) rootView.findViewById(AccountResources.IdRes.qihoo_accounts_country_code);
        countryCodeLayout.setOnClickListener(this);
        // bind clear button
        EditTextHelper.bindClearButton(getActivity(), accountInput, extraLayout);

        // input type
        accountInput.setKeyListener(new DigitsKeyListener(false, false));

        captchaEdit = (AccountEditText) rootView.findViewById(AccountResources.IdRes.qihoo_accounts_captcha);
        captchaLayout = rootView.findViewById(AccountResources.IdRes.qihoo_accounts_layout_captcha);
        captchaLayout.setOnTouchListener(this);
        captchaDel = rootView.findViewById(AccountResources.IdRes.qihoo_accounts_captcha_del);
        EditTextHelper.bindClearButton(getActivity(), captchaEdit, captchaDel);
        captchaImage = (ImageView) rootView.findViewById(AccountResources.IdRes.qihoo_accounts_captcha_img);
        captchaImage.setOnClickListener(this);

        smsCodeEdit = (AccountEditText) rootView.findViewById(AccountResources.IdRes.qihoo_accounts_sms_code);
        smsCodeLayout = rootView.findViewById(AccountResources.IdRes.qihoo_accounts_sms_code_input_layout);
        smsCodeLayout.setOnTouchListener(this);
        smsCodeDel = rootView.findViewById(AccountResources.IdRes.qihoo_accounts_sms_del);
        EditTextHelper.bindClearButton(getActivity(), smsCodeEdit, smsCodeDel);
        sendSmsButton = (TextView) rootView.findViewById(AccountResources.IdRes.qihoo_accounts_send_sms_code);
        sendSmsButton.setOnClickListener(this);
        // For example, "A" + "%s" + "B" becomes "A%sB", and the countdown fills in the
        // placeholder.
        sendTimeFormat = getString(AccountResources.StringRes.qihoo_accounts_register_down_sms_captcha_send_time_first) +
                "%s" +
                getString(AccountResources.StringRes.qihoo_accounts_register_down_sms_captcha_send_time_last);
        sendSmsText = getString(AccountResources.StringRes.qihoo_accounts_sms_code_send);

        passwordEdit = (AccountEditText) rootView.findViewById(AccountResources.IdRes.qihoo_accounts_password);
        passwordLayout = rootView.findViewById(AccountResources.IdRes.qihoo_accounts_layout_password);
        passwordLayout.setOnTouchListener(this);
        passwordEdit.setHint(getString(AccountResources.StringRes.qihoo_accounts_findpwd_by_mobile_hint));
        passwordDel = rootView.findViewById(AccountResources.IdRes.qihoo_accounts_password_del);
        passwordToggle = (ImageView) rootView.findViewById(AccountResources.IdRes.qihoo_accounts_password_img);
        // Set before updatePasswordVisibility so the field, the toggle icon and the cursor all
        // start in the plain-text state.
        passwordVisible = true;
        updatePasswordVisibility();
        EditTextHelper.bindClearButton(getActivity(), passwordEdit, passwordDel);
        passwordToggle.setOnClickListener(this);

        registerButton = (Button) rootView.findViewById(AccountResources.IdRes.register_btn);
        registerButton.setOnClickListener(this);
        // Darkens the button while it is pressed or dragged and clears the tint on release or
        // cancel. It returns false so the normal click still reaches onClick.
        registerButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
                    // SRC_ATOP tints only the pixels the background already draws, so the button
                    // shape is kept.
                    v.getBackground().setColorFilter(getResources().getColor(AccountResources.ColorRes.color_1A), PorterDuff.Mode.SRC_ATOP);
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    v.getBackground().clearColorFilter();
                }
                return false;
            }
        });

        loginButton = (TextView) rootView.findViewById(AccountResources.IdRes.account_login_btn);
        loginButton.setOnClickListener(this);

        // The privacy link comes from the host channel, with a built-in address used only when
        // that value is empty.
        String privacy_statement = Common.getHost().getChannelDemand().privacyStatementUrl();
        if (TextUtils.isEmpty(privacy_statement)) {
            privacy_statement = "http://h5.portal.example/cl_zhengce.html";
        }
        String privacy_title = Common.getHost().getChannelDemand().customPrivacyTitle();
        if (TextUtils.isEmpty(privacy_title)) {
            privacy_title = getString(AccountResources.StringRes.qihoo_accounts_default_privacy);
        }
        // The privacy title is formatted into the license text, so the agreement view shows either
        // the custom or the default title.
        String protocol_text = getString(AccountResources.StringRes.qihoo_accounts_register_license, privacy_title);
        protocolView = new ProtocolAgreementView(this, protocol_text,
                rootView, "http://h5.portal.example/cl_xieyi.html", privacy_statement);
        // The checkbox is enabled here. register() refuses to continue while
        // protocolView.isAgreed() is false.
        protocolView.setCheckboxEnabled(true);

        // enter key chain
        EditTextHelper.bindEnterKeyChain(getActivity(), new EditTextHelper.ClearListener() {
            @Override
            public void onClear() {
                registerButton.performClick();
            }
        }, 0, new View[] { mobileLayout, captchaLayout, smsCodeLayout, passwordLayout },
                new EditText[] { accountInput, captchaEdit, smsCodeEdit, passwordEdit });
    }

    /**
     * Swaps between the plain and the masked transformation and the matching icon. It then puts
     * the cursor after the last character; for an 8-character password that is setSelection(8).
     */
    void updatePasswordVisibility() {
        if (passwordVisible) {
            passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            passwordToggle.setImageResource(AccountResources.IntegerRes.qihoo_accounts_password_show);
        } else {
            passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
            passwordToggle.setImageResource(AccountResources.IntegerRes.qihoo_accounts_password_hide);
        }
        int pos = passwordEdit.getText().toString().length();
        passwordEdit.setSelection(pos);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // readArguments dereferences this bundle, so the fragment must be created with arguments.
        Bundle args = getArguments();
        if (savedInstanceState != null) {
            // Saved state is merged into the fragment's own arguments bundle, so saved keys win
            // over the originals. Later copies of getArguments() carry these
            // keys as well.
            args.putAll(savedInstanceState);
        }

        // A new helper starts with no captcha, no SMS token and all in-flight flags false. Only
        // the values read from arguments are restored.
        helper = new RegisterHelper();
        helper.readArguments(args);
    }

    @Override
    public void onClick(View view) {
        // Only close, back and login use ClickGuard. Captcha, SMS and register are protected by
        // the helper's captchaRequesting, sendingSms and registering flags.
        int id = view.getId();
        if (id == AccountResources.IdRes.qihoo_accounts_top_right) {
            if (ClickGuard.isRapidClick()) {
                return;
            }
            KeyboardUtil.hideKeyboard(getActivity(), rootView);
            ((AddAccountActivity)getActivity()).finishWithAnimation(Activity.RESULT_OK, null);
        } else if (id == AccountResources.IdRes.qihoo_accounts_top_back) {
            if (ClickGuard.isRapidClick()) {
                return;
            }
            KeyboardUtil.hideKeyboard(getActivity(), rootView);
            getActivity().onBackPressed();
        } else if (id == AccountResources.IdRes.qihoo_accounts_captcha_img) {
            helper.requestCaptcha();
        } else if (id == AccountResources.IdRes.qihoo_accounts_send_sms_code) {
            helper.sendSmsCode();
        } else if (id == AccountResources.IdRes.account_login_btn) {
            if (ClickGuard.isRapidClick()) {
                return;
            }
            // The arguments are copied so the auto-login flag set for LoginFragment does not
            // change this fragment's own bundle.
            Bundle arguments = new Bundle(getArguments());
            arguments.putBoolean("_quc_subpage_auto_login", false);
            super.showFragment(LoginFragment.class, arguments, Integer.MIN_VALUE, false);
        } else if (id == AccountResources.IdRes.qihoo_accounts_password_img) {
            passwordVisible = !passwordVisible;
            updatePasswordVisibility();
        } else if (id == AccountResources.IdRes.register_btn) {
            helper.register();
        } else if (id == AccountResources.IdRes.country_code_layout) {
            // Uses request code 17, which helper.onActivityResult checks. It passes the fragment's
            // own bundle rather than a copy.
            super.showFragment(CountrySelectFragment.class, getArguments(), 17, false);
        }
    }

    /**
     * Each of the four input rows consumes every event by returning true. Only on UP or CANCEL
     * does it focus the row's field and show the keyboard. Other views return false.
     */
    @Override
    public boolean onTouch(View v, final MotionEvent event) {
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
        }else if(v.getId() == AccountResources.IdRes.qihoo_accounts_layout_password){
            if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                EditTextHelper.requestFocusView(passwordEdit);
                KeyboardUtil.showKeyboard(getActivity(), passwordEdit);
            }
            return true;
        }
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both loading dialogs and the error dialog are closed, the SMS observer is removed and
        // the shared countdown is stopped. Otherwise they could outlive the view they refer to.
        DialogUtil.dismissDialog(helper.smsLoading);
        DialogUtil.dismissDialog(helper.registerLoading);
        SmsCodeHelper.unregisterSmsObserver(getActivity(), helper.smsReceiver);
        SmsCodeHelper.cancelCountDown();
        DialogUtil.dismissDialog(helper.dialog);
    }

    /**
     * Holds the state of one sign-up attempt. Each of the flags captchaRequesting, sendingSms and
     * registering blocks repeat requests and is cleared on every result branch of the matching
     * callback.
     */
    class RegisterHelper {
        // 从短信中接收验证码
        SmsCodeObserver smsReceiver;
        SmsCodeRequester smsSender;
        boolean smsFromEmail;
        boolean canAddEmail;
        AccountInfoStore accountStore;
        /**
         * Full number, country code plus digits, of the last send. When the number changes,
         * smsToken is dropped.
         */
        String lastPhone;
        boolean sendingSms;
        /**
         * Set from verifyType after a successful send. While it is non-null, later sends to the
         * same number pass it instead of captcha data.
         */
        String smsToken;
        LoadingDialog smsLoading;
        /**
         * Non-null only after a captcha image has been shown successfully. It is cleared after a
         * successful SMS send.
         */
        CaptchaImage captcha;
        boolean captchaRequesting;
        LoadingDialog registerLoading;
        boolean registering;
        RegisterTask registerTask;
        boolean supportOversea;
        String userInfoFields;
        CountryCode country;
        /**
         * countryCode and phone are captured when register() starts. registerCallback.onSuccess
         * uses them to build openId.
         */
        String countryCode;
        String headIconSize;
        String phone;
        String phoneRegex;     // specify the regex of a phone number
        Dialog dialog;
        AccountActionHandler callbackListener;

        RegisterHelper() {
            // The default pattern is any 11 digits, optionally preceded by whitespace.
            // onActivityResult replaces it with the chosen country's pattern.
            phoneRegex = "\\s*[0-9]{11}";

            captcha = null;
            captchaRequesting = false;
            smsFromEmail = false;
            canAddEmail = true;
            // Starts as "", so the first send always counts as a new number and clears smsToken.
            lastPhone ="";
            registering = false;
            sendingSms = false;
            smsToken = null;
        }

        /**
         * Builds the message for a number that is already registered: the prefix text, then the
         * number in the theme's highlight color, then two suffix texts. For a 14-character number
         * the span covers indices 0 to 14.
         */
        CharSequence buildRegisteredHint(String phoneNumber) {
            SpannableString realPhone = new SpannableString(phoneNumber);
            int color = ThemeAttrs.getThemeColor(getActivity().getTheme(),
                    AccountResources.StyleableRes.QihooAccountThemeAttr_qihoo_accounts_has_registed_color);
            realPhone.setSpan(new ForegroundColorSpan(color),
                    0, phoneNumber.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            SpannableStringBuilder hint = new SpannableStringBuilder();
            hint.append(getString(AccountResources.StringRes.qihoo_accounts_dialog_error_reg_mobile_message_default_first));
            hint.append(realPhone);
            hint.append(getString(AccountResources.StringRes.qihoo_accounts_dialog_error_reg_message_default_last));
            hint.append(getString(AccountResources.StringRes.qihoo_accounts_dialog_error_reg_message_prompt_last));

            return hint;
        }

        void setupSmsStep() {
            // re-register smsReceiver
            SmsCodeHelper.unregisterSmsObserver(getActivity(), smsReceiver);
            // The listener writes each received code into the SMS field and places the cursor
            // after it, e.g. setSelection(6) for a 6-digit code.
            smsReceiver = SmsCodeHelper.registerSmsObserver(getActivity(), new SmsCodeObserver.SmsCodeListener() {
                @Override
                public void onCodeReceived(String smscode) {
                    smsCodeEdit.setText(smscode);
                    smsCodeEdit.setSelection(smscode.length());
                }
            });
            // hide captcha
            captchaLayout.setVisibility(View.GONE);
            // update time
            UsageCounter.getInstance().lastSmsSendTime = System.currentTimeMillis();
            SmsCodeHelper.startCountDown(sendSmsButton, sendTimeFormat, sendSmsText);
        }

        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // 17 is the request code passed when CountrySelectFragment is opened in onClick. Only an
            // OK result from it replaces the country, the code prefix and the phone pattern.
            if ((requestCode == 17) && (resultCode == Activity.RESULT_OK)) {
                // The country is read from the "data" extra. Its code becomes the prefix, and its
                // pattern replaces phoneRegex for later phone checks.
                country = data.getParcelableExtra("data");
                setCountryCode(country.getCode());
                phoneRegex = country.getPattern();
            }
        }

        // 展示验证码
        final void showCaptcha(CaptchaImage img) {
            // The image is decoded at full size in ARGB_8888. The bitmap is marked high density,
            // so it is scaled as a high-density image when drawn. It is shown with a border. The
            // entry is cleared because the previous text belongs to the old image, and captcha is
            // assigned only after display succeeds.
            byte[] imgbuffer = img.imageData;
            // Any decode failure is swallowed, including a null bitmap from bytes that can't be
            // decoded, which fails at setDensity. In that case the captcha row, the old image and
            // the old captcha stay as they were.
            try {
                BitmapFactory.Options opts = new BitmapFactory.Options();
                opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
                opts.inSampleSize = 1;
                Bitmap bm = BitmapFactory.decodeByteArray(imgbuffer, 0, imgbuffer.length, opts);
                bm.setDensity(DisplayMetrics.DENSITY_HIGH);
                captchaLayout.setVisibility(View.VISIBLE);
                captchaImage.setImageBitmap(addBorder(bm));
                captcha = img;
                captchaEdit.setText("");
            } catch (Throwable e) {
            }
        }

        // parse arguments
        public void readArguments(Bundle args) {
            // A missing value or a value of another type leaves callbackListener null, and
            // registerCallback then skips the handler calls.
            try {
                callbackListener = (AccountActionHandler) args.getSerializable("qihoo_account_callback_listener");
            } catch (Exception e) {
                callbackListener = null;
            }

            // Empty values fall back to "s" for headIconSize and to the fixed field list for
            // userInfoFields. Both are passed unchanged to RegisterTask.
            headIconSize = args.getString("user_head_icon_size");
            if (TextUtils.isEmpty(headIconSize)) {
                headIconSize = "s";
            }

            userInfoFields = args.getString("user_info_fields");
            if (TextUtils.isEmpty(userInfoFields)) {
                userInfoFields = "qid,username,nickname,loginemail,head_pic,mobile";
            }

            accountStore = new AccountInfoStore(getActivity());

            // Shows or hides the country code selector depending on the "support_oversea_type"
            // argument.
            supportOversea = args.getBoolean("support_oversea_type", false);
            setCountryCodeVisible(supportOversea);

            // Only the low byte is tested. The default 65280 gives 65280 & 0xff = 0, so
            // canAddEmail stays true; a value such as 1 gives 1 and turns it off.
            int addEmail = args.getInt("add_email", 65280);
            if ((addEmail & 0xff) != 0) {
                canAddEmail = false;
            }
            smsFromEmail = args.getBoolean("qihoo_account_register_sms_from_email", false);
        }

        // request captcha
        final void requestCaptcha() {
            // Calls made while a request is in flight are ignored. captchaCallback clears the flag
            // on both success and failure, and a new CaptchaRequest is built on each call.
            if (!captchaRequesting) {
                captchaRequesting = true;
                CaptchaRequest request = new CaptchaRequest(getActivity(),
                        AccountConfig.getInstance(), captchaCallback);
                request.fetchCaptcha();
            }
        }

        // send sms code
        void sendSmsCode() {
            // The keyboard is hidden even when the call is ignored because a send is already
            // pending.
            KeyboardUtil.hideKeyboard(getActivity());
            if (!sendingSms) {
                // check phone
                String phone = accountInput.getText().toString().trim();
                // FieldValidator gets the trimmed digits without the country code and the current
                // phoneRegex, so a country change also changes what is accepted here.
                if (FieldValidator.checkPhone(getActivity(), phone, phoneRegex)) {
                    // check captcha
                    String capChars = "";
                    if (captcha != null) {
                        capChars = captchaEdit.getText().toString().trim();
                    }
                    String captchaId = "";
                    // The captcha id is sent only with non-empty captcha text. With no captcha on
                    // screen both stay "", and the captcha check below is skipped.
                    if (captcha != null && !TextUtils.isEmpty(capChars)) {
                        captchaId = captcha.captchaId;
                    }
                    // When a captcha is shown, the send stops on an invalid entry and sendingSms
                    // stays false, so the user can retry.
                    if (captcha == null || CodeValidator.checkCaptcha(getActivity(), capChars)) {
                        // avoid repeated click
                        sendingSms = true;
                        smsLoading = LoadingDialogManager.getInstance().showLoadingDialogWithCallback(getActivity(), 5, smsCancelCallback);
                        // Built once and reused for later sends, always with smsCallback.
                        if (smsSender == null) {
                            smsSender = new SmsCodeRequester.Builder(getActivity())
                                    .setConfig(AccountConfig.getInstance())
                                    .setCondition("2")
                                    .setSmsScene("2")
                                    .setCallback(smsCallback)
                                    .build();
                        }
                        // For example, country code "+1" and digits "5551234" give "+15551234". A
                        // different full number than lastPhone drops the token, so the new number
                        // goes back to the captcha path.
                        String phoneNumber = getCountryCode() + phone;
                        if (!phoneNumber.equals(lastPhone)) {
                            lastPhone = phoneNumber;
                            smsToken = null;
                        }
                        if (smsToken != null) {
                            smsSender.sendSmsCode(phoneNumber, smsToken);
                        } else {
                            smsSender.sendSmsCode(phoneNumber, captchaId, capChars);
                        }
                    }
                }
            }
        }

        // 验证验证码、短信及密码，并注册
        void register() {
            KeyboardUtil.hideKeyboard(getActivity());
            if (!registering) {
                // Checks run in a fixed order: agreement box, phone, captcha (only while its row
                // is shown and an image exists), SMS code, then password format. The first failure
                // stops here, with registering still false.
                if (!protocolView.isAgreed()) {
                    String tips = getString(AccountResources.StringRes.qihoo_accounts_register_toast_check_protocol);
                    ToastUtil.showToast(getActivity(), tips);
                    return;
                }
                // These snapshots are used later by the asynchronous callbacks. Editing the fields
                // afterwards does not change the registered number or openId.
                countryCode = getCountryCode();
                phone = accountInput.getText().toString().trim();
                if (FieldValidator.checkPhone(getActivity(), phone, phoneRegex)) {
                    if (captchaLayout.isShown()) {
                        String capChars = "";
                        if (captcha != null) {
                            capChars = captchaEdit.getText().toString().trim();
                        }
                        if (captcha != null) {
                            if (!CodeValidator.checkCaptcha(getActivity(), capChars)) {
                                return;
                            }
                        }
                    }
                    String smscode = smsCodeEdit.getText().toString().trim();
                    if (CodeValidator.checkSmsCode(getActivity(), smscode)) {
                        String password = passwordEdit.getText().toString();
                        if (PasswordValidator.checkPasswordFormat(getActivity(), password)) {
                            // From here until a callback or cancel clears it, further register
                            // taps are ignored.
                            registering = true;
                            registerLoading = LoadingDialogManager.getInstance().showLoadingDialogWithCallback(getActivity(), 2, loadingCancelCallback);

                            // check account first
                            CheckAccountTask checker = new CheckAccountTask(getActivity(), AccountConfig.getInstance(), new ActionCallback() {
                                @Override
                                public void onSuccess() {
                                    if (registerTask == null) {
                                        // Created on the first successful check and reused
                                        // afterwards, always reporting to registerCallback.
                                        registerTask = new RegisterTask(getActivity(), AccountConfig.getInstance(), registerCallback);
                                    }
                                    // The number comes from the snapshots, but the password and
                                    // SMS code are read again from the fields when the check
                                    // succeeds.
                                    registerTask.register(countryCode + phone, passwordEdit.getText().toString(), smsCodeEdit.getText().toString().trim(), headIconSize, userInfoFields);
                                }

                                @Override
                                public void onError(int errorType, int errorCode, String errorDesc) {
                                    registering = false;
                                    DialogUtil.dismissDialogSafely(getActivity(), registerLoading);
                                    ToastUtil.showToast(getActivity(), ErrorMessages.getErrorMessage(getActivity(), errorType, errorCode, errorDesc));
                                }
                            });
                            // This check gets the trimmed phone without the country code, while
                            // the register call adds the prefix.
                            checker.checkWeakPwd(accountInput.getText().toString().trim(), passwordEdit.getText().toString());
                        }
                    }
                }
            }
        }

        // 获取验证码
        final CaptchaCallback captchaCallback = new CaptchaCallback() {
            @Override
            public void onFailure(int errorCode) {
                // The flag is cleared before anything else so a later tap can fetch a new image.
                // 10002 is passed as the error type for the message lookup.
                captchaRequesting = false;
                ToastUtil.showToast(getActivity(), ErrorMessages.getErrorMessage(getActivity(), 10002, errorCode, ""));
            }

            @Override
            public void onSuccess(CaptchaImage img) {
                captchaRequesting = false;
                showCaptcha(img);
            }
        };

        // 发送短信取消
        final LoadingDialog.CanceledCallback smsCancelCallback = new LoadingDialog.CanceledCallback() {
            @Override
            public void onCancel(Dialog dialog) {
                // Cancelling only clears the flag and closes the dialog, so the user can press
                // send again.
                sendingSms = false;
                dialog.dismiss();
            }
        };

        // 发送短信
        final SmsCodeCallback smsCallback = new SmsCodeCallback() {
            @Override
            public void onSuccess(ConsumeResponse data) {
                sendingSms = false;
                DialogUtil.dismissDialogSafely(getActivity(), smsLoading);
                ToastUtil.showToast(getActivity(), getResources().getString(
                        AccountResources.StringRes.qihoo_accounts_toast_sms_send_success));
                // The token from verifyType is kept for resends to lastPhone. captcha is cleared,
                // and setupSmsStep hides the row, starts the countdown and listens for the code.
                smsToken = data.verifyType;
                captcha = null;
                setupSmsStep();
            }

            @Override
            public void onCaptchaRequired() {
                // The server wants a captcha: the flag and dialog are reset and a new image is
                // fetched. The next send then includes the typed captcha.
                sendingSms = false;
                DialogUtil.dismissDialogSafely(getActivity(), smsLoading);
                ToastUtil.showToast(getActivity(),getResources().getString(AccountResources.StringRes.qihoo_accounts_toast_captcha_prompt));
                requestCaptcha();
            }

            @Override
            public void onVerifyRequired() {
                // Handled the same way as onCaptchaRequired but with a wrong-captcha message, so
                // the user enters the new image's text.
                sendingSms = false;
                DialogUtil.dismissDialogSafely(getActivity(), smsLoading);
                requestCaptcha();
                ToastUtil.showToast(getActivity(), getResources().getString(AccountResources.StringRes.qihoo_accounts_login_error_captcha));
            }

            @Override
            public void onError(int errorType, int errorCode, String errorDesc) {
                sendingSms = false;
                DialogUtil.dismissDialogSafely(getActivity(), smsLoading);
                // Any error other than a network error also fetches a fresh captcha, so the next
                // attempt has a current image.
                if(!ErrorMessages.isNetworkError(errorCode)){
                    requestCaptcha();
                }
                // Error 1106 shows a dialog with the highlighted full number instead of a toast.
                // Its confirm button opens PhoneLoginFragment.
                if (errorCode == 1106) {
                    dialog = ErrorDialogManager.getInstance().showErrorDialog(getActivity(),new ErrorDialogManager.DialogButtonListener() {
                        @Override
                        public void onClick(Dialog dialog, int button) {
                            if (button == AccountResources.IdRes.qihoo_accounts_dialog_cancel || button == AccountResources.IdRes.qihoo_accounts_dialog_close) {
                                dialog.dismiss();
                            } else if (button == AccountResources.IdRes.qihoo_accounts_dialog_ok) {
                                DialogUtil.dismissDialogSafely(getActivity(), RegisterHelper.this.dialog);
                                // When no country was ever picked, the store's default country is
                                // used, so the login page always gets a non-null country.
                                if (country == null) {
                                    country = CountryStore.getDefaultCountry(getActivity());
                                }
                                String phone = accountInput.getText().toString().trim();
                                // A copy of the arguments carries the typed phone, the country and
                                // the auto-login flag, and the page is opened with true as the
                                // last argument.
                                Bundle arguments = new Bundle(getArguments());
                                arguments.putString("_quc_subpage_auto_login_account", phone);
                                arguments.putParcelable("_quc_subpage_auto_login_country", country);
                                arguments.putBoolean("_quc_subpage_auto_login", true);
                                RegisterMobileFragment.super.showFragment(PhoneLoginFragment.class, arguments, Integer.MIN_VALUE, true);
                            }
                        }
                    },2,errorType,201013,
                            buildRegisteredHint(getCountryCode() + accountInput.getText().toString().trim()));
                } else {
                    ToastUtil.showToast(getActivity(), ErrorMessages.getErrorMessage(getActivity(), errorType, errorCode, errorDesc));
                }
            }
        };

        final LoadingDialog.CanceledCallback loadingCancelCallback = new LoadingDialog.CanceledCallback() {
            @Override
            public void onCancel(Dialog dialog) {
                // Cancelling the register dialog clears the flag so another attempt can start.
                dialog.dismiss();
                registering = false;
            }
        };

        final TokenListener2 registerCallback = new TokenListener2() {
            @Override
            public void onCancel() {
                registering = false;
                DialogUtil.dismissDialogSafely(getActivity(), registerLoading);
            }

            @Override
            public void onError(int errorType, int errorCode, String errorDesc) {
                registering = false;
                DialogUtil.dismissDialogSafely(getActivity(), registerLoading);
                String errorMsg;
                // Error 201010 is shown as the agreement reminder. All other codes go through
                // ErrorMessages. In both cases the same text is passed to the caller's error
                // handler.
                if (errorCode == 201010) {
                    errorMsg = getString(AccountResources.StringRes.qihoo_accounts_register_toast_check_protocol);
                } else {
                    errorMsg = ErrorMessages.getErrorMessage(getActivity(), errorType, errorCode, errorDesc);
                }
                ToastUtil.showToast(getActivity(), errorMsg);
                if (callbackListener != null) {
                    callbackListener.handleErrorFallback(errorType, errorCode, errorMsg);
                }
            }

            @Override
            public void onSuccess(TokenInfo tokenInfo) {
                registering = false;
                // openId is the snapshot of country code plus phone, not the current field text.
                tokenInfo.openId = countryCode + phone;
                DialogUtil.dismissDialogSafely(getActivity(), registerLoading);
                // A different marker string is saved depending on whether the current country code
                // equals "+86".
                if (getCountryCode().equals("+86")) {
                    new StringStore(getActivity()).save("default_360");
                } else {
                    new StringStore(getActivity()).save("PhonePwd");
                }
                if (accountStore != null) {
                    // The saved record holds the digits without the code and the picked country,
                    // which is null when the user never opened the selector.
                    accountStore.save(new LoginRecord(accountInput.getText().toString().trim(), country));
                }
                // The caller's handler gets the token first. The activity finishes with the token
                // only when there is no handler or the handler returns false.
                if (callbackListener == null || !callbackListener.handleActionFallback(getActivity(), tokenInfo)) {
                    ((AddAccountActivity)getActivity()).finishWithData(tokenInfo);
                }
            }
        };
    }
}
