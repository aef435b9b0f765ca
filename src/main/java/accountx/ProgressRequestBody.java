/*
 * Wraps an OkHttp request body so that uploading it reports progress. writeTo wraps the
 * destination in a forwarding sink that counts bytes after each forwarded write. It passes a 0 to
 * 100 percentage plus the byte count to the ProgressRequest. Length and media type come unchanged
 * from the wrapped body.
 */
package accountx;

import kotlin.jvm.internal.Intrinsics;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

public final class ProgressRequestBody extends RequestBody {
    private final RequestBody requestBody;
    private final ProgressRequest progressCall;
    private BufferedSink bufferedSink;

    public static final ProgressRequest getProgressCall(ProgressRequestBody body) {
        return body.progressCall;
    }

    private final Sink createProgressSink(final BufferedSink sink) {
        return new ForwardingSink(sink) {
            private long bytesWritten;
            // -2 marks the total as not yet fetched, so contentLength() is asked once, on the
            // first write.
            private long totalBytes = -2L;


            public void write(Buffer source, long byteCount) throws java.io.IOException {
                Intrinsics.checkParameterIsNotNull(source, "source");
                super.write(source, byteCount);
                if (this.totalBytes == -2L) {
                    this.totalBytes = ProgressRequestBody.this.contentLength();
                }
                this.bytesWritten += byteCount;
                // A length of 0 or less gives no progress calls. With a total of 2000 bytes and
                // 500 written, 100*500/2000 = 25 is reported with 500. Integer division rounds
                // down before Math.round, and the result is clamped to 0 to 100.
                if (this.totalBytes > 0L) {
                    ProgressRequestBody.getProgressCall(ProgressRequestBody.this).reportProgress(
                            Math.max(
                                    0, Math.min(100, Math.round( (100 * bytesWritten / totalBytes))))
                            , this.bytesWritten
                    );
                }

            }
        };
    }

    @Override
    public long contentLength() throws java.io.IOException {
        return this.requestBody.contentLength();
    }

    @Override
    public MediaType contentType() {
        return this.requestBody.contentType();
    }

    @Override
    public void writeTo(BufferedSink sink) throws java.io.IOException {
        if (sink != null) {
            // Each call wraps the sink it is given, so a repeated write (a retry) goes to the new
            // sink and counts its bytes from zero.
            this.bufferedSink = Okio.buffer(createProgressSink(sink));

            BufferedSink bufferedSink = this.bufferedSink;
            if (bufferedSink != null) {
                this.requestBody.writeTo(bufferedSink);
                // Flushing pushes the buffered bytes through the counting sink, so the last report
                // reflects everything written.
                bufferedSink.flush();

            }
        }

    }

    public ProgressRequestBody(RequestBody requestBody, ProgressRequest
            progressCall) {
        super();
        Intrinsics.checkParameterIsNotNull(requestBody, "requestBody");
        Intrinsics.checkParameterIsNotNull(progressCall, "progressCall");
        this.requestBody = requestBody;
        this.progressCall = progressCall;
    }

}
