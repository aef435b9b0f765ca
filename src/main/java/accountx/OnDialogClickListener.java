package accountx;

import android.app.Dialog;

/**
 * 用于选择性对话框中的按钮点击事件监听器
 *
 */
public interface OnDialogClickListener {
    /**
     * 点击事件回调
     * @param dlg 对话框本身
     * @param which 第几个选项
     */
    void onClick(Dialog dlg, int which);
}
