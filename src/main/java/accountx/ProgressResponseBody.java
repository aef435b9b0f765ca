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
    private final long contentLength;
    private BufferedSource bufferedSource;

    public static final ProgressRequest getProgressCall(ProgressResponseBody body) {
        return body.progressCall;
    }

    public static final long getContentLength(ProgressResponseBody body) {
        return body.contentLength;
    }

    private final Source wrapSource(final Source source) {
        return (Source) (new ForwardingSource(source) {
            private long bytesRead;

            @Override
            public long read(Buffer sink, long byteCount) throws java.io.IOException {

                Intrinsics.checkParameterIsNotNull(sink, "sink");
                long read = super.read(sink, byteCount);
                // End of stream (-1) adds nothing to the count.
                bytesRead += read != -1L ? read : 0L;
                // contentLength is added to both the bytes read and the total. With contentLength
                // 500, a() 1500 and 750 read, this gives 1250*100/2000 = 62. Nothing is reported
                // when a() is 0 or less.
                if (ProgressResponseBody.this.contentLength() > 0L) {
                    ProgressResponseBody.getProgressCall(ProgressResponseBody.this).reportProgress(
                            Math.max(
                                    0, Math.min(100, Math.round((100 * (bytesRead + ProgressResponseBody.getContentLength(ProgressResponseBody.this)) / (ProgressResponseBody.this.contentLength() + ProgressResponseBody.getContentLength(ProgressResponseBody.this)))))
                            ), bytesRead + ProgressResponseBody.getContentLength(ProgressResponseBody.this));
                }

                return read;
            }
        });
    }

    public long contentLength() {
        return responseBody.contentLength();
    }


    public MediaType contentType() {
        return responseBody.contentType();
    }


    public BufferedSource source() {
        // The wrapped source is built once and reused for every call.
        if (bufferedSource == null) {
            BufferedSource upstream = responseBody.source();
            Intrinsics.checkExpressionValueIsNotNull(upstream, "responseBody.source()");
            bufferedSource = Okio.buffer(wrapSource((Source) upstream));
        }

        BufferedSource result=bufferedSource;

        if(result==null){
            Intrinsics.throwNpe();
        }
        return result;
    }

    public ProgressResponseBody(ResponseBody responseBody, ProgressRequest
            progressCall, long contentLength) {
        super();
        Intrinsics.checkParameterIsNotNull(responseBody, "responseBody");
        Intrinsics.checkParameterIsNotNull(progressCall, "progressCall");
        this.responseBody = responseBody;
        this.progressCall = progressCall;
        this.contentLength = contentLength;
    }

}
