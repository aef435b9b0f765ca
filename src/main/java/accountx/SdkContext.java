/*
 * Builds and holds the process-wide key that SharedPrefsAccountStore encrypts with. initKey joins
 * a decoded prefix with 12 hex characters from an MD5 over a decoded seed plus the app's uid. It
 * caches the result in the static key field and never rebuilds a non-empty key, so it must run
 * before key is read.
 */
package accountx;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import java.io.UnsupportedEncodingException;

/**
 * sdk上下文常量
 */
public class SdkContext {

    /**
     * Empty until initKey runs, and treated as unset while empty.
     */
    public static String key = "";

    private static String encodedPrefix = "dmRKe0FbcmpjLEZYSEEyeGRtUktlMEZiY21wakxFWllTRUV5ZUdOdmJuUmxiblE2THk5emJYTXZkRVUwWG05TGN6bEJXVE5XZVhFamF0RTReb0tzOUFZM1Z5cSNp";
    private static String encodedFallback = "ZjM0WFprUlZVd1dHMDVUR283VzR4VW82MXhWZFBMcHlHfXY2Ry9mQTM4";
    private static String encodedSeed = "ZjM0WFprUlZVd1dHMDVUR081ZmE0eGJPVW82MXhWZFBMcHlHfXY2Ry9mQTM4";

    /**
     * Base64 解码后去掉首尾各16个字符
     */
    public static String decryptString(String value) {

        // The value is Base64-decoded with NO_WRAP, then its first and last 16 characters are cut.
        // For example, a 40-character decoded string keeps characters 16 to 23.
        if (TextUtils.isEmpty(value)) {
            return "";
        }

        String out = "";

        try {
            out = new String(Base64.decode(value, Base64.NO_WRAP), "UTF-8");

            out = out.substring(16, out.length() - 16);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return out;
    }

    public static final void initKey(Context context) {
        if (!TextUtils.isEmpty(key)) {
            return;
        }

        String pre = decryptString(encodedPrefix);
        // The uid feeds the hash, so a different uid derives a different suffix.
        int uid = context.getApplicationInfo().uid;
        String suffix = decryptString(encodedSeed) + uid;
        suffix = HashUtil.md5(suffix);
        // md5 returns 32 hex characters, or "" on failure. Characters 2 to 13 form a 12-character
        // suffix, and an empty hash falls back to a fixed decoded value.
        if (suffix.length() >= 14) {
            suffix = suffix.substring(2, 14);
        } else {
            suffix = decryptString(encodedFallback);
        }

        key = pre + suffix;
    }

}
