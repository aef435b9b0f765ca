/*
 * Drives a phone-based password reset screen: the user enters a phone number, requests an SMS
 * code, types the code and a new password, and on success is logged in with the returned account.
 * The fragment builds and wires the views, then forwards clicks and activity results to an inner
 * FindPwdController that holds all request state. Sending an SMS first checks the account with the
 * server, then sends the code, and asks for an image captcha whenever the send callbacks require
 * one. Submitting runs a weak-password check first and then the reset request. Busy flags on the
 * controller block duplicate requests; each request's callbacks clear them, and so does cancelling
 * its loading dialog.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import accountx.AccountResources.ColorRes;
import accountx.AccountResources.IdRes;
import accountx.AccountResources.IntegerRes;
import accountx.AccountResources.LayoutRes;
import accountx.AccountResources.StringRes;

import com.qihoo360.accounts.ui.AccountActionHandler;
import com.qihoo360.accounts.ui.AccountEditText;
import com.qihoo360.accounts.ui.LoadingDialog;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * The phone input, the country code views and their getters and setters are not declared here and
 * come from BaseLoginViewFragment. The view fields below are bound in onViewCreated.
 */
public class FindPwdFragment extends BaseLoginViewFragment
        implements View.OnClickListener, View.OnTouchListener {

    /**
     * Response type for the account check that also keeps the errdetail object. checkAccount
     * builds it through its response factory, so its error branch can cast the response to this
     * type and read the page to open.
     */
    class CheckAccountResult extends GenericResponse {

        ErrorDetail errDetail;

        @Override
        public void fromJson(JSONObject obj) {
            super.fromJson(obj);
            // A detail object is created even when errdetail is absent, so errDetail is never null
            // after parsing; in that case its fields stay null.
            errDetail = new ErrorDetail();
            errDetail.parseJump(obj.optJSONObject("errdetail"));
        }

    }

    /**
     * Title and target URL of the web page that checkAccount opens when the check fails with
     * subCode 1040503.
     */
    class ErrorDetail {

        String jumpTo;

        String title;

        public void parseJump(JSONObject obj) {
            // A null object leaves both fields null. Keys missing from a present object become
            // empty strings, because org.json optString returns "" for absent keys.
            if (obj != null) {
                jumpTo = obj.optString("jump_to");
                title = obj.optString("title");
            }
        }

    }

    /**
     * Holds the request state of the screen and runs the SMS, captcha, reset and login flows. It
     * reads and writes the fragment's views directly, so it is only usable once onViewCreated has
     * bound them; the fragment creates it in onActivityCreated.
     */
    class FindPwdController {

        public void onActivityResult(int requestCode, int resultCode, Intent data) {

            // The other-way web page reports a reset with result 1; the Q/T it hands back log the
            // user in. A country-selection result counts only with RESULT_OK and only while
            // oversea support is on.
            if (requestCode == REQ_GETBACK_PWD && resultCode == 1) {
                // Q and T must both be non-empty. The qid may be null, and loginWithTokens
                // replaces it with an empty string.
                if (data != null && !TextUtils.isEmpty(data.getStringExtra("Q"))
                        && !TextUtils.isEmpty(data.getStringExtra("T"))) {
                    loginWithTokens(data.getStringExtra("qid"), data.getStringExtra("Q"), data.getStringExtra("T"));
                }
            } else if (requestCode == 17
                    && resultCode == Activity.RESULT_OK && overseaSupported) {

                // The chosen country replaces both the displayed code and the phone rule. Later
                // checks in onSendSmsClicked and submitReset therefore validate against the
                // region's pattern instead of the default 11-digit one.
                regionInfo = (CountryCode) data.getParcelableExtra("data");
                // 更新区号
                setCountryCode(regionInfo.getCode());
                // 更新规则
                phonePattern = regionInfo.getPattern();
            }
        }

        /**
         * Turns the reset response into a logged-in account. A response without a JSON value
         * closes the screen through back navigation instead. Otherwise the user is parsed from the
         * body, and tokens are filled from the extra params first and the headers second.
         */
        final void onAccountChecked(String phone, GenericResponse resp) {
            if (resp.getJsonValue() == null) {
                getActivity().onBackPressed();
                return;
            }

            UserResponse userResp = new UserResponse("user");
            userResp.parseUser(resp.getJsonValue());
            userResp.fillTokens(resp.getExtraParams());
            userResp.fillTokens(resp.getHeaders());
            // phone is the bare number without the country code, because FindPwdHandler passes
            // phoneNumber.
            TokenInfo token = userResp.toAccountInfo(phone);
            onLoggedIn(token);
        }

        /**
         * Used after the web reset flow returns Q and T. It fetches the user's info and logs in on
         * success. Retryable and final failures end in the same toast, and plain messages are
         * ignored.
         */
        final void loginWithTokens(String qid, String q, String t) {
            new UserInfoRequester(getActivity(), AccountConfig.getInstance(), new TokenCallback() {
                public void onSuccess(TokenInfo token) {
                    onLoggedIn(token);
                }

                public void onError(int type, int errNo, String errMsg) {
                    ToastUtil.showToast(getActivity(), ErrorMessages.getErrorMessage(getActivity(), type, errNo, errMsg));
                }

                public void onMessage(String message) {
                }

                public void onRetryableError(int type, int errNo, String errMsg) {
                    onError(type, errNo, errMsg);
                }
            }).getUserInfo(qid == null ? "" : qid, q, t);
        }

        /**
         * A null token is ignored. Otherwise the login type is saved, with one value for country
         * code "+86" and another for any other code. The typed phone and the selected region are
         * saved as a login record. The token then goes to the caller's AccountActionHandler, and
         * it becomes the AddAccountActivity result only when there is no handler or the handler
         * returns false.
         */
        final void onLoggedIn(TokenInfo token) {
            if (token != null) {
                StringStore loginStore;
                String loginType;
                if (getCountryCode().equals("+86")) {
                    loginStore = new StringStore(getActivity());
                    loginType = "default_360";
                } else {
                    loginStore = new StringStore(getActivity());
                    loginType = "PhonePwd";
                }
                loginStore.save(loginType);
                if (prefStore != null) {
                    // The record uses the current text of the phone field, not phoneNumber, which
                    // the web token path never sets.
                    String inputAcct = accountInput.getText().toString().trim();
                    prefStore.save(new LoginRecord(inputAcct, regionInfo));
                }
                if (callback == null || !callback.handleAction(getActivity(), token)) {
                    ((AddAccountActivity)getActivity()).setResultData(token);
                }
            }
        }

        /**
         * Receives the findAccountPwd result started by TaskCallback. Both outcomes clear
         * resetBusy and close the reset dialog, which stayed open through the weak-password check
         * and this request.
         */
        final class FindPwdHandler implements ApiCallback {

            @Override
            public void onError(int code, int subCode, String errMsg,
                    GenericResponse resp) {
                resetBusy = false;
                DialogUtil.dismissDialogSafely(getActivity(), findLoadingDialog);
                ToastUtil.showToast(getActivity(), ErrorMessages.getErrorMessage(getActivity(),
                        code, subCode, errMsg));
            }

            @Override
            public void onSuccess(GenericResponse resp) {
                resetBusy = false;
                DialogUtil.dismissDialogSafely(getActivity(), findLoadingDialog);
                onAccountChecked(phoneNumber, resp);
            }

        }

        /**
         * Shared callback for every fetchCaptcha request. Both outcomes clear captchaBusy so the
         * next fetch can run; only success shows a new image.
         */
        final CaptchaCallback captchaListener = new CaptchaCallback() {

            @Override
            public void onFailure(int errorType) {
                captchaBusy = false;
                String errMsg = ErrorMessages.getErrorMessage(getActivity(), 10002, errorType, "");
                ToastUtil.showToast(getActivity(), errMsg);
            }

            @Override
            public void onSuccess(CaptchaImage captcha) {
                captchaBusy = false;
                showCaptcha(captcha);
            }

        };

        /**
         * Handles the outcome of an SMS send. Every branch clears smsRequestBusy and closes the
         * SMS dialog that onSendSmsClicked opened. The captcha, error and verify branches also
         * fetch a new captcha for the next attempt.
         */
        final class SmsSendHandler implements SmsCodeCallback {

            @Override
            public void onCaptchaRequired() {
                smsRequestBusy = false;
                DialogUtil.dismissDialogSafely(getActivity(), smsLoadingDialog);
                ToastUtil.showToast(getActivity(), getString(StringRes.qihoo_accounts_toast_captcha_prompt));
                fetchCaptcha();
            }

            @Override
            public void onError(int code, int subCode, String errMsg) {
                smsRequestBusy = false;
                DialogUtil.dismissDialogSafely(getActivity(), smsLoadingDialog);
                // Network errors keep the current captcha; any other error asks for a fresh one.
                if (!ErrorMessages.isNetworkError(subCode)) {
                    fetchCaptcha();
                }
                ToastUtil.showToast(getActivity(), ErrorMessages.getErrorMessage(getActivity(),
                        code, subCode, errMsg));
            }

            @Override
            public void onSuccess(ConsumeResponse resp) {
                smsRequestBusy = false;
                DialogUtil.dismissDialogSafely(getActivity(), smsLoadingDialog);
                ToastUtil.showToast(getActivity(),
                        getString(StringRes.qihoo_accounts_toast_sms_send_success));
                // The returned verifyType becomes the token that sendSmsWithCaptcha reuses for
                // later sends to the same phone. The captcha is dropped because the token replaces
                // it.
                captchaToken = resp.verifyType;
                captcha = null;
                startSmsCountdown();
            }

            @Override
            public void onVerifyRequired() {
                smsRequestBusy = false;
                DialogUtil.dismissDialogSafely(getActivity(), smsLoadingDialog);
                fetchCaptcha();
                ToastUtil.showToast(getActivity(), getString(
                        StringRes.qihoo_accounts_login_error_captcha));
            }

        }

        /**
         * Runs after the weak-password check for the given SMS code and new password. On failure
         * it clears resetBusy and closes the dialog. On success it leaves both in place, because
         * FindPwdHandler handles the reset request started here.
         */
        final class TaskCallback implements ActionCallback {

            final String smsCode;

            final String newPwd;

            public TaskCallback(String smsCode, String newPwd) {
                this.smsCode = smsCode;
                this.newPwd = newPwd;
            }

            @Override
            public void onError(int code, int subCode, String errMsg) {
                resetBusy = false;
                DialogUtil.dismissDialogSafely(getActivity(), findLoadingDialog);
                ToastUtil.showToast(getActivity(), ErrorMessages.getErrorMessage(getActivity(),
                        code, subCode, errMsg));
            }

            @Override
            public void onSuccess() {
                new AccountRequester(getActivity(), AccountConfig.getInstance(),
                        resetListener).request("CommonAccount.findAccountPwd",
                        new HashMap<String, String>() {

                            {
                                // The account is the country code joined to the bare number, so
                                // "+86" and "12345678901" give "+8612345678901". The new password
                                // is sent only as its MD5 hash.
                                put("account", accountPrefix + phoneNumber);
                                put(KEY_SMS_CODE, smsCode);
                                put(KEY_PASSWORD, HashUtil.md5(newPwd));
                                put(KEY_AUTO_LOGIN, autoLogin);
                                put(KEY_HD_TYPE, headIconSize);
                                put(KEY_FIELDS, userInfoFields);
                            }

                        }, null, null, null, userType);
            }

        }

        /**
         * Copy of the fragment arguments. checkAccount writes the web page title and url into this
         * copy before passing it on, so the fragment's own bundle is left unchanged.
         */
        Bundle arguments;

        /**
         * Optional handler from the arguments; onLoggedIn offers the token to it before falling
         * back to the activity result.
         */
        AccountActionHandler callback;

        String defaultPhone;

        /**
         * Cancelling the reset dialog only clears resetBusy and cancels no request, so callbacks
         * of requests already started still run.
         */
        final LoadingDialog.CanceledCallback dismissListener = new LoadingDialog.CanceledCallback() {

            @Override
            public void onCancel(Dialog dialog) {
                dialog.dismiss();
                resetBusy = false;
            }

        };

        /**
         * Cancelling the SMS dialog only clears smsRequestBusy; the account check or send already
         * under way still reports back.
         */
        final LoadingDialog.CanceledCallback dismissSmsListener = new LoadingDialog.CanceledCallback() {

            @Override
            public void onCancel(Dialog dialog) {
                smsRequestBusy = false;
                dialog.dismiss();
            }

        };

        /**
         * Open while a reset is under way, from submitReset until FindPwdHandler or
         * TaskCallback.onError closes it.
         */
        LoadingDialog findLoadingDialog;

        /**
         * Observer that writes a received SMS code into the code field. Each successful send
         * replaces it, and onDestroyView unregisters it.
         */
        SmsCodeObserver autoFillTask;

        /**
         * Bare phone number captured in submitReset; accountPrefix holds the country code taken at
         * the same moment.
         */
        String phoneNumber;

        String headIconSize;

        final SmsCodeCallback smsCallback = new SmsSendHandler();

        AccountInfoStore prefStore;

        /**
         * Last captcha shown. While it is null no captcha is required and the captcha checks are
         * skipped. showCaptcha sets it, and a successful SMS send clears it.
         */
        CaptchaImage captcha = null;

        LoadingDialog loadingDialog;

        LoadingDialog smsLoadingDialog;

        /**
         * Built on first use in sendSmsWithCaptcha and reused for every later send.
         */
        SmsCodeRequester smsSender;

        String autoLogin = "1";

        String accountPrefix;

        boolean overseaSupported;

        CountryCode regionInfo;

        /**
         * Default phone rule: optional leading whitespace, then exactly 11 digits. A country
         * selection replaces it with that region's pattern.
         */
        String phonePattern = "\\s*[0-9]{11}";

        /**
         * Phone of the last send attempt, country code included; a different phone discards
         * captchaToken.
         */
        String lastPhone = "";

        /**
         * Verify token from the last successful send; while set, sends to the same phone use it
         * instead of a captcha.
         */
        String captchaToken = null;

        /**
         * Blocks a second submit. It is set just before the weak-password check and cleared on any
         * failure, on the reset result, or when the dialog is cancelled.
         */
        boolean resetBusy = false;

        String userType = "user";

        String userInfoFields;

        /**
         * Keeps taps on the captcha image from starting parallel fetches.
         */
        boolean captchaBusy = false;

        /**
         * Set when onSendSmsClicked starts the account check and kept through the SMS send that
         * follows it.
         */
        boolean smsRequestBusy = false;

        /**
         * Copies the arguments and reads the options. Missing or empty values fall back to head
         * icon size "s" and the default field list. An absent callback entry, or one of another
         * type, leaves callback null, since any exception from the cast is caught.
         */
        public void readArguments(Bundle args) {
            arguments = new Bundle(args);
            AccountActionHandler returned;
            try {
                returned = (AccountActionHandler)args
                        .getSerializable("qihoo_account_callback_listener");
            } catch (Exception e) {
                returned = null;
            }
            callback = returned;
            defaultPhone = args.getString(KEY_DEFAULT_PHONE_NUM);
            headIconSize = args.getString("user_head_icon_size");
            if (TextUtils.isEmpty(headIconSize)) {
                headIconSize = DEFAULT_HEAD_ICON_SIZE;
            }
            userInfoFields = args.getString("user_info_fields");
            if (TextUtils.isEmpty(userInfoFields)) {
            	userInfoFields = DEFAULT_USER_FIELDS;
            }
            prefStore = new AccountInfoStore(getActivity());
            overseaSupported = args.getBoolean("support_oversea_type", false);
            // The same flag goes to setCountryCodeVisible and decides whether onActivityResult
            // accepts a country result.
            setCountryCodeVisible(overseaSupported);
        }

        /**
         * Checks the full phone, country code included, with the server before any SMS is sent.
         */
        final void checkAccount(final String phone) {
            new AccountRequester(getActivity(), AccountConfig.getInstance(),
                    new ApiCallback() {

                        @Override
                        public void onError(int code, int subCode,
                                String errMsg, GenericResponse resp) {
                        	smsRequestBusy = false;
                            DialogUtil.dismissDialogSafely(getActivity(),
                                    smsLoadingDialog);
                            // subCode 1040503 opens a web page whose title and URL come from
                            // errdetail. Every other error shows a toast; for subCodes 1660 and
                            // 1105 the server message is replaced by the valid-phone string.
                            if (subCode == 1040503) {
                                CheckAccountResult checkResult = (CheckAccountResult)resp;
                                arguments.putString("title",
                                        checkResult.errDetail.title);
                                arguments.putString("url",
                                        checkResult.errDetail.jumpTo);
                                showFragment(WebViewFragment.class, arguments,
                                        Integer.MIN_VALUE,
                                        false);
                            } else {
                                if (subCode == 1660
                                        || subCode == 1105) {
                                    errMsg = getString(StringRes.qihoo_accounts_findpwd_valid_phone);
                                }
                                ToastUtil.showToast(getActivity(),
                                        ErrorMessages.getErrorMessage(getActivity(),
                                                code, subCode, errMsg));
                            }
                        }

                        @Override
                        public void onSuccess(GenericResponse resp) {
                            // The busy flag and the SMS dialog are left in place here; the
                            // SmsSendHandler callbacks of the send clear them.
                            sendSmsWithCaptcha(phone);
                        }

                    }).executeRequest("UserIntf.checkAccount",
                    new HashMap<String, String>() {

                        {
                            put("account", phone.trim());
                        }

                    }, null, null, new AccountRequester.ResponseFactory() {

                        @Override
                        public GenericResponse createResponse(String body) {
                            CheckAccountResult resp = new CheckAccountResult();
                            resp.parseJson(body);
                            return resp;
                        }

                    });
        }

        /**
         * Ignored while a fetch is pending; captchaListener clears the flag when the fetch ends.
         */
        final void fetchCaptcha() {
            if (captchaBusy) {
                return;
            }
            captchaBusy = true;
            new CaptchaRequest(getActivity(), AccountConfig.getInstance(), captchaListener)
                    .fetchCaptcha();
        }

        /**
         * The captcha code is read only while a captcha exists, and its id is sent only when a
         * code was typed. A phone that differs from the last one drops the stored token. The send
         * then uses the token if one is set, or else the captcha id and code, which are both empty
         * when no captcha exists.
         */
        final void sendSmsWithCaptcha(final String phone) {
            final String captchaCode = captcha != null ? captchaEdit.getText()
                    .toString().trim() : "";
            final String captchaId = captcha != null
                    && !TextUtils.isEmpty(captchaCode) ? captcha.captchaId
                    : "";
            if (captcha == null
                    || CodeValidator.checkCaptcha(getActivity(), captchaCode)) {
                if (smsSender == null) {
                    smsSender = new SmsCodeRequester.Builder(getActivity())
                            .setConfig(AccountConfig.getInstance())
                            .setSmsScene("1")
                            .setCondition("1")
                            .setCallback(smsCallback).build();
                }
                if (!phone.equals(lastPhone)) {
                    lastPhone = phone;
                    captchaToken = null;
                }
                if (captchaToken != null) {
                    smsSender.sendSmsCode(phone, captchaToken);
                } else {
                    smsSender.sendSmsCode(phone, captchaId, captchaCode);
                }
            }
        }

        final void showCaptcha(CaptchaImage captcha) {
            // The captcha is stored once its image is shown. If the bytes fail to decode (including
            // a null bitmap reaching setDensity), the throwable is swallowed, and the row and the
            // old captcha stay as they were.
            final byte imageData[] = captcha.imageData;
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // Decodes in full colour at the original size, then marks the bitmap as high
                // density for scaling.
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                options.inSampleSize = 1;
                Bitmap bm = BitmapFactory.decodeByteArray(imageData, 0, imageData.length, options);
                bm.setDensity(DisplayMetrics.DENSITY_HIGH);

                captchaLayout.setVisibility(View.VISIBLE);
                captchaImage.setImageBitmap(addBorder(bm));
                this.captcha = captcha;
                captchaEdit.setText("");
            } catch (Throwable th) {
            }
        }

        /**
         * A pending send, an invalid phone, or an invalid captcha (checked only when one exists)
         * stops here before the busy flag is set. The account check gets the phone with the
         * country code in front, for example "+86" + "12345678901".
         */
        void onSendSmsClicked() {
        	KeyboardUtil.hideKeyboard(getActivity());
            if (smsRequestBusy) {
                return;
            }
            String phone = accountInput.getText().toString().trim();
            if (FieldValidator.checkPhone(getActivity(), phone, phonePattern)) {
                String captchaCode = "";
                if (captcha != null) {
                    captchaCode = captchaEdit.getText().toString().trim();
                }
                if (captcha == null
                        || CodeValidator.checkCaptcha(getActivity(), captchaCode)) {
                	smsRequestBusy = true;
                	smsLoadingDialog = LoadingDialogManager.getInstance().showLoadingDialogWithCallback(getActivity(), 5, dismissSmsListener);
                    checkAccount(getCountryCode() + phone);
                }
            }
        }

        /**
         * Runs after a successful send. It replaces the SMS observer with one that fills in the
         * code and puts the cursor at its end, hides the captcha row, records the send time, and
         * starts the button countdown with the texts built in onViewCreated.
         */
        void startSmsCountdown() {
            SmsCodeHelper.unregisterSmsObserver(getActivity(), autoFillTask);
            autoFillTask = SmsCodeHelper.registerSmsObserver(getActivity(),
                    new SmsCodeObserver.SmsCodeListener() {

                        @Override
                        public void onCodeReceived(String code) {
                            smsCodeEdit.setText(code);
                            smsCodeEdit.setSelection(code.length());
                        }

                    });
            captchaLayout.setVisibility(View.GONE);
            UsageCounter.getInstance().lastSmsSendTime = System.currentTimeMillis();
            SmsCodeHelper.startCountDown(sendSmsCodeView, smsCountdownTemplate,
                    smsSendText);
        }

        /**
         * Inputs are validated in order: phone, captcha (only while its row is shown and a captcha
         * exists), SMS code, then password. The first failure returns with resetBusy unset. The
         * password is not trimmed. The reset request itself is sent in TaskCallback.onSuccess,
         * after the weak-password check passes.
         */
        final void submitReset() {
        	KeyboardUtil.hideKeyboard(getActivity());
            if (resetBusy) {
                return;
            }

            // The country code is captured together with phoneNumber, so a country change during
            // the request does not alter the account that TaskCallback sends.
            accountPrefix = getCountryCode();
            phoneNumber = accountInput.getText().toString().trim();
            if (!FieldValidator.checkPhone(getActivity(), phoneNumber, phonePattern)) {
                return;
            }

            if (captchaLayout.isShown()) {
                String captchaCode = "";
                if (captcha != null) {
                    captchaCode = captchaEdit.getText().toString().trim();
                }
                if (captcha != null
                        && !CodeValidator.checkCaptcha(getActivity(), captchaCode)) {
                    return;
                }
            }

            final String smsCode = smsCodeEdit.getText().toString().trim();
            if (!CodeValidator.checkSmsCode(getActivity(), smsCode)) {
                return;
            }

            final String newPwd = passwordEdit.getText().toString();
            if (!PasswordValidator.checkPasswordFormat(getActivity(), newPwd)) {
                return;
            }

            resetBusy = true;
            findLoadingDialog = LoadingDialogManager.getInstance().showLoadingDialogWithCallback(getActivity(), 5, dismissListener);

            new CheckAccountTask(getActivity(), AccountConfig.getInstance(),
                    new TaskCallback(smsCode, newPwd)).checkWeakPwd(phoneNumber, newPwd);

        }

        /**
         * One handler instance is shared by every reset request.
         */
        final FindPwdHandler resetListener = new FindPwdHandler();

    }

    /**
     * Parameter names of the reset request built in TaskCallback.
     */
    private static final String KEY_SMS_CODE = "smscode";

    private static final String KEY_PASSWORD = "newpwd";

    private static final String KEY_AUTO_LOGIN = "autoLogin";

    /**
     * Argument key of the default phone read in readArguments.
     */
    private static final String KEY_DEFAULT_PHONE_NUM = "default_phone_number";

    private static final String KEY_HD_TYPE = "head_type";

    private static final String KEY_FIELDS = "fields";

    /**
     * Request code of the other-way web page; onActivityResult acts on it only when the result
     * code is 1.
     */
    private static final int REQ_GETBACK_PWD = 241;

    private static final String DEFAULT_HEAD_ICON_SIZE = "s";

    /**
     * Comma-separated user fields sent with the reset request when the arguments give none.
     */
    private static final String DEFAULT_USER_FIELDS = "qid,username,nickname,loginemail,head_pic,mobile";

    View backView;

    Button resetButton;

    View rightView;

    View captchaDelView;

    View smsDelView;

    View passwordDelView;

    ImageView passwordToggleImage;

    ImageView captchaImage;

    AccountEditText captchaEdit;

    AccountEditText smsCodeEdit;

    AccountEditText passwordEdit;

    TextView sendSmsCodeView;

    FindPwdController controller;

    /**
     * Countdown text with %s placed between the two string resources; it is passed, together with
     * smsSendText, to SmsCodeHelper.startCountDown.
     */
    String smsCountdownTemplate;

    String smsSendText;

    View captchaLayout;

    View smsCodeLayout;

    View passwordLayout;

    /**
     * true shows the password as plain text; onViewCreated starts it as true.
     */
    boolean passwordVisible = false;

    TextView titleView;

    View loadingView;

    View rootView;

    TextView otherWayView;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(LayoutRes.view_fragment_find_pwd, container, false);
    }

    /**
     * Country and web page results are handled by the controller.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        controller.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Binds every view and listener. The controller is created later, in onActivityCreated, and
     * the click and touch handlers call into it.
     */
    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        this.rootView = rootView;
        titleView = (TextView)rootView
                .findViewById(IdRes.qihoo_accounts_top_title);
        backView = rootView
                .findViewById(IdRes.qihoo_accounts_top_back);
        backView.setOnClickListener(this);
        rightView = rootView
                .findViewById(IdRes.qihoo_accounts_top_right);

        rightView.setOnClickListener(this);

        loadingView = rootView
                .findViewById(IdRes.qihoo_accounts_top_loading);

        String title = (getString(StringRes.qihoo_accounts_findpwd_by_mobile_reset));
        titleView.setText(title);

        accountInput = (AccountEditText)rootView
                .findViewById(IdRes.qihoo_accounts_phone_et);

        mobileLayout = rootView
                .findViewById(IdRes.qihoo_accounts_phone_input_layout);

        mobileLayout.setOnTouchListener(this);

        extraLayout = rootView
                .findViewById(IdRes.qihoo_accounts_phone_del);

        dropdownArrow = (ImageView)rootView
                .findViewById(IdRes.qihoo_accounts_phone_label);

        countryCodeLayout = rootView
                .findViewById(IdRes.country_code_layout);

        countryCodeText = (TextView)rootView
                .findViewById(IdRes.qihoo_accounts_country_code);

        countryCodeLayout.setOnClickListener(this);

        EditTextHelper.bindClearButton(getActivity(), accountInput,
                extraLayout);
        // Digits only, with no sign and no decimal point.
        accountInput.setKeyListener(new DigitsKeyListener(false, false));

        captchaEdit = ((AccountEditText)rootView
                .findViewById(IdRes.qihoo_accounts_captcha));
        captchaLayout = rootView
                .findViewById(IdRes.qihoo_accounts_layout_captcha);
        captchaLayout.setOnTouchListener(this);
        captchaDelView = rootView
                .findViewById(IdRes.qihoo_accounts_captcha_del);
        EditTextHelper.bindClearButton(getActivity(), captchaEdit,
                captchaDelView);
        captchaImage = ((ImageView)rootView
                .findViewById(IdRes.qihoo_accounts_captcha_img));
        captchaImage.setOnClickListener(this);

        smsCodeEdit = ((AccountEditText)rootView
                .findViewById(IdRes.qihoo_accounts_sms_code));
        smsCodeLayout = rootView
                .findViewById(IdRes.qihoo_accounts_sms_code_input_layout);

        smsCodeLayout.setOnTouchListener(this);

        smsDelView = rootView
                .findViewById(IdRes.qihoo_accounts_sms_del);
        EditTextHelper.bindClearButton(getActivity(), smsCodeEdit, smsDelView);
        sendSmsCodeView = ((TextView)rootView
                .findViewById(IdRes.qihoo_accounts_send_sms_code));
        sendSmsCodeView.setOnClickListener(this);

        smsCountdownTemplate = getString(StringRes.qihoo_accounts_register_down_sms_captcha_send_time_first)
                + "%s"
                + getString(StringRes.qihoo_accounts_register_down_sms_captcha_send_time_last);
        smsSendText = getString(StringRes.qihoo_accounts_sms_code_send);

        passwordEdit = ((AccountEditText)rootView
                .findViewById(IdRes.qihoo_accounts_password));
        passwordLayout = rootView
                .findViewById(IdRes.qihoo_accounts_layout_password);
        passwordLayout.setOnTouchListener(this);
        passwordEdit.setHint(getString(StringRes.qihoo_accounts_findpwd_by_mobile_hint));

        passwordDelView = rootView
                .findViewById(IdRes.qihoo_accounts_password_del);

        passwordToggleImage = ((ImageView)rootView
                .findViewById(IdRes.qihoo_accounts_password_img));
        // The password starts out visible.
        passwordVisible = true;
        updatePasswordVisibility();

        EditTextHelper.bindClearButton(getActivity(), passwordEdit,
                passwordDelView);
        passwordToggleImage.setOnClickListener(this);

        resetButton = (Button)rootView
                .findViewById(IdRes.reset_pwd_btn);
        resetButton.setOnClickListener(this);
        // Tints the button while pressed and clears the tint on release or cancel. Returning false
        // lets the click still reach onClick.
        resetButton.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN
                        || event.getAction() == MotionEvent.ACTION_MOVE) {
                    v.getBackground().setColorFilter(
                            getResources().getColor(ColorRes.color_1A),
                            PorterDuff.Mode.SRC_ATOP);

                } else if (event.getAction() == MotionEvent.ACTION_UP
                        || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    v.getBackground().clearColorFilter();

                }
                return false;
            }
        });

        otherWayView = ((TextView)rootView
                .findViewById(IdRes.other_way_btn));
        otherWayView.setOnClickListener(this);

        // The enter key moves through the inputs and finally triggers the reset button
        EditTextHelper.bindEnterKeyChain(getActivity(), new EditTextHelper.ClearListener() {

                @Override
                public void onClear() {
                    // performClick runs the normal onClick path, so all of submitReset's checks
                    // still apply.
                    resetButton.performClick();
                }

            }, 0,
                new View[] {

                    mobileLayout, captchaLayout, smsCodeLayout,
                    passwordLayout

                }, new EditText[] {

                    accountInput, captchaEdit, smsCodeEdit, passwordEdit

                });
    }

    /**
     * Switches between plain and masked text and the matching icon, then moves the cursor back to
     * the end of the text.
     */
    void updatePasswordVisibility() {
        if (passwordVisible) {
            passwordEdit.setTransformationMethod(HideReturnsTransformationMethod
                    .getInstance());
            passwordToggleImage
                    .setImageResource(IntegerRes.qihoo_accounts_password_show);
        } else {
            passwordEdit
                    .setTransformationMethod(PasswordTransformationMethod.getInstance());
            passwordToggleImage
                    .setImageResource(IntegerRes.qihoo_accounts_password_hide);
        }
        passwordEdit.setSelection(passwordEdit.getText().toString().length());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Saved state is merged into the fragment's own arguments bundle, so restored values
        // override the originals before the controller reads them.
        Bundle args = getArguments();
        if (savedInstanceState != null) {
            args.putAll(savedInstanceState);
        }
        controller = new FindPwdController();
        controller.readArguments(args);
    }

    /**
     * Back and close ignore rapid repeat taps and hide the keyboard first.
     */
    @Override
    public void onClick(final View v) {
        int viewId = v.getId();
        if (viewId == IdRes.qihoo_accounts_top_back) {
            if (!ClickGuard.isRapidClick()) {
            	KeyboardUtil.hideKeyboard(getActivity(), rootView);
                getActivity().onBackPressed();
            }
        } else if (viewId == IdRes.qihoo_accounts_top_right) {
            if (!ClickGuard.isRapidClick()) {
            	KeyboardUtil.hideKeyboard(getActivity(), rootView);
                ((AddAccountActivity)getActivity()).finishWithAnimation(Activity.RESULT_OK, null);
            }
        } else if (viewId == IdRes.qihoo_accounts_captcha_img) {
            controller.fetchCaptcha();
        } else if (viewId == IdRes.qihoo_accounts_send_sms_code) {
            controller.onSendSmsClicked();
        } else if (viewId == IdRes.qihoo_accounts_password_img) {
            passwordVisible = !passwordVisible;
            updatePasswordVisibility();
        } else if (viewId == IdRes.reset_pwd_btn) {
            controller.submitReset();
        } else if (viewId == IdRes.other_way_btn) {
            String url = "https://accounts.example/findpwdwap?client=app&appJumpNotify=1&isShowSuccess=1";
            // The web page gets a copy of the arguments plus the web title and URL, and is opened
            // with REQ_GETBACK_PWD so its result returns through onActivityResult.
            Bundle args = new Bundle(getArguments());
            Bundle webargs = WebBrowserLauncher.createBundle(getString(
                    StringRes.qihoo_accounts_webview_findpwd), url);
            args.putAll(webargs);
            showFragment(WebViewFragment.class, args, REQ_GETBACK_PWD, false);
        } else if (viewId == IdRes.country_code_layout) {
            // Country selection uses request code 17, which FindPwdController.onActivityResult
            // matches.
            showFragment(CountrySelectFragment.class, getArguments(),
                    17, false);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v.getId() == IdRes.qihoo_accounts_sms_code_input_layout) {
            if (event.getAction() == MotionEvent.ACTION_UP
                    || event.getAction() == MotionEvent.ACTION_CANCEL) {
                EditTextHelper.requestFocusView(smsCodeEdit);
                KeyboardUtil.showKeyboard(getActivity(), smsCodeEdit);
            }
            return true;
        } else if (v.getId() == IdRes.qihoo_accounts_layout_captcha) {
            if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                EditTextHelper.requestFocusView(captchaEdit);
                KeyboardUtil.showKeyboard(getActivity(), captchaEdit);
            }
            return true;
        } else if (v.getId() == IdRes.qihoo_accounts_phone_input_layout) {
            if (event.getAction() == MotionEvent.ACTION_UP
                    || event.getAction() == MotionEvent.ACTION_CANCEL) {
                EditTextHelper.requestFocusView(accountInput);
                KeyboardUtil.showKeyboard(getActivity(), accountInput);
            }
            return true;
        } else if (v.getId() == IdRes.qihoo_accounts_layout_password) {
            if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                EditTextHelper.requestFocusView(passwordEdit);
                KeyboardUtil.showKeyboard(getActivity(), passwordEdit);
            }
            return true;
        }
        return false;
    }

    @Override
    public void onDestroyView() {
        // Closes any dialog still open, unregisters the SMS observer and cancels the countdown, so
        // none of them outlives the view.
        super.onDestroyView();
        DialogUtil.dismissDialog(controller.smsLoadingDialog);
        DialogUtil.dismissDialog(controller.findLoadingDialog);
        DialogUtil.dismissDialog(controller.loadingDialog);
        SmsCodeHelper.unregisterSmsObserver(getActivity(),
                controller.autoFillTask);
        SmsCodeHelper.cancelCountDown();

    }

}
