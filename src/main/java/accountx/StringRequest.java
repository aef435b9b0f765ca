package accountx;

/**
 * Request delivering a StringResult. The second constructor adapts a two-argument callback that
 * receives the url and message.
 */
public class StringRequest extends Request3 {
    private final uu<StringResult, tv> block;

    public static final class StringResult extends BaseResult {
        private final String url;
        private final xt headers;
        private final HttpLoader.ResponseMode source;
        private final String message;

        public StringResult(String url, xt headers, HttpLoader.ResponseMode responseMode, String s) {
            vd.b(url, "url");
            vd.b(responseMode, "from");
            vd.b(s, "msg");
            this.url = url;
            this.headers = headers;
            this.source = responseMode;
            this.message = s;
        }

        public String getUrl() {
            return this.url;
        }

        @Override
        public xt getHeaders() {
            return this.headers;
        }

        @Override
        public HttpLoader.ResponseMode getSource() {
            return this.source;
        }

        public final String getMessage() {
            return this.message;
        }

        @Override
        public boolean equals(Object other) {
            if (this != other) {
                if (!(other instanceof StringResult)) {
                    return false;
                }
                StringResult result = (StringResult) other;
                // Equality covers url, headers, source and message. Headers may be null on either
                // side.
                if (!vd.a((Object) getUrl(), (Object) result.getUrl()) || !vd.a(getHeaders(), result.getHeaders()) || !vd.a(getSource(), result.getSource()) || !vd.a((Object) this.message, (Object) result.message)) {
                    return false;
                }
            }
            return true;
        }

        @Override
        public int hashCode() {
            String url = getUrl();
            // This is a 31-multiplier hash over the same four fields, where a null field adds 0.
            // For example, null headers add nothing before the next multiply.
            int url2 = (url != null ? url.hashCode() : 0) * 31;
            xt getHeaders = getHeaders();
            int getHeaders2 = (url2 + (getHeaders != null ? getHeaders.hashCode() : 0)) * 31;
            HttpLoader.ResponseMode getSource = getSource();
            int getSource2 = (getHeaders2 + (getSource != null ? getSource.hashCode() : 0)) * 31;
            String str = this.message;
            return getSource2 + (str != null ? str.hashCode() : 0);
        }

        @Override
        public String toString() {
            return "Result(url=" + getUrl() + ", headers=" + getHeaders() + ", from=" + getSource() + ", msg=" + this.message + ")";
        }
    }

    public StringRequest(uu<? super StringResult, tv> callback) {
        vd.b(callback, "block");
        this.block = (uu<StringResult, tv>) callback;
    }

    public StringRequest(uv<? super String, ? super String, tv> oldBlock) {
        vd.b(oldBlock, "oldBlock");
        this((uu) new LegacyStringCallback(oldBlock));
    }

    public final void deliver(StringResult result) {
        vd.b(result, "result");
        // The result is passed as the only argument, which is the one shape run() acts on.
        super.handle(result);
    }

    @Override
    public void run(Object... obj) {
        vd.b(obj, "obj");
        StringResult result;
        // Anything other than exactly one StringResult argument is dropped without calling the
        // block. Two arguments or a null element are both ignored.
        Object[] args = obj.length == 1 ? obj : null;
        if (!(args == null || (result = args[0] instanceof StringResult ? (StringResult) args[0] : null) == null)) {
            this.block.a(result);
        }
    }
}
