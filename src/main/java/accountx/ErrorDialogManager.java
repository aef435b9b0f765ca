/*
 * Maps login and registration error codes to a dialog title, a message and a pair of button
 * labels, then shows them through a new instance of the ChoiceView class set by setDialogClass.
 * showErrorDialogWithText runs buildErrorText, which writes the shared title and message fields,
 * and reads them back at once in its showDialog call, so those fields only hold the latest call's
 * text. showErrorDialog skips buildErrorText and sets only the title. Both wrappers turn the
 * button index into a view id: 0 becomes the cancel id and any other index the OK id.
 */
package accountx;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup.LayoutParams;

/**
 * Process-wide singleton that builds and shows error dialogs. The title and message are instance
 * fields shared by every call; each call starts from an empty title.
 */
public class ErrorDialogManager {

    private String title = "";
    /**
     * Written by buildErrorText and read by showErrorDialogWithText; showErrorDialog neither reads
     * nor writes it.
     */
    private String message = "";
    /**
     * Stays null until setDialogClass is called, and showDialog returns null while it is.
     */
    private Class<? extends ChoiceView> dialogClass = null;

    /**
     * Rows of {error code, string resource id}, searched from the top and only for categories
     * 10001 and 10002. A code with no row gets the bracketed default text instead. Several codes
     * share one resource, e.g. 20101, 20102 and 20107.
     */
    private final int errorCodeMap[][] = {
            {20001,
                    AccountResources.StringRes.qihoo_accounts_dialog_error_bad_data},
            {20002,
                    AccountResources.StringRes.qihoo_accounts_dialog_error_bad_data},
            {20003,
                    AccountResources.StringRes.qihoo_accounts_dialog_error_no_captcha},
            {20004,
                    AccountResources.StringRes.qihoo_accounts_dialog_error_no_captcha},
            {20005,
                    AccountResources.StringRes.qihoo_accounts_dialog_error_up_reg_cannot_send},
            {20012,
                    AccountResources.StringRes.qihoo_accounts_dialog_error_out_of_valid_time},
            {20016,
                    AccountResources.StringRes.qihoo_accounts_dialog_error_empty_captcha},
            {20017,
                    AccountResources.StringRes.qihoo_accounts_dialog_error_ssl_exception},

            // error for network
            {20100,
                    AccountResources.StringRes.qihoo_accounts_dialog_error_no_network},
            {20101,
                    AccountResources.StringRes.qihoo_accounts_dialog_error_trans_data},
            {20102,
                    AccountResources.StringRes.qihoo_accounts_dialog_error_trans_data},
            {20103,
                    AccountResources.StringRes.qihoo_accounts_dialog_error_connect_timeout},
            {20104,
                    AccountResources.StringRes.qihoo_accounts_dialog_error_trans_timeout},
            {20105,
                    AccountResources.StringRes.qihoo_accounts_dialog_error_http_error},
            {20107,
                    AccountResources.StringRes.qihoo_accounts_dialog_error_trans_data},

            {20108,
                    AccountResources.StringRes.qihoo_accounts_dialog_error_message_active},
            {201010,
                    AccountResources.StringRes.qihoo_accounts_register_error_license},

            // 登陆邮箱、手机等未激活
            {20109, AccountResources.StringRes.qihoo_accounts_login_error_active_email},
            {201011, AccountResources.StringRes.qihoo_accounts_image_captcha_error},
            {201015, AccountResources.StringRes.qihoo_accounts_leak_pwd},
            {201016, AccountResources.StringRes.qihoo_accounts_leak_pwd_limit},
            {201017, AccountResources.StringRes.qihoo_accounts_weak_pwd},
    };

    private ErrorDialogManager() {

    }

