/*
 * Carries a login failure as a category and an error code next to its message; the registry and
 * the platform sessions build it and pass it to LoginBridge.onError.
 */
package accountx;

public class AccountException extends RuntimeException {

    private int category = 30000;
    /**
     * Stays -1 when the cause-taking constructor is used, since that constructor takes no code.
     */
    private int errorCode = -1;
    private String message;

    public AccountException(int category, int errorCode, String message) {
        super(message);
        this.category = category;
        this.message = message;
        this.errorCode = errorCode;
    }

    public AccountException(int category, String message, Throwable throwable) {
        super(message, throwable);
        this.category = category;
        this.message = message;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public int getCategory() {
        return category;
    }

    @Override
    public String getMessage() {
        return message;
    }
}
