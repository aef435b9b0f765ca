/*
 * Reports a token result, a cancellation, or a typed error code.
 */
package accountx;

public interface TokenListener2 {

    void onSuccess(TokenInfo token);

    void onCancel();

    void onError(int type, int errcode, String msg);
}
