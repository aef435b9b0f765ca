package accountx;

import android.content.Context;

/**
 * Passes its context and code unchanged to VerifyManager.dispatchNetworkRequest when run.
 */
public final class StartRunnable implements Runnable {
    public final Context context;
    public final int code;

    public StartRunnable(Context context, int code) {
        this.context = context;
        this.code = code;
    }

    @Override
    public void run() {
        VerifyManager.dispatchNetworkRequest(this.context, this.code, 1002);
    }
}
