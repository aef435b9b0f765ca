// Stand-in for a China Telecom SDK internal (cn.com.chinatelecom.account.api.c.c): int settings in
// the SDK's SharedPreferences.
package cn.com.chinatelecom.account.api.c;

import android.content.Context;

public class c {
    private static final String PREFS = "ct_account_api_sdk";

    public static void a(Context context, String key, int value) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putInt(key, value).apply();
    }

    public static int b(Context context, String key, int defValue) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getInt(key, defValue);
    }
}
