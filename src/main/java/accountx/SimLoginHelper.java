/*
 * Decides whether SIM-based one-tap login can be offered and keeps the login registries in step
 * with the current SIM. checkSimLogin resets the cancel flag and runs checkCloud, which checks the
 * operator, network and ICC ID. If the SIM is unchanged it reuses the cached config; otherwise
 * CarrierLogin.prefetch reports which login ways are allowed. CloudCheckListener then either
 * clears all three platforms or calls prefetchNumber, whose NumberResultListener passes the
 * carrier result to onPrefetchResult to register or clear the platform. All state is static and
 * shared by every check.
 */
package accountx;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.lang.reflect.Method;
import java.util.HashSet;

/**
 * Sim卡一键登录辅助类
 */
public class SimLoginHelper {
    /**
     * Set by cancel and reset by checkSimLogin. Most callback sites test it, so results that
     * arrive after a cancel are dropped while the registries are still updated.
     */
    private static boolean cancelled;
    /**
     * ICC ID seen at the last check. checkCloud compares it with the current one to decide whether
     * a cached config can be reused.
     */
    private static String lastIccId = "";
    /**
     * Operator constant from the last check. It starts at 0, which getPlatformName maps to "non",
     * so the first check clears no old platform.
     */
    private static int lastSimOperator;

    /**
     * Handles the prefetch outcome for one platform name. Only a success that lists that name goes
     * on to number prefetch; every other outcome clears all platforms and reports false.
     */
    static class CloudCheckListener implements PrefetchListener {
        private AuthCallback callback;
        private Context context;
        final String platformName;

        /**
         * Stores the number in loginInfo.label before forwarding, so onPrefetchResult logs it and
         * applyLogin registers the info carrying it.
         */
        static class NumberResultListener implements LoginResultListener {
            private final Context context;
            private final LoginInfo loginInfo;
            private final AuthCallback callback;

            NumberResultListener(Context context, LoginInfo loginInfo, AuthCallback callback) {
                this.context = context;
                this.loginInfo = loginInfo;
                this.callback = callback;
            }

            public void onResult(boolean isCanUse, String key, String number, String debugMsg) {
                this.loginInfo.label = number;
                SimLoginHelper.onPrefetchResult(this.context, isCanUse, this.loginInfo, debugMsg, this.callback);
            }
        }

        CloudCheckListener(String platformName, Context context, AuthCallback authCallback) {
            this.platformName = platformName;
            this.context = context;
            this.callback = authCallback;
        }

        /**
         * Treats this event as a failure: all platforms are cleared and false is reported.
         */
        public void onStart() {
            LogWrapper.errorMessage("SimLoginCheckHelper", "onCloudHide");
            SimLoginHelper.clearAllPlatforms(this.context);
            if (!SimLoginHelper.cancelled && this.callback != null) {
                this.callback.onAuthResult(false, null, "onCloudHide");
            }
        }

        public void onError(int errorType, int errorCode, String errorMessage) {
            String message = "onCloudError errorType=" + errorType + ",errorCode=" + errorCode + ",errorMessage=" + errorMessage;
            LogWrapper.errorMessage("SimLoginCheckHelper", message);
            SimLoginHelper.clearAllPlatforms(this.context);
            if (!SimLoginHelper.cancelled && this.callback != null) {
                this.callback.onAuthResult(false, null, message);
            }
        }

        public void onSuccess(HashSet<String> loginWayArray) {
            // Example: for platformName "cu_login" and the set {"cm_login"}, all platforms are
            // cleared and the result is false.
            if (loginWayArray.contains(this.platformName)) {
                SimLoginHelper.prefetchNumber(this.context, this.platformName, this.callback);
                return;
            }
            SimLoginHelper.clearAllPlatforms(this.context);
            if (!SimLoginHelper.cancelled && this.callback != null) {
                this.callback.onAuthResult(false, null, "onCloudShow platform: " + this.platformName + " is not supported");
            }
        }
    }

