/*
 * Holds a stored login state. All three fields are set once in the constructor and only read
 * afterwards. Callers decide from getState whether getSnapshot is of any use.
 */
package accountx;

/**
 * 帐号状态: the stored login state (-1 never written, 0 logged out, 1 logged in), the session when
 * logged in, and the update time it was saved with (LOGON_up_t).
 */
public class AccountState {

    private final int state;
    private final AccountSnapshot snapshot;
    private final long updateTime;

    public AccountState(int state, AccountSnapshot snapshot, long updateTime) {
        this.state = state;
        this.snapshot = snapshot;
        this.updateTime = updateTime;
    }

    public int getState() {
        return state;
    }

    public AccountSnapshot getSnapshot() {
        return snapshot;
    }

    public long getUpdateTime() {
        return updateTime;
    }
}
