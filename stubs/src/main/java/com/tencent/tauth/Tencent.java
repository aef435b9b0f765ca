// Stand-in for the QQ sign-in SDK (com.tencent.tauth.Tencent): login asks the QQ app (or, without
// it, a login page on a placeholder host) for the app's authorisation with startActivityForResult;
// the answer comes back through the host's onActivityResult to onActivityResultData, which reads
// QQ's JSON reply.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {
    public static final int REQUEST_LOGIN = 0x7101;
    /** Extra of QQ's answer holding its JSON reply. */
    public static final String KEY_RESPONSE = "qq_reply";
    private static final String QQ_PACKAGE = "com.tencent.mobileqq";

    private final String appId;
    private final Context context;

    private Tencent(String appId, Context context) {
        this.appId = appId;
        this.context = context.getApplicationContext();
    }

    public static Tencent createInstance(String appId, Context context) {
        // A new Tencent on every call, where the SDK's createInstance keeps one instance and hands
        // it back while the app id stays the same.
        return new Tencent(appId, context);
    }

    /** Whether the QQ app is there to log in with (SSO). */
    public boolean a(Activity activity) {
        try {
            activity.getPackageManager().getPackageInfo(QQ_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Login through the QQ app. */
    public int a(Activity activity, String scope, IUiListener listener) {
        Intent intent = new Intent("com.tencent.mobileqq.action.LOGIN").setPackage(QQ_PACKAGE);
        return start(activity, intent, scope, listener);
    }

    /** Login through a web page, when the app is missing. */
    public int b(Activity activity, String scope, IUiListener listener) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://login.qq.example/authorize?client_id=" + appId + "&scope=" + scope));
        return start(activity, intent, scope, listener);
    }

    private int start(Activity activity, Intent intent, String scope, IUiListener listener) {
        intent.putExtra("appid", appId).putExtra("scope", scope).putExtra("pkg", context.getPackageName());
        try {
            activity.startActivityForResult(intent, REQUEST_LOGIN);
            return 0;
        } catch (RuntimeException e) {
            listener.onError(new UiError(-6, "无法启动登录", e.getMessage()));
            return -1;
        }
    }

    /** Hands QQ's answer to the listener; false when the result is not QQ's. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != REQUEST_LOGIN) {
            return false;
        }
        String response = data == null ? null : data.getStringExtra(KEY_RESPONSE);
        if (resultCode != Activity.RESULT_OK || response == null) {
            listener.onCancel();
            return true;
        }
        try {
            JSONObject json = new JSONObject(response);
            int ret = json.optInt("ret", -1);
            if (ret == 0) {
                listener.onComplete(json);
            } else {
                listener.onError(new UiError(ret, json.optString("msg"), response));
            }
        } catch (JSONException e) {
            listener.onError(new UiError(-4, "返回数据格式错误", response));
        }
        return true;
    }
}
