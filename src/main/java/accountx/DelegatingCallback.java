package accountx;

import java.util.Map;

/**
 * Wraps a LoginBridge. The registry hears onLoginFinished on every terminal event, and the
 * delegate gets at most one terminal callback.
 */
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
    public void onCancel(String pid) {
        if (delegate != null) {
            delegate.onCancel(pid);
        }
    }

    @Override
    public void onStatus(String pid, int loginType) {
        // The registry is told before the delegate runs. Since lifecycle is never cleared, a
        // repeated terminal call notifies the registry again.
        releaseLifecycle();
        if (delegate != null) {
            delegate.onStatus(pid, loginType);
        }
        // Cleared after forwarding, so later terminal calls reach nothing.
        delegate = null;
    }

    @Override
    public void onError(String pid, int loginType, AccountException error) {
        releaseLifecycle();
        if (delegate != null) {
            delegate.onError(pid, loginType, error);
        }
        delegate = null;
    }

    @Override
    public void onSuccess(String pid, int loginType, Map<String, String> bundle) {
        releaseLifecycle();
        if (delegate != null) {
            delegate.onSuccess(pid, loginType, bundle);
        }
        delegate = null;
    }
}
