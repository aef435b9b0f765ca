/*
 * Reads the body bytes through ByteResponseReader and decodes them with the client's charset.
 */
package accountx;

import java.io.UnsupportedEncodingException;

public class StringResponseReader extends ByteResponseReader {

    public StringResponseReader(HttpClient2 client) {
        super(client);
    }

    public String readString() throws AccountException2, UnsupportedEncodingException {
        byte[] bytes = super.readBytes();
        String result = "";
        // A null body, or an OutOfMemoryError while decoding, yields an empty string instead of a
        // failure.
        if (bytes != null) {
            try {
                // An unknown charset name throws UnsupportedEncodingException to the caller.
                result = new String(bytes, client.getCharset());
            } catch (OutOfMemoryError e) {
                // do nothing
            }
        }
        return result;
    }

}
