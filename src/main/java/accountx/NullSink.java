/*
 * Discards everything written to it: write ignores the bytes, flush and close do nothing, and no
 * timeout applies.
 */
package accountx;

import kotlin.jvm.internal.Intrinsics;
import okio.Buffer;
import okio.Sink;
import okio.Timeout;

public final class NullSink implements Sink {

    @Override
    public Timeout timeout() {
        Timeout none = Timeout.NONE;
        Intrinsics.checkExpressionValueIsNotNull(none, "Timeout.NONE");
        return none;
    }

    @Override
    public void write(Buffer source, long byteCount) {
        Intrinsics.checkParameterIsNotNull(source, "source");
    }

    @Override
   public void flush() {

   }

    @Override
   public void close() {

   }
}
