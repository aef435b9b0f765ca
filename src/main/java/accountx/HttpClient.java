package accountx;

import android.net.Network;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * VerifyManager's GET requests to the number-auth server, over the given (mobile) network when
 * there is one. The body comes back as text; any failure or a non-200 status gives null.
 */
public class HttpClient {

    public static String request(String url, Map<String, String> headers, Network network) {
        return request(url, headers, network, 10000);
    }

    public static String request(String url, Map<String, String> headers, int timeout) {
        return request(url, headers, null, timeout);
    }

    public static String request(String url, Map<String, String> headers, Network network, int timeout) {
        HttpURLConnection conn = null;
        try {
            URL u = new URL(ServerAddress.resolve(url));
            conn = (HttpURLConnection) (network != null ? network.openConnection(u) : u.openConnection());
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(timeout);
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    if (header.getValue() != null) {
                        conn.setRequestProperty(header.getKey(), header.getValue());
                    }
                }
            }
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = conn.getInputStream();
            try {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    body.write(buffer, 0, n);
                }
                return body.toString("UTF-8");
            } finally {
                in.close();
            }
        } catch (Exception e) {
            LogWrapper.error("HttpClient", url, e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
