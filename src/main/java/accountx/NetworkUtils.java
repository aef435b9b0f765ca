/*
 * Reports whether any network known to ConnectivityManager is connected or still connecting. It
 * returns false when the service is missing, the list is null, or any call throws.
 */
package accountx;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

    public static boolean isNetworkAvailable(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                NetworkInfo[] networkInfos = cm.getAllNetworkInfo();
                if (networkInfos != null) {
                    for (NetworkInfo net : networkInfos) {
                        // A network that is still connecting counts as available, so true does not
                        // promise that traffic can flow yet.
                        if (net.isConnectedOrConnecting()) {
                            return true;
                        }
                    }
                }
            }
        } catch (Throwable e) {
        }
        return false;
    }

}
