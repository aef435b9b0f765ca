/*
 * Receives the outcome of one authorization; the sessions here pass status 1 with onSuccess, 2
 * with onStatus for a cancel, and 3 with onError.
 */
package accountx;

import java.util.Map;

public interface LoginBridge {

    void onCancel(String platform);

    void onStatus(String platform, int status);

    void onSuccess(String platform, int status, Map<String, String> result);

    void onError(String platform, int status, AccountException error);
}
