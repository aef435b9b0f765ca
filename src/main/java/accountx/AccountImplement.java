/*
 * An app-local account store: get, add, remove and update an Account2, and supports to decide
 * whether an account belongs in the store.
 */
package accountx;

import android.content.Context;

/**
 * Where this app keeps its own copy of the shared accounts (ImplementHolder.implement): the
 * account service imports them when it has none, and the client mirrors the service's changes
 * into it.
 */
public interface AccountImplement {
    Account2[] getAccounts(Context context);

    void addAccount(Context context, Account2 account);

    void removeAccount(Context context, Account2 account);

    void updateAccount(Context context, Account2 account);

    boolean supports(Context context, Account2 account);
}
