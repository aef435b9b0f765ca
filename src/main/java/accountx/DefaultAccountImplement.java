/*
 * Connects the AccountImplement interface to a SharedPrefsAccountStore named "sso_accounts". Every
 * write and removal first passes supports, so accounts without a qid never reach the store.
 */
package accountx;

import android.content.Context;
import android.text.TextUtils;

/**
 * Keeps the app's copy of the shared accounts in an encrypted SharedPrefsAccountStore of its own,
 * one account a qid.
 */
public class DefaultAccountImplement implements AccountImplement {

    private final SharedPrefsAccountStore store = new SharedPrefsAccountStore();

    public DefaultAccountImplement() {
        store.setPrefsName("sso_accounts");
    }

    @Override
    public Account2[] getAccounts(Context context) {
        return store.loadAll(context);
    }

    @Override
    public void addAccount(Context context, Account2 account) {
        if (supports(context, account)) {
            store.save(context, account);
        }
    }

    /** Removes the kept copy only when it is this account, not a newer one with its qid. */
    @Override
    public void removeAccount(Context context, Account2 account) {
        // For an unsupported account, kept stays null and the loop does not run; otherwise the
        // whole store is loaded so each entry can be compared by equals.
        Account2[] kept = supports(context, account) ? store.loadAll(context) : null;
        for (int i = 0; kept != null && i < kept.length; i++) {
            if (kept[i].equals(account)) {
                store.remove(context, account);
            }
        }
    }

    @Override
    public void updateAccount(Context context, Account2 account) {
        // Update and add are the same save, so updating an unknown account stores it.
        addAccount(context, account);
    }

    @Override
    public boolean supports(Context context, Account2 account) {
        return account != null && !TextUtils.isEmpty(account.qid);
    }
}
