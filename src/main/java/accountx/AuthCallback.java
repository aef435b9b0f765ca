/*
 * A single-method callback carrying the check's outcome, the chosen login info and a debug
 * message.
 */
package accountx;

/**
 * Result of SimLoginHelper.checkSimLogin: whether carrier login can be offered, and with which
 * login way (its key and masked number).
 */
public interface AuthCallback {
    void onAuthResult(boolean ok, LoginInfo info, String debugMsg);
}