    //获取网络类型
    @SuppressLint("MissingPermission") public static int getNetworkType(Context context) {
        // A missing manager, or no available active network, gives NOT_NETWORK, and so does any
        // type other than Wi-Fi or mobile. Wi-Fi yields WIFI_WITH_MOBILE only when both
        // permissions are granted and the reflective getMobileDataEnabled call returns true; a
        // failed call falls back to WIFI.
        NetworkInfo activeNetworkInfo;
        Context appContext = context.getApplicationContext();
        ConnectivityManager manager = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager != null) {
            activeNetworkInfo = manager.getActiveNetworkInfo();
            if (activeNetworkInfo == null || !activeNetworkInfo.isAvailable()) {
                return NOT_NETWORK;
            }
            int type = activeNetworkInfo.
                    getType();
            if (type == ConnectivityManager.TYPE_WIFI) {
                if (PermissionChecker.checkPermission(appContext, Manifest.permission.CHANGE_NETWORK_STATE) != PackageManager.PERMISSION_GRANTED) {
                    return WIFI;
                }

                if (PermissionChecker.checkPermission(appContext, Manifest.permission.READ_PHONE_STATE)
                        != PackageManager.PERMISSION_GRANTED) {
                    return WIFI;
                }

                boolean useMobile;
                try {
                    Method method = ConnectivityManager.class.getDeclaredMethod("getMobileDataEnabled");
                    method.setAccessible(true);
                    useMobile = (boolean) method.invoke(manager);
                } catch (Exception e) {
                    return WIFI;
                }

                if (useMobile) {
                    return WIFI_WITH_MOBILE;
                } else {
                    return WIFI;
                }
            } else if (type == ConnectivityManager.TYPE_MOBILE) {
                return MOBILE;
            }
        }
        return NOT_NETWORK;
    }

    // 网络类型
    private final static int NOT_NETWORK = 0;
    /**
     * Only NOT_NETWORK stops checkCloud; the other three values are treated alike.
     */
    private final static int MOBILE = 1;
    private final static int WIFI = 2;
    private final static int WIFI_WITH_MOBILE = 3;

    //根据lable获取类
    private static Class<? extends LoginProvider> getLoginClass(String label) {
        // An unknown key yields null, which applyLogin passes on to the provider registry
        // unchanged.
        switch (label) {

            case "cm_login":
                return CmLoginProvider.class;

            case "cu_login":
                return CuLoginProvider2.class;

            case "ct_login":
                return CtLoginProvider.class;

            default:
                return null;
        }
    }

    //获取平台名称
    private static String getPlatformName(int operatorType) {
        // Any other value, including 0 for an unknown operator, gives "non", and checkCloud then
        // skips clearing an old platform.
        switch (operatorType) {
            case ChinaMobile:
                return "cm_login";
            case ChinaUnicom:
                return "cu_login";
            case ChinaTelecom:
                return "ct_login";
            default:
                return "non";
        }
    }

    /**
     * Only sets the flag. Work already started still runs and still changes the registries.
     */
    public static void cancel() {
        cancelled = true;
    }

    private static void applyLogin(Context context, LoginInfo loginInfo) {
        // The three registrations here are the ones clearPlatform and clearAllPlatforms undo.
        AuthApiProxy.getInstance().registerPlatform(context, loginInfo.key, loginInfo.appId, loginInfo.appSecret, false);
        //通过loginWay获取的类，注册平台
        LoginProviderRegistry.getInstance().register(loginInfo.key, getLoginClass(loginInfo.key));
        //注册登录方式
        LoginWayRegistry.register(loginInfo, true);
    }

    public static void checkSimLogin(Context context, AuthCallback callback) {
        // Resetting the flag first stops an earlier cancel from silencing this check.
        cancelled = false;
        checkCloud(context.getApplicationContext(), callback);
    }

    /**
     * Undoes applyLogin for one key. It runs when the operator changes or a prefetch reports that
     * the number cannot be used.
     */
    private static void clearPlatform(Context context, String platformName) {
        LoginProviderRegistry.getInstance().unregister(platformName);
        LoginWayRegistry.loginConfigs.remove(platformName);
        AuthApiProxy.getInstance().logout(context, platformName);
    }

    /**
     * 获取Sim卡运营商类型
     */
    private static final int ChinaMobile = 1;
    private static final int ChinaTelecom = 3;
    private static final int ChinaUnicom = 2;
    private static final int UnknownOperator = 0;

    /**
     * An unavailable telephony service, a null operator string, or an unlisted value gives
     * UnknownOperator.
     */
    public static int getSimOperatorType(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        if (manager == null) {
            return UnknownOperator;
        }
        String simOperator = manager.getSimOperator();
        if (simOperator == null) {
            // 没取到SIM卡运行商
            return UnknownOperator;
        }
        switch (simOperator) {
            case "46000":
            case "46002":
            case "46004":
            case "46007":
            case "46020":
                return ChinaMobile;
            case "46001":
            case "46009":
            case "46006":
                return ChinaUnicom;
            case "46003":
            case "46005":
            case "46011":
                return ChinaTelecom;
            default:
                return UnknownOperator;
        }
    }

    //检查是否可以调用一键登录接口(手机运营信息是否合适,网络是否合适,sdk是否支持一键登录,平台是否支持),若符合则获取接口类,注册平台,注册登录方式
    private static void checkCloud(Context context, AuthCallback callback) {
        // The checks run in a fixed order: known operator, operator 2 at API 24 or above, network
        // present, then the SIM cache, and only then the server prefetch. The first check that
        // fails clears all platforms and reports false.
        try {
            int simOperatorType = getSimOperatorType(context);
            //如果Sim卡信息为0，清除所有的平台
            if (simOperatorType == UnknownOperator) {
                clearAllPlatforms(context);
                if (callback != null) {
                    callback.onAuthResult(false, null, "Sim operator: " + simOperatorType + " is not supported");
                }
                lastSimOperator = simOperatorType;
                return;
            }
            //如果为联通卡且系统版本号小于7.0(即24)
            if (ChinaUnicom == simOperatorType && Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                clearAllPlatforms(context);
                if (callback != null) {
                    callback.onAuthResult(false, null, "Sim operator: " + simOperatorType + ", sdk version is not supported");
                }
                lastSimOperator = simOperatorType;
                return;
            }
            //如果网络类型为0,清除所有平台
            if (getNetworkType(context) == NOT_NETWORK) {
                clearAllPlatforms(context);
                if (callback != null) {
                    callback.onAuthResult(false, null, "Network type is not supported");
                    return;
                }
                return;
            }

            String platformName = getPlatformName(simOperatorType);
            String currentSimIccId = getSimIccId(context);

            // Same operator, same non-empty ICC ID and a registered config return that config with
            // no server call. With the same operator but a changed or empty ICC ID, the config is
            // dropped and rechecked, so an unreadable ID always forces a recheck.
            if (simOperatorType == lastSimOperator) {
                if (!TextUtils.isEmpty(currentSimIccId) && currentSimIccId.equals(lastIccId)) {
                    if (LoginWayRegistry.loginConfigs.containsKey(platformName)) {
                        if (callback != null) {
                            callback.onAuthResult(true, LoginWayRegistry.loginConfigs.get(platformName), "Reuse sim login platform: " + platformName);
                        }
                        return;
                    }
                } else {
                    lastIccId = currentSimIccId;
                    LoginWayRegistry.loginConfigs.remove(platformName);
                }
            } else {
                // A change of operator removes the previous operator's platform before the new one
                // is checked.
                String oldPlatformName = getPlatformName(lastSimOperator);
                if (!"non".equals(oldPlatformName)) {
                    clearPlatform(context, oldPlatformName);
                }
                lastSimOperator = simOperatorType;
                lastIccId = currentSimIccId;
            }
            //检查是否支持一键登录
            CarrierLogin.prefetch(context, new CloudCheckListener(platformName, context, callback));
        } catch (Exception e) {
            if (!cancelled && callback != null) {
                callback.onAuthResult(false, null, "cloudCheck exception " + e.getMessage());
            }
            LogWrapper.error("SimLoginCheckHelper", "cloudCheck", e);
        }
    }

    //获取运营商的sdk接口类并获取电话号码
    private static void prefetchNumber(final Context context, final String platformName, final AuthCallback callback) {
        LoginInfo loginInfo;
        // Picks the app id and secret from AppConfig2. An unknown name yields a failure result
        // without calling CarrierLogin.
        switch (platformName) {
            case "cm_login":
                loginInfo = new LoginInfo(platformName, AppConfig2.cmAppId, AppConfig2.signKey);
                break;
            case "ct_login":
                loginInfo = new LoginInfo(platformName, AppConfig2.ctAppId, AppConfig2.secretKey);
                break;
            case "cu_login":
                loginInfo = new LoginInfo(platformName, AppConfig2.cuAppId, AppConfig2.secretToken);
                break;
            default:
                loginInfo = null;
                break;
        }

        if (loginInfo != null) {
            try {
                CarrierLogin.login(context, loginInfo, new CloudCheckListener.NumberResultListener(context, loginInfo, callback));
            } catch (Exception e) {
                if (!cancelled && callback != null) {
                    callback.onAuthResult(false, null, "prefetchNumber exception " + e.getMessage());
                }
                LogWrapper.error("SimLoginCheckHelper", "prefetchNumber", e);
            }
        } else if (!cancelled && callback != null) {
            callback.onAuthResult(false, null, "prefetchNumber platform:" + platformName + " is not supported");
        }
    }

    //检查是否支持一键登录与获得电话号码
    private static void onPrefetchResult(Context context, boolean isCanUse, LoginInfo loginInfo, String debugMsg, AuthCallback callback) {
        LogWrapper.errorMessage("SimLoginCheckHelper", "updateSimOauthConfig platform=" + loginInfo.key + ", isCanUse=" + isCanUse + ", number=" + loginInfo.label + ", debugMsg=" + debugMsg);
        // On success the platform is registered even after a cancel, and only the callback is
        // skipped. On failure only this platform is cleared.
        if (isCanUse) {
            applyLogin(context, loginInfo);
            if (!cancelled && callback != null) {
                callback.onAuthResult(true, loginInfo, "sim check success");
                return;
            }
            return;
        }
        clearPlatform(context, loginInfo.key);
        if (!cancelled && callback != null) {
            callback.onAuthResult(false, null, "sim check failed");
        }
    }

    //清除所有的运营商的sdkApi与接口类
    private static void clearAllPlatforms(Context context) {
        LoginProviderRegistry.getInstance().unregister("cm_login", "ct_login", "cu_login");
        LoginWayRegistry.unregister("cm_login", "ct_login", "cu_login");
        AuthApiProxy.getInstance().logoutAll(context, "cm_login", "ct_login", "cu_login");
    }

    private static String getSimIccId(Context context) {
        // The result is an empty string without READ_PHONE_STATE, below API 22, or when the
        // reflective lookup fails or returns null.
        if (PermissionChecker.checkPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return "";
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            SubscriptionManager mSubscriptionManager = SubscriptionManager.from(context.getApplicationContext());
            if (mSubscriptionManager != null) {
                try {
                    Method method = SubscriptionManager.class.getMethod("getDefaultDataSubscriptionInfo");
                    return ((SubscriptionInfo) method.invoke(mSubscriptionManager)).getIccId();
                } catch (Exception e) {
                    LogWrapper.error("SimLoginCheckHelper", "getSimIccId", e);
                }
            }
        }
        return "";
    }
}
