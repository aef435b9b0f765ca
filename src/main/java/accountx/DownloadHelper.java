/*
 * Checks for the account guard app and fetches it; isInstalled defers to AccountGuardHelper.
 */
package accountx;

import android.content.Context;

/**
 * The app that an account needing an upgrade (errno 155000) is sent to download. The server
 * names only the download address; the app is the account guard.
 */
public class DownloadHelper {

    public static boolean isInstalled(Context context) {
        return AccountGuardHelper.isGuardAvailable(context);
    }

    /**
     * Hands the address to the browser, which downloads it.
     */
    public static void download(Context context, String url) {
        // A null context or a null or empty address does nothing and reports no error.
        if (context != null && url != null && url.length() > 0) {
            WebBrowserLauncher.launch(context, url);
        }
    }
}
