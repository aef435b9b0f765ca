/*
 * Account row of the login page. On first use it finds the AutoCompleteTextView nested among its
 * children and forwards hint, drop-down size, text and focus calls to it. setAccounts fills the
 * suggestions with distinct qids. showLastAccount and saveLastAccount read and write one
 * SharedPreferences entry, and the write happens only after setLoginStatBoolean(true).
 */
package com.qihoo360.accounts.ui.widget;

import accountx.Account2;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The account row of the password page: wraps its account input (the AutoCompleteTextView inside
 * it), offers the accounts logged in before as a drop-down, and remembers the last account.
 */
public class QAccountEditText extends RelativeLayout {

    /**
     * One preferences file and key shared by showLastAccount and saveLastAccount, so both see the
     * same remembered account.
     */
    private static final String PREFS = "qihoo_accounts_last_account";
    private static final String KEY_ACCOUNT = "account";

    /**
     * Cached by input() after the first successful search of the children.
     */
    private AutoCompleteTextView input;
    private boolean loginStat;

    public QAccountEditText(Context context) {
        super(context);
    }

    public QAccountEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QAccountEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Resolved lazily because inflated children do not exist yet while the constructor runs. The
     * layout must contain an AutoCompleteTextView, since every forwarding method except
     * requestFocus uses the result without a null check.
     */
    private AutoCompleteTextView input() {
        if (input == null) {
            input = findInput(this);
        }
        return input;
    }

    /**
     * Depth-first search in child order; the first AutoCompleteTextView found wins, even one
     * nested several groups deep.
     */
    private static AutoCompleteTextView findInput(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof AutoCompleteTextView) {
                return (AutoCompleteTextView) child;
            }
            if (child instanceof ViewGroup) {
                AutoCompleteTextView found = findInput((ViewGroup) child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public void setDropDownWidth(int width) {
        input().setDropDownWidth(width);
    }

    public void setDropDownHeight(int height) {
        input().setDropDownHeight(height);
    }

    public void setHintText(int resId) {
        input().setHint(resId);
    }

    /**
     * Whether this row belongs to a login, whose account is then remembered by saveLastAccount.
     */
    public void setLoginStatBoolean(boolean loginStat) {
        this.loginStat = loginStat;
    }

    /**
     * Focus requests are sent to the inner input so that the text field itself gets focus; the row
     * takes focus itself only when no input exists.
     */
    @Override
    public boolean requestFocus(int direction, android.graphics.Rect previouslyFocusedRect) {
        AutoCompleteTextView in = input();
        return in != null ? in.requestFocus(direction, previouslyFocusedRect)
                : super.requestFocus(direction, previouslyFocusedRect);
    }

    public Editable getText() {
        return input().getText();
    }

    /**
     * Fills in the account remembered by saveLastAccount when show is true.
     */
    public void showLastAccount(boolean show) {
        if (!show) {
            return;
        }
        // Private mode with an empty default, so nothing is filled in until saveLastAccount has
        // stored a non-empty value.
        String last = getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_ACCOUNT, "");
        if (!TextUtils.isEmpty(last)) {
            input().setText(last);
            // Places the caret after the restored text; for "abc" the selection is set to index 3.
            input().setSelection(last.length());
        }
    }

    /**
     * The accounts offered in the drop-down while typing.
     */
    public void setAccounts(Account2[] accounts) {
        List<String> names = new ArrayList<String>();
        if (accounts != null) {
            for (Account2 account : accounts) {
                // Null accounts, empty qids and repeats are skipped, and the first-seen order is
                // kept: qids a, (null), a, b give the list a, b.
                if (account != null && !TextUtils.isEmpty(account.qid) && !names.contains(account.qid)) {
                    names.add(account.qid);
                }
            }
        }
        input().setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_dropdown_item_1line, names));
        // With a threshold of 1, suggestions appear as soon as one character has been typed.
        input().setThreshold(1);
    }

    /**
     * Remembers the account typed for a successful login.
     */
    public void saveLastAccount() {
        // Rows not marked as a login by setLoginStatBoolean never overwrite the remembered
        // account.
        if (!loginStat) {
            return;
        }
        // The text is trimmed before it is stored, and apply() writes it in the background without
        // blocking the caller.
        getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString(KEY_ACCOUNT, input().getText().toString().trim()).apply();
    }
}
