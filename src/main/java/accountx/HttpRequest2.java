/*
 * Sends an HttpRequest as a form POST. The map given to setHeaders becomes the URL-encoded body,
 * not request headers.
 */
package accountx;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.Map;

/**
 * POSTs the signed params of an account request as a form body.
 */
public class HttpRequest2 extends HttpRequest {

    private Map<String, String> params;

    public HttpRequest2(List<String> keys) {
        super(keys);
    }

    public void setHeaders(Map<String, String> params) {
        this.params = params;
    }

    @Override
    protected void configureConnection(HttpURLConnection conn) throws IOException {
        // The body is encoded first because fixed-length streaming needs its byte count before the
        // output stream opens.
        byte[] body = encodeParams(params).getBytes("UTF-8");
        conn.setRequestMethod("POST");
        conn.setDoInput(true);
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        conn.setFixedLengthStreamingMode(body.length);
        OutputStream out = conn.getOutputStream();
        try {
            out.write(body);
        } finally {
            IoUtils.closeQuietly(out);
        }
    }
}
