/*
 * Receives plain numbers, not account objects: a reason code with an account hash, or an
 * operation's sn.
 */
package accountx;

/**
 * Hears the account service's broadcasts (AccountEventRegistry): an account changed (reason
 * 1 added, 2 removed, 3 updated, 4 user data; the account's hash code), or an operation ended.
 */
public interface ProgressListener {
    void onProgress(int reason, int accountHash);

    void onFinished(long sn);
}
