/*
 * Wraps a platform ClientCertRequest as the listener-side type; cancel reaches the platform only
 * on Lollipop (API 21) and later, and does nothing below that.
 */
package accountx;

import android.os.Build;
import android.webkit.ClientCertRequest;

public class ClientCertRequestWrapper extends com.qihoo.webkit.ClientCertRequest {
    private ClientCertRequest request;

    public ClientCertRequestWrapper(ClientCertRequest request) {
        this.request = request;
    }

    @Override
    public void cancel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            request.cancel();
        }
    }
}
