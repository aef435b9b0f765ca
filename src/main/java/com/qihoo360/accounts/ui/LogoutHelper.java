/*
 * Logs an account out by calling UserIntf.logout with the account's q and t values sent as Q and
 * T, then runs a ResultDispatcher to finish before success is reported. The dispatcher class is
 * loaded by name at run time. The listener, when present, gets onLogoutStart first, then either
 * onLogoutSuccess or onLogoutError.
 */
package com.qihoo360.accounts.ui;

import accountx.Account2;
import accountx.AccountApi;
import accountx.AccountConfig;
import accountx.AccountRequester;
import accountx.ApiCallback;
import accountx.GenericResponse;

import android.content.Context;

import java.util.HashMap;

public class LogoutHelper {

	public interface LogoutListener {
		public void onLogoutStart();

		public void onLogoutError(int code, int subcode, String message, GenericResponse response);

		public boolean shouldRetry();

		public void onLogoutSuccess();

	}

	/**
	 * Any exception from the lookup, the instantiation, the cast or dispatch lands in the catch,
	 * which completes the callback with true. The logout callbacks ignore the Boolean value either
	 * way.
	 */
	private void dispatchResult(final Context context, final Account2 account, final ResultDispatcher.ResultCallback<Boolean> callback) {
		try {
			@SuppressWarnings("rawtypes")
			Class dispatcherClass = Class.forName("com.qihoo360.accounts.sso.e");
			ResultDispatcher dispatcher = (ResultDispatcher)dispatcherClass.newInstance();
			dispatcher.dispatch(context, account, callback);
		} catch (Exception e) {
			callback.onResult(true);
		}
	}

	public void logout(final Context context, final Account2 account, final LogoutListener listener) {
		if (listener != null) {
			listener.onLogoutStart();
		}

		new AccountRequester(context, AccountConfig.getInstance(), new ApiCallback() {

			@Override
			public void onSuccess(GenericResponse response) {
				dispatchResult(context, account, new ResultDispatcher.ResultCallback<Boolean>() {
					@Override
					public void onResult(Boolean result) {
						if (listener != null) {
							listener.onLogoutSuccess();
						}
					}
				});
			}

			@Override
			public void onError(int code, int subcode, String message, GenericResponse response) {
				// On a failed request, a listener that returns true from shouldRetry gets the same
				// local dispatch and a success report; the request is not sent again. Without a
				// listener, an error produces no callback.
				boolean shouldRetry = listener == null ? false : listener.shouldRetry();
				if (shouldRetry) {
					dispatchResult(context, account, new ResultDispatcher.ResultCallback<Boolean>() {
						@Override
						public void onResult(Boolean result) {
							if (listener != null) {
								listener.onLogoutSuccess();
							}
						}
					});
				} else if (listener != null) {
					listener.onLogoutError(code, subcode, message, response);
				}
			}
		}).request("UserIntf.logout", new HashMap<String, String>(), new HashMap<String, String>() {
			{
				put("Q", account.q);
				put("T", account.t);
			}
		}, AccountApi.ResponseTemplate.RESPONSE_BOOL);
	}
}
