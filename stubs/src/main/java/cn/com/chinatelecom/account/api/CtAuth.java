// Stand-in for the China Telecom one-tap sign-in SDK (cn.com.chinatelecom.account.api): it checks
// the SIM on the device and asks the carrier's gateway (stub.server.Carriers) for the masked number
// and for an access code for the configured app.
package cn.com.chinatelecom.account.api;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import org.json.JSONException;
import org.json.JSONObject;

import stub.carrier.Gateway;

public class CtAuth {
    private static final CtAuth INSTANCE = new CtAuth();
    private Context context;
    private String appId;
    private String appSecret;

    public static CtAuth getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String appId, String appSecret, Object logger) {
        this.context = context.getApplicationContext();
        this.appId = appId;
        this.appSecret = appSecret;
    }

    /** Pre-login: the operator and the masked number. */
    public void requestPreLogin(Object config, ResultListener listener) {
        answer(listener, false);
    }

    /** Pre-code: the access code and gateway auth that the app's server exchanges for the number. */
    public void requestPreCode(Object config, ResultListener listener) {
        answer(listener, true);
    }

    private void answer(final ResultListener listener, final boolean code) {
        final String id = appId;
        final String secret = appSecret;
        new Thread(new Runnable() {
            @Override
            public void run() {
                listener.onResult(result(id, secret, code));
            }
        }, "ct-auth").start();
    }

    private String result(String id, String secret, boolean code) {
        JSONObject json = new JSONObject();
        try {
            if (context == null || TextUtils.isEmpty(id) || TextUtils.isEmpty(secret)) {
                return json.put("result", 1).put("msg", "未初始化").toString();
            }
            String op = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSimOperator();
            if (!"46003".equals(op) && !"46005".equals(op) && !"46011".equals(op)) {
                return json.put("result", 2).put("msg", "非电信号码").toString();
            }
            JSONObject gateway = Gateway.get(code ? "token" : "number", id, secret);
            if (gateway == null) {
                return json.put("result", 3).put("msg", "网络异常").toString();
            } else if (gateway.optInt("result") != 0) {
                return json.put("result", 100 + gateway.optInt("result")).put("msg", gateway.optString("msg")).toString();
            }
            JSONObject data = new JSONObject().put("operatorType", "CT").put("number", gateway.optString("number"));
            if (code) {
                data.put("accessCode", gateway.optString("token"));
                data.put("gwAuth", gwAuth(secret, gateway.optString("token")));
            }
            return json.put("result", 0).put("msg", "成功").put("data", data).toString();
        } catch (JSONException e) {
            return "";
        }
    }

    /** The gateway's signature of the access code with the app secret (hex SHA-256). */
    private static String gwAuth(String secret, String accessCode) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest((secret + accessCode).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
