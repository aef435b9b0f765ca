// Client side of the carriers' number-auth gateway (stub.server.Carriers) for the China Mobile and
// China Telecom SDK stand-ins: GET https://sdk.numberauth.example/carrier/..., whose scheme and
// host the account.server setting replaces.
package stub.carrier;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

public class Gateway {

    /** call "number" or "token"; null when the gateway cannot be reached. */
    public static JSONObject get(String call, String appId, String key) {
        String server = System.getProperty("account.server", "https://sdk.numberauth.example");
        try {
            URL url = new URL(server.replaceAll("/$", "") + "/carrier/" + call + "?appid=" + URLEncoder.encode(appId, "UTF-8")
                    + "&key=" + URLEncoder.encode(key, "UTF-8"));
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    body.write(buffer, 0, n);
                }
                return new JSONObject(body.toString("UTF-8"));
            } finally {
                conn.disconnect();
            }
        } catch (Exception e) {
            return null;
        }
    }
}
