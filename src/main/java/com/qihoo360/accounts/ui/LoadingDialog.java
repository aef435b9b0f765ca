/*
 * Loading dialog with an optional auto-close and a back-press hook. A timeout set before show()
 * posts a delayed dismiss on the main thread. beforeDismiss() removes that pending dismiss. A back
 * press goes to the CanceledCallback when one is set.
 */
package com.qihoo360.accounts.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * The "working..." dialog of the login pages. It may close itself after a timeout, and a back
 * press on it (it is not cancelable) goes to its CanceledCallback, which decides whether to
 * dismiss it.
 */
public class LoadingDialog extends Dialog {

    /**
     * Told of a back press on the dialog.
     */
    public interface CanceledCallback {
        void onCancel(Dialog dialog);
    }

    /**
     * Bound to the main looper, so the timed dismiss always runs on the UI thread whichever thread
     * created the dialog.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            // The dialog may already have been dismissed by other code, so the timer closes it
            // only while it is still showing.
            if (isShowing()) {
                dismiss();
            }
        }
    };
    private long timeout;
    private CanceledCallback canceledCallback;

    public LoadingDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Closes the dialog this many milliseconds after it is shown.
     */
    public void setTimeout(long millis) {
        timeout = millis;
    }

    public void setCanceledCallback(CanceledCallback callback) {
        canceledCallback = callback;
    }

    @Override
    public void show() {
        super.show();
        // A timeout of zero or less means no auto-close. setTimeout must be called before show()
        // to have any effect on that show.
        if (timeout > 0) {
            // Each show() posts another delayed close. removeCallbacks in beforeDismiss drops
            // every pending one at once.
            handler.postDelayed(timeoutTask, timeout);
        }
    }

    /**
     * Stops the timeout before the dialog is dismissed.
     */
    public void beforeDismiss() {
        // dismiss() itself does not cancel the timer, so callers run this first. Otherwise a
        // leftover timeout can close the dialog early if it is shown again within that time.
        handler.removeCallbacks(timeoutTask);
    }

    @Override
    public void onBackPressed() {
        // When a callback is set, the back press never dismisses the dialog by itself; the
        // callback has to call dismiss().
        if (canceledCallback != null) {
            canceledCallback.onCancel(this);
        } else {
            super.onBackPressed();
        }
    }
}
