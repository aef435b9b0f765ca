// Stand-in for the China Telecom one-tap sign-in SDK (cn.com.chinatelecom.account.api): it reads
// the SIM and the phone's own number from the device and hands out an access code for the app.
package cn.com.chinatelecom.account.api;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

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
        new Thread(new Runnable() {
            @Override
            public void run() {
                listener.onResult(result(code));
            }
        }, "ct-auth").start();
    }

    /** The gateway's signature of the access code with the app secret (hex SHA-256). */
    private String gwAuth(String plain) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest((appSecret + plain).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    private String result(boolean code) {
        JSONObject json = new JSONObject();
        try {
            if (context == null || TextUtils.isEmpty(appId) || TextUtils.isEmpty(appSecret)) {
                return json.put("result", 80001).put("msg", "未初始化").toString();
            }
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String op = tm.getSimOperator();
            if (!"46003".equals(op) && !"46005".equals(op) && !"46011".equals(op)) {
                return json.put("result", 80800).put("msg", "非电信号码").toString();
            }
            @SuppressWarnings("MissingPermission")
            String number = tm.getLine1Number() == null ? "" : tm.getLine1Number().replaceAll("\\D", "");
            if (number.length() < 11) {
                return json.put("result", 80103).put("msg", "无法获取本机号码").toString();
            }
            number = number.substring(number.length() - 11);
            JSONObject data = new JSONObject().put("operatorType", "CT")
                    .put("number", number.substring(0, 3) + "****" + number.substring(7));
            if (code) {
                String plain = appId + ":" + number + ":" + UUID.randomUUID();
                data.put("accessCode", "CT" + Base64.encodeToString(plain.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP | Base64.URL_SAFE));
                data.put("gwAuth", gwAuth(plain));
                data.put("expiredTime", 600);
            }
            return json.put("result", 0).put("msg", "成功").put("data", data).toString();
        } catch (JSONException e) {
            return "";
        }
    }
}
