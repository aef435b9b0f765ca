/*
 * Unchecked exception for account errors, built with a message, a cause, or neither.
 */
package accountx;

public class AccountException3 extends RuntimeException {

    public AccountException3() {
    }

    public AccountException3(String message) {
        super(message);
    }

    public AccountException3(Throwable cause) {
        super(cause);
    }
}
