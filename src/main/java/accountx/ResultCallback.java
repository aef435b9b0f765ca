/*
 * A one-method callback; the caller gets raw JSON text and parses it itself.
 */
package accountx;

/**
 * VerifyManager's answer, a JSON string.
 */
public interface ResultCallback {
    void onResult(String json);
}
