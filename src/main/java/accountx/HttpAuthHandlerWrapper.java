/*
 * Wraps a platform HttpAuthHandler as the listener-side type; of the handler's methods, only
 * cancel is forwarded.
 */
package accountx;

import android.webkit.HttpAuthHandler;

public class HttpAuthHandlerWrapper extends com.qihoo.webkit.HttpAuthHandler {
    private HttpAuthHandler handler;

    public HttpAuthHandlerWrapper(HttpAuthHandler handler) {
        this.handler = handler;
    }

    @Override
    public void cancel() {
        handler.cancel();
    }
}