    /**
     * Fills the title and message fields from the caller kind, category and code. The title is
     * assigned only for from 1, for from 6, and for from 2 with codes 201012, 201013 or 201014.
     * Any other case leaves it empty.
     */
    private void buildErrorText(Context context, int from, int category, int errCode, String errMsg) {
        title = "";
        // Only from 6 swaps this for the activation text. It appears only in the bracketed
        // fallback messages, never when the table or errMsg supplies the text.
        int messageResId = AccountResources.StringRes.qihoo_accounts_dialog_error_message_default;
        switch (from) {
            case 1:
                // For from 1 the title is never empty: codes 20109 and 155000 get one title and
                // every other code gets the other.
                if (errCode == 20109
                        || errCode == 155000) {
                    // 登陆邮箱未激活的错误提示
                    title = context.getResources().getString(AccountResources.StringRes.qihoo_accounts_dialog_error_login_title);
                } else {
                    // 登陆提示
                    title = context.getResources().getString(AccountResources.StringRes.qihoo_accounts_dialog_error_remind);
                }
                break;
            case 2:
                // 手机注册提示
                if (errCode == 201013 || errCode == 201012) {
                    title = context.getResources().getString(AccountResources.StringRes.qihoo_accounts_dialog_error_mobile_reg_title);
                } else if (errCode == 201014) {
                    title = context.getResources().getString(AccountResources.StringRes.qihoo_accounts_dialog_error_email_reg_title);
                }
                break;
            case 6:
                // 邮箱激活提示
                title = context.getResources().getString(AccountResources.StringRes.qihoo_accounts_dialog_error_active_title);
                messageResId = AccountResources.StringRes.qihoo_accounts_dialog_error_message_active;
                break;
        }

        // Category picks the message. Example: category 10002 with code 20103 finds its row and
        // uses that string; with code 42 it finds none and builds "[10002, 42]" followed by the
        // default text.
        switch (category) {
            case 10003:
                // errMsg is used as given, even when it is null or empty.
                message = errMsg;
                break;
            case 10001:
            case 10002:
                int size = errorCodeMap.length;
                for (int i = 0; i < size; ++i) {
                    if (errCode == errorCodeMap[i][0]) {
                        message = context.getResources().getString(errorCodeMap[i][1]);
                        // Returning ends the method, which matches a break because no statement
                        // follows the switch.
                        return;
                    }
                }
                message = "[" + category + ", " + errCode + "]" + context.getResources().getString(messageResId);
                break;
            case 10000:
                // Server text wins when present; a null or empty errMsg falls back to the
                // bracketed form.
                if (!TextUtils.isEmpty(errMsg)) {
                    message = errMsg;
                } else {
                    message = "[" + category + ", " + errCode + "]" + context.getResources().getString(messageResId);
                }
                break;
            default:
                // Unknown categories always get the bracketed code pair followed by the default or
                // activation text.
                message = "[" + category + ", " + errCode + "]" + context.getResources().getString(messageResId);
                break;
        }
    }

    /**
     * Shows inputMsg directly without calling buildErrorText, so category does not affect the
     * text. The title is set only for the registration codes under from 2; otherwise it is empty.
     * Returns null whenever showDialog does.
     */
    public Dialog showErrorDialog(Activity activity,
                                  final DialogButtonListener listener,
                                  int from,
                                  int category,
                                  int errCode,
                                  CharSequence inputMsg) {
        // Defaults, changed only by the three registration codes below, whatever from is.
        int confirmText = AccountResources.StringRes.qihoo_accounts_dialog_error_btn_confirm;
        int cancelText = AccountResources.StringRes.qihoo_accounts_dialog_error_btn_cancel;

        if (201013 == errCode
                || 201012 == errCode
                || 201014 == errCode) {
            confirmText = AccountResources.StringRes.qihoo_accounts_dialog_error_btn_confirm_reg;
            cancelText = AccountResources.StringRes.qihoo_accounts_dialog_error_btn_confirm_continue_register;
        }

        // Cleared so a title left by an earlier call can't show. Only from 2 with a registration
        // code sets it again, and category plays no part.
        title = "";
        switch (from) {
            case 2:
                // 手机注册提示
                if (errCode == 201013 || errCode == 201012) {
                    title = activity.getString(AccountResources.StringRes.qihoo_accounts_dialog_error_mobile_reg_title);
                } else if (errCode == 201014) {
                    title = activity.getString(AccountResources.StringRes.qihoo_accounts_dialog_error_email_reg_title);
                }
                break;
        }

        // Cancel text is passed first, so it sits at index 0 for the mapping below.
        Dialog dialog = showDialog(activity,
                title,
                inputMsg,
                new OnDialogClickListener() {
                    @Override
                    public void onClick(Dialog dlg, int index) {
                        listener.onClick(dlg,
                                index == 0 ? AccountResources.IdRes.qihoo_accounts_dialog_cancel : AccountResources.IdRes.qihoo_accounts_dialog_ok);
                    }
                },
                activity.getString(cancelText),
                activity.getString(confirmText));
        return dialog;
    }

