/*
 * Registers an account with a password and SMS check code, then reports the new account's
 * TokenInfo or an error through TokenListener2. register checks the input and network, builds a
 * CommonAccount.register request and runs it through RegisterResultTask. That task parses the
 * reply and response cookies into a TokenInfo. The listener may be null; every callback site
 * checks it, so with a null listener the call simply runs without reporting.
 */
package accountx;

import android.content.Context;
import android.text.TextUtils;

public class RegisterTask {

    private Context context;

    private AccountConfig endpoint;

    private TokenListener2 listener;

    /**
     * An inner class so it can reach the enclosing task's listener. It keeps the account name so
     * it can build the TokenInfo.
     */
    private class RegisterResultTask extends StringRequestTask {

        private String account;

        public RegisterResultTask(Context context, RequestConfig requestConfig, String account) {
            super(context, requestConfig);
            this.account = account;
        }

        @Override
        public void onError(Exception exception) {
            if (RegisterTask.this.listener != null) {
                int errorCode = exception instanceof AccountException2 ? ((AccountException2) exception).getErrorCode() : 20107;
                RegisterTask.this.listener.onError(10001, errorCode, exception.getMessage());
            }
        }

        @Override
        protected void onSuccess(String responseBody) {
            UserResponse response = new UserResponse();
            // errno 5010 and 5011 become onCancel rather than an error. Any other parse failure or
            // non-zero errno becomes type 10000 with the server message, or an empty string when
            // there is none.
            if (!response.parseJson(responseBody) || response.errno != 0) {
                if (response.errno == 5010 || response.errno == 5011) {
                    if (RegisterTask.this.listener != null) {
                        RegisterTask.this.listener.onCancel();
                    }
                } else if (RegisterTask.this.listener != null) {
                    RegisterTask.this.listener.onError(10000, response.errno, !TextUtils.isEmpty(response.errorMsg) ? response.errorMsg : "");
                }
            } else if (TextUtils.isEmpty(response.qid)) {
                if (RegisterTask.this.listener != null) {
                    RegisterTask.this.listener.onError(10002, 20002, null);
                }
            } else if (!response.fillTokens(getResponseCookies())) {
                if (RegisterTask.this.listener != null) {
                    RegisterTask.this.listener.onError(10002, 20002, null);
                }
            } else {
                TokenInfo accountInfo = response.toAccountInfo(account);
                if (RegisterTask.this.listener != null) {
                    RegisterTask.this.listener.onSuccess(accountInfo);
                }
            }
        }
    }

    public RegisterTask(Context context, AccountConfig accountConfig, TokenListener2 listener) {
        this.context = context;
        this.endpoint = accountConfig;
        this.listener = listener;
    }

    public void register(String account, String password, String checkCode, String headType, String fields) {
        if (NetworkUtils.isNetworkAvailable(context)) {
            // Account, password and check code are all required. A missing one gives 10002/20015
            // and no request is sent.
            if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password) || TextUtils.isEmpty(checkCode)) {
                if (listener != null) {
                    listener.onError(10002, 20015, null);
                    return;
                }
                return;
            }
            ApiRequest request = new ApiRequest(context, endpoint, "CommonAccount.register")
                    .addParam("account", account)
                    .addParam("password", HashUtil.md5(password))
                    .addParam("type", "2")
                    .addParam("pwdmethod", "1")
                    .addParam("is_keep_alive", "1")
                    .addParam("smscode", checkCode);
            // fields and head_type are sent only when given. Unlike LoginHelper, there is no
            // default field list.
            if (!TextUtils.isEmpty(fields)) {
                request.addParam("fields", fields);
            }
            if (!TextUtils.isEmpty(headType)) {
                request.addParam("head_type", headType);
            }
            new RegisterResultTask(this.context, request, account).execute();
            return;
        }
        if (listener != null) {
            listener.onError(10002, 20100, null);
        }
    }
}
