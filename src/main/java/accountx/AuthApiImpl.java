/*
 * Implements the login contract by mapping each supported platform string to two things: a request
 * object for verify, and a params object plus handler class for registerPlatform. It hands these
 * to the AuthPlatformRegistry singleton. Each caller callback is wrapped in a LoginCallback3
 * adapter, so requests report through the caller's LoginCallback4. The lifecycle calls init,
 * onResume, onActivityResult, release and logout forward straight to that registry. Platform
 * strings are matched exactly and case matters, so "Sina" is accepted but "sina" is not.
 */
package accountx;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * @Name:       AuthApiImpl
 */
public class AuthApiImpl implements AuthApi {

    @Override
    public void init(Context context) {
        // Asks the registry to preload its platform handlers; the registry is reached through the
        // application context here, as in onResume and onActivityResult.
        AuthPlatformRegistry.getInstance(context.getApplicationContext()).preloadHandlers();
    }

    @Override
    public void onResume(Context context) {
        // Runs on each resume of the host, including its return from a platform's own screen, and
        // calls the registry's cancel() every time.
        AuthPlatformRegistry.getInstance(context.getApplicationContext()).cancel();
    }

    @Override
    public void verify(Activity activity, String platform, Bundle params, LoginCallback4 listener) {
        // A null or empty platform returns before any request is built, and the listener is never
        // called.
        if (TextUtils.isEmpty(platform)) {
            return;
        }
        // Stays null for an unsupported name, which then also returns without any callback.
        ThirdPartyLogin target = null;
        //getAppContext
        Context context =  activity.getApplicationContext();
        //判断所属平台，
        switch (platform) {
            // Each case binds a request to the application context, the caller's params and the
            // wrapped listener; the request type follows the platform, e.g. "qq" gets
            // TokenOpenIdRequest and "Sina" gets TokenUidRequest.
            case "weixin":
                target = new CodeRequest(context, params, wrapListener(listener));
                break;
            case "qq":
                target = new TokenOpenIdRequest(context, params, wrapListener(listener));
                break;
            case "Sina":
                target = new TokenUidRequest(context, params, wrapListener(listener));
                break;
            case "cm_login":
                target = new CmLoginTask(context, params, wrapListener(listener));
                break;
            case "ct_login":
                target = new CtLoginTask(context, params, wrapListener(listener));
                break;
            case "cu_login":
                target = new CuLoginTask(context, params, wrapListener(listener));
                break;
        }
        if (target != null) {
            // The registry receives the activity and the request under the same platform string
            // used when registering it.
            AuthPlatformRegistry.getInstance(context).authorize(activity, platform, target);
        }
    }

    /**
     * Adapts LoginCallback3 to LoginCallback4: login data goes to onSuccess, cancel to onNotice,
     * token errors to onMessage and login results to onBindResult. In bind mode, a bound account
     * goes to onBindResult(platform, null, false, null), a bind error to onError, and an account
     * already bound elsewhere (5049) to onLoginRequest with code 5049 and the other account's
     * nickname, mobile, binduid and bindqid. A null listener turns every callback into a no-op.
     */
    private LoginCallback3 wrapListener(final LoginCallback4 listener) {
        return new LoginCallback3() {
            @Override
            public void onPlatformLogin(String platform, int requestCode, Map<String, String> extras) {
                if (listener != null) {
                    // The request code passes through unchanged, while onUserInfo below always
                    // reports 5049.
                    listener.onLoginRequest(platform, requestCode, extras);
                }
            }

            @Override
            public void onLoginData(String platform, TokenInfo info) {
                if (listener != null) {
                    listener.onSuccess(platform, info);
                }
            }

            @Override
            public void onLoginCancel(String platform) {
                if (listener != null) {
                    listener.onNotice(platform);
                }
            }

            @Override
            public void onBound(String platform) {
                if (listener != null) {
                    listener.onBindResult(platform, null, false, null);
                }
            }

            @Override
            public void onLoginResult(String accessToken, String openId, boolean mustSetInfo, String platformName) {
                if (listener != null) {
                    // Arguments keep their order, so AuthLoginHandler.onBindResult receives the
                    // token, open id, must-set-info flag and platform name that it puts into
                    // CompleteUserInfoFragment's bundle.
                    listener.onBindResult(accessToken, openId, mustSetInfo, platformName);
                }
            }

            @Override
            public void onTokenError(String message) {
                if (listener != null) {
                    listener.onMessage(message);
                }
            }

            @Override
            public void onError(int error, int errorCode, String errorMsg) {
                if (listener != null) {
                    listener.onError(error, errorCode, errorMsg);
                }
            }

            @Override
            public void onBindError(int error, int code, String message) {
                if (listener != null) {
                    // Bind errors use the same onError as login errors, so the listener can only
                    // tell them apart by their codes.
                    listener.onError(error, code, message);
                }
            }

            @Override
            public void onUserInfo(String platform, String nickname, String mobile, String bindUid, String bindQid) {
                if (listener != null) {
                    // A new map is built per call; a null field is kept as a null value under its
                    // key.
                    Map<String, String> info = new HashMap<>();
                    info.put("nickname", nickname);
                    info.put("mobile", mobile);
                    info.put("binduid", bindUid);
                    info.put("bindqid", bindQid);
                    listener.onLoginRequest(platform, 5049, info);
                }
            }
        };
    }

