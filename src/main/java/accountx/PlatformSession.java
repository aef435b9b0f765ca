/*
 * Base for one platform's login: HandlerManager creates it and calls init, then authorize starts a
 * login that reports through the given LoginBridge.
 */
package accountx;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public abstract class PlatformSession {
    protected Context context;
    protected PlatformConfig config;

    public abstract void authorize(Activity activity, LoginBridge listener);

    public void init(Context ctx, PlatformConfig config) {
        this.context = ctx;
        this.config = config;
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        //override it if you need.
    }

    /**
     * 销毁授权
     */
    public void destroy() {
        // AuthPlatformRegistry catches this, so a subclass without destroy only prints a stack
        // trace.
        throw new RuntimeException("You must implementation destroy method at your handler.");
    }
}
