/*
 * Asks the core provider, through a generic invoke taking a numeric id and a Bundle, whether it
 * accepts this SDK's version code and name; any failure of the call is folded into a null reply.
 */
package accountx;

import android.os.Bundle;

import com.qihoo.webkit.CoreProvider;

public class WebViewBridge {
    private static Object callProvider(int callId, Bundle args) {
        try {
            return CoreProvider.getInstance() != null ? CoreProvider.getInstance().invoke(callId, args) : null;
        } catch (AbstractMethodError e) {
            return null;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * False without a provider, true when the call yields null, otherwise the provider's Boolean
     * answer.
     */
    public static boolean isCompatible() {
        boolean compatible = true;
        if (CoreProvider.getInstance() == null) {
            return false;
        }
        Bundle args = new Bundle();
        args.putInt("sdk_int", SdkVersion.versionCode);
        args.putString("sdk_ver", SdkVersion.versionName);
        Object reply = callProvider(257, args);
        if (reply != null) {
            compatible = ((Boolean) reply).booleanValue();
        }
        return compatible;
    }
}
