/*
 * Runs an HttpClient2 and collects its response body as a byte array through a callback.
 */
package accountx;

import java.io.InputStream;

public class ByteResponseReader {

    protected final HttpClient2 client;
    private byte[] bytes = null;

    public ByteResponseReader(HttpClient2 client) {
        this.client = client;
    }

    public byte[] readBytes() throws AccountException2 {
        // The handler must be set before execute, since the client hands the body stream to it
        // during that call; if no stream arrives, readBytes returns null.
        client.setCallback(new StreamHandler());
        client.execute();
        return bytes;
    }

    private class StreamHandler implements StreamCallback {

        @Override
        public void onStream(InputStream in) {
            bytes = HttpUtil.readBytes(in);
        }
    }

}
