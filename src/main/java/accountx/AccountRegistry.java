/*
 * Keeps one SessionData per account, each holding the packages bound to it and key-value user
 * data. Every change is saved through SessionStore and broadcast to each package in
 * notifyPackages. Reasons are 1 for a new account, 3 for an update or a dropped package while the
 * account stays, 2 when an account leaves the list, and 4 for user data. Public methods are
 * synchronized, and the private helpers rely on that lock being held.
 */
package accountx;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import com.qihoo360.accounts.sso.svc.ImplementHolder;

public class AccountRegistry {

    private final ArrayList<SessionData> accounts;

    /**
     * This list is static and shared: AccountService3 assigns its own list object here, and a null
     * or empty list means no broadcasts.
     */
    public static List<String> notifyPackages;
    private final Context context;

    /**
     * The extras carry the reason and the account's hashCode. An empty package name yields null,
     * which broadcastChange skips, and setPackage limits delivery to that one package.
     */
    private final Intent buildIntent(int what, int accountHashCode,
	    String packageName) {
	Intent callback = new Intent(
		"com.qihoo360.accounts.action.ACCOUNTS_UPDATED");
	callback.putExtra("reason", what);
	callback.putExtra("key_accounts_changed_account", accountHashCode);
	if (TextUtils.isEmpty(packageName)) {
	    return null;
	}
	callback.setPackage(packageName);
	return callback;
    }

    private final void save() {
	SessionStore.save(this.context, this.accounts);
    }

    private final void broadcastChange(int type, int hashCode) {
	if ((notifyPackages != null) && (notifyPackages.size() > 0)) {
	    for (String packageName : notifyPackages) {
		Intent broadcast = buildIntent(type, hashCode, packageName);
		if (broadcast != null) {
		    this.context.sendBroadcast(broadcast);
		}
	    }
	}
    }

    /**
     * When nothing is stored, it imports the accounts known to ImplementHolder.implement, binds
     * them all to this app's own package and saves them. A failure in implement leaves the list
     * empty.
     */
    public AccountRegistry(Context context) {
	this.accounts = new ArrayList<SessionData>();
	this.context = context;
	SessionStore.load(this.context, this.accounts);
	if (this.accounts.size() <= 0) {
	    // Nothing stored yet: import the accounts the host implementation knows
	    Account2[] implementAccounts = null;
	    String packageName;
	    try {
		if (ImplementHolder.implement != null) {
		    implementAccounts = ImplementHolder.implement.getAccounts(context);
		}
	    } catch (Throwable e) {
	    }
	    if ((implementAccounts == null) || (implementAccounts.length <= 0)) {
		return;
	    }

	    packageName = context.getPackageName();
	    for (int iaccount = 0; iaccount < implementAccounts.length; iaccount++) {
		addEntry(implementAccounts[iaccount], packageName);
	    }
	    save();
	}
    }

    /**
     * An unknown account is ignored, with no save and no broadcast.
     */
    public synchronized void setUserData(Account2 account, String key, String value) {
	if (account == null) {
	    return;
	}
	SessionData entry = findEntry(account);
	if (entry == null) {
	    return;
	}
	entry.putEntry(key, value);
	save();
	broadcastChange(4, account.hashCode());
    }

    /**
     * The record goes whatever packages are bound to it; the host implementation is then told
     * through removeService.
     */
    public synchronized boolean removeAccount(Account2 account) {
	if (account == null) {
	    return false;
	}
	if (!containsAccount(account)) {
	    return false;
	}
	if (!removeEntry(account)) {
	    return false;
	}
	save();
	removeService(account);
	broadcastChange(2, account.hashCode());
	return true;
    }

    /**
     * Matching relies on SessionData.equals with an Account2, scanning from the end.
     */
    private final boolean containsAccount(Account2 account) {
	for (int iAccount = this.accounts.size() - 1; iAccount >= 0; iAccount--) {
	    SessionData record = this.accounts.get(iAccount);
	    if (record.equals(account)) {
		return true;
	    }
	}
	return false;
    }

    private final SessionData findEntry(Account2 account) {
	SessionData entry = null;
	for (int iAccount = this.accounts.size() - 1; iAccount >= 0; iAccount--) {
	    entry = this.accounts.get(iAccount);
	    if (entry.equals(account)) {
		return entry;
	    }
	}
	return null;
    }

    private final boolean removeEntry(Account2 account) {
	for (int iAccount = this.accounts.size() - 1; iAccount >= 0; iAccount--) {
	    SessionData record = this.accounts.get(iAccount);
	    if (record.equals(account)) {
		this.accounts.remove(iAccount);
		return true;
	    }
	}
	return false;
    }

    /**
     * Returns true for any non-null account. A new account is bound to packageName. An existing
     * one has its data replaced and packageName added. The host implementation is updated in both
     * cases.
     */
    public synchronized boolean addOrUpdateAccount(Account2 account, String packageName) {
	boolean create;
	if (account == null) {
	    return false;
	}
	if (!containsAccount(account)) {
	    create = true;
	    addEntry(account, packageName);
	    addService(account);
	} else {
	    create = false;
	    updateEntry(account, packageName);
	    addService(account);
	}
	save();

	broadcastChange(create ? 1 : 3, account.hashCode());
	return true;
    }

