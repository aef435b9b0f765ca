/*
 * Implements the account binder interface that client apps call. Every data call first refuses
 * service while the stop file exists, then checks the caller's package through permissionStore
 * with a mask (4 for read, 8 for write), and only then forwards to AccountRegistry.
 * registerCallback authorizes a package, caches its ValidatorInfo and posts message 1 to the
 * handler. handlePackage then sends the package's first signature hash to a ServerRequest, and
 * ServerCallback stores the server's answer in permissionStore and saves it. flushPermissions
 * writes the store out when AccountService3 stops.
 */
package accountx;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

class AccountBinder extends AccountManager2.Stub {
	private final static String TAG = "lm";

	/**
	 * A Handler built with no Looper argument binds to the Looper of the thread that constructs
	 * AccountBinder. Message 1 from registerCallback therefore runs handlePackage on that thread,
	 * with the package name in obj.
	 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				String packageName = (String) msg.obj;
				handlePackage(packageName);
			}
		}
	};

	private final Context context;
	private final PackageManager packageManager;
	AccountRegistry registry;
	/**
	 * Holds a ValidatorInfo for each package, backed by the named file. registerCallback and
	 * ServerCallback write to it, and verifyCaller reads it through requireAuth.
	 */
	private ValidatorTools permissionStore;
	/**
	 * Only the file's existence matters: checkDisabled rejects calls while it is present.
	 */
	private final File disabledFile;

	AccountBinder(Context context, AccountRegistry registry) {
		this.context = context;
		this.registry = registry;

		this.packageManager = this.context.getPackageManager();
		this.permissionStore = new ValidatorTools(this.context,
				"D98CAC33C34F4862DBC7B7F2B8B568DB.dat");
		this.disabledFile = InUseMarkerFiles.getStopFile(this.context);
	}

	/**
	 * A RemoteException from a client that has gone away is swallowed, so reporting an error never
	 * aborts the method that reports it.
	 */
	private final void notifyCallback(final AccountResponse callback,
			final int what, final int event, final String descrip) {
		try {
			callback.onResult(what, event, descrip);
		} catch (RemoteException e) {
		}
	}

	private final void handlePackage(final String packageName) {
		if (TextUtils.isEmpty(packageName)) {
			return;
		}
		// 当后台没有完成配置，但客户端连过来了，此处不处理
		AccountConfig config = AccountConfig.getInstance();

		if (config.isIncomplete()) {
			return;
		}
		List<AppSignature> infoList = new ArrayList<AppSignature>();
		AppSignature appInfo = new AppSignature();
		String[] signatures = PackageSignatures.getSignatureHashes(this.context, packageName);

		// With no signature hash, a ValidatorInfo built from the package name alone is cached and
		// no server request is made.
		if ((signatures == null) || (signatures.length <= 0)) {
			ValidatorInfo validator = ValidatorInfo.fromPackage(packageName);
			this.permissionStore.setValidator(packageName, validator);
			return;
		}
		// Only the first signature hash is sent. appId is the package name's hashCode, which
		// ServerCallback later compares with the id the server returns.
		appInfo.signature = signatures[0];
		appInfo.appId = packageName.hashCode();
		appInfo.packageName = packageName;
		try {
			// If the version lookup fails, version stays unset and the request is still sent.
			PackageInfo packageinfo = PackageQueries.getPackageInfo(this.context.getPackageManager(), packageName, 0);
			appInfo.version = Integer.toString(packageinfo.versionCode);
		} catch (Throwable e) {
		}
		infoList.add(appInfo);
		// The request carries a one-element JSON array, and the callback keeps appInfo so the
		// reply can be matched to it.
		new ServerRequest(context, config, new ServerCallback(appInfo)).check(
				AppSignature.toJsonArray(infoList));
	}

