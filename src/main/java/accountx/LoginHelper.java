/*
 * Performs account login by password or SMS code and turns the server reply into LoginCallback
 * events. Both public entry points go through doLogin, which checks the input and network, builds
 * a UserIntf.login request and runs it asynchronously. The response body and cookies then go to
 * handleLoginResult, which maps errno values onto the callback's specific methods. A captcha round
 * trip uses the sc and uc pair, which must be supplied together.
 */
package accountx;

import android.content.Context;
import android.text.TextUtils;

import java.util.Map;

public class LoginHelper {

    private final Context context;

    private final AccountConfig endpoint;

    private final LoginCallback listener;

    public LoginHelper(Context context, AccountConfig endpoint, LoginCallback listener) {
        this.context = context;
        this.endpoint = endpoint;
        this.listener = listener;
        // The listener is required because every outcome, validation failures included, is
        // delivered only through it.
        if (listener == null) {
            throw new NullPointerException("listener is Null!");
        }
    }

    private final void doLogin(String account, String password, String smsCode, String sc, String uc, boolean ignoreCaptcha, String headType, String secType, String fields) {
        // account must be non-null. Only the trimmed form is checked, sent, and later passed to
        // toAccountInfo.
        String trimmedAccount = account.trim();
        if (NetworkUtils.isNetworkAvailable(this.context)) {
            // Requires an account, at least one of password or SMS code, and a head type;
            // otherwise the result is 10002/20015.
            if (TextUtils.isEmpty(trimmedAccount) || ((TextUtils.isEmpty(password) && TextUtils.isEmpty(smsCode)) || TextUtils.isEmpty(headType))) {
                this.listener.onError(10002, 20015, null, null);
            } else if (TextUtils.isEmpty(sc) || !TextUtils.isEmpty(uc)) {
                ApiRequest apiRequest = new ApiRequest(this.context, this.endpoint, "UserIntf.login");
                apiRequest.addParam("username", trimmedAccount);
                if (!TextUtils.isEmpty(password)) {
                    apiRequest.addParam("password", HashUtil.md5(password));
                    apiRequest.addParam("x", password);
                }
                if (!TextUtils.isEmpty(smsCode)) {
                    apiRequest.addParam("smscode", smsCode);
                }
                if (TextUtils.isEmpty(fields)) {
                    apiRequest.addParam("fields", "qid,username,nickname,loginemail,head_pic,mobile");
                } else {
                    apiRequest.addParam("fields", fields);
                }
                apiRequest.addParam("sec_type", secType);
                apiRequest.addParam("head_type", headType);
                apiRequest.addParam("is_keep_alive", "1");
                if (ignoreCaptcha) {
                    apiRequest.addParam("ignore_captcha", "1");
                }
                // The captcha pair is sent only when both halves are present.
                if (!(TextUtils.isEmpty(sc) || TextUtils.isEmpty(uc))) {
                    apiRequest.addParam("sc", sc);
                    apiRequest.addParam("uc", uc);
                }
                new StringRequestTask(this.context, apiRequest) {
                    public void onError(Exception exception) {
                        int errorCode = exception instanceof AccountException2 ? ((AccountException2) exception).getErrorCode() : 20107;
                        LoginHelper.this.listener.onError(10001, errorCode, exception.getMessage(), null);
                    }

                    protected void onSuccess(String response) {
                        // Response cookies go along because handleLoginResult needs them for
                        // fillTokens; a false return there gives 10002/20002.
                        LoginHelper.this.handleLoginResult(trimmedAccount, response, getResponseCookies());
                    }
                }.execute(new Void[0]);
            } else {
                this.listener.onError(10002, 20016, null, null);
            }
        } else {
            this.listener.onError(10001, 20100, null, null);
        }
    }

    /**
     * The order matters. A parse failure is checked first, then the special errno cases 5010,
     * 5011, 20000/20005 and 155000, then any other non-zero errno. Only for errno 0 are the checks
     * run that qid is present and the tokens can be filled.
     */
    private void handleLoginResult(String account, String responseBody, Map<String, String> headers) {
        if (TextUtils.isEmpty(responseBody)) {
            this.listener.onError(10002, 20001, null, null);
            return;
        }
        UserResponse response = new UserResponse("user");
        if (!response.parseJson(responseBody)) {
            this.listener.onError(10002, 20001, null, null);
        } else if (response.errno == 5010) {
            this.listener.onCaptchaRequired();
        } else if (response.errno == 5011) {
            this.listener.onCaptchaError();
        } else if (response.errno == 20000 || response.errno == 20005) {
            // Both 20000 and 20005 read the login email and mail host URL from errorDetail.
            this.listener.onNeedVerify(response.errorDetail.optString("loginEmail"), response.errorDetail.optString("mailHostUrl"));
        } else if (response.errno == 155000) {
            this.listener.onServerError(response.errno, response.errorMsg, response.errorDetail);
        } else if (response.errno != 0) {
            this.listener.onError(10000, response.errno, response.errorMsg, response.errorDetail);
        } else if (TextUtils.isEmpty(response.qid)) {
            this.listener.onError(10002, 20001, null, null);
        } else if (!response.fillTokens(headers)) {
            this.listener.onError(10002, 20002, null, null);
        } else {
            this.listener.onSuccess(response.toAccountInfo(account));
        }
    }

    public final void loginWithSmsCode(String account, String smsCode, String sc, String uc, String headType, String secType, String fields) {
        // SMS login passes an empty password, so validation needs a non-empty smsCode.
        doLogin(account, "", smsCode, sc, uc, false, headType, secType, fields);

    }

    public final void loginWithPassword(String account, String pwd, String sc, String uc, String headType, String secType, String fields) {
        // Password login passes an empty SMS code, so the password must be non-empty.
        doLogin(account, pwd, "", sc, uc, false, headType, secType, fields);
    }

}
