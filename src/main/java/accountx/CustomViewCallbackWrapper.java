/*
 * Forwards the listener's onCustomViewHidden to the platform callback given to onShowCustomView,
 * with no null check on it.
 */
package accountx;

import android.webkit.WebChromeClient;

public class CustomViewCallbackWrapper implements com.qihoo.webkit.WebChromeClient.CustomViewCallback {
    private WebChromeClient.CustomViewCallback callback;

    public CustomViewCallbackWrapper(WebChromeClient.CustomViewCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onCustomViewHidden() {
        this.callback.onCustomViewHidden();
    }

}
