/*
 * Static helper that disconnects an HttpURLConnection and does nothing when it is null.
 */
package accountx;

import java.net.HttpURLConnection;

public class ConnectionUtil {

    /**
     * Null-safe disconnect.
     */
    public static void close(HttpURLConnection conn) {
        if (conn != null) {
            conn.disconnect();
        }
    }
}
