/*
 * Contract for keeping Account2 records per Context: save one, load all stored ones, remove one,
 * and test whether one is present.
 */
package accountx;

import android.content.Context;

/**
 * 账户存储接口;可以自己实现，
 *
 */
public interface AccountStore {

    void save(Context context, Account2 acc);

    Account2[] loadAll(Context context);

    void remove(Context context, Account2 acc);

    boolean contains(Context context, Account2 acc);

}
