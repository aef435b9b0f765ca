/*
 * Sends a GET with OkHttp and returns the body as text. The overload without a timeout uses 10000
 * ms, and the one without a network uses the default route. Both lead to the four-argument form.
 */
package accountx;

import android.net.Network;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * VerifyManager's GET requests to the number-auth server, over the given (mobile) network when
 * there is one. Characters a URL may not hold (the JSON of deviceInfo) are percent-encoded. The body comes back as text; any failure or a non-200 status gives null.
 */
public class HttpClient {

    public static String request(String url, Map<String, String> headers, Network network) {
        return request(url, headers, network, 10000);
    }

    public static String request(String url, Map<String, String> headers, int timeout) {
        return request(url, headers, null, timeout);
    }

    public static String request(String url, Map<String, String> headers, Network network, int timeout) {
        try {
            // The timeout applies separately to connecting and to each read, not to the whole
            // call.
            OkHttpClient.Builder client = new OkHttpClient.Builder()
                    .connectTimeout(timeout, TimeUnit.MILLISECONDS)
                    .readTimeout(timeout, TimeUnit.MILLISECONDS);
            if (network != null) {
                // Sockets from the Network's factory send the request over that network instead of
                // the default route.
                client.socketFactory(network.getSocketFactory());
            }
            Request.Builder request = new Request.Builder().url(ServerAddress.resolve(HttpUrl.get(url).uri().toString()));
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    // Headers with null values are skipped, because OkHttp refuses a null header
                    // value.
                    if (header.getValue() != null) {
                        request.header(header.getKey(), header.getValue());
                    }
                }
            }
            Response response = client.build().newCall(request.build()).execute();
            try {
                return response.code() == 200 ? response.body().string() : null;
            } finally {
                // Closing releases the connection on both the 200 and the non-200 path.
                response.close();
            }
        } catch (Exception e) {
            // A malformed URL, a timeout and an I/O error all end here; each is logged with the
            // URL and returns null.
            LogWrapper.error("HttpClient", url, e);
            return null;
        }
    }
}
