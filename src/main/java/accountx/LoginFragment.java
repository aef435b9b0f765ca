/*
 * Builds the account and password login screen and runs its login. onCreateView inflates the
 * layout. onViewCreated binds the inputs, clear buttons, links and the list of other login ways,
 * which depends on which providers are registered. onActivityCreated then creates the inner
 * LoginTask and restores its state from the arguments merged with any saved state. Clicks and
 * touches go through the fragment's onClick and onTouch, which hand login and captcha work to
 * LoginTask. The login-way widget calls back onItemSelected. onActivityResult and onDestroy
 * forward to LoginTask and, once created, to AuthLoginHandler.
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
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo360.accounts.ui.AccountEditText;
import com.qihoo360.accounts.ui.LoadingDialog;
import com.qihoo360.accounts.ui.LoginItemListener;
import com.qihoo360.accounts.ui.widget.AuthLoginInputView;
import com.qihoo360.accounts.ui.widget.QAccountEditText;

import org.json.JSONObject;

/**
 * Serves as the click, touch and login-way listener for its own views. Its view fields are filled
 * in onViewCreated and read by LoginTask, so none of them is usable before the view exists.
 */
public class LoginFragment extends BaseLoginViewFragment
        implements View.OnClickListener, View.OnTouchListener, LoginItemListener {

    RelativeLayout titleLayout;

    TextView titleView;

    View rightView;

     FrameLayout specialTitleLayout;

    TextView specialTitle;

    TextView specialSubTitle;
  
    /**
     * Kept from onCreateView because onViewCreated builds AuthLoginInputView with it.
     */
    LayoutInflater layoutInflater;

    View inputLayout;

    AccountEditText accountEdit;

    View accountClear;

    View captchaLayout;

    ImageView captchaImage;

    AccountEditText captchaEdit;

    View captchaClear;

    View passwordLayout;

    AccountEditText passwordEdit;

    View passwordClear;

    ImageView passwordToggleIcon;

    /**
     * false means the password is masked; the eye icon flips it and updatePasswordVisibility
     * applies it.
     */
    boolean passwordVisible = false;

    AuthLoginInputView loginWidget;

    /**
     * Stays null until the first social login choice in onItemSelected, which is why
     * onActivityResult and onDestroy check it first.
     */
    AuthLoginHandler thirdPartyLogin;

    TextView registerLink;

    View loadingView;

    /**
     * Created in onActivityCreated, after onViewCreated has bound the views, because its
     * restoreState writes into accountRow, accountEdit and passwordEdit.
     */
    LoginTask loginTask;

    View loginButton;

    View rootView;

     ImageView specialTitleBackground;

     View blankView;
    /**
     * Row holding the saved-account drop-down and the last-account memory; LoginTask fills it in
     * restoreState and saves to it after a successful login.
     */
    QAccountEditText accountRow;
    View backButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Stored for onViewCreated, where the login-way widget is built with it.
        this.layoutInflater = inflater;
        // attachToRoot is false because the fragment framework adds the returned view itself.
        return inflater.inflate(
                AccountResources.LayoutRes.view_fragment_qihoo_account_login_view,
                container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        rootView = view;
        titleLayout = (RelativeLayout) view.findViewById(AccountResources.IdRes.qihoo_accounts_top_title_layout);
        titleView = (TextView) view.findViewById(AccountResources.IdRes.qihoo_accounts_top_title);
        backButton = view.findViewById(AccountResources.IdRes.qihoo_accounts_top_back);
        backButton.setOnClickListener(this);
        rightView = view.findViewById(AccountResources.IdRes.qihoo_accounts_top_right);

        specialTitleLayout = (FrameLayout) view.findViewById(AccountResources.IdRes.special_title_layout);
        specialTitle = (TextView) view.findViewById(AccountResources.IdRes.qihoo_accounts_special_title);
        specialSubTitle = (TextView) view.findViewById(AccountResources.IdRes.qihoo_accounts_special_sub_title);
        blankView = view.findViewById(AccountResources.IdRes.blank_raw);
        specialTitleBackground = (ImageView) view.findViewById(AccountResources.IdRes.qihoo_accounts_special_title_background);
        // The title defaults to a resource string and takes the argument value only when that
        // value is non-null and non-empty.
        String title = this.getString(AccountResources.StringRes.qihoo_accounts_login_top_title);
        if (getArguments() != null) {
            String customTitle = getArguments().getString("qihoo_accounts_account_login_title");
            if (!TextUtils.isEmpty(customTitle)) {
                title = customTitle;
            }
        }
        specialTitle.setText(title);
        // The regular title text is cleared so that only the special title shows the text.
        titleView.setText("");

        loadingView = view.findViewById(AccountResources.IdRes.qihoo_accounts_top_loading);
        rightView.setOnClickListener(this);
        // Tapping the background outside the fields hides the keyboard.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyboardUtil.hideKeyboard(getActivity(), rootView);
            }
        });

        accountRow = (QAccountEditText) rootView.findViewById(AccountResources.IdRes.qihoo_accounts_zhang_hao);
        final View textLayout = rootView.findViewById(AccountResources.IdRes.qihoo_accounts_text_layout);

        // Size the account drop-down to the input row once it has been measured.
        textLayout.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // A measured width of 0 means layout has not run yet, so the listener stays
                // registered and retries on the next frame; once it sees a width it sizes the
                // drop-down and removes itself, so the sizing happens once. Returning true lets
                // every frame draw.
                if (textLayout.getMeasuredWidth() != 0) {
                    accountRow.setDropDownWidth(textLayout.getMeasuredWidth());
                    accountRow.setDropDownHeight(android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
                    textLayout.getViewTreeObserver().removeOnPreDrawListener(this);
                }
                return true;
            }
        });
        // Pick the generic account hint when the title contains one of the configured words.
        String[] hintWords = this.getString(AccountResources.StringRes.qihoo_accounts_login_comp).split("\\|");
        // The check reads the title after it was set above, so a custom title from the arguments
        // decides the hint. The resource is split on "|" (escaped, since split takes a regex); for
        // a value "a|b" a title containing "b" selects the generic hint.
        String shownTitle = specialTitle.getText().toString();
        boolean wordFound = false;
        for (String word : hintWords) {
            if (shownTitle.contains(word)) {
                wordFound = true;
                break;
            }
        }
        if (wordFound) {
            accountRow.setHintText(AccountResources.StringRes.qihoo_accounts_login_account_hint);
        } else {
            accountRow.setHintText(AccountResources.StringRes.qihoo_accounts_login_account_360_hint);
        }
        accountRow.setLoginStatBoolean(true);
        // The account field gets the first focus; restoreState may later move it to the password
        // field.
        accountRow.requestFocus();
        rootView.findViewById(AccountResources.IdRes.qihoo_accounts_sms_login).setOnClickListener(this);
        rootView.findViewById(AccountResources.IdRes.qihoo_accounts_forget_pwd).setOnClickListener(this);
        inputLayout = rootView.findViewById(AccountResources.IdRes.qihoo_accounts_input_view_layout);
        accountEdit = (AccountEditText) rootView.findViewById(AccountResources.IdRes.qihoo_accounts_auto_complete_input);
        // onTouch consumes touches on the whole row and focuses the field when the touch ends.
        inputLayout.setOnTouchListener(this);
        accountClear = rootView.findViewById(AccountResources.IdRes.qihoo_accounts_auto_complete_delete);
        EditTextHelper.bindClearButton(getActivity(), accountEdit, accountClear);

        captchaEdit = (AccountEditText) rootView.findViewById(AccountResources.IdRes.qihoo_accounts_captcha);
        // This layout becomes visible only when showCaptcha decodes an image.
        captchaLayout = rootView.findViewById(AccountResources.IdRes.qihoo_accounts_layout_captcha);
        captchaLayout.setOnTouchListener(this);
        captchaClear = rootView.findViewById(AccountResources.IdRes.qihoo_accounts_captcha_del);
        EditTextHelper.bindClearButton(getActivity(), captchaEdit, captchaClear);
        captchaImage = (ImageView) rootView.findViewById(AccountResources.IdRes.qihoo_accounts_captcha_img);
        // Tapping the image asks LoginTask for a new captcha.
        captchaImage.setOnClickListener(this);

        passwordEdit = (AccountEditText) rootView.findViewById(AccountResources.IdRes.qihoo_accounts_password);
        passwordLayout = rootView.findViewById(AccountResources.IdRes.qihoo_accounts_layout_password);
        passwordLayout.setOnTouchListener(this);
        passwordClear = rootView.findViewById(AccountResources.IdRes.qihoo_accounts_password_del);
        passwordToggleIcon = (ImageView) rootView.findViewById(AccountResources.IdRes.qihoo_accounts_password_img);
        // Called once before any toggle, so the field starts masked and shows the matching icon.
        updatePasswordVisibility();


        EditTextHelper.bindClearButton(getActivity(), passwordEdit, passwordClear);
        passwordToggleIcon.setOnClickListener(this);

        LoginProviderRegistry loginProviderRegistry =LoginProviderRegistry.getInstance();
        LoginViewRegistry viewRegistry = LoginViewRegistry.getInstance();

        // Each carrier way is added to or removed from the "qihoo_account_login_view" list
        // according to whether its provider is registered. This happens before the widget reads
        // that list below. Removing as well as adding keeps the shared registry in line with
        // registration on every visit.
        if(loginProviderRegistry.isRegistered("cm_login")){
            viewRegistry.addView("qihoo_account_login_view","cm_login");
        }else{
            viewRegistry.removeView("qihoo_account_login_view","cm_login");
        }
        if(loginProviderRegistry.isRegistered("ct_login")){
            viewRegistry.addView("qihoo_account_login_view", "ct_login");
        }else{
            viewRegistry.removeView("qihoo_account_login_view","ct_login");
        }
        if(loginProviderRegistry.isRegistered("cu_login")){
            viewRegistry.addView("qihoo_account_login_view","cu_login");
        }else{
            viewRegistry.removeView("qihoo_account_login_view","cu_login");
        }

        // Built after the registry updates so that setItems sees the current entries; the user's
        // choice comes back through onItemSelected.
        loginWidget = new AuthLoginInputView(rootView, layoutInflater);
        loginWidget.setItems("qihoo_account_login_view");
        loginWidget.setListener(this);


        registerLink = (TextView) rootView.findViewById(AccountResources.IdRes.qihoo_accounts_register_link);

        // Only the first part of the register text gets the theme's label color; the appended end
        // part keeps the view's own text color.
        SpannableString registerText = new SpannableString(this.getString(AccountResources.StringRes.qihoo_accounts_register_link_first));
        int registerLabelColor = ThemeAttrs.getThemeColor(getActivity().getTheme(), AccountResources.StyleableRes.QihooAccountThemeAttr_qihoo_accounts_register_label_color);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(registerLabelColor);
        registerText.setSpan(colorSpan, 0, registerText.length(),  Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableStringBuilder builder = new SpannableStringBuilder(registerText);
        builder.append(this.getString(AccountResources.StringRes.qihoo_accounts_register_link_end));
        registerLink.setText(builder);
        registerLink.setOnClickListener(this);
        loginButton = rootView.findViewById(AccountResources.IdRes.login_btn);
        loginButton.setOnClickListener(this);
        loginButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Down and move tint the button background to look pressed, and up and cancel
                // clear the tint. Returning false leaves the event to normal click handling, so
                // onClick still fires.
                if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
                    v.getBackground().setColorFilter(getResources().getColor(AccountResources.ColorRes.color_1A), PorterDuff.Mode.SRC_ATOP);
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    v.getBackground().clearColorFilter();

                }
                return false;
            }
        });

        // Ties the enter key to the account, password and captcha rows. The listener's onClear
        // performs a click on the login button, which goes through onClick to loginTask.doLogin.
        EditTextHelper.bindEnterKeyChain(getActivity(), new EditTextHelper.ClearListener() {
            @Override
            public void onClear() {
                loginButton.performClick();
            }
        }, 0, new View[]{inputLayout, passwordLayout, captchaLayout},
                new EditText[]{accountEdit, passwordEdit, captchaEdit});

    }

    /**
     * Swaps between plain and masked display and the matching icon, then puts the cursor after the
     * last character so the switch leaves it at the end of the text.
     */
    void updatePasswordVisibility() {
        if (passwordVisible) {
            passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            passwordToggleIcon.setImageResource(AccountResources.IntegerRes.qihoo_accounts_password_show);
        } else {
            passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
            passwordToggleIcon.setImageResource(AccountResources.IntegerRes.qihoo_accounts_password_hide);
        }
        passwordEdit.setSelection(passwordEdit.getText().toString().length());
    }


    @Override
    public void onItemSelected(String type) {
        // A social login whose app package is missing stops here with a toast and goes no further.
        if ("qq".equals(type) && !PackageUtils.isPackageInstalled(getContext(),
                "com.tencent.mobileqq")) {
            ToastUtil.showToast(getContext(), getContext().getResources().getString(AccountResources.StringRes.qihoo_accounts_qq_not_installed));
            return;
        }

        if ("Sina".equals(type) && !PackageUtils.isPackageInstalled(getContext(),
                "com.sina.weibo")) {
            ToastUtil.showToast(getContext(), getContext().getResources().getString(AccountResources.StringRes.qihoo_accounts_weibo_not_installed));
            return;
        }
        // Each of the three carrier ways opens its own fragment with a copy of the arguments plus
        // the registered LoginInfo label as the phone number. The copy leaves this fragment's
        // arguments untouched. With no registered config, the choice does nothing.
        if (type.equals("cm_login")) {
            LoginInfo loginInfo = LoginWayRegistry.loginConfigs.get("cm_login");
            if (loginInfo != null) {
                Bundle b = new Bundle(getArguments());
                b.putString("qihoo_account_umc_login_phone_number", loginInfo.label);
                showFragment(CmUmcLoginFragment.class, b, Integer.MIN_VALUE, false);
                LoginStats.reportLoginShow("cm_login");
            }
        } else if (type.equals("ct_login")) {
            LoginInfo loginInfo = LoginWayRegistry.loginConfigs.get("ct_login");
            if (loginInfo != null){
                Bundle b = new Bundle(getArguments());

                b.putString("qihoo_account_umc_login_phone_number",loginInfo.label);
                showFragment(CtLoginFragment.class,b, Integer.MIN_VALUE,false);
                LoginStats.reportLoginShow("ct_login");

            }
        } else if(type.equals("cu_login")){
            LoginInfo loginInfo = LoginWayRegistry.loginConfigs.get("cu_login");
            if (loginInfo != null){
                Bundle b = new Bundle(getArguments());

                b.putString("qihoo_account_umc_login_phone_number",loginInfo.label);
                showFragment(CuLoginFragment.class,b,
                        Integer.MIN_VALUE,false);
                LoginStats.reportLoginShow("cu_login");

            }
        } else {
            // Every other type goes to one AuthLoginHandler, which is created and restored from
            // the arguments on first use and reused for later choices.
            if (thirdPartyLogin == null) {
                thirdPartyLogin = new AuthLoginHandler(this);
                thirdPartyLogin.restoreState(getArguments());
            }
            thirdPartyLogin.login(type, getArguments());
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Saved state is merged into the arguments Bundle itself, so saved values overwrite
        // argument values under the same key and later getArguments calls see them too.
        Bundle bundle = getArguments();
        if (savedInstanceState != null) {
            bundle.putAll(savedInstanceState);
        }
        // Created here rather than in onViewCreated because restoreState needs the views bound
        // there.
        loginTask = new LoginTask(this);
        loginTask.restoreState(bundle);

    }

    /**
     * The change-password page that a VerifyFlow opened reports back here, its target.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each result goes to loginTask, and to thirdPartyLogin as well once a social login has
        // created it.
        loginTask.onActivityResult(requestCode, resultCode, data);
        if (thirdPartyLogin != null) {
            thirdPartyLogin.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        // Navigation clicks are debounced with ClickGuard. The password toggle, captcha image and
        // login button are not debounced; doLogin guards itself with dialogShowing, and
        // requestCaptcha with captchaPending.
        if (v.getId() == AccountResources.IdRes.qihoo_accounts_top_back) {
            if (ClickGuard.isRapidClick()) {
                return;
            }
            getActivity().onBackPressed();
        }

        else if (v.getId() == AccountResources.IdRes.qihoo_accounts_top_right) {
            if (ClickGuard.isRapidClick()) {
                return;
            }
            ((AddAccountActivity) getActivity()).finishWithAnimation(Activity.RESULT_OK, null);

        } else if (v.getId() == AccountResources.IdRes.qihoo_accounts_sms_login) {

            if (ClickGuard.isRapidClick()) {
                return;
            }
            super.showFragment(PhoneLoginFragment.class, getArguments(), Integer.MIN_VALUE, false);

        } else if (v.getId() == AccountResources.IdRes.qihoo_accounts_forget_pwd) {
            if (ClickGuard.isRapidClick()) {
                return;
            }
            super.showFragment(FindPwdFragment.class, getArguments(), Integer.MIN_VALUE, false);

        } else if (v.getId() == AccountResources.IdRes.qihoo_accounts_password_img) {
            passwordVisible = !passwordVisible;
            updatePasswordVisibility();
        } else if (v.getId() == AccountResources.IdRes.qihoo_accounts_register_link) {
            if (ClickGuard.isRapidClick()) {
                return;
            }
            super.showFragment(RegisterMobileFragment.class, getArguments(), Integer.MIN_VALUE, false);
        } else if (v.getId() == AccountResources.IdRes.qihoo_accounts_captcha_img) {
            loginTask.requestCaptcha();


        } else if (v.getId() == AccountResources.IdRes.login_btn) {
            loginTask.doLogin();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Each row returns true and so consumes all its touch events. Only on up or cancel does it
        // focus its field and open the keyboard, so a tap anywhere in the row acts like a tap on
        // the field.
        if (v.getId() == AccountResources.IdRes.qihoo_accounts_input_view_layout) {

            if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                EditTextHelper.requestFocusView(accountEdit);
                KeyboardUtil.showKeyboard(getActivity(), accountEdit);
            }

            return true;
        } else if (v.getId() == AccountResources.IdRes.qihoo_accounts_layout_captcha) {
            if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                EditTextHelper.requestFocusView(captchaEdit);
                KeyboardUtil.showKeyboard(getActivity(), captchaEdit);
            }

            return true;
        } else if (v.getId() == AccountResources.IdRes.qihoo_accounts_layout_password) {

            if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                EditTextHelper.requestFocusView(passwordEdit);
                KeyboardUtil.showKeyboard(getActivity(), passwordEdit);
            }
            return true;
        }

        // Other views keep their normal touch handling.
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses LoginTask's loading and error dialogs before releasing the helpers. loginTask
        // is used without a null check here, so this relies on onActivityCreated having run.
        DialogUtil.dismissDialog(loginTask.dialog);
        DialogUtil.dismissDialog(loginTask.loadingDialog);
        loginTask.release();
        if (thirdPartyLogin != null) {
            thirdPartyLogin.release();
        }
    }

    /**
     * Runs the account/password login of this screen, including captcha handling.
     */
    class LoginTask extends LoginController {

        /**
         * Store of saved accounts. restoreState creates it and loads the drop-down from it, and
         * onLoginSuccess saves the signed-in account to it.
         */
        SharedPrefsAccountStore loginApi;

        /**
         * Stays null until showCaptcha shows the first image. Once set, doLogin requires and sends
         * a captcha code, and onError fetches a fresh image.
         */
        CaptchaImage captchaInfo;

        /**
         * These three values go unchanged to every LoginHelper.loginWithPassword call.
         */
        String responseType = "s";

        /**
         * Counts retCode 5009 errors; only onSuccess resets it to 0.
         */
        int errorCount = 0;

        String responseFormat = "bool";

        String userInfoFields = "qid,username,nickname,loginemail,head_pic,mobile";

        /**
         * Holds the last error dialog opened by onServerError or onNeedVerify, so their button
         * handlers and onDestroy can dismiss it.
         */
        Dialog loadingDialog = null;

        /**
         * True while a captcha request is in flight, so repeated taps or errors start only one
         * request; both callback outcomes clear it.
         */
        boolean captchaPending;

        public LoginTask(BaseLoginViewFragment f) {
            super(f);

        }

        /**
         * Receives the CaptchaRequest result: a failure shows an error toast and a success hands
         * the image to showCaptcha.
         */
        CaptchaCallback captchaCallback = new CaptchaCallback() {

            @Override
            public void onFailure(int errno) {
                captchaPending = false;
                ToastUtil.showToast(getActivity(), ErrorMessages.getErrorMessage(getActivity(), 10002,          errno, ""));

            }

            @Override
            public void onSuccess(CaptchaImage captcha) {
                captchaPending = false;
                showCaptcha(captcha);
            }

        };

       
        final void showCaptcha(CaptchaImage captcha) {
            // captchaInfo is set once the image is shown. If decoding fails, captchaInfo, the
            // layout and the image keep their previous state.
            byte[] imageData = captcha.imageData;
            try {
                BitmapFactory.Options ops = new BitmapFactory.Options();
                ops.inPreferredConfig = Bitmap.Config.ARGB_8888;
                ops.inSampleSize = 1;
                Bitmap bitmap = BitmapFactory.decodeByteArray(imageData, 0,
                        imageData.length, ops);
                // Marks the bitmap as high density, which decides how it is scaled when drawn.
                bitmap.setDensity(DisplayMetrics.DENSITY_HIGH);
                captchaLayout.setVisibility(View.VISIBLE);

                captchaImage.setImageBitmap(addBorder(bitmap));
                captchaInfo = captcha;
                // Clears any earlier code so that the user types the code for the new image.
                captchaEdit.setText("");
            } catch (Throwable e) {
            }
        }

        final void requestCaptcha() {

            if (!captchaPending) {
                captchaPending = true;
                new CaptchaRequest(getActivity(),
                        AccountConfig.getInstance(), captchaCallback).fetchCaptcha();
            }
        }

        /**
         * Cancelling the loading dialog runs the controller's onFinish.
         */
        LoadingDialog.CanceledCallback dialogListener2 = new LoadingDialog.CanceledCallback() {
            @Override
            public void onCancel(Dialog dialog) {
                LoginTask.super.onFinish();
            }

        };
        /**
         * Receives the outcome of loginWithPassword. Every branch except onSuccess calls onFinish
         * first, before its own follow-up.
         */
        LoginCallback loginCallback = new LoginCallback() {

            @Override
            public void onSuccess(TokenInfo result) {
                // The trimmed account text becomes openId. onLoginSuccess saves the account
                // only when this is non-empty.
                result.openId = accountEdit.getText().toString().trim();
                errorCount = 0;
                // Hands the token to the controller's showVerify.
                LoginTask.super.showVerify(result);
            }

            @Override
            public void onError(int fromWhere, int retCode, String retMsg,
                               JSONObject json) {
                LoginTask.super.onFinish();
                // On a login that already involved a captcha, any error except a network error
                // fetches a new image; network errors keep the current one.
                if (captchaInfo != null && !ErrorMessages.isNetworkError(retCode)) {
                    requestCaptcha();
                }

                // After repeated wrong passwords, offer SMS login or password recovery.
                if (retCode == 5009) {
                    errorCount = errorCount + 1;
                    // Because only a success resets the count, the first 5009 gives 1 and no
                    // dialog, and the second gives 2 and shows it. Every later 5009 keeps showing
                    // the dialog.
                    if (errorCount >= 2) {
                        CustomDialogManager.getInstance().showDialog(getActivity(), getString(AccountResources.StringRes.qihoo_accounts_dialog_error_title_forget_pwd),
                                new OnDialogClickListener() {
                                    @Override
                                    public void onClick(Dialog dialog, int index) {
                                        // Index 0 opens SMS login and 1 opens password recovery,
                                        // each followed by dismiss. Index 2 only dismisses, and
                                        // any other index leaves the dialog open.
                                        if (index == 0) {
                                            showFragment(PhoneLoginFragment.class, getArguments(), Integer.MIN_VALUE, false);
                                        } else if (index == 1) {
                                            showFragment(FindPwdFragment.class, getArguments(), Integer.MIN_VALUE, false);
                                        } else if (index == 2) {
                                            dialog.dismiss();
                                            return;
                                        } else {
                                            return;
                                        }
                                        dialog.dismiss();
                                    }
                                }, getString(AccountResources.StringRes.qihoo_accounts_dialog_error_btn_sms_login)
                        , getString(AccountResources.StringRes.qihoo_accounts_dialog_error_btn_find_pwd)
                        , getString(AccountResources.StringRes.qihoo_accounts_dialog_error_btn_cancel));
                    }
                }
                // The controller's own error handling runs last, for every error, after the
                // captcha refresh and the optional dialog.
                LoginTask.super.onLoginError(fromWhere, retCode, retMsg, json);
            }

            @Override
            public void onServerError(int errNo, String errMsg,
                               final JSONObject json) {
                LoginTask.super.onFinish();
                ErrorDialogManager.DialogButtonListener listener = new ErrorDialogManager.DialogButtonListener() {

                    @Override
                    public void onClick(Dialog dialog, int id) {
                        // Every button dismisses the dialog. Buttons other than close and cancel
                        // start a download from the response's downloadUrl, but only when
                        // DownloadHelper reports that its app is not installed; optString returns
                        // "" when the key is absent.
                        DialogUtil.dismissDialogSafely(getActivity(), loadingDialog);
                        if (id != AccountResources.IdRes.qihoo_accounts_dialog_close
                                && id != AccountResources.IdRes.qihoo_accounts_dialog_cancel
                                && !DownloadHelper.isInstalled(getActivity())) {
                            DownloadHelper.download(getActivity(), json.optString("downloadUrl"));
                        }
                    }

                };
                // Kept in loadingDialog so that the button handler above and onDestroy can dismiss
                // it.
                loadingDialog = ErrorDialogManager.getInstance().showErrorDialogWithText(getActivity(), listener,
                        1, 10000, 155000 ,errMsg);
            }

            @Override
            public void onCaptchaRequired() {

                // The server wants a captcha, so one is fetched; the user then presses login again
                // with the code.
                LoginTask.super.onFinish();
                requestCaptcha();

            }

            @Override
            public void onCaptchaError() {
                // Same as onCaptchaRequired, plus a toast telling the user the code was wrong.
                LoginTask.super.onFinish();

                requestCaptcha();


                ToastUtil.showToast(getActivity(), getString(AccountResources.StringRes.qihoo_accounts_login_error_captcha));

            }

            @Override
            public void onNeedVerify(String loginEmail, String webAccountUrl) {
                LoginTask.super.onFinish();

                if (TextUtils.isEmpty(webAccountUrl)) {
                    String userId = accountEdit.getText().toString().trim();
                    webAccountUrl = "http://mail."
                            + userId.substring(userId.indexOf("@") + 1,
                            userId.length());
                }
                // Both values are stored before the dialog, so they are set whichever button is
                // chosen.
                AccountConfig2.setMailHostUrl(getActivity(), webAccountUrl);
                AccountConfig2.setLoginEmail(getActivity(), loginEmail);

                ErrorDialogManager.DialogButtonListener listener = new ErrorDialogManager.DialogButtonListener() {

                    @Override
                    public void onClick(Dialog dialog, int id) {
                        DialogUtil.dismissDialogSafely(getActivity(), loadingDialog);
                        // Only a button other than cancel or close stores the typed password.
                        if (id != AccountResources.IdRes.qihoo_accounts_dialog_cancel
                                && id != AccountResources.IdRes.qihoo_accounts_dialog_close) {
                            AccountConfig2.setPassword(getActivity(), passwordEdit.getText().toString());
                        }
                    }

                };
               
                loadingDialog = ErrorDialogManager.getInstance().showErrorDialogWithText(getActivity(), listener,
                        1, 10002, 20109,"");
            }
        };

        /**
         * Checks the input, shows a loading dialog and starts the password login, whose results
         * arrive in loginCallback. The keyboard is hidden first. While dialogShowing is true, a
         * repeat press returns at once. The account, the password and, when a captcha is shown,
         * the code are then validated, and a failed check returns before any request.
         */
        public final void doLogin() {

            KeyboardUtil.hideKeyboard(getActivity());

            if (dialogShowing) {
                return;
            }
            // The account is trimmed but the password is not, so spaces in a password are sent as
            // typed.
            final String account = accountEdit.getText().toString().trim();
            final String password = passwordEdit.getText().toString();
            if (!FieldValidator.checkUsername(getActivity(), account)) {
                return;
            }

            if (!PasswordValidator.checkPasswordLength(getActivity(), password)) {
                return;
            }

            String code = "";
            String captchaId = "";

            // With no captcha shown, code and captchaId stay empty strings. The captcha id is sent
            // only with a non-empty code, while an empty code still reaches checkCaptcha below.
            if (captchaInfo != null) {
                code = captchaEdit.getText().toString().trim();
            }

            if (captchaInfo != null && !TextUtils.isEmpty(code)) {
                captchaId = captchaInfo.captchaId;
            }

            if (captchaInfo != null && !CodeValidator.checkCaptcha(getActivity(), code)) {
                return;
            }

            // Set before the request, so a second doLogin returns early while it stays true.
            dialogShowing = true;
            dialog = LoadingDialogManager.getInstance().showLoadingDialogWithCallback(getActivity(), 1, dialogListener2);

            new LoginHelper(getActivity(), AccountConfig
                    .getInstance(), loginCallback).loginWithPassword(account, password,
                    captchaId, code, responseType, responseFormat, userInfoFields);

        }

        @Override
        public void onLoginSuccess(TokenInfo tokenInfo) {
            // Saves only when a store exists and openId is non-empty; openId is the only field
            // taken from the result.
            if (loginApi != null && !TextUtils.isEmpty(tokenInfo.openId)) {
                Account2 account = new Account2("noused", tokenInfo.openId,
                        "noused", "noused", false, null);
                loginApi.save(getActivity(), account);
            }
            StringStore storeService = new StringStore(getActivity());
            // Records the marker value that restoreState compares against, so the next visit shows
            // the last account.
            storeService.save("default_360");
            accountRow.saveLastAccount();
            super.onLoginSuccess(tokenInfo);
        }

        @Override
        public void restoreState(Bundle bundle) {
            // Loads the saved accounts and shows the last account when the stored marker matches,
            // then applies the auto-login values from the bundle.
            super.restoreState(bundle);
            loginApi = new SharedPrefsAccountStore();
            loginApi.setPrefsName("ACCOUNT_STORE_KEY_PLACEHOLDER");
            Account2 accounts[] = loginApi.loadAll(getActivity());
            // An absent key gives false; the value is passed on to showLastAccount.
            boolean isAutoKey = bundle.getBoolean("show_last_account");
            final StringStore storeService = new StringStore(getActivity());
            String key = storeService.load();
            if ("default_360".equals(key)) {
                accountRow.showLastAccount(isAutoKey);
                // With an account already filled in, focus moves on to the password field.
                if (!TextUtils.isEmpty(accountRow.getText().toString())) {
                    EditTextHelper.requestFocusView(passwordEdit);
                }
            }
            accountRow.setAccounts(accounts);
            try {
                String account = bundle.getString("_quc_subpage_auto_login_account");
                String pwd = bundle.getString("_quc_subpage_auto_login_pwd");
                boolean login = bundle.getBoolean("_quc_subpage_auto_login");
                // Bundle values override the shown last account. An account alone fills the
                // account field, a password is filled only together with an account, and doLogin
                // runs only when the flag and both values are present. This runs from
                // onActivityCreated, so such a login starts as the screen opens.
                if (!TextUtils.isEmpty(account)) {
                    accountEdit.setText(account);
                }
                if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(pwd)) {
                    passwordEdit.setText(pwd);
                }
                if (login && !TextUtils.isEmpty(account) && !TextUtils.isEmpty(pwd)) {
                    doLogin();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

}
