/*
 * Keeps at most one shared progress dialog in a static field. showProgressDialog does nothing
 * while one is held; dismissProgressDialog, a cancel or a dismiss clears the field so the next
 * call can show a new one. Both static entry points synchronize on the class.
 */
package accountx;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;

/**
 * 通用的进度条
 *
 */
public class ProgressDialogs {
    private static Dialog progressDialog;

    /**
     * Returns a new dialog without storing it, so dismissProgressDialog never sees it.
     */
    public static Dialog createProgressDialog(Context ctx, boolean cancelable) {
        Dialog dlg = new Dialog(ctx, AccountResources.StyleRes.qihoo_accounts_dialog_style);
        dlg.setContentView(LayoutInflater.from(ctx).inflate(AccountResources.LayoutRes.qihoo_account_progress_dialog, null));
        dlg.setCancelable(cancelable);
        return dlg;
    }

    public static synchronized void dismissProgressDialog() {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                try {
                    // Errors from dismiss are swallowed, and the field is cleared whether or not
                    // the dialog was showing.
                    progressDialog.dismiss();
                } catch (Exception ignore) {
                }
            }
            progressDialog = null;
        }
    }

    public static synchronized void showProgressDialog(Context context, boolean cancelable,
                                                       final DialogInterface.OnCancelListener listener) {
        if (progressDialog == null) {
            try {
                progressDialog = createProgressDialog(context, cancelable);
                if (cancelable) {
                    progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface di) {
                            if (listener != null) {
                                listener.onCancel(di);
                            }
                            // Cleared only if the field still holds this dialog, so a newer dialog
                            // shown since then isn't lost.
                            if (progressDialog == di) {
                                progressDialog = null;
                            }
                        }
                    });
                }
                progressDialog.show();
                // Set after show, so any dismissal clears the field, including one the caller
                // triggers directly.
                progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface di) {
                        if (progressDialog == di) {
                            progressDialog = null;
                        }
                    }
                });
            } catch (Exception ignore) {
            }
        }
    }
}
