/*
 * Clears VerifyManager's shared access code and trace id. The method is synchronized on the class,
 * so concurrent finishes run one at a time.
 */
package accountx;

/**
 * The number-auth session of VerifyManager. An access code and its trace id serve one login, so a
 * finished session (logged in, or failed) drops them and the next login pre-fetches anew.
 */
public class AuthSession {

    public static synchronized void finish() {
        VerifyManager.loginAccessCode = null;
        VerifyManager.loginTraceId = "";
    }
}
