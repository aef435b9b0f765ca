/*
 * Keeps one process-wide registry that runs a single authorization at a time. registerPlatform
 * stores a config and a session class under a key. authorize ends the previous key's session,
 * wraps the caller's listener and starts the new key's session. handleActivityResult and cancel go
 * to whichever key is current. Sessions come from HandlerManager, which re-runs init on every
 * lookup.
 */
package accountx;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class AuthPlatformRegistry {

    private static AuthPlatformRegistry instance;
    private LoginBridge mListener = null;
    private String mCurrentPlatform = null;

    public static synchronized AuthPlatformRegistry getInstance(Context context) {
        if (instance == null || instance.handlerManager == null) {
            instance = new AuthPlatformRegistry(context);
        }
        return instance;
    }

    private Context appContext;
    private HandlerManager handlerManager;

    private AuthPlatformRegistry(Context context) {
        // Stores the application context, so the singleton does not hold the activity or service
        // that was passed in.
        this.appContext = context.getApplicationContext();
        this.handlerManager = new HandlerManager(appContext);
    }

    public PlatformSession getHandler(String key) {
        if (handlerManager != null) {
            return handlerManager.getHandler(key);
        }
        return null;
    }

    public void preloadHandlers() {
        if (handlerManager != null) {
            handlerManager.preloadHandlers();
        }
    }

    /**
     * With no current key (before any authorize, or after reset) the lookup finds nothing and the
     * result is dropped.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        PlatformSession handler = getHandler(mCurrentPlatform);
        if (handler != null) {
            handler.handleActivityResult(requestCode, resultCode, data);
        }
    }

    public void authorize(final Activity activity, String key, final LoginBridge listener) {
        // Ends any earlier authorization before the current key and listener are replaced.
        destroyCurrent();
        mCurrentPlatform = key;
        mListener = new DelegatingCallback(this, listener);
        PlatformSession handler = getHandler(key);
        if (handler == null) {
            // No session for the key: the error goes through the same wrapped listener, with
            // status 3, category 30000 and code 35002.
            mListener.onError(key, 3, new AccountException(30000, 35002, key + " not be configed."));
        } else {
            handler.authorize(activity, mListener);
        }
    }

    public void registerPlatform(String key, PlatformConfig config, String handlerClassName, boolean createNew) {
        // force is false, so the first config registered for a key is kept and later ones are
        // ignored.
        PlatformConfigRegistry.register(key, config, false);
        handlerManager.registerHandler(key, handlerClassName, createNew);
    }

    public void cancel() {
        if (mListener != null) {
            mListener.onCancel(mCurrentPlatform);
        }
    }

    public void reset() {
        destroyCurrent();
    }

    public void destroyCurrent() {
        if(mCurrentPlatform != null) {
            PlatformSession handler = this.getHandler(mCurrentPlatform);
            if(handler != null) {
                try {
                    // Caught because PlatformSession.destroy throws unless the subclass overrides
                    // it.
                    handler.destroy();
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        }
        mCurrentPlatform = null;
        mListener = null;
    }
}
