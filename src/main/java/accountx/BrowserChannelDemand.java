/*
 * Implements ChannelDemand by reading each setting through reflection from a static field on the
 * host's ChannelDemand class, named by a string key. Found values are cached in a shared map, and
 * a per-setting default is returned when the host is not initialized or the field is missing. A
 * few methods combine these values. The two install-time checks compare elapsed seconds since a
 * stored install time against a day count. The decode methods Base64-decode the raw strings, and
 * getFilterChannels splits a decoded comma list. The vendor check reads a system property
 * reflectively.
 */
package accountx;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.qihoo.browser.Common;
import com.qihoo.browser.host.inferfaces.ChannelDemand;
import com.qihoo360.replugin.RePlugin;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class BrowserChannelDemand implements ChannelDemand {

    /**
     * Static, so it is shared by every instance; only found values are stored, so misses are
     * looked up again on each call and can succeed once the host has initialized.
     */
    private static HashMap<String, Object> cache = new HashMap<>();

    /**
     * Returns defaultValue when the host is not initialized, the field reads as null, or
     * reflection throws; null values are never cached.
     */
    private static <T> T getCachedValue(String paramName, T defaultValue) {
        try {
            if (cache.containsKey(paramName))
                return (T) cache.get(paramName);
            if (RePlugin.isHostInitialized()) {
                Object val = Reflect.getStaticFieldValue(RePlugin.getHostClassLoader(),
                        "com.qihoo.browser.util.ChannelDemand", paramName);
                if (val != null) {
                    cache.put(paramName, val);
                    return (T) val;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return defaultValue;
    }

    /**
     * Returns an empty string when the reflective call fails, otherwise whatever
     * SystemProperties.get returns for the key.
     */
    public static String getSystemProperty(String key) {
        String ret = "";
        try {
            Class<?> systemProperties = Class.forName("android.os.SystemProperties");
            Method get = systemProperties.getMethod("get", String.class);
            ret = (String) get.invoke(systemProperties, key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    private static void logError(String context, Throwable throwable) {
        // Logs only when the host's debug flag is on, so failures in the install-time checks are
        // otherwise silent.
        if (Common.debug()) {
            Log.d("ChannelDemand", context, throwable);
        }
    }

    @Override
    public boolean badv() {
        return getCachedValue("badv", false);
    }

    @Override
    public int badvt() {
        return getCachedValue("badvt", 5);
    }

    @Override
    public boolean bai() {
        return getCachedValue("bai", false);
    }

    @Override
    public boolean bcp() {
        return getCachedValue("bcp", false);
    }

    @Override
    public boolean blank() {
        return getCachedValue("blank", false);
    }

    @Override
    public boolean block360Items() {
        return getCachedValue("block360Items", false);
    }

    @Override
    public boolean blockPrivacyDialog() {
        return getCachedValue("blockPrivacyDialog", false);
    }

    @Override
    public boolean bpn() {
        return getCachedValue("bpn", false);
    }

    @Override
    public boolean checkIgnoreAD() {
        try {
            // True only when the flag is on, the day count is positive and fewer than that many
            // days have passed since the stored install time. For example, badvt 5 gives a window
            // of 5 * 86400 = 432000 seconds, so an install 300000 seconds ago returns true. A
            // missing install time reads as 0, which makes the elapsed time the whole epoch, so
            // the result is false.
            if (badv() && badvt() > 0) {
                SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(RePlugin.getHostContext());
                long installTime = sharedPrefs.getLong("browser_install_time", 0);
                // Seconds since the epoch; the comparison assumes the stored install time uses the
                // same unit.
                long currentTime = System.currentTimeMillis() / 1000;
                if (currentTime - installTime < badvt() * 60 * 60 * 24) {
                    return true;
                }
            }
        } catch (Exception e) {
            logError("checkoutIgnoreAutoUpdate", e);

        }
        return false;
    }


    /**
     * Same preferences key that checkIgnoreAD reads inline.
     */
    private static String installTimeKey = "browser_install_time";

    @Override
    public boolean checkoutIgnoreAutoUpdate(Context context) {
        try {
            // throws on a null context, which ends up in the catch below
            context.getResources();

            // Same window rule as checkIgnoreAD but driven by iAU and iAUT; the default of 30 days
            // gives 30 * 86400 = 2592000 seconds.
            if (iAU() && iAUT() > 0) {
                SharedPreferences sharedPrefs =
                        PreferenceManager.getDefaultSharedPreferences(RePlugin.isHostInitialized() ? RePlugin.getHostContext() : context);
                long installTime = sharedPrefs.getLong(installTimeKey, 0);
                long currentTime = System.currentTimeMillis() / 1000;
                if (currentTime - installTime < iAUT() * 60 * 60 * 24) {
                    return true;
                }
            }
        } catch (Exception e) {
            logError("checkoutIgnoreAutoUpdate", e);

        }
        return false;
    }

    @Override
    public boolean cleanTab() {
        return getCachedValue("cleanTab", false);
    }

    @Override
    public String customPrivacyTitle() {
        return getCachedValue("customPrivacyTitle", "");
    }

    @Override
    public String decodeIntent() {
        // An unset value decodes to an empty string, because decoding no input yields no bytes.
        // Input that is not valid Base64 throws IllegalArgumentException to the caller, since
        // nothing here catches it. The bytes are turned into text with the platform default
        // charset.
        return new String(Base64.decode(intent(), Base64.DEFAULT));
    }

    @Override
    public String decodeUrl() {
        // Same decoding as decodeIntent, applied to url().
        return new String(Base64.decode(url(), Base64.DEFAULT));
    }

    @Override
    public String defaultToolbar() {
        return getCachedValue("defaultToolbar", "");
    }

    @Override
    public boolean deleteZhushouGame() {
        return getCachedValue("deleteZhushouGame", false);
    }

    @Override
    public String filterChannel() {
        return getCachedValue("filterChannel", "");
    }

    @Override
    public List<String> getFilterChannels() {
        // Stays an empty ArrayList on every early return and on any exception, so callers get an
        // empty list rather than null.
        List<String> result = new ArrayList<>();
        try {
            if (TextUtils.isEmpty(filterChannel()))
                return result;
            String decoded = new String(Base64.decode(filterChannel(), Base64.DEFAULT));
            if (TextUtils.isEmpty(decoded))
                return result;

            // split drops trailing empty entries, so a decoded "a,b," gives [a, b]; the list comes
            // from Arrays.asList and is therefore fixed-size.
            result = Arrays.asList(decoded.split(","));
        } catch (Exception e) {
        }
        return result;
    }

    @Override
    public boolean iAU() {
        return getCachedValue("iAU", false);
    }


    @Override
    public int iAUT() {
        return getCachedValue("iAUT", 30);
    }

    @Override
    public String improvementUrl() {
        return getCachedValue("improvementUrl", "");
    }

    @Override
    public String intent() {
        return getCachedValue("intent", "");
    }

    @Override
    public boolean iph() {
        return getCachedValue("iph", false);
    }

    @Override
    public boolean isQikuVendor() {
        try {
            String vendorName = getSystemProperty("ro.vendor.name");
            // A failed lookup yields an empty string, which fails the equality test, so false
            // covers both another vendor and a lookup error.
            if (vendorName != null) {
                return "QIKU".equals(vendorName);
            }
        } catch (Exception e) {
        }
        return false;
    }

    @Override
    public String jumpTo() {
        return getCachedValue("jumpTo", "");
    }

    @Override
    public String privacyStatementUrl() {
        return getCachedValue("privacyStatementUrl", "");
    }

    @Override
    public int umcLogoDarkResId() {
        // 0 is returned when the host field is absent, and 0 is never a valid Android resource id.
        return getCachedValue("umcLogoDarkResId", 0);
    }

    @Override
    public int umcLogoResId() {
        return getCachedValue("umcLogoResId", 0);
    }

    @Override
    public String url() {
        return getCachedValue("url", "");
    }

    @Override
    public int urlRepeatCount() {
        return getCachedValue("urlRepeatCount", 0);
    }

    @Override
    public String userDealStatementUrl() {
        return getCachedValue("userDealStatementUrl", "");
    }

    @Override
    public boolean videoXigua() {
        // Reads the host field xiguaTab, not a field named after this method.
        return getCachedValue("xiguaTab", false);
    }
}
