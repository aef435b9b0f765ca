/*
 * Wraps a platform SslErrorHandler as the listener-side type; only cancel is forwarded.
 */
package accountx;

import android.webkit.SslErrorHandler;

public class SslErrorHandlerWrapper extends com.qihoo.webkit.SslErrorHandler {
    SslErrorHandler handler;

    public SslErrorHandlerWrapper(SslErrorHandler handler) {
        this.handler = handler;
    }

    @Override
    public void cancel() {
        handler.cancel();
    }
}
