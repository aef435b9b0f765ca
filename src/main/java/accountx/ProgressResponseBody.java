package accountx;

public final class ProgressResponseBody extends ye {
    private final ye responseBody;
    private final ProgressRequest progressCall;
    private final long contentLength;
    private aaq bufferedSource;

    public static final ProgressRequest getProgressCall(ProgressResponseBody body) {
        return body.progressCall;
    }

    public static final long getContentLength(ProgressResponseBody body) {
        return body.contentLength;
    }

    private final abe wrapSource(final abe source) {
        return (abe) (new aat(source) {
            private long bytesRead;

            @Override
            public long a(aao sink, long byteCount) {

                vd.b(sink, "sink");
                long read = super.a(sink, byteCount);
                // End of stream (-1) adds nothing to the count.
                bytesRead += read != -1L ? read : 0L;
                // contentLength is added to both the bytes read and the total. With contentLength
                // 500, a() 1500 and 750 read, this gives 1250*100/2000 = 62. Nothing is reported
                // when a() is 0 or less.
                if (ProgressResponseBody.this.a() > 0L) {
                    ProgressResponseBody.getProgressCall(ProgressResponseBody.this).reportProgress(
                            Math.max(
                                    0, Math.min(100, Math.round((100 * (bytesRead + ProgressResponseBody.getContentLength(ProgressResponseBody.this)) / (ProgressResponseBody.this.a() + ProgressResponseBody.getContentLength(ProgressResponseBody.this)))))
                            ), bytesRead + ProgressResponseBody.getContentLength(ProgressResponseBody.this));
                }

                return read;
            }
        });
    }

    public long a() {
        return responseBody.a();
    }


    public xw b() {
        return responseBody.b();
    }


    public aaq c() {
        // The wrapped source is built once and reused for every call.
        if (bufferedSource == null) {
            aaq upstream = responseBody.c();
            vd.a(upstream, "responseBody.source()");
            bufferedSource = aax.a(wrapSource((abe) upstream));
        }

        aaq result=bufferedSource;

        if(result==null){
            vd.a();
        }
        return result;
    }

    public ProgressResponseBody(ye responseBody, ProgressRequest
            progressCall, long contentLength) {
        super();
        vd.b(responseBody, "responseBody");
        vd.b(progressCall, "progressCall");
        this.responseBody = responseBody;
        this.progressCall = progressCall;
        this.contentLength = contentLength;
    }

}