	/**
	 * Flag 2 (client permission) is always required. Mask bit 4 also demands flag 4 and bit 8 also
	 * demands flag 8. Each failure reports 10002 with 20009, 20010 or 20011 to the callback, if
	 * one was given, and then throws SecurityException. Example: getAccounts passes 4, so a caller
	 * holding flags 2 and 8 but not 4 gets 20010.
	 */
	private final void verifyCaller(final String packageName, final int mask,
			final AccountResponse callback) throws RemoteException {
		this.permissionStore.requireAuth(this.context, packageName,
				this.packageManager, new ValidateCallback() {
					@Override
					public void onError(int type, int what, String message) {
						if (callback != null)
							notifyCallback(callback, type, what, message);
					}

					@Override
					public void onSuccess(Bundle bundle) throws RemoteException {
						if (callback != null)
							callback.onData(bundle);
					}

					@Override
					public void onValidated(ValidatorInfo validatorInfo) {
						if (!validatorInfo.hasFlag2()) {
							if (callback != null)
								notifyCallback(callback, 10002, 20009, null);
							throw new SecurityException(
									"Permission Deny: Need client permission");
						}

						if (((mask & 4) != 0) && !validatorInfo.hasFlag4()) {
							if (callback != null)
								notifyCallback(callback, 10002, 20010, null);
							throw new SecurityException(
									"Permission Deny: Need read permission");
						}

						if (((mask & 8) != 0) && !validatorInfo.hasFlag8()) {
							if (callback != null)
								notifyCallback(callback, 10002, 20011, null);
							throw new SecurityException(
									"Permission Deny: Need write permission");
						}
					}
				});
	}

	private final void checkDisabled() {
		if ((this.disabledFile == null) || !this.disabledFile.exists()) {
			return;
		}
		throw new IllegalStateException("disabled service do nothing");
	}

	@Override
	public String fetchToken(Account2 account, String key, String packageName,
			AccountResponse response) throws RemoteException {
		checkDisabled();

		// Mask 4 asks only for read permission on top of the client check.
		verifyCaller(packageName, 4, response);

		// An empty key throws when there is no callback; otherwise it reports 20015 and returns
		// null.
		if (TextUtils.isEmpty(key)) {
			if (response == null) {
				throw new IllegalArgumentException("[getUserData] key is empty");
			}

			notifyCallback(response, 10002, 20015, null);
			return null;
		}

		return this.registry.getUserData(account, key);
	}

	@Override
	public void updateAccount(Account2 account, String key, String value,
			String packageName, AccountResponse response)
			throws RemoteException {
		checkDisabled();

		// Mask 8 requires write permission.
		verifyCaller(packageName, 8, response);

		if (TextUtils.isEmpty(key)) {
			if (response == null) {
				throw new IllegalArgumentException("key is null!");
			}
			notifyCallback(response, 10002, 20015, null);
			return;
		}

		// Values over 128 characters are rejected with 20018, and silently when there is no
		// callback. A null value passes this check and is stored.
		if ((value != null) && (value.length() > 128)) {
			if (response != null) {
				notifyCallback(response, 10002, 20018, null);
			}
			return;
		}

		this.registry.setUserData(account, key, value);
	}

	@Override
	public void sendRequest(Bundle bundle, String string, AccountResponse callback) {
		// Always throws, so no client path can use this method.
		throw new RuntimeException("The interface:addAccount without implementation, not available!");
	}

