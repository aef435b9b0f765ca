/*
 * Wraps a platform PermissionRequest as the listener-side type; deny reaches the platform only on
 * Lollipop (API 21) and later, and does nothing below that.
 */
package accountx;

import android.os.Build;
import android.webkit.PermissionRequest;

public class PermissionRequestWrapper extends com.qihoo.webkit.PermissionRequest {
    private PermissionRequest request;
    public PermissionRequestWrapper(PermissionRequest request) {
        this.request = request;
    }

    @Override
    public void deny() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            request.deny();
        }
    }
}
