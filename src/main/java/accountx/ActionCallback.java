/*
 * Reports a finished action as plain success or typed error.
 */
package accountx;

public interface ActionCallback {

    void onSuccess();

    void onError(int errorType, int errorCode, String errorMsg);
}
