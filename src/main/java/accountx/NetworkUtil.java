/*
 * Reports whether any network the ConnectivityManager lists is in the CONNECTED state; a missing
 * service, an exception or a null list all yield false.
 */
package accountx;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {
	public static boolean isNetworkConnected(Context context) {
		try {
			ConnectivityManager connManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connManager == null)
				return false;

			boolean connected = false;
			NetworkInfo[] info = null;
			try {
				info = connManager.getAllNetworkInfo();
			} catch (Exception e) {
			}

			if (info != null) {
				// Stops at the first connected entry; for DISCONNECTED then CONNECTED, it returns
				// true on the second.
				for (int i = 0; i < info.length; i++) {
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						connected = true;
						break;
					}
				}
			}

			return connected;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
}
