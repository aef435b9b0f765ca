/*
 * Relays package removals to a ResultCallback. register installs a receiver for
 * ACTION_PACKAGE_REMOVED on the package data scheme, and each removal that is not part of a
 * replace is handed on as event 3. unregister works on the same receiver object.
 */
package accountx;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

/**
 * Tells the account service of packages leaving the device (event 3 with the package name), so
 * their sessions go.
 */
public class ServiceConnector {

    public interface ResultCallback {
        void onResult(int event, String packageName);
    }

    private final ResultCallback callback;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Uri uri = intent.getData();
            // EXTRA_REPLACING is true when the removal is the first half of an update, so an app
            // update is not reported as a removal.
            if (uri != null && !intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
                // For a package: URI the scheme-specific part is the bare package name, e.g.
                // package:com.example.app gives com.example.app.
                callback.onResult(3, uri.getSchemeSpecificPart());
            }
        }
    };

    public ServiceConnector(ResultCallback callback) {
        this.callback = callback;
    }

    public void register(Context context) {
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_REMOVED);
        filter.addDataScheme("package");
        context.registerReceiver(receiver, filter);
    }

    public void unregister(Context context) {
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so calling this twice or before register is ignored.
        try {
            context.unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
        }
    }
}
