/*
 * Wraps a single AuthApiImpl in a lazily created process-wide singleton that also tracks which
 * platforms registered successfully. The three register methods add a name to that set only when
 * the delegate returns true. Logout and logoutAll reach the delegate only for names in the set,
 * removing each first. The remaining calls pass straight through, and the two public flags record
 * that setClientAuthKey and registerDefaultPlatforms have run.
 */
package accountx;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArraySet;

import java.util.Set;

/**
 * @Name:       AuthApiProxy
 *
 * @Describe:   授权api代理
 */

/**
 * 所支持的验证
 * *      login_type          -   -三方登录代表
 * *      -weixin             -   直接使用微信登录
 * <p/>
 * *      - Sina              -        新浪微博
 * *      - qq                -        qq
 * *      - cm_login          -        中国移动
 * *      - ct_login          -        中国电信
 * *      - cu_login          -        中国联通
 */
public class AuthApiProxy {

    /**
     * Created by the first getInstance call and never reset afterwards.
     */
    private static AuthApiProxy instance = null;

    /**
     * Set only in the constructor, so every delegate null check in this class passes.
     */
    private AuthApi delegate;
    /**
     * Set true after the key is forwarded; nothing here resets it.
     */
    public boolean clientKeySet = false;
    /**
     * Set true by registerDefaultPlatforms even when all three registrations returned false.
     */
    public boolean defaultsRegistered = false;
    /**
     * Holds names whose registration returned true. A platform registered on AuthApiImpl directly
     * is missing here and so can't be logged out through this proxy.
     */
    private Set<String> registeredPlatforms = new ArraySet<>();

    private AuthApiProxy() {
        delegate = new AuthApiImpl();
    }

    public static AuthApiProxy getInstance() {
        // The unlocked check skips the lock once the instance exists; the locked one stops two
        // threads from each creating one.
        if (instance == null) {
            synchronized (AuthApiProxy.class) {
                if (instance == null) {
                    instance = new AuthApiProxy();
                }
            }
        }
        return instance;
    }

    public void verify(Activity activity, String platform, Bundle arg, LoginCallback4 loginCallback) {
        if (delegate != null) {
            LogWrapper.errorMessage("AuthApiProxy", "1. oauthVerify platform="+platform);
            delegate.verify(activity, platform, arg, loginCallback);
        }
    }

    /**
     * 注册默认的第三方登录授权平台
     * @param context
     */
    public void registerDefaultPlatforms(Context context) {
        if (delegate != null) {
            LogWrapper.errorMessage("AuthApiProxy", "registDefaultAuthPlatform");
            // Registers weixin, qq and Sina with app ids from AppConfig2, no key and createNew
            // false.
            boolean registerResult_weixin = delegate.registerPlatform(context, "weixin", AppConfig2.wechatAppId, null, false);
            boolean registerResult_qq = delegate.registerPlatform(context, "qq", AppConfig2.qqAppId, null, false);
            boolean registerResult_sina = delegate.registerPlatform(context, "Sina", AppConfig2.sinaAppId, null, false);
            if (registerResult_weixin) {
                registeredPlatforms.add("weixin");
            }
            if (registerResult_qq) {
                registeredPlatforms.add("qq");
            }
            if (registerResult_sina) {
                registeredPlatforms.add("Sina");
            }
            defaultsRegistered = true;
        }
    }

    //当第三方登录完成后，进行回调
    public void onActivityResult(Context context, int requestCode, int resultCode, Intent data) {
        if (delegate != null) {
            delegate.onActivityResult(context, requestCode, resultCode, data);
        }
    }

    public void logout(Context context, String platform) {
        if (delegate != null) {
            // The name is removed before the delegate's logout, so calling again for the same
            // platform returns here.
            if (!registeredPlatforms.contains(platform)) {
                return;
            } else {
                registeredPlatforms.remove(platform);
                delegate.logout(context, platform);
            }
        }
    }

    public void logoutAll(Context context, String... platforms) {
        // Null or empty varargs return at once; each name is then handled as in logout, skipping
        // any not in the set.
        if (platforms == null || platforms.length <= 0) {
            return;
        }
        if (delegate != null) {
            for (String platform : platforms) {
                if (!registeredPlatforms.contains(platform)) {
                    continue;
                } else {
                    registeredPlatforms.remove(platform);
                    delegate.logout(context, platform);
                }
            }
        }
    }

    public void setClientAuthKey(String clientId, String clientSecret) {
        if (delegate != null) {
            LogWrapper.errorMessage("AuthApiProxy", "initClientAuthKey");
            delegate.setClientAuthKey(clientId, clientSecret);
            clientKeySet = true;
        }
    }

    /**
     * 注册授权平台，注册成功后记录该平台
     */
    public boolean registerPlatform(Context context, String platform, String appId, String appKey, boolean createNew) {
        // With no delegate this is false and nothing is recorded.
        boolean registered = delegate != null && delegate.registerPlatform(context, platform, appId, appKey, createNew);
        if (registered) {
            registeredPlatforms.add(platform);
        }
        return registered;
    }

    public boolean registerDefaultPlatform(Context context, String platform, boolean createNew) {
        String appId = null;
        // A null platform throws NullPointerException from the switch; names other than the three
        // defaults return false without registering.
        switch (platform) {
            case "weixin":
                appId = AppConfig2.wechatAppId;
                break;
            case "qq":
                appId = AppConfig2.qqAppId;
                break;
            case "Sina":
                appId = AppConfig2.sinaAppId;
                break;
            default:
                return false;
        }
        return registerPlatform(context, platform, appId, null, createNew);
    }

    public boolean isRegistered(String platform) {
        // Reflects only registrations made through this proxy and not since logged out.
        return registeredPlatforms.contains(platform);
    }

    public void init(Context context) {
        if (delegate != null) {
            delegate.init(context);
        }
    }

    public void onResume(Context context) {
        if (delegate != null) {
            delegate.onResume(context);
        }
    }

    public void release(Context context) {
        if (delegate != null) {
            delegate.release(context);
        }
    }
}
