/*
 * Two static helpers for web pages: createBundle packs the title and address for the in-sheet
 * page, and launch hands the address to whatever activity handles ACTION_VIEW.
 */
package accountx;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * Web pages: the arguments of the in-sheet WebViewFragment, and the external browser.
 */
public class WebBrowserLauncher {

    /**
     * The "title" and "url" that WebViewFragment loads.
     */
    public static Bundle createBundle(String title, String url) {
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("url", url);
        return bundle;
    }

    /**
     * Opens the address in the device's browser; false when nothing can show it.
     */
    public static boolean launch(Context context, String url) {
        // Returns false only when no activity resolves the intent; any other exception from
        // startActivity propagates to the caller.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // Needed because context may be an application context, which can start activities
            // only in a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            LogWrapper.warn("WebBrowserLauncher", "no browser for " + url, e);
            return false;
        }
    }
}
