/*
 * Receives user token info, or a plain, retryable or message-only error report.
 */
package accountx;

public interface TokenCallback {

    void onSuccess(TokenInfo data);

    void onError(int type, int errNo, String errMsg);

    @Deprecated
    void onMessage(String message);

    void onRetryableError(int type, int errNo, String errMsg);
}