    public Dialog showErrorDialogWithText(Activity activity,
                                          final DialogButtonListener listener,
                                          int from,
                                          int category,
                                          int errCode,
                                          String errMsg) {
        // Must run before showDialog below, which reads the title and message fields this call
        // just wrote.
        buildErrorText(activity, from, category, errCode,  errMsg);
        int confirmText = AccountResources.StringRes.qihoo_accounts_dialog_error_btn_confirm;
        int cancelText = AccountResources.StringRes.qihoo_accounts_dialog_error_btn_cancel;

        // Label overrides run in order and later ones win. Example: from 6 with code 20109 first
        // gets the activation labels, then ends with the login-activation pair; from 6 with code
        // 20003 keeps the activation labels.
        if (from == 6) {
            confirmText = AccountResources.StringRes.qihoo_accounts_dialog_error_btn_confirm_active;
            cancelText = AccountResources.StringRes.qihoo_accounts_dialog_error_btn_cancel_active;
        }
        // These registration codes never match the checks below, so their labels hold once set.
        if (201013 == errCode
                || 201012 == errCode
                || 201014 == errCode) {
            confirmText = AccountResources.StringRes.qihoo_accounts_dialog_error_btn_confirm_reg;
            cancelText = AccountResources.StringRes.qihoo_accounts_dialog_error_btn_confirm_continue_register;
        }
        if (errCode == 20109) {
            confirmText = AccountResources.StringRes.qihoo_accounts_dialog_error_btn_confirm_login_active;
            cancelText = AccountResources.StringRes.qihoo_accounts_dialog_error_btn_cancel_login_active;
        } else if (errCode == 155000) {
            confirmText = AccountResources.StringRes.qihoo_accounts_dialog_error_btn_get_dynamic_pwd;
            cancelText = AccountResources.StringRes.qihoo_accounts_dialog_error_btn_get_dynamic_repeat;
        } else if (errCode == 201016) {
            confirmText = AccountResources.StringRes.qihoo_accounts_chang_pwd;
            cancelText = AccountResources.StringRes.qihoo_accounts_later_login;
        } else if (errCode == 201017 || errCode == 201015) {
            confirmText = AccountResources.StringRes.qihoo_accounts_chang_pwd;
            cancelText = AccountResources.StringRes.qihoo_accounts_later_modify;
        }
        // Passes cancel text, then confirm text, so the listener below maps index 0 to the cancel
        // id.
        Dialog dialog = showDialog(activity,
                title,
                message,
                new OnDialogClickListener() {
                    @Override
                    public void onClick(Dialog dlg, int index) {
                        listener.onClick(dlg,
                                index == 0 ? AccountResources.IdRes.qihoo_accounts_dialog_cancel : AccountResources.IdRes.qihoo_accounts_dialog_ok);
                    }
                },
                activity.getResources().getString(cancelText),
                activity.getResources().getString(confirmText));
        return dialog;
    }

    public Dialog showDialog(final Activity activity,
                             String title,
                             CharSequence message,
                             final OnDialogClickListener listener,
                             String... buttonText) {
        ChoiceView content = null;
        try {
            // Requires an accessible no-argument constructor. A null dialogClass throws here too,
            // and either failure is printed and turned into a null return.
            content = dialogClass.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (content == null) {
            return null;
        }
        final Dialog dialog = new Dialog(activity, AccountResources.StyleRes.qihoo_accounts_dialog_style);
        // Touching outside does not close it; the back key still follows the dialog's default
        // cancelable setting.
        dialog.setCanceledOnTouchOutside(false);

        View contentView = content.createView(activity.getLayoutInflater());
        // The listener captures the dialog built here, so callers get that same Dialog back with
        // the chosen index.
        content.showChoices(new ChoiceView.SelectListener() {
            @Override
            public void onSelected(int choice) {
                listener.onClick(dialog, choice);
            }

        }, title, message, buttonText);
        dialog.setContentView(contentView);
        dialog.getWindow().setLayout(ScreenUtil.getDialogWidth(activity), LayoutParams.WRAP_CONTENT);
        // A finishing activity gets no dialog shown; the built dialog is dropped and null
        // returned, as with a missing class.
        if (!activity.isFinishing()) {
            dialog.show();
            return dialog;
        } else {
            return null;
        }

    }

    /**
     * Takes effect for every later showDialog call, including calls made through both wrappers.
     */
    public void setDialogClass(Class<? extends ChoiceView> dialogContentClass) {
        dialogClass = dialogContentClass;

    }

    /**
     * The holder class creates the instance on the first call, through JVM class initialization.
     */
    public static ErrorDialogManager getInstance() {
        return ErrorDialogHolder.instance;
    }

    private static class ErrorDialogHolder {
        private static final ErrorDialogManager instance = new ErrorDialogManager();
    }

    /**
     * 错误弹窗中 按钮点击的事件监听器
     */
    public interface DialogButtonListener {
        /**
         * @param viewId view's id
         */
        public void onClick(Dialog dialog, int viewId);
    }
}
