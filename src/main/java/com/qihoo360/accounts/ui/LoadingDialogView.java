/*
 * Supplies a loading dialog's view and width; createView keeps the inflated layout that
 * getMessageView searches, so it must run first.
 */
package com.qihoo360.accounts.ui;

import accountx.AccountResources;
import accountx.LoadingDialogContent;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

public class LoadingDialogView implements LoadingDialogContent {

    private View dialogView;

    @Override
    public int getDialogWidth(Context context) {
        DisplayMetrics  dm = context.getResources().getDisplayMetrics();
        // A 20dp margin per side in pixels; e.g. a 1080px-wide screen at density 3 gives 1080 -
        // 2*60 = 960.
        int top = (int)(20 * dm.density);
        return dm.widthPixels - top * 2;
    }

    @Override
    public View createView(LayoutInflater inflater) {
        dialogView = inflater.inflate(AccountResources.LayoutRes.qihoo_accounts_dialog_doing, null, false);
        return dialogView;
    }

    @Override
    public TextView getMessageView() {
        return (TextView)dialogView.findViewById(AccountResources.IdRes.dialog_rotate_text);
    }

}
