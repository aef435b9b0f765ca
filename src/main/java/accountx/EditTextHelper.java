/*
 * Wires keyboard and clear-button behaviour onto EditText fields. bindEnterKeyChain gives each
 * field an Enter handler that moves focus to the next visible field or, after the last one, hides
 * the keyboard and calls ClearListener.onClear. bindClearButton and bindClearButtonWithListener
 * show a clear view only while its field holds text, and they empty the field when the view is
 * clicked. Focus listeners are added through addFocusListener, which collects them in a
 * FocusChangeDispatcher so several can share one field.
 */
package accountx;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

public class EditTextHelper {

    public interface ClearListener {
        void onClear();
    }

    /**
     * views and registerEds are parallel arrays: views[i] is the container whose visibility
     * decides whether registerEds[i] can take focus, so registerEds must be at least as long as
     * views.
     */
    public static void bindEnterKeyChain(final Activity activity, final ClearListener listener, final int index, final View[] views, final EditText[] registerEds) {
        if (index < views.length && views.length > 0) {
            registerEds[index].setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    boolean focused = false;
                    // Both down and up are consumed, so the default Enter action never runs.
                    if (keyCode == KeyEvent.KEYCODE_ENTER) {
                        if (event.getAction() == KeyEvent.ACTION_DOWN) {
                            // Scans forward from the next index and stops at the first usable
                            // field; for example, with three fields and the second hidden, Enter
                            // in the first jumps to the third.
                            for (int i = index + 1; i < views.length && !focused; i++) {
                                View parent = views[i];
                                EditText editText = registerEds[i];
                                // A measured height of 0 excludes fields that are collapsed or not
                                // yet laid out, even when their container is shown.
                                if (parent.isShown() && editText.getMeasuredHeight() > 0) {
                                    EditTextHelper.requestFocusView(editText);
                                    KeyboardUtil.showKeyboard(activity, editText);
                                    // The cursor goes after the existing text, so typing continues
                                    // at the end.
                                    editText.setSelection(editText.getText().toString().length());
                                    focused = true;
                                }
                            }
                            // When no later field qualifies, the chain ends: the keyboard closes
                            // and the optional listener's onClear runs.
                            if (!focused) {
                                KeyboardUtil.hideKeyboard(activity);
                                if (listener != null) {
                                    listener.onClear();
                                }
                            }
                        }
                        return true;
                    }
                    return false;
                }
            });
            // Recursion binds every field from index to the end, one call per field, and stops
            // once index reaches views.length.
            bindEnterKeyChain(activity, listener, index + 1, views, registerEds);
        }
    }

    public static void bindClearButton(final Context context, final EditText registerEt, final View registerClearIb) {
        // Starts hidden; visibility is then driven both by the focus listener below and by the
        // text watcher in bindClearButtonWithListener.
        registerClearIb.setVisibility(View.GONE);
        addFocusListener(registerEt, new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Losing focus hides the button even when text remains.
                if (!hasFocus || TextUtils.isEmpty(registerEt.getText().toString())) {
                    registerClearIb.setVisibility(View.GONE);
                } else {
                    registerClearIb.setVisibility(View.VISIBLE);
                }
            }
        });
        // With a null listener, a click only clears the field, refocuses it and reopens the
        // keyboard.
        bindClearButtonWithListener(context, registerEt, registerClearIb,null);
    }

    public static void bindClearButtonWithListener(final Context context, final EditText registerEt, final View registerClearIb, final ClearListener listener) {
        registerEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Visibility follows text length after every edit without checking focus, so any
                // text change can show the button.
                registerClearIb.setVisibility(s.toString().length() > 0 ? View.VISIBLE : View.GONE);
            }
        });
        registerClearIb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onClear runs before the text is cleared, so the listener can still read the old
                // content.
                if (listener != null) {
                    listener.onClear();
                }
                // Setting null leaves the field empty, and the watcher above then hides the
                // button.
                registerEt.setText(null);
                EditTextHelper.requestFocusView(registerEt);
                KeyboardUtil.showKeyboard(context, registerEt);
            }
        });
    }

    public static void requestFocusView(View view) {
        if (view != null) {
            // Focusable flags are forced on before requesting focus, so a view that was made
            // unfocusable can still take focus, including in touch mode.
            view.setFocusable(true);
            view.setFocusableInTouchMode(true);
            view.requestFocus();
            view.requestFocusFromTouch();
        }
    }

    public static void moveCursorToEnd(EditText editText) {
        // Fields that are null or empty are left untouched.
        if (editText != null && !TextUtils.isEmpty(editText.getText().toString())) {
            editText.setSelection(editText.getText().toString().length());
        }
    }

    public static void addFocusListener(EditText editText, View.OnFocusChangeListener listener) {
        FocusChangeDispatcher dispatcher;
        View.OnFocusChangeListener focusChangeListener = editText.getOnFocusChangeListener();
        // An existing listener that is not a FocusChangeDispatcher is replaced rather than
        // wrapped, so only listeners added through this method accumulate.
        if (focusChangeListener == null || !(focusChangeListener instanceof FocusChangeDispatcher)) {
            dispatcher = new FocusChangeDispatcher();
            dispatcher.addListener(listener);
            editText.setOnFocusChangeListener(dispatcher);
            return;
        }
        ((FocusChangeDispatcher) focusChangeListener).addListener(listener);
    }

}
