/*
 * Posts a UTF-8 form body with HttpURLConnection and reads the whole answer back as UTF-8 text,
 * with 10-second connect and read timeouts.
 */
package accountx;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * LogUploader's POST to the log collector. The answer's body comes back as text; a failure or a
 * non-200 status gives null, which LogUploader counts as a failed upload.
 */
public class HttpUploader {

    public static String post(Context context, String url, String body) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(ServerAddress.resolve(url)).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            try {
                out.write(body.getBytes("UTF-8"));
            } finally {
                // The body is fully written and closed before getResponseCode, which waits for the
                // server's answer.
                out.close();
            }
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = conn.getInputStream();
            try {
                ByteArrayOutputStream answer = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                // read returns -1 at the end of the stream, which stops the loop; the answer is
                // collected 1024 bytes at a time.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    answer.write(buffer, 0, n);
                }
                return answer.toString("UTF-8");
            } finally {
                in.close();
            }
        } catch (Exception e) {
            // A null body, a bad URL, a timeout and an I/O error all end here and return null.
            LogWrapper.error("HttpUploader", url, e);
            return null;
        } finally {
            if (conn != null) {
                // The connection is released on every path, including the non-200 return.
                conn.disconnect();
            }
        }
    }
}
