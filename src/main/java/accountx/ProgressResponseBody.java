/*
 * Wraps an OkHttp response body so that reading it reports download progress to a ProgressRequest.
 * source() wraps the upstream source once in a counting forwarding source. Every read adds its
 * byte count and reports a percentage and position. Both include rangeStart, a starting byte count
 * that is added to the position and to the total.
 */
package accountx;

import kotlin.jvm.internal.Intrinsics;
import okhttp3.MediaType;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

public final class ProgressResponseBody extends ResponseBody {
    private final ResponseBody responseBody;
    private final ProgressRequest progressCall;
    private final long rangeStart;
    private BufferedSource bufferedSource;

    public static final ProgressRequest getProgressCall(ProgressResponseBody body) {
        return body.progressCall;
    }

    public static final long getRangeStart(ProgressResponseBody body) {
        return body.rangeStart;
    }

    private final Source wrapSource(final Source source) {
        return new ForwardingSource(source) {
            private long bytesRead;

            @Override
            public long read(Buffer sink, long byteCount) throws java.io.IOException {

                Intrinsics.checkParameterIsNotNull(sink, "sink");
                long read = super.read(sink, byteCount);
                // End of stream returns -1, which adds nothing, yet a report is still made with
                // the final count.
                bytesRead += read != -1L ? read : 0L;
                // rangeStart is added to both the bytes read and the total. With rangeStart 500,
                // contentLength() 1500 and 750 read, this gives 1250*100/2000 = 62. Nothing is
                // reported when contentLength() is 0 or less.
                if (ProgressResponseBody.this.contentLength() > 0L) {
                    ProgressResponseBody.getProgressCall(ProgressResponseBody.this).reportProgress(
                            Math.max(
                                    0, Math.min(100, Math.round((100 * (bytesRead + ProgressResponseBody.getRangeStart(ProgressResponseBody.this)) / (ProgressResponseBody.this.contentLength() + ProgressResponseBody.getRangeStart(ProgressResponseBody.this)))))
                            ), bytesRead + ProgressResponseBody.getRangeStart(ProgressResponseBody.this));
                }

                return read;
            }
        };
    }

    public long contentLength() {
        return responseBody.contentLength();
    }


    public MediaType contentType() {
        return responseBody.contentType();
    }


    public BufferedSource source() {
        // Built once and cached, so every caller shares one wrapped source and one byte counter;
        // wrapping again would restart the count at zero.
        if (bufferedSource == null) {
            BufferedSource upstream = responseBody.source();
            Intrinsics.checkExpressionValueIsNotNull(upstream, "responseBody.source()");
            bufferedSource = Okio.buffer(wrapSource(upstream));
        }

        BufferedSource result=bufferedSource;

        if(result==null){
            Intrinsics.throwNpe();
        }
        return result;
    }

    /**
     * With rangeStart 0 the progress covers this body alone: 750 bytes read of 1500 gives 50.
     */
    public ProgressResponseBody(ResponseBody responseBody, ProgressRequest
            progressCall, long rangeStart) {
        super();
        Intrinsics.checkParameterIsNotNull(responseBody, "responseBody");
        Intrinsics.checkParameterIsNotNull(progressCall, "progressCall");
        this.responseBody = responseBody;
        this.progressCall = progressCall;
        this.rangeStart = rangeStart;
    }

}