    //用于接收第三方登录结果
    @Override
    public void onActivityResult(Context context, int request, int result, Intent data) {
        // A platform that returns through another activity reports back only if the host forwards
        // its own onActivityResult here.
        AuthPlatformRegistry.getInstance(context.getApplicationContext()).handleActivityResult(request, result, data);
    }

    @Override
    public void release(Context context) {
        AuthPlatformRegistry.getInstance(context).reset();
    }

    @Override
    public void logout(Context context, String platform) {
        // With no handler for the platform the registry gives null and nothing happens.
        PlatformSession session = AuthPlatformRegistry.getInstance(context).getHandler(platform);
        if (session != null) {
            session.destroy();
        }
    }

    @Override
    public void setClientAuthKey(String clientId, String clientSecret) {
        // Stores the client id and secret through AccountConfig.init; this method does no checks
        // of its own.
        AccountConfig.init(clientId, clientSecret);
    }

    /**
     * 登录授权配置->注册
     */
    @Override
    public boolean registerPlatform(Context context, String platform, String appId, String appKey, boolean createNew) {
        // A null or empty name returns false before the registry is touched.
        if (TextUtils.isEmpty(platform)) {
            return false;
        }
        String service = null;
        Context appContext = context.getApplicationContext();
        //判断所属平台，
        switch (platform) {
            // Each case builds its platform's params object, names its handler class by fully
            // qualified name, and registers both with the registry along with createNew. It then
            // records the params in PlatformConfigRegistry and returns true once both calls
            // return.
            case "weixin":
                // 微信平台
                {WeixinLoginParams config = new WeixinLoginParams(appId);
                    service = WeixinLoginService.class.getName();
                    AuthPlatformRegistry.getInstance(appContext).registerPlatform(platform, config, service, createNew);
                    PlatformConfigRegistry.register(platform, config, true);
                    return true;
                }
            case "qq":
                //QQ 登录平台
                {QqLoginParams config = new QqLoginParams(appId);
                    service = QqLoginService.class.getName();
                    AuthPlatformRegistry.getInstance(appContext).registerPlatform(platform, config, service, createNew);
                    PlatformConfigRegistry.register(platform, config, true);
                    return true;
                }
            case "Sina":
                // 新浪 平台
                {SinaLoginParams config = new SinaLoginParams(appId, AppConfig2.serverUrl);
                    // Sina's params also carry AppConfig2.serverUrl, unlike weixin and qq, which
                    // take only the app id.
                    service = SinaLoginService.class.getName();
                    AuthPlatformRegistry.getInstance(appContext).registerPlatform(platform, config, service, createNew);
                    PlatformConfigRegistry.register(platform, config, true);
                    return true;
                }
            case "cm_login":
                // 中移动 平台
                {CmLoginParams config = new CmLoginParams(appId, appKey);
                    // The carrier logins cm, ct and cu use both appId and appKey, and they
                    // register authenticator classes rather than service classes.
                    service = CmLoginAuthenticator.class.getName();
                    AuthPlatformRegistry.getInstance(appContext).registerPlatform(platform, config, service, createNew);
                    PlatformConfigRegistry.register(platform, config, true);
                    return true;
                }
            case "ct_login":
                //中电信 平台
                {CtLoginParams config = new CtLoginParams(appId, appKey);
                    service = CtLoginAuthenticator.class.getName();
                    AuthPlatformRegistry.getInstance(appContext).registerPlatform(platform, config, service, createNew);
                    PlatformConfigRegistry.register(platform, config, true);
                    return true;
                }
            case "cu_login":
                //中联通 平台
                {CuLoginParams config = new CuLoginParams(appId, appKey);
                    service = CuLoginAuthenticator.class.getName();
                    AuthPlatformRegistry.getInstance(appContext).registerPlatform(platform, config, service, createNew);
                    PlatformConfigRegistry.register(platform, config, true);
                    return true;
                }
            // An unknown name falls out of the switch to return false, so AuthApiProxy does not
            // record it.
            default:
                break;
        }
        return false;
    }


}
