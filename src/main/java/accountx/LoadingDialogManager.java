/*
 * Builds and shows a loading dialog whose layout comes from a new instance of the
 * LoadingDialogContent class set by setDialogClass, with text chosen by a numeric flag. The plain
 * variant lets the user cancel and reports that to an OnCancelListener. The callback variant
 * blocks cancelling, can attach a CanceledCallback and, for flag 4 only, a timeout. Both catch
 * every exception, including a missing class, and return null. Both also return null without
 * showing the dialog when the activity is finishing.
 */
package accountx;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.TextView;

import com.qihoo360.accounts.ui.LoadingDialog;

/**
 * 创建、显示加载对话框的管理器
 */
public class LoadingDialogManager {

    /**
     * Null until setDialogClass runs; both show methods then fail inside their try and return
     * null.
     */
    private Class<? extends LoadingDialogContent> dialogClass = null;

    private LoadingDialogManager() {

    }

    /**
     * 显示加载的dialog
     */
    public LoadingDialog showLoadingDialog(Activity activity, int flag, DialogInterface.OnCancelListener listener) {
        try {
            final LoadingDialogContent dialogContent = dialogClass.newInstance();
            // The message view is fetched only after createView has built the layout, so
            // setLoadingText writes into that new view.
            View contentView = dialogContent.createView(activity.getLayoutInflater());
            setLoadingText(activity, flag, dialogContent.getMessageView());
            final LoadingDialog dialog = new LoadingDialog(activity, AccountResources.StyleRes.qihoo_accounts_dialog_style);
            dialog.setContentView(contentView);
            // A cancel calls listener; a null listener just means no notification.
            dialog.setCancelable(true);
            dialog.setOnCancelListener(listener);
            dialog.getWindow()
                    .setLayout(dialogContent.getDialogWidth(activity), LayoutParams.WRAP_CONTENT);
            if (!activity.isFinishing()) {
                dialog.show();
                return dialog;
            }
            // The dialog was built but is never shown here, so the caller gets nothing to dismiss.
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 显示加载的dialog
     */
    public LoadingDialog showLoadingDialogWithCallback(Activity activity, int flag, LoadingDialog.CanceledCallback dialogCanceledCallback) {
        try {
            final LoadingDialogContent dialogContent = dialogClass.newInstance();
            View contentView = dialogContent.createView(activity.getLayoutInflater());
            setLoadingText(activity, flag, dialogContent.getMessageView());
            final LoadingDialog dialog = new LoadingDialog(activity, AccountResources.StyleRes.qihoo_accounts_dialog_style);
            // Only flag 4 passes 3000 to setTimeout; other flags set no timeout.
            if (flag == 4) {
                dialog.setTimeout(3000);
            }
            dialog.setContentView(contentView);
            // Unlike the plain variant, the back key can't cancel this dialog.
            dialog.setCancelable(false);
            dialog.getWindow()
                    .setLayout(dialogContent.getDialogWidth(activity), LayoutParams.WRAP_CONTENT);
            if (!activity.isFinishing()) {
                dialog.show();
                // The callback is attached after show; a null callback leaves the dialog without
                // one.
                if (dialogCanceledCallback == null) {
                    return dialog;
                }
                dialog.setCanceledCallback(dialogCanceledCallback);
                return dialog;
            }
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public void setDialogClass(Class<? extends LoadingDialogContent> dialogContentClass) {
        dialogClass = dialogContentClass;
    }

    public static LoadingDialogManager getInstance() {
        return LoadingDialogHolder.instance;
    }

    /**
     * Picks text by flag: 1 and 10 share one string, and 2, 3, 4, 5, 7, 9 and 11 each have their
     * own. Any other flag, e.g. 6 or 8, returns before setText, so the view keeps the text its
     * layout gave it.
     */
    private static void setLoadingText(Context context, int flag, TextView tv) {
        String text = "";
        switch (flag) {
            case 1:
                text = context.getResources().getString(AccountResources.StringRes.qihoo_accounts_dialog_doing_login);
                break;
            case 2:
                text = context.getResources().getString(AccountResources.StringRes.qihoo_accounts_dialog_doing_register);
                break;
            case 3:
                text = context.getResources().getString(AccountResources.StringRes.qihoo_accounts_dialog_doing_commit);
                break;
            case 5:
                text = context.getResources().getString(AccountResources.StringRes.qihoo_accounts_dialog_doing_send);
                break;
            case 4:
                text = context.getResources().getString(AccountResources.StringRes.qihoo_accounts_dialog_doing_send_again);
                break;
            case 7:
                text = context.getResources().getString(AccountResources.StringRes.qihoo_accounts_dialog_doing_loading);
                break;
            case 10:
                text = context.getResources().getString(AccountResources.StringRes.qihoo_accounts_dialog_doing_login);
                break;
            case 9:
                text = context.getResources().getString(AccountResources.StringRes.qihoo_accounts_auth_loading);
                break;
            case 11:
                text = context.getResources().getString(AccountResources.StringRes.qihoo_accounts_dialog_doing_verify_bind_mobile);
                break;
            default:
                // 其他标志不修改文字
                return;
        }
        tv.setText(text);
    }

    private static class LoadingDialogHolder {
        private static final LoadingDialogManager instance = new LoadingDialogManager();
    }
}
