/*
 * Tests the device brand or manufacturer string against fixed names, ignoring case.
 */
package accountx;

import android.os.Build;

public class VendorUtil {

    public static boolean flag;

    public static boolean isXiaomi() {
        // Uses MANUFACTURER, while the other checks use BRAND.
        return Build.MANUFACTURER.equalsIgnoreCase("Xiaomi");
    }

    public static boolean isHuaweiOrHonor() {
        return Build.BRAND.equalsIgnoreCase("Huawei")
                || Build.BRAND.equalsIgnoreCase("Honor");
    }

    public static boolean isVivo() {
        return Build.BRAND.equalsIgnoreCase("vivo");
    }

    public static boolean isOppo() {
        return Build.BRAND.equalsIgnoreCase("OPPO");
    }

}
