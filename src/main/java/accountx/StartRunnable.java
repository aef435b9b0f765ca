package accountx;

import android.content.Context;

/**
 * Passes its context, code and request type unchanged to VerifyManager.dispatchNetworkRequest
 * when run; the type is 1002 (login) unless given.
 */
public final class StartRunnable implements Runnable {
    public final Context context;
    public final int code;
    public final int type;

    public StartRunnable(Context context, int code) {
        this(context, code, 1002);
    }

    public StartRunnable(Context context, int code, int type) {
        this.context = context;
        this.code = code;
        this.type = type;
    }

    @Override
    public void run() {
        VerifyManager.dispatchNetworkRequest(this.context, this.code, this.type);
    }
}
