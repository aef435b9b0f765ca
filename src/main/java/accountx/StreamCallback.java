/*
 * Receives the response body stream while the connection is still open.
 */
package accountx;

import java.io.InputStream;

public interface StreamCallback {

    void onStream(InputStream in);

}
