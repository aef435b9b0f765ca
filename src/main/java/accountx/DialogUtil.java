package accountx;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

import com.qihoo360.accounts.ui.LoadingDialog;

public class DialogUtil {

    public static void dismissDialog(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            if (dialog instanceof LoadingDialog) {
                ((LoadingDialog) dialog).beforeDismiss();
            }
            dialog.dismiss();
        }
    }

    /**
     * Dismissal is skipped when the context is null or its activity is finishing. context must be
     * an Activity, or the cast throws.
     */
    public static void dismissDialogSafely(Context context, Dialog dialog) {
        if (dialog != null && context != null && !((Activity) context).isFinishing() && dialog.isShowing()) {
            if (dialog instanceof LoadingDialog) {
                ((LoadingDialog) dialog).beforeDismiss();
            }
            dialog.dismiss();
        }
    }
}
