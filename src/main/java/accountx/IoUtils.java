/*
 * Closes input or output streams while swallowing any Throwable, so cleanup in finally blocks
 * never throws. Both overloads treat null as a no-op. Catching Throwable rather than IOException
 * also hides runtime errors raised by a stream's close method, so a failing close leaves no trace.
 */
package accountx;

import java.io.InputStream;
import java.io.OutputStream;

public final class IoUtils {

    /**
     * Closes 'closeable', ignoring any exceptions. Does nothing if
     * 'closeable' is null.
     */
    public static final void closeQuietly(InputStream closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Throwable e) {
                // do nothing
            }
        }
    }


    /**
     * Closes 'closeable', ignoring any exceptions. Does nothing if
     * 'closeable' is null.
     */
    public static final void closeQuietly(OutputStream closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Throwable e) {
                // do nothing
            }
        }
    }

}
