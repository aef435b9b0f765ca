// Stand-in for the China Mobile one-tap sign-in SDK (com.cmic.sso.sdk.auth): it checks the SIM on
// the device and asks the carrier's gateway (stub.server.Carriers) for the masked number and for a
// login token for the configured app.
package com.cmic.sso.sdk.auth;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import stub.carrier.Gateway;

/**
 * Each request is answered on a new thread, built from the SIM's operator code and the
 * stub.carrier.Gateway reply, whereas the real SDK asks China Mobile's servers over the mobile
 * network.
 */
public class AuthnHelper {
    private static AuthnHelper instance;
    private final Context context;

    private AuthnHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized AuthnHelper getInstance(Context context) {
        if (instance == null) {
            instance = new AuthnHelper(context);
        }
        return instance;
    }

    /** operatortype: 1 China Mobile, 2 China Unicom, 3 China Telecom, 0 unknown. */
    public JSONObject getNetworkType(Context ctx) {
        JSONObject result = new JSONObject();
        try {
            result.put("operatortype", operatorType());
        } catch (JSONException ignored) {
        }
        return result;
    }

    /** Pre-fetch: the masked number of the China Mobile SIM. */
    public void getPhoneInfo(final String appId, final String appKey, final TokenListener listener) {
        answer(appId, appKey, listener, false);
    }

    /** One-tap login: a token for the app, which its server exchanges for the number. */
    public void loginAuth(final String appId, final String appKey, final TokenListener listener) {
        answer(appId, appKey, listener, true);
    }

    private void answer(final String appId, final String appKey, final TokenListener listener, final boolean login) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                listener.onGetTokenComplete(result(appId, appKey, login));
            }
        }, "cmic-auth").start();
    }

    private JSONObject result(String appId, String appKey, boolean login) {
        JSONObject json = new JSONObject();
        try {
            json.put("operatorType", String.valueOf(operatorType()));
            JSONObject gateway = TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey) || operatorType() != 1
                    ? null : Gateway.get(login ? "token" : "number", appId, appKey);
            if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey)) {
                json.put("resultCode", "1").put("resultDesc", "appid或appkey为空");
            } else if (operatorType() != 1) {
                json.put("resultCode", "2").put("resultDesc", "非移动号码");
            } else if (gateway == null) {
                json.put("resultCode", "3").put("resultDesc", "网络异常");
            } else if (gateway.optInt("result") != 0) {
                json.put("resultCode", String.valueOf(100 + gateway.optInt("result"))).put("resultDesc", gateway.optString("msg"));
            } else {
                json.put("resultCode", "103000").put("resultDesc", "成功");
                json.put("securityphone", gateway.optString("number"));
                if (login) {
                    json.put("token", gateway.optString("token"));
                }
            }
        } catch (JSONException ignored) {
        }
        return json;
    }

    private int operatorType() {
        String op = telephony().getSimOperator();
        if (op == null) {
            return 0;
        }
        switch (op) {
            case "46000": case "46002": case "46004": case "46007": case "46008": case "46020":
                return 1;
            case "46001": case "46006": case "46009":
                return 2;
            case "46003": case "46005": case "46011":
                return 3;
            default:
                return 0;
        }
    }

    private TelephonyManager telephony() {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }
}
