/*
 * Checked exception that carries a numeric error code next to its message and optional cause;
 * getErrorCode returns the code given at construction.
 */
package accountx;

public class AccountException2 extends Exception {

    private final int errorCode;

    public AccountException2(int code, String message) {
        super(message);
        this.errorCode = code;
    }

    public AccountException2(int code, String message, Throwable t) {
        super(message, t);
        this.errorCode = code;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
