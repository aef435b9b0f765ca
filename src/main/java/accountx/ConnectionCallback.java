/*
 * Callback interface with no state: each outcome arrives as its own method, and an error carries
 * only an int code.
 */
package accountx;

/**
 * What AccountConnection tells its owner: connected to an account service, disconnected, or the
 * error code that ended the attempt.
 */
public interface ConnectionCallback {
    void onConnected();

    void onDisconnected();

    void onError(int code);
}
