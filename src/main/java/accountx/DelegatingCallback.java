/*
 * Forwards login results to a delegate LoginBridge. On each status, error or success call it first
 * calls destroyCurrent on the registry, then forwards to the delegate, then drops the delegate.
 * Only the first such result reaches the delegate, but each later one still calls destroyCurrent.
 * onCancel forwards without releasing anything and keeps the delegate.
 */
package accountx;

import java.util.Map;

public class DelegatingCallback implements LoginBridge {
    private AuthPlatformRegistry lifecycle;
    private LoginBridge delegate;

    public DelegatingCallback(AuthPlatformRegistry entry, LoginBridge callback) {
        this.lifecycle = entry;
        this.delegate = callback;
    }

    private void releaseLifecycle() {
        if (lifecycle != null) {
            lifecycle.destroyCurrent();
        }
    }

    @Override
    public void onCancel(String platform) {
        if (delegate != null) {
            delegate.onCancel(platform);
        }
    }

    @Override
    public void onStatus(String platform, int status) {
        releaseLifecycle();
        if (delegate != null) {
            delegate.onStatus(platform, status);
        }
        delegate = null;
    }

    @Override
    public void onError(String platform, int status, AccountException error) {
        releaseLifecycle();
        if (delegate != null) {
            delegate.onError(platform, status, error);
        }
        delegate = null;
    }

    @Override
    public void onSuccess(String platform, int status, Map<String, String> result) {
        releaseLifecycle();
        if (delegate != null) {
            delegate.onSuccess(platform, status, result);
        }
        delegate = null;
    }
}
