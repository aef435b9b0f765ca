/*
 * Returns the SIM subscriber ID, or null when telephony is unavailable or access is not permitted.
 */
package accountx;

import android.content.Context;
import android.telephony.TelephonyManager;

public class SimUtils {
    public static String getSubscriberId(Context context) {
        String subscriberId = null;
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            try {
                // Without the required permission this throws SecurityException, which is mapped
                // to null.
                subscriberId = telephonyManager.getSubscriberId();
            } catch (SecurityException e) {
                subscriberId = null;
            }
        }
        return subscriberId;
    }
}
