/*
 * Builds the body of an error dialog. createView inflates the layout, hides the top back and right
 * controls, and caches the title, the message and the button container; showChoices then fills
 * them. createView must run first, because showChoices uses the cached views and the inflater.
 * Each button reports its index to the SelectListener given to showChoices.
 */
package com.qihoo360.accounts.ui;

import accountx.AccountResources;
import accountx.ChoiceView;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ErrorDialogView implements ChoiceView {

    private View rootView;
    private LayoutInflater inflater;
    private LinearLayout buttonLayout;
    private TextView titleView;
    private TextView messageView;
    private ItemListener buttonHandler;
    private SelectListener listener;

    /**
     * The button's index is its position in the buttons array, and the listener receives it on
     * click. The listener is read at click time, so the most recent showChoices listener is the
     * one called.
     */
    private View createButton(String text, final int index) {
        TextView tvBtn = (TextView)inflater.inflate(AccountResources.LayoutRes.error_dialog_btn_view, 
                buttonLayout, false);
        tvBtn.setText(text);
        tvBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onSelected(index);
            }
        });
        if (buttonHandler != null) {
            buttonHandler.onItemClick(index, new Choice() {

            });
        }
        return tvBtn;
    }

    @Override
    public View createView(LayoutInflater inflater) {
        this.inflater = inflater;

        rootView = inflater.inflate(AccountResources.LayoutRes.qihoo_accounts_dialog_do_error, null, false);
        rootView.findViewById(AccountResources.IdRes.qihoo_accounts_top_back).setVisibility(View.GONE);
        rootView.findViewById(AccountResources.IdRes.qihoo_accounts_top_right).setVisibility(View.GONE);

        buttonLayout = (LinearLayout)rootView.findViewById(AccountResources.IdRes.add_accounts_dialog_btn_layout);
        titleView = (TextView)rootView.findViewById(AccountResources.IdRes.qihoo_accounts_top_title);
        messageView = (TextView)rootView.findViewById(AccountResources.IdRes.add_accounts_dialog_error_message_text);

        return rootView;
    }

    @Override
    public void showChoices(SelectListener listener, String title, CharSequence message, String... buttons) {
        this.listener = listener;

        // One or two buttons sit side by side and three or more are stacked; a null array gives
        // horizontal orientation and no buttons.
        if (buttons == null || buttons.length <= 2) {
            buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
        } else {
            buttonLayout.setOrientation(LinearLayout.VERTICAL);
        }

        // Buttons are appended to whatever buttonLayout already holds.
        for (int i = 0; buttons != null && i < buttons.length; i++) {
            View v = createButton(buttons[i], i);
            buttonLayout.addView(v);
        }

        titleView.setText(title);
        // A null or empty message hides the message view rather than leaving a blank gap.
        if (TextUtils.isEmpty(message)) {
            messageView.setVisibility(View.GONE);
        } else {
            messageView.setVisibility(View.VISIBLE);
            messageView.setText(message);
        }
    }
}
