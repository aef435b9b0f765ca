/*
 * Gathers device and app identifiers (serial number, MAC address, IMEI, IMSI, SIM serial, Android
 * ID, app version and label, screen metrics) and derives two MD5-based identifiers from them. Each
 * raw getter swallows failures and returns a fallback instead of throwing. getDeviceFingerprint
 * keeps its hash in a private SharedPreferences file. getDeviceIdHash, appVersion and appName are
 * cached in static fields for the life of the process. None of these caches is synchronized, so
 * concurrent first calls may each compute the value.
 */
package accountx;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Method;

public class DeviceInfo {

    /**
     * Cached result of getDeviceIdHash. Null or "" means not yet computed.
     */
    private static String deviceIdHash;

    public static String getSerialNumber() {
        String serial = "";
        try {
            // Reads the ro.serialno system property by reflection on android.os.SystemProperties.
            // Any reflective failure leaves the "" default.
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class);
            serial = (String) get.invoke(c, "ro.serialno");
        } catch (Exception ignored) {
        }
        // On API 26 and later, an empty result falls back to Build.getSerial, also called by
        // reflection. If that call throws, for example without the needed permission, the earlier
        // value is kept.
        if(TextUtils.isEmpty(serial) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                Class<?> c = Class.forName("android.os.Build");
                Method get = c.getMethod("getSerial");
                serial = (String) get.invoke(null);
            }
            catch (Exception ignored){

            }
        }
        return serial;
    }


    /**
     * Process-wide caches filled lazily by getAppVersion and getAppName. An empty value is treated
     * as unset and is fetched again on the next call.
     */
    public static String appVersion;
    public static String appName;

    /**
     * App VersionName
     */
    public static final String getAppVersion(Context context) {
        if (TextUtils.isEmpty(appVersion)) {
            appVersion = AppInfoUtils.getVersionName(context, context.getPackageName());
        }
        return appVersion;
    }


    public static String getMacAddress() {
        String macSerial = null;
        try {
            if (new File("sys/class/net/wlan0/address")
                    .exists()) {
                FileInputStream fis = new FileInputStream("sys/class/net/wlan0/address");
                // A single read of up to 8192 bytes is taken as the whole file content.
                byte[] buffer = new byte[8192];
                int byteCount = fis.read(buffer);
                if (byteCount > 0) {
                    macSerial = new String(buffer, 0, byteCount, "utf-8");
                }
                fis.close();
            }

            // Falls back to eth0 when wlan0 is absent or empty. If eth0 is missing too,
            // FileInputStream throws and the catch below leaves an empty string as the result.
            if (macSerial == null || macSerial.length() == 0) {
                FileInputStream fis = new FileInputStream("sys/class/net/eth0/address");
                byte[] buffer = new byte[8192];
                int byteCount = fis.read(buffer);
                if (byteCount > 0) {
                    macSerial = new String(buffer, 0, byteCount, "utf-8");
                }
                fis.close();
            }

            if (macSerial == null || macSerial.length() == 0) {
                return "";
            }
            // Strips one trailing newline, so "aa:bb:cc:dd:ee:ff\n" becomes "aa:bb:cc:dd:ee:ff".
            if (macSerial.endsWith("\n")) {
                macSerial = macSerial.substring(0, macSerial.length() - 1);
            }
        } catch (Exception ignored) {
        }
        if (TextUtils.isEmpty(macSerial)) {
            macSerial = "";
        }

        return macSerial;
    }

    /**
     * App Name
     */
    public static final String getAppName(Context context) {
        if (TextUtils.isEmpty(appName)) {
            appName = AppInfoUtils.getAppLabel(context, context.getPackageName());
        }
        return appName;
    }


    /**
     * 由IMEI、Android ID和序列号生成设备指纹（MD5），生成后缓存
     *
     */
    public static String getDeviceFingerprint(Context context) {
        // A stored hash short-circuits everything. The fingerprint therefore stays fixed after the
        // first call, even if the underlying identifiers change, until the app's data is cleared.
        SharedPreferences sp = context.getSharedPreferences("82CFE0C35829BE9D67E08925EC816654",
                Context.MODE_PRIVATE);
        String str = sp.getString("item1", "");
        if (!TextUtils.isEmpty(str)) {
            return str;
        }

        // IMEI, Android ID and serial are joined with no separator. A null part is appended as the
        // text "null". For example, IMEI "" + ID "abc" + serial "123" hashes "abc123".
        String imei = getImei(context);
        String androidId = getAndroidId(context);
        String serialNumber = getSerialNumber();
        StringBuffer sb = new StringBuffer("");
        sb.append(imei);
        sb.append(androidId);
        sb.append(serialNumber);
        str = HashUtil.md5(sb.toString());
        // commit writes synchronously, so the first call blocks on disk I/O.
        sp.edit().putString("item1", str).commit();
        return HashUtil.md5(sb.toString());
    }

    public static String getAndroidId(Context context) {
        String str = "";
        try {
            // Reads the android_id key through Settings.System. A null from the lookup is returned
            // unchanged, and a thrown error gives "".
            str = Settings.System.getString(context.getContentResolver(), "android_id");
        } catch (Throwable e) {
        }
        return str;
    }

    /**
     * 获取device id 的 hash
     */
    public static String getDeviceIdHash(Context context) {
        // Computed once per process. An empty result is not treated as final, so the next call
        // tries again.
        if (deviceIdHash == null || "".equals(deviceIdHash)) {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String deviceId = null;
            try {
                // getDeviceId can throw, for example without phone-state permission or with a null
                // TelephonyManager. The app's uid, as a decimal string, is then used instead.
                deviceId = tm.getDeviceId();
            } catch (Throwable e) {
                try {
                    deviceId = Integer.toString(context.getApplicationInfo().uid);
                } catch (Throwable e1) {
                }
            }
            // A null or empty id, for example on a device without telephony, falls through to the
            // MAC address.
            if (TextUtils.isEmpty(deviceId)) {
                deviceId = getMacAddress();
            }
            // Only a non-empty id is hashed, so the cached value is either "" or the md5 hex
            // string.
            if (TextUtils.isEmpty(deviceId)) {
                deviceId = "";
            } else {
                deviceId = HashUtil.md5(deviceId);
            }
            deviceIdHash = deviceId;
        }
        return deviceIdHash;
    }

    public static String getImei(Context context) {
        try {
            TelephonyManager mTelephonyMgr;
            mTelephonyMgr = (TelephonyManager) context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
            // Both a null or empty id and any thrown error become "", so callers cannot tell
            // missing permission from absent telephony.
            String imei = mTelephonyMgr.getDeviceId();
            if (TextUtils.isEmpty(imei)) {
                imei = "";
            }
            return imei;
        }
        catch (Throwable e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 取得imsi
     */
    public static String getImsi(Context context) {
        try {
            TelephonyManager mTelephonyMgr;
            mTelephonyMgr = (TelephonyManager) context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
            // Same contract as getImei: null, empty and any thrown error all become "".
            String imsi = mTelephonyMgr.getSubscriberId();
            if (TextUtils.isEmpty(imsi)) {
                imsi = "";
            }

            return imsi;
        } catch (Throwable e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String getSimSerial(Context context) {
        try {
            TelephonyManager mTelephonyMgr;
            mTelephonyMgr = (TelephonyManager) context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
            // Same contract as getImei: null, empty and any thrown error all become "".
            String simSerial = mTelephonyMgr.getSimSerialNumber();
            if (TextUtils.isEmpty(simSerial)) {
                simSerial = "";
            }

            return simSerial;
        } catch (Throwable e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 获取当前屏幕宽度(px)
     *
     * @param context 上下文
     * @return 屏幕宽度(px)
     */
    public static float getScreenWidth(Context context) {
        // The pixel size comes from the Context's current DisplayMetrics, so it follows the
        // resource configuration, such as orientation. The int is widened to float.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * 获取当前屏幕高度(px)
     *
     * @param context 上下文
     * @return 屏幕高度(px)
     */
    public static float getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * 获取当前屏幕的密度
     *
     * @param context 上下文
     * @return 屏幕密度
     */
    public static float getScreenDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }
}
