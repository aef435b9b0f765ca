/*
 * Supplies a request task with its URI, cookie, headers, error report tag and a hook that decrypts
 * the response text.
 */
package accountx;

import java.net.URI;
import java.util.Map;

public interface RequestConfig {

    URI getUri();
    String getCookie();
    Map<String, String> getHeaders();
    String getReportTag();
    String decryptResponse(String encryptString);

}
