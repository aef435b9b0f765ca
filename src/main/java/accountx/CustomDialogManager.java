/*
 * Shows a dialog whose view and buttons come from a new instance of the class given to
 * setDialogClass, and passes the chosen index to the caller's listener. setDialogClass must be
 * called first. If no class is set, or the class can't be built, showDialog returns null.
 */
package accountx;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup.LayoutParams;

/**
 * Singleton that shows untitled choice dialogs through the configured OptionSheet class.
 */
public class CustomDialogManager {
    private Class<? extends OptionSheet> dialogClass = null;

    private CustomDialogManager() {

    }

    public static CustomDialogManager getInstance() {
        return CustomDialogHolder.instance;
    }

    private static class CustomDialogHolder {
        /**
         * Created once, on the first getInstance call.
         */
        private static final CustomDialogManager instance = new CustomDialogManager();
    }

    public Dialog showDialog(final Activity activity,
                             CharSequence message,
                             final OnDialogClickListener listener,
                             String... buttonText) {
        OptionSheet content = null;
        try {
            // Needs an accessible no-argument constructor. A null dialogClass also throws here,
            // and the failure is dropped silently.
            content = dialogClass.newInstance();
        } catch (Exception e) {
        }
        if (content == null) {
            return null;
        }
        final Dialog dialog = new Dialog(activity, AccountResources.StyleRes.qihoo_accounts_dialog_style);
        dialog.setCanceledOnTouchOutside(false);

        View contentView = content.createView(activity.getLayoutInflater());
        content.showOptions(new OptionSheet.OptionListener() {
            @Override
            public void onOptionSelected(int choice) {
                listener.onClick(dialog, choice);
            }
        }, message, buttonText);
        dialog.setContentView(contentView);
        dialog.getWindow().setLayout(ScreenUtil.getDialogWidth(activity), LayoutParams.WRAP_CONTENT);
        // A finishing activity gets no dialog shown and null returned, even though the dialog was
        // already built.
        if (!activity.isFinishing()) {
            dialog.show();
            return dialog;
        } else {
            return null;
        }

    }

    public void setDialogClass(Class<? extends OptionSheet> dialogContentClass) {
        dialogClass = dialogContentClass;

    }
}
