/*
 * Shared one-key login page for the operator login ways; subclasses fill in only the per-operator
 * arguments. Setup runs in lifecycle order: onCreate has the subclass write into the arguments,
 * onViewCreated binds views and the extra login items, and onActivityCreated merges saved state
 * into those same arguments and builds SimLoginTask. SimLoginTask.restoreState then sets the phone
 * number and creates licenseWidget. The login button drives SimLoginTask through
 * AuthApiProxy.verify, while other login items go to AuthLoginHandler; both require the licence to
 * be agreed.
 */
package accountx;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo.browser.Common;
import com.qihoo.browser.host.inferfaces.ChannelDemand;
import com.qihoo360.accounts.ui.LoginItemListener;
import com.qihoo360.accounts.ui.widget.AuthLoginInputView;
import com.qihoo360.accounts.ui.widget.ProtocolAgreementView;
import com.qihoo360.replugin.RePlugin;

import java.util.Map;

/**
 * 三网合一的公共登录页Fragment
 */

public abstract class UmcLoginFragment extends BaseLoginViewFragment implements View.OnClickListener,
        LoginItemListener {

    // 公共登录页布局view
    View rootView;
    View topBackView;
    // 右上角图标按钮
    View topRightView;
    TextView topTitleText;

    TextView specialTitleText;

    TextView phoneNumberText;
    TextView loginTipsText;

    // 上方登录布局
    AuthLoginInputView umcLoginViewHelper;

    Button loginButton;
    ProtocolAgreementView licenseWidget;

    LayoutInflater layoutInflater;

    // 回调
    AuthLoginHandler thirdPartyLogin;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept for AuthLoginInputView, which is built later in onViewCreated.
        layoutInflater = inflater;
        return inflater.inflate(R.layout.view_fragment_umc_login_view, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        rootView = view;

        topTitleText = view.findViewById(R.id.qihoo_accounts_top_title);
        topBackView = view.findViewById(R.id.qihoo_accounts_top_back);
        topBackView.setVisibility(View.GONE);
        topRightView = view.findViewById(R.id.qihoo_accounts_top_right);
        topRightView.setOnClickListener(this);

        specialTitleText = view.findViewById(R.id.qihoo_accounts_special_title);
        specialTitleText.setText("");
        topTitleText.setText("");

        phoneNumberText = view.findViewById(R.id.qihoo_accounts_umc_phone_number);
        loginTipsText = view.findViewById(R.id.qihoo_accounts_umc_login_tips);

        Bundle arguments = getArguments();
        String loginTips = "";
        if (arguments != null) {
            // The tips come from the arguments the subclass filled in onCreate; without arguments
            // the label stays blank.
            loginTips = arguments.getString("qihoo_account_umc_login_tips", "");
        }
        loginTipsText.setText(loginTips);

        loginButton = rootView.findViewById(R.id.login_btn);
        loginButton.setOnClickListener(this);
        // Tints the button background while it is pressed or dragged, and clears the tint on
        // release or cancel. It returns false so the click still reaches onClick.
        loginButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN
                        || event.getAction() == MotionEvent.ACTION_MOVE) {
                    v.getBackground().setColorFilter(getResources().getColor(R.color.color_1A), PorterDuff.Mode.SRC_ATOP);
                } else if (event.getAction() == MotionEvent.ACTION_UP
                        || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    v.getBackground().clearColorFilter();
                }
                return false;
            }
        });

        ChannelDemand demand = Common.getHost().getChannelDemand();
        boolean isNight = false;
        if (arguments != null) {
            isNight = arguments.getBoolean("qihoo_accounts_is_night_mode");
        }
        int logoRes;
        if (isNight) {
            logoRes = demand.umcLogoDarkResId();
        } else {
            logoRes = demand.umcLogoResId();
        }
        // A zero id means the host gives no logo, so the layout's own image stays. The id is
        // resolved against the RePlugin host context, and any failure while loading is ignored,
        // which also leaves the default image.
        if (logoRes != 0) {
            try {
                Drawable drawable = ResourceUtil.getDrawable(RePlugin.getHostContext(), logoRes);
                ImageView logo = view.findViewById(R.id.umc_logo_iv);
                if (drawable != null) {
                    logo.setImageDrawable(drawable);
                }
            } catch (Exception e) {
            }
        }

        // 加载上方的布局
        if (arguments != null) {
            // Extra login items appear only when the subclass named a login view id, and that id
            // is registered together with the "sms_login" type.
            String umcLoginView = arguments.getString("qihoo_account_umc_login_view");
            if (umcLoginView != null) {
                // 注册login view的id
                LoginViewRegistry.getInstance().addView(umcLoginView, "sms_login");
                // The "sms_login" type registered here is the one onItemSelected routes to
                // PhoneLoginFragment.
                LoginProviderRegistry.getInstance().register("sms_login", SmsLoginProvider.class);
                // Built from the root view and the inflater kept in onCreateView; with this
                // fragment as listener, item taps reach onItemSelected.
                umcLoginViewHelper = new AuthLoginInputView(rootView, layoutInflater);
                umcLoginViewHelper.setItems(umcLoginView);
                umcLoginViewHelper.setListener(this);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.qihoo_accounts_top_right) {
            // Rapid repeat taps are ignored so the activity finishes once. The host activity must
            // be an AddAccountActivity or the cast throws.
            if (ClickGuard.isRapidClick()) {
                return;
            }
            KeyboardUtil.hideKeyboard(getActivity(), rootView);
            ((AddAccountActivity) getActivity()).finishWithAnimation(Activity.RESULT_OK, null);
        } else if (id == R.id.login_btn) {
            Context context = getContext().getApplicationContext();
            String toastMessage = null;
            // Checks run in order, first no network and then licence not agreed, and each ends in
            // a toast. Only when both pass does login start, and the method then returns before
            // the toast. licenseWidget exists only once onActivityCreated has run.
            if (!NetworkUtil.isNetworkConnected(context)) {
                toastMessage = getString(R.string.qihoo_accounts_dialog_error_no_network);
            } else if (!licenseWidget.isAgreed()) {
                // The licence message is shown with the activity as context, the network message
                // with the application context.
                context = getActivity();
                toastMessage = ErrorMessages.getErrorMessage(getActivity(), 10002, 201010, "");
            } else {
                simLoginTask.startLogin();
                if (simLoginTask.loginWay != null) {
                    // The click is counted only when a login way came from the arguments.
                    LoginStats.reportLoginClick(simLoginTask.loginWay);
                }
                return;
            }

            ToastUtil.showToast(context, toastMessage);
        }
    }

    private void initLicenseWidget(String licenseProtocol, String... links) {
        licenseWidget = new ProtocolAgreementView(this, licenseProtocol, rootView, links);
        licenseWidget.setCheckboxEnabled(true);
    }

    // 登录状态处理
    @Override
    public void onItemSelected(String type) {
        // qq and Sina get a toast when their app is not installed. sms_login opens
        // PhoneLoginFragment with the same arguments and skips the licence check. Every other type
        // needs the licence agreed first.
        if ("qq".equals(type) && !PackageUtils.isPackageInstalled(getContext(), "com.tencent.mobileqq")) {
            ToastUtil.showToast(getContext(), getContext().getResources().getString(R.string.qihoo_accounts_qq_not_installed));
        } else if ("Sina".equals(type) && !PackageUtils.isPackageInstalled(getContext(), "com.sina.weibo")) {
            ToastUtil.showToast(getContext(), getContext().getResources().getString(R.string.qihoo_accounts_weibo_not_installed));
        } else if ("sms_login".equals(type)) {
            showFragment(PhoneLoginFragment.class, getArguments(), Integer.MIN_VALUE, false);
        } else if (!licenseWidget.isAgreed()) {
            ToastUtil.showToast(getActivity(),
                    ErrorMessages.getErrorMessage(getActivity(), 10002, 201010, ""));
        } else {
            // The handler is created and restored from the arguments on the first selection, then
            // reused for later ones.
            if (thirdPartyLogin == null) {
                thirdPartyLogin = new AuthLoginHandler(this);
                thirdPartyLogin.restoreState(getArguments());
            }
            thirdPartyLogin.login(type, getArguments());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before any view exists, so the subclass values are in the arguments by the time
        // onViewCreated and SimLoginTask read them. The fragment must have arguments set, or
        // putString is called on null.
        fillLoginArguments(getArguments());
    }

    // 填充一键登录特有的数据
    protected abstract void fillLoginArguments(Bundle bundle);

    /**
     * The change-password page that VerifyFlow opens answers here; it goes to the login that ran.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        simLoginTask.onActivityResult(requestCode, resultCode, data);
        // thirdPartyLogin receives the result only once an item login has created it.
        if (thirdPartyLogin != null) {
            thirdPartyLogin.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The loading dialog is dismissed before the task is released, so it does not outlive the
        // view.
        DialogUtil.dismissDialog(simLoginTask.dialog);
        simLoginTask.release();
        if (thirdPartyLogin != null) {
            thirdPartyLogin.release();
        }
    }

    SimLoginTask simLoginTask;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle arguments = getArguments();
        if (savedInstanceState != null) {
            // Saved state is merged into the arguments Bundle itself, so restoreState and later
            // getArguments reads see restored values over the originals.
            arguments.putAll(savedInstanceState);
        }
        simLoginTask = new SimLoginTask(this);
        simLoginTask.restoreState(arguments);
    }

    public class SimLoginTask extends LoginController implements LoginCallback4, DialogInterface.OnCancelListener {

        // 登录通道
        String loginWay;
        // 手机号码
        String phoneNumber;

        boolean loginInProgress = false;

        Bundle savedArgs;

        public SimLoginTask(BaseLoginViewFragment fragment) {
            super(fragment);
        }

        /**
         * Shared by onError and onCancel: clears the in-progress flag and dismisses the loading
         * dialog.
         */
        private void resetLoginState() {
            loginInProgress = false;
            DialogUtil.dismissDialogSafely(activity, dialog);
        }

        public void startLogin() {
            if (activity != null) {
                loginInProgress = true;
                // The dialog takes this task as its cancel listener, so cancelling the dialog runs
                // onCancel. verify receives the merged arguments and reports back through this
                // LoginCallback4.
                dialog = LoadingDialogManager.getInstance().showLoadingDialog(activity, 1, this);
                AuthApiProxy.getInstance().verify(activity, loginWay, savedArgs, this);
            }
        }

        @Override
        public void onError(int errorType, int errorCode, String errorMsg) {
            LogWrapper.errorMessage("SimLogin", "onLoginError errorType=" + errorType + ",errorCode=" + errorCode + ",errorMsg=" + errorMsg);

            if (activity != null) {
                resetLoginState();
                boolean handled = false;
                if (callback != null) {
                    // The owning callback may claim the error; an error it does not claim is shown
                    // as a toast built from its type, code and message.
                    handled = callback.handleError(errorType, errorCode, errorMsg);
                }
                if (!handled) {
                    ToastUtil.showToast(activity,
                            ErrorMessages.getErrorMessage(activity, errorType, errorCode, errorMsg));
                }
            }
        }

        @Override
        public void onLoginRequest(String platform, int code, Map<String, String> extras) {
        }

        @Override
        public void restoreState(Bundle savedInstanceState) {
            super.restoreState(savedInstanceState);

            // The same Bundle is kept as savedArgs, which is passed to verify and read again for
            // the phone number in onSuccess.
            savedArgs = savedInstanceState;
            phoneNumber = savedArgs.getString("qihoo_account_umc_login_phone_number");
            loginWay = savedArgs.getString("qihoo_account_umc_login_way");
            // phoneNumberText is bound in onViewCreated, which runs before onActivityCreated calls
            // this method.
            phoneNumberText.setText(phoneNumber);

            String protocolUrl = savedArgs.getString("qihoo_account_license_url");
            String licenceUrl = savedArgs.getString("qihoo_account_umc_licence_url");
            String licenseText = savedArgs.getString("qihoo_account_umc_licence_protocol");

            // The host's privacy statement link is used, with a built-in link as fallback when the
            // host returns none.
            String sdkUrl = Common.getHost().getChannelDemand().privacyStatementUrl();
            if (TextUtils.isEmpty(sdkUrl)) {
                sdkUrl = "http://privacy.example/cl_zhengce.html";
            }

            // Links go in the order protocol URL, privacy statement, then operator licence URL.
            initLicenseWidget(licenseText, protocolUrl, sdkUrl, licenceUrl);
        }

        @Override
        public void onSuccess(String platform, TokenInfo info) {

            // 隐藏手机号中间部分
            info.openId = PhoneMasker.maskPhone(savedArgs.getString("qihoo_account_umc_login_phone_number"));
            // The platform of this login is stored through StringStore before the verify step is
            // shown.
            new StringStore(activity).save(info.platform);

            LogWrapper.errorMessage("SimLogin", "onLoginSuccess s=" + platform + ",platform=" + info.platform + ",info.u=" + info.openId);
            // showVerify continues with token info whose openId now holds the masked number rather
            // than the platform's id.
            showVerify(info);
        }

        @Override
        public void onNotice(String platform) {
            // The loading dialog is dismissed and its reference dropped.
            loginInProgress = false;
            DialogUtil.dismissDialogSafely(activity, dialog);
            dialog = null;
        }

        @Override
        public void onMessage(String message) {
        }

        @Override
        public void onBindResult(String accessToken, String openId, boolean mustSetInfo, String platform) {
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            // Cancelling the loading dialog only resets the local state; the verify request is not
            // stopped here.
            if (activity != null) {
                resetLoginState();
            }
        }
    }
}
