/*
 * An AutoCompleteTextView for account input that takes day or night colors from a theme flag,
 * turns off suggestions, and tints the selected range with a ForegroundColorSpan on platforms
 * above KITKAT. The span is detached when focus is lost, when the text is replaced, and before a
 * cut or copy. A saved selection range is restored once when the caret collapses onto its end.
 */
package com.qihoo360.accounts.ui;

import accountx.AccountResources;
import accountx.CursorTint;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.os.Build;
import android.text.InputType;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

public class AccountEditText extends AutoCompleteTextView {

	private Context context;
	private ForegroundColorSpan foregroundSpan;
	private int savedSelectionStart = 0;
	private int savedSelectionEnd = 0;
	private boolean nightMode = false;
	
	public AccountEditText(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public AccountEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		init();
	}

	public AccountEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	/**
	 * The night flag is read from the current theme, not from this view's XML attributes.
	 * TYPE_TEXT_FLAG_NO_SUGGESTIONS is then added on top of the existing input type, and colors
	 * are applied last.
	 */
	private void init() {
		TypedArray a = this.context.getTheme().obtainStyledAttributes(AccountResources.StyleableRes.AcountEditText);
		if (a != null) {
			nightMode = a.getBoolean(AccountResources.StyleableRes.AcountEditText_qihoo_accounts_is_night_mode, false);
			a.recycle();
		}
		setInputType(getInputType() | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		applyColors();
	}
	
	/**
	 * The highlight color, the selection span color and the cursor tint all follow the same
	 * nightMode flag.
	 */
	public void applyColors() {
		if (nightMode) {
			setHighlightColor(getResources().getColor(AccountResources.ColorRes.search_bar_high_night));
		} else {
			setHighlightColor(getResources().getColor(AccountResources.ColorRes.search_bar_high_day));
		}

		setForegroundColor(nightMode);
		
		if (nightMode) {
			CursorTint.setCursorColor(this, getResources().getColor(AccountResources.ColorRes.cursor_search_color_night));
		} else {
			CursorTint.setCursorColor(this, getResources().getColor(AccountResources.ColorRes.cursor_search_color_day));
		}
		
	}
	
	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		if (!focused) {
			if (foregroundSpan != null) {
				getText().removeSpan(foregroundSpan);
			}
		}
		// Select-all is on only while focused, so each time focus returns the whole text is
		// selected again.
		setSelectAllOnFocus(focused);
	}

	@Override
	protected void onSelectionChanged(int selStart, int selEnd) {
		super.onSelectionChanged(selStart, selEnd);
		// The two selection ends can arrive reversed when the user drags backward; for example
		// start 7 and end 3 put the span on 3..7. An empty selection only removes the span.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT && foregroundSpan != null) {
			if (selEnd >= 0 && selStart >= 0) {
				getText().removeSpan(foregroundSpan);
				if (selStart != selEnd) {
					if (selStart > selEnd) {
						getText().setSpan(foregroundSpan, selEnd, selStart, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					} else {
						getText().setSpan(foregroundSpan, selStart, selEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
				}
			}
		}
		// When a saved range exists and the caret collapses exactly at its end, that range is
		// selected again and both saved values reset to 0; e.g. saved 2..5 with the caret landing
		// at 5 restores 2..5 once.
		if (savedSelectionStart != savedSelectionEnd) {
			if (selStart == selEnd) {
				if (selStart == savedSelectionEnd) {
					setSelection(savedSelectionStart, savedSelectionEnd);
					savedSelectionStart = savedSelectionEnd = 0;
				}
			}
		}
	}

	@Override
	public boolean onTextContextMenuItem(int id) {
		// The span is removed before super handles cut or copy, so the copied text does not carry
		// it.
		if (id == android.R.id.cut || id == android.R.id.copy) {
			if (foregroundSpan != null) {
				getText().removeSpan(foregroundSpan);
			}
		}
		return super.onTextContextMenuItem(id);
	}

	public void setForegroundColor(boolean night) {
		if (night) {
			foregroundSpan = new ForegroundColorSpan(context.getResources().getColor(AccountResources.ColorRes.search_foreground_color_night));
		} else {
			foregroundSpan = new ForegroundColorSpan(context.getResources().getColor(AccountResources.ColorRes.search_foreground_color_day));
		}
	}

	/**
	 * NORMAL buffers are promoted to SPANNABLE so that getText() can hold the selection span.
	 * foregroundSpan is still null when this runs from the superclass constructor, and the null
	 * check covers that call.
	 */
	@Override
	public void setText(CharSequence text, BufferType type) {
		if (type == BufferType.NORMAL) {
			type = BufferType.SPANNABLE;
		}
		if (foregroundSpan != null) {
			getText().removeSpan(foregroundSpan);
		}
		super.setText(text, type);
	}
}
