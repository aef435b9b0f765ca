/*
 * Contract for an asynchronous step run for an account that reports a Boolean through its nested
 * callback when done.
 */
package com.qihoo360.accounts.ui;

import accountx.Account2;

import android.content.Context;

public interface ResultDispatcher {
	void dispatch(Context applicationContext, Account2 acct, ResultCallback<Boolean> callback);

	public interface ResultCallback<T> {
		public void onResult(T result);
	}

}
