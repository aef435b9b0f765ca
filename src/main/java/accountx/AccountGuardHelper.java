/*
 * Checks whether the guard app's package is installed and opens a guard link's URL in the browser.
 * A null context gives false or does nothing.
 */
package accountx;

import android.content.Context;

/**
 * The account-guard app that a web page may send the user to (qucsdknotify://Client/goAccountGuard).
 */
public class AccountGuardHelper {

    /**
     * The guard app's package: while it is installed, the guard link opens no page.
     */
    public static final String GUARD_PACKAGE = "com.example.accountguard";

    public static boolean isGuardAvailable(Context context) {
        return context != null && PackageUtils.isPackageInstalled(context, GUARD_PACKAGE);
    }

    /**
     * Opens the page the guard link carries (the guard's own page or its download) in the browser.
     */
    public static void openGuardUrl(Context context, String url) {
        // A null URL is ignored, the same as a null context.
        if (context != null && url != null) {
            WebBrowserLauncher.launch(context, url);
        }
    }
}