    private final boolean updateEntry(Account2 account, String packageName) {
	for (int iAccount = this.accounts.size() - 1; iAccount >= 0; iAccount--) {
	    SessionData record = this.accounts.get(iAccount);
	    if (record.equals(account)) {
		record.setAccount(account);
		record.addPackage(packageName);
		return true;
	    }
	}
	return false;
    }

    private void addService(Account2 account) {
	if (ImplementHolder.implement == null)
	    return;
	if (ImplementHolder.implement.supports(context, account))
	    ImplementHolder.implement.updateAccount(context, account);
    }

    /**
     * Does nothing when the account is already present, so the constructor import cannot duplicate
     * records.
     */
    private final void addEntry(Account2 account, String packageName) {
	for (int iAccount = this.accounts.size() - 1; iAccount >= 0; iAccount--) {
	    SessionData record = this.accounts.get(iAccount);
	    if (record.equals(account)) {
		return;
	    }
	}
	SessionData record = new SessionData(account, packageName);
	this.accounts.add(record);
    }

    private void removeService(Account2 account) {
	if (ImplementHolder.implement == null)
	    return;
	if (ImplementHolder.implement.supports(context, account))
	    ImplementHolder.implement.removeAccount(context, account);
    }

    /**
     * Copies are returned so callers cannot change stored records. flag tells whether the
     * requesting package is bound to that account, and the array keeps list order.
     */
    public synchronized Account2[] getAccounts(String packageName) {
	Account2[] list = new Account2[this.accounts.size()];
	for (int iAccount = this.accounts.size() - 1; iAccount >= 0; iAccount--) {
	    SessionData record = this.accounts.get(iAccount);
	    Account2 clone = new Account2(record.getAccount());

	    clone.flag = record.containsPackage(packageName);

	    list[iAccount] = clone;
	}
	return list;
    }

    /**
     * Returns false when the package is not bound. Comparing sizes picks the reason. Example: an
     * account bound to A and B loses A, the size is unchanged, and reason 3 is sent; losing B then
     * removes the record, and reason 2 is sent.
     */
    public synchronized boolean removeToken(Account2 account, String packageName) {
	if (account == null) {
	    return false;
	}
	if (!hasToken(account, packageName)) {
	    return false;
	}
	int size = this.accounts.size();
	dropToken(account, packageName);
	int newSize = this.accounts.size();
	boolean bAccountChanged = newSize != size;
	save();
	broadcastChange(bAccountChanged ? 2 : 3, account.hashCode());
	return true;
    }

    private final boolean hasToken(Account2 account, String packageName) {
	for (int iAccount = this.accounts.size() - 1; iAccount >= 0; iAccount--) {
	    SessionData record = this.accounts.get(iAccount);
	    if (record.equals(account)) {
		if (record.containsPackage(packageName)) {
		    return true;
		}
	    }
	}
	return false;
    }

    private final boolean dropToken(Account2 account, String packageName) {
	for (int iAccount = this.accounts.size() - 1; iAccount >= 0; iAccount--) {
	    SessionData record = this.accounts.get(iAccount);
	    if (record.equals(account)) {
		record.removePackage(packageName);
		if (record.getPackageCount() <= 0) {
		    this.accounts.remove(iAccount);
		}
		return true;
	    }
	}
	return false;
    }

    /**
     * Unbinds a package from every account; AccountService3 calls it on connector event 3. It
     * saves only if some record held the package, and it broadcasts reason 2 with hash 0 only when
     * a record left the list.
     */
    public synchronized boolean removePackage(String packageName) {
	int oldCount = this.accounts.size();
	boolean bProcess = removeByPackage(packageName);
	int newCount = this.accounts.size();

	boolean accountRemoved = newCount != oldCount;
	if (!bProcess) {
	    return false;
	}
	save();
	if (accountRemoved) {
	    broadcastChange(2, 0);
	}
	return true;
    }

    private final boolean removeByPackage(String packageName) {
	boolean bProcess = false;

	for (int iAccount = this.accounts.size() - 1; iAccount >= 0; iAccount--) {
	    SessionData record = this.accounts.get(iAccount);

	    if (record.removePackage(packageName)) {
		bProcess = true;
	    }
	    // Records that already had no packages are dropped here too, even when they did not hold
	    // packageName.
	    if (record.getPackageCount() <= 0) {
		this.accounts.remove(iAccount);
	    }
	}

	return bProcess;
    }

    /**
     * Returns null for a null or unknown account.
     */
    public synchronized String getUserData(Account2 account, String key) {
	if (account == null) {
	    return null;
	}
	SessionData entry = findEntry(account);
	if (entry == null) {
	    return null;
	}
	return entry.getValue(key);
    }
}
