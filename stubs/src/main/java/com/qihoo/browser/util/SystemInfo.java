package com.qihoo.browser.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.qihoo360.replugin.RePlugin;

import java.security.MessageDigest;
import java.util.UUID;

/**
 * Stand-in for the host app's device and install identity, which the plug-in reads by reflection:
 * the channel from the host's manifest meta-data "CHANNEL", an install UUID kept in the host's
 * preferences, the device's IMEI and ANDROID_ID, and a verify id hashed from them.
 */
public class SystemInfo {

    public static String getChannel() {
        try {
            Context host = RePlugin.getHostContext();
            ApplicationInfo info = host.getPackageManager().getApplicationInfo(host.getPackageName(),
                    PackageManager.GET_META_DATA);
            String channel = info.metaData == null ? null : info.metaData.getString("CHANNEL");
            return channel == null ? "" : channel;
        } catch (Exception e) {
            return "";
        }
    }

    public static synchronized String getUUID() {
        SharedPreferences prefs = RePlugin.getHostContext().getSharedPreferences("host_system_info", 0);
        String uuid = prefs.getString("uuid", null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            prefs.edit().putString("uuid", uuid).apply();
        }
        return uuid;
    }

    public static String getImei(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getAndroidId() {
        String id = Settings.Secure.getString(RePlugin.getHostContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public static String getVerifyId() {
        String source = getImei(RePlugin.getHostContext()) + getAndroidId() + getUUID();
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(source.getBytes("UTF-8"))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
