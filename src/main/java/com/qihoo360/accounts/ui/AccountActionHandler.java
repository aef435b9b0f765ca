/*
 * Serializable callbacks for account errors and token results, each returning a boolean; each
 * primary method has a fallback method with the same parameters.
 */
package com.qihoo360.accounts.ui;

import accountx.TokenInfo;

import android.app.Activity;

import java.io.Serializable;

public interface AccountActionHandler extends Serializable {
    boolean handleError(int code, int subcode, String message);
    boolean handleAction(Activity activity, TokenInfo tokenInfo);
    boolean handleErrorFallback(int code, int subcode, String message);
    boolean handleActionFallback(Activity activity, TokenInfo tokenInfo);
}
