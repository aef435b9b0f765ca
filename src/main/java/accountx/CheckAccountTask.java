/*
 * Asks the server whether a password is weak for an account and reports the answer through
 * ActionCallback. The password is sent RSA-encrypted. With no network it fails at once; otherwise
 * the result arrives later in the StringRequestTask callbacks.
 */
package accountx;

import android.content.Context;

public class CheckAccountTask {

    private final Context context;

    private final AccountConfig endpoint;

    private final ActionCallback listener;

    private final RsaKeyHolder keyHelper;

    public CheckAccountTask(Context context, AccountConfig accountConfig, ActionCallback listener) {
        this.context = context;
        this.endpoint = accountConfig;
        this.listener = listener;
        this.keyHelper = new RsaKeyHolder();
    }

    public void checkWeakPwd(String account, String password) {
        if (NetworkUtils.isNetworkAvailable(this.context)) {
            // The key is refreshed before getPubKey is read, so the encryption always uses the
            // freshly loaded public key.
            this.keyHelper.refreshKey(this.context);
            ApiRequest request = new ApiRequest(this.context, this.endpoint, "CommonAccount.checkWeakPwd")
                    .addParam("account", account)
                    .addParam("pwd", RsaCrypto.encryptWithPublicKey(password, this.keyHelper.getPubKey()));
            new StringRequestTask(this.context, request) {
                @Override
                public void onError(Exception exception) {
                    // Transport failures use type 10001. The code comes from AccountException2, or
                    // is 20107 for any other exception.
                    int errorCode = exception instanceof AccountException2 ? ((AccountException2) exception).getErrorCode() : 20107;
                    listener.onError(10001, errorCode, exception.getMessage());
                }

                @Override
                protected void onSuccess(String responseBody) {
                    BaseResponse response = new BaseResponse();
                    // There are three outcomes. An unparseable body gives 10002/20001, a non-zero
                    // errno is passed through with type 10000, and errno 0 means success.
                    if (response.parseJson(responseBody)) {
                        if (response.errno != 0) {
                            listener.onError(10000, response.errno, response.errorMsg);
                            return;
                        }
                        listener.onSuccess();
                        return;
                    }
                    listener.onError(10002, 20001, null);
                }
            }.execute();
            return;
        }
        this.listener.onError(10001, 20100, "网络异常，连接服务器时出错");
    }

}