	@Override
	public void registerCallback(final String packageName,
			final AccountResponse callback) throws RemoteException {
		// Uses authorize rather than requireAuth, and no stop-file check is made here.
		this.permissionStore.authorize(AccountBinder.this.context, packageName,
				AccountBinder.this.packageManager, new ValidateCallback() {
					@Override
					public void onError(int type, int what, String message)
							throws RemoteException {
						if (callback != null)
							callback.onResult(type, what, message);
					}

					@Override
					public void onSuccess(Bundle bundle)
							throws RemoteException {
						if (callback != null)
							callback.onData(bundle);
					}

					@Override
					public void onValidated(ValidatorInfo validatorInfo)
							throws RemoteException {
						// A fresh result without flag 2 replaces the cache with a ValidatorInfo
						// built from the package name alone and reports 20020.
						if (!validatorInfo.hasFlag2()) {
							ValidatorInfo validator = ValidatorInfo
									.fromPackage(packageName);

							AccountBinder.this.permissionStore.setValidator(
									packageName, validator);
							if (callback != null)
								callback.onResult(
										10002,
										20008,
										Integer.toString(20020));
						}

						// The cached entry is read again: if it exists and lacks flag 2, 20021 is
						// reported; otherwise the fresh result is cached and onData(null) signals
						// success.
						ValidatorInfo validator = AccountBinder.this.permissionStore
								.getValidator(packageName);
						if ((validator != null) && !validator.hasFlag2()) {
							if (callback != null)
								callback.onResult(
										10002,
										20008,
										Integer.toString(20021));
						} else {
							AccountBinder.this.permissionStore.setValidator(
									packageName, validatorInfo);
							if (callback != null)
								callback.onData(null);
						}

						if ((AccountConfig.getInstance().isIncomplete())
								&& (callback != null)) {
							callback.onResult(
									10002,
									20008,
									Integer.toString(20021));
						}

						// The server check is queued whatever the outcome above; handlePackage
						// itself returns early while the configuration is incomplete.
						AccountBinder.this.handler.obtainMessage(1, packageName)
								.sendToTarget();
					}
				});
	}

	@Override
	public boolean isAvailable() {
		return true;
	}

	@Override
	public boolean verifyAccount(Account2 account, String packageName,
			AccountResponse response) throws RemoteException {
		// Accounts whose platform differs from the fixed string return false before the stop-file
		// and permission checks run.
		if (!account.getPlatform().equals("default_360"))
			return false;

		checkDisabled();

		verifyCaller(packageName, 8, response);

		return this.registry.addOrUpdateAccount(account, packageName);
	}

	@Override
	public boolean removeAccount(Account2 account, String packageName,
			AccountResponse response) throws RemoteException {
		checkDisabled();

		verifyCaller(packageName, 8, response);

		// Unbinds only the caller's package; the registry drops the account once no package is
		// left.
		return this.registry.removeToken(account, packageName);
	}

	@Override
	public Account2[] getAccounts(String packageName, AccountResponse response)
			throws RemoteException {
		checkDisabled();

		verifyCaller(packageName, 4, response);

		return this.registry.getAccounts(packageName);
	}

	@Override
	public void logout(Account2 account, String packageName,
			AccountResponse response) throws RemoteException {
		checkDisabled();

		verifyCaller(packageName, 8, response);

		// Removes the whole account record, whichever packages are bound to it.
		this.registry.removeAccount(account);
	}

	public final void flushPermissions() {
		if (this.permissionStore == null) {
			return;
		}
		this.permissionStore.save(this.context);
	}

	/**
	 * Receives the server reply for one AppSignature.
	 */
	private class ServerCallback implements ServerRequest.RequestListener {
		private AppSignature requestInfo = null;

		public ServerCallback(AppSignature appInfo) {
			this.requestInfo = appInfo;
		}

		private void updatePermissionCache() {
			ValidatorInfo validator = ValidatorInfo.fromPackage(requestInfo.packageName);
			AccountBinder.this.permissionStore.setValidator(requestInfo.packageName, validator);
			AccountBinder.this.permissionStore.save(AccountBinder.this.context);
		}

		@Override
		public void onSuccess(List<ItemInfo> items) {
			// Only the first item counts. A null or empty list, or an id that differs from appId,
			// falls back to a ValidatorInfo built from the package name. Either branch saves the
			// store at once.
			if ((items != null) && (items.size() > 0)) {
				ItemInfo item = items.get(0);
				if (this.requestInfo.appId != (item.id)) {
					updatePermissionCache();
					return;
				}
				ValidatorInfo validator = new ValidatorInfo(item.id, item.flags, item.values, item.body);
				AccountBinder.this.permissionStore.setValidator(this.requestInfo.packageName, validator);
				AccountBinder.this.permissionStore.save(AccountBinder.this.context);
			} else {
				updatePermissionCache();
			}
		}

		@Override
		public void onError(int serviceId, int statusCode, String desc) {

		}
	}
	
}
