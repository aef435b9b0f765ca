/*
 * Sends a request for an SMS code for an account and turns the reply into SmsCodeCallback events.
 * The Builder fixes context, config, action, condition, optional scene and callback; each
 * sendSmsCode call checks the network and inputs, adds account, condition and the optional scene,
 * captcha and verify type as params, and runs a StringRequestTask. The reply's errno selects
 * success, captcha-required, verify-required or a server error.
 */
package accountx;

import android.content.Context;
import android.text.TextUtils;

public class SmsCodeRequester {

    private Context context;
    private SmsCodeCallback callback;
    private AccountConfig config;
    private String action;
    private String condition;
    private String smsScene;

    private SmsCodeRequester(Builder builder) {
        context = builder.context;
        config = builder.config;
        action = builder.action;
        condition = builder.condition;
        smsScene = builder.smsScene;
        callback = builder.callback;
    }

    public void sendSmsCode(final String account, final String verifyType) {
        sendSmsCode(account, null, null, verifyType);
    }

    public void sendSmsCode(final String account, final String captcha_sc, final String captcha_uc) {
        sendSmsCode(account, captcha_sc, captcha_uc, null);
    }

    /**
     * Checks run in the order network, account, captcha pairing; each failure reports type 10002
     * with its own code and sends nothing. With a null callback these failures go unreported.
     */
    public void sendSmsCode(final String account, final String captcha_sc, final String captcha_uc, final String verifyType) {
        if (!NetworkUtils.isNetworkAvailable(context)) {
            if (callback != null) {
                callback.onError(10002, 20100, null);
            }
            return;
        }

        if (TextUtils.isEmpty(account)) {
            if (callback != null) {
                callback.onError(10002, 20015, null);
            }
            return;
        }

        // A "uc" value without an "sc" value is refused with 20016; an "sc" without "uc" passes,
        // and then neither is sent.
        if (TextUtils.isEmpty(captcha_sc) && !TextUtils.isEmpty(captcha_uc)) {
            if (callback != null) {
                callback.onError(10002, 20016, null);
            }
            return;
        }

        // Only the trimmed account is sent, e.g. " 138 " becomes "138".
        String realAccount = account.trim();

        ApiRequest request = new ApiRequest(context, config, action)
                .addParam("account", realAccount)
                .addParam("condition", condition);
        // The scene param is only added when the builder set one.
        if (!TextUtils.isEmpty(smsScene)) {
            request.addParam("sms_scene", smsScene);
        }

        if (!TextUtils.isEmpty(captcha_sc) && !TextUtils.isEmpty(captcha_uc)) {
            request.addParam("sc", captcha_sc);
            request.addParam("uc", captcha_uc);
        }

        if (!TextUtils.isEmpty(verifyType)) {
            request.addParam("vt", verifyType);
        }

        new StringRequestTask(context, request, null) {
            @Override
            public void onError(Exception e) {
                if (callback != null) {
                    // Exceptions other than AccountException2 report 20107, with the exception's
                    // message.
                    int errno = 20107;
                    if (e instanceof AccountException2) {
                        errno = ((AccountException2) e).getErrorCode();
                    }
                    callback.onError(10001, errno, e.getMessage());
                }
            }

            @Override
            protected void onSuccess(String jsonResult) {
                ConsumeResponse response = new ConsumeResponse();
                // A reply that cannot be parsed is reported as type 10002, code 20001, with no
                // message.
                if (!response.parseJson(jsonResult)) {
                    if (callback != null) {
                        callback.onError(10002, 20001, null);
                    }
                    return;
                }

                // errno 0 is success, 5010 and 5011 go to their own callbacks, and every other
                // value is a type 10000 server error carrying the reply's message.
                if (response.errno == 0) {
                    if (callback != null) {
                        callback.onSuccess(response);
                    }
                } else if (response.errno == 5010) {
                    if (callback != null) {
                        callback.onCaptchaRequired();
                    }
                } else if (response.errno == 5011) {
                    if (callback != null) {
                        callback.onVerifyRequired();
                    }
                } else {
                    if (callback != null) {
                        callback.onError(10000, response.errno, response.errorMsg);
                    }
                }
            }
        }.execute();
    }

    /**
     * Defaults: action "CommonAccount.sendSmsCodeNew", condition "0", no scene, no callback, and
     * the config returned by AccountConfig.getInstance() when the Builder is created, so a later
     * init does not reach an existing Builder.
     */
    public static final class Builder {
        private Context context;

        private SmsCodeCallback callback;
        private AccountConfig config;
        private String action;
        private String condition;
        private String smsScene;

        public Builder(Context context) {
            this.config = AccountConfig.getInstance();
            this.action = "CommonAccount.sendSmsCodeNew";
            this.condition = "0";
            this.context = context;
        }

        public Builder setCallback(SmsCodeCallback callback) {
            this.callback = callback;
            return this;
        }

        public Builder setConfig(AccountConfig config) {
            this.config = config;
            return this;
        }

        public Builder setCondition(String condition) {
            this.condition = condition;
            return this;
        }

        public Builder setSmsScene(String scene){
            this.smsScene = scene;
            return this;
        }

        public SmsCodeRequester build() {
            return new SmsCodeRequester(this);
        }
    }
}
