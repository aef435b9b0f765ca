/*
 * Builds the body of a prompt dialog. createView inflates the layout and caches the message view
 * and button container, then showOptions sets the message and adds one button per option. Each
 * button reports its array index to the OptionListener given to showOptions, so createView must
 * run before showOptions.
 */
package com.qihoo360.accounts.ui;

import accountx.AccountResources;
import accountx.OptionSheet;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class PromptDialogView implements OptionSheet {

	private View rootView;
	private LayoutInflater inflater;
	private LinearLayout buttonLayout;
	private TextView messageView;
	private OptionListener listener;

	/**
	 * Each click handler keeps its own final index but reads the listener at click time, so the
	 * latest listener receives the selection.
	 */
	private View createButton(String label, final int index) {
		TextView tvBtn = (TextView)inflater.inflate(AccountResources.LayoutRes.prompt_dialog_btn_view, 
				buttonLayout, false);
		tvBtn.setText(label);
		tvBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onOptionSelected(index);
			}
		});
		return tvBtn;
	}

	@Override
	public View createView(LayoutInflater inflater) {
		this.inflater = inflater;

		rootView = inflater.inflate(AccountResources.LayoutRes.qihoo_accounts_dialog_prompt, null, false);

		messageView = (TextView)rootView.findViewById(AccountResources.IdRes.qihoo_accounts_dialog_prompt_message);
		buttonLayout = (LinearLayout)rootView.findViewById(AccountResources.IdRes.add_accounts_dialog_btn_layout);

		return rootView;
	}

	@Override
	public void showOptions(OptionListener listener, CharSequence message, String... options) {
		this.listener = listener;

		messageView.setText(message);

		// A null options array adds no buttons and shows only the message.
		if (options != null) {
			for (int i = 0; i < options.length; i++) {
				View v = createButton(options[i], i);
				buttonLayout.addView(v);
			}
		}
	}
}
