package accountx;

public final class ProgressRequestBody extends yc {
    private final yc requestBody;
    private final ProgressRequest progressCall;
    private aap bufferedSink;

    public static final ProgressRequest getProgressCall(ProgressRequestBody body) {
        return body.progressCall;
    }

    /**
     * Wraps the sink so every write also reports upload progress.
     */
    private final abd createProgressSink(final aap sink) {
        return (abd) (new aas(sink) {
            private long bytesWritten;
            // -2 means the length has not been read yet; it is fetched once, on the first write.
            private long totalBytes = -2L;


            public void a_(aao source, long byteCount) {
                vd.b(source, "source");
                super.a_(source, byteCount);
                if (this.totalBytes == -2L) {
                    this.totalBytes = ProgressRequestBody.this.a();
                }
                this.bytesWritten += byteCount;
                // Nothing is reported when the length is unknown or zero. Percent is clamped to
                // 0..100; 250 of 1000 bytes gives 25.
                if (this.totalBytes > 0L) {
                    ProgressRequestBody.getProgressCall(ProgressRequestBody.this).reportProgress(
                            Math.max(
                                    0, Math.min(100, Math.round( (100 * bytesWritten / totalBytes))))
                            , this.bytesWritten
                    );
                }

            }
        });
    }

    @Override
    public long a() {
        return this.requestBody.a();
    }

    @Override
    public xw b() {
        return this.requestBody.b();
    }

    @Override
    public void a(aap sink) {
        if (sink != null) {
            // The wrapping sink is built once, on the first call, and reused after that.
            if (this.bufferedSink == null) {
                this.bufferedSink = aax.a(createProgressSink(sink));
            }

            aap bufferedSink = this.bufferedSink;
            if (bufferedSink != null) {
                this.requestBody.a(bufferedSink);
                // Flushing pushes the buffered bytes through the wrapper so the last progress
                // report is sent. A null sink writes nothing.
                bufferedSink.flush();

            }
        }

    }

    public ProgressRequestBody(yc requestBody, ProgressRequest
            progressCall) {
        super();
        vd.b(requestBody, "requestBody");
        vd.b(progressCall, "progressCall");
        this.requestBody = requestBody;
        this.progressCall = progressCall;
    }

}
