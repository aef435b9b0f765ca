/*
 * Gets a carrier login's outcome, labelled with the key that produced it.
 */
package accountx;

public interface LoginResultListener {

    void onResult(boolean success, String key, String phoneScrip, String msg);
}
