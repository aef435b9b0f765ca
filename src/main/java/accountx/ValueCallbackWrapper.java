/*
 * Forwards a received value unchanged, null included, to the wrapped platform callback, and skips
 * the call when that callback is null.
 */
package accountx;

import android.webkit.ValueCallback;

public class ValueCallbackWrapper<T> implements com.qihoo.webkit.ValueCallback<T> {

    private ValueCallback<T> callback;

    public ValueCallbackWrapper(ValueCallback<T> callback) {
        this.callback = callback;
    }

    @Override
    public void onReceiveValue(T value) {
        if (callback != null) {
            callback.onReceiveValue(value);
        }
    }
}
