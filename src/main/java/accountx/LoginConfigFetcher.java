/*
 * Asks the account server which one-key login methods to offer. It injects the app's common
 * parameters, calls CommonAccount.getAppConfigInfo expecting a JSON object, and turns the
 * cmLoginShow, cuLoginShow and ctLoginShow flags into a set of platform names. Each response leads
 * to exactly one ConfigCallback method, or to none when the callback is null.
 */
package accountx;

import android.content.Context;

import java.util.HashSet;

/**
 * 登录配置请求器
 */
public class LoginConfigFetcher {
    public interface ConfigCallback {
        void onNoLoginMethod();

        void onLoginMethodsLoaded(final HashSet<String> loginMethodTypes);

        void onError(final int errorType, final int errorCode, final String errorMsg);
    }

    public static void fetchLoginConfig(final Context context, final ConfigCallback callback) {
        // 设置app通用参数
        UiParamInjector.injectParams(null);

        // 执行请求
        AccountRequester requester = new AccountRequester(context, AccountConfig.getInstance(), new ApiCallback() {
            @Override
            public void onSuccess(GenericResponse response) {
                // optBoolean gives false for a missing flag, so a config without these keys hides
                // all three methods.
                boolean hasCMLogin = response.getJsonValue().optBoolean("cmLoginShow");
                boolean hasCULogin = response.getJsonValue().optBoolean("cuLoginShow");
                boolean hasCTLogin = response.getJsonValue().optBoolean("ctLoginShow");

                if (callback != null) {
                    HashSet<String> types = new HashSet<>();
                    if (hasCMLogin) {
                        types.add("cm_login");
                    }
                    if (hasCULogin) {
                        types.add("cu_login");
                    }
                    if (hasCTLogin) {
                        types.add("ct_login");
                    }

                    // onLoginMethodsLoaded therefore never gets an empty set; for example, with
                    // only ctLoginShow true it receives {"ct_login"}.
                    if (!hasCMLogin && !hasCTLogin && !hasCULogin) {
                        callback.onNoLoginMethod();
                    } else {
                        callback.onLoginMethodsLoaded(types);
                    }
                }
            }

            @Override
            public void onError(int errorType, int errorCode, String errorMsg,
                                GenericResponse response) {
                if (callback != null) {
                    callback.onError(errorType, errorCode, errorMsg);
                }
            }
        });

        requester.request(
                "CommonAccount.getAppConfigInfo",
                null, null,
                AccountApi.ResponseTemplate.RESPONSE_JSONOBJECT);
    }
}
