/*
 * Starts a phone-number login for one of three keys and relays the result, relabelled with that
 * key, to a LoginResultListener. prefetch instead asks for the login configuration and forwards
 * its three outcomes to a PrefetchListener. Each key is served by its own fetcher, whose callback
 * only rewrites the result into the common four-argument form. A null listener is allowed
 * everywhere, and results are then dropped.
 */
package accountx;

import android.content.Context;
import android.os.Build;

import java.util.HashSet;

public class CarrierLogin {


    public static void login(Context context, LoginInfo loginWay, final LoginResultListener listener) {
        // loginWay and its key must be non-null, since a switch on a null String throws
        // NullPointerException; any key other than the three cases is reported as unsupported.
        switch (loginWay.key) {
            case "cm_login":
                CmPhoneInfoFetcher.fetchPhoneInfo(context, loginWay.appId, loginWay.appSecret, new CmPhoneInfoFetcher.CmPhoneInfoCallback() {
                    @Override
                    public void onResult(boolean success, String phoneScrip, String msg) {
                        if (listener != null) {
                            listener.onResult(success, "cm_login", phoneScrip, msg);
                        }
                    }
                });
                break;

            case "ct_login":
                CtPhoneInfoFetcher.fetchPhoneInfo(context, loginWay.appId, loginWay.appSecret, new CtPhoneInfoFetcher.CtPhoneInfoCallback() {
                    @Override
                    public void onResult(boolean success, String phoneScrip, String msg) {
                        if (listener != null) {
                            listener.onResult(success, "ct_login", phoneScrip, msg);
                        }
                    }
                });
                break;

            case "cu_login":
                // cu_login needs API level 21 or higher; on older devices the listener gets a
                // failure with an empty phoneScrip and no request is made.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    MaskedMobileHelper.requestMaskedMobile(context, loginWay.appId, loginWay.appSecret, new MaskedMobileHelper.MaskedMobileCallback() {
                        @Override
                        public void onResult(boolean success, String phoneScrip, String msg) {
                            if (listener != null) {
                                listener.onResult(success, "cu_login", phoneScrip, msg);
                            }
                        }
                    });
                } else {
                    if (listener != null) {
                        listener.onResult(false, "cu_login", "", "android platform version must >= 21");
                    }
                }
                break;

            default:
                if (listener != null) {
                    // The message names the key, e.g. key "x" gives "SimLogin platform x is not
                    // supported".
                    listener.onResult(false, loginWay.key, "", "SimLogin platform " + loginWay.key + " is not supported");
                }
                break;
        }

    }


    public static void prefetch(Context context, final PrefetchListener listener) {
        LoginConfigFetcher.fetchLoginConfig(context, new LoginConfigFetcher.ConfigCallback() {
            @Override
            public void onNoLoginMethod() {
                if (listener != null) {
                    listener.onStart();
                }
            }

            @Override
            public void onLoginMethodsLoaded(HashSet<String> carrierSet) {
                if (listener != null) {
                    listener.onSuccess(carrierSet);
                }
            }

            @Override
            public void onError(int subCode, int platformCode, String msg) {
                if (listener != null) {
                    listener.onError(subCode, platformCode, msg);
                }
            }
        });
    }
}
