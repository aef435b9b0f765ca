package accountx;

/**
 * Same shape as StringRequest, except the text field is content. The second constructor passes the
 * url and content to a two-argument callback.
 */
public class ContentRequest extends Request3 {
    private final uu<ContentResult, tv> callback;

    public static final class ContentResult extends BaseResult {
        private final String url;
        private final xt headers;
        private final HttpLoader.ResponseMode source;
        private final String content;

        public ContentResult(String url, xt headers, HttpLoader.ResponseMode responseMode, String str) {
            vd.b(url, "url");
            vd.b(responseMode, "from");
            vd.b(str, "content");
            this.url = url;
            this.headers = headers;
            this.source = responseMode;
            this.content = str;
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

        public final String getContent() {
            return this.content;
        }

        @Override
        public boolean equals(Object other) {
            if (this != other) {
                if (!(other instanceof ContentResult)) {
                    return false;
                }
                ContentResult result = (ContentResult) other;
                // Content compares by full string equality, so results with the same url and
                // headers but different bodies are unequal.
                if (!vd.a((Object) getUrl(), (Object) result.getUrl()) || !vd.a(getHeaders(), result.getHeaders()) || !vd.a(getSource(), result.getSource()) || !vd.a((Object) this.content, (Object) result.content)) {
                    return false;
                }
            }
            return true;
        }

        @Override
        public int hashCode() {
            // A null field adds 0. Each earlier sum is multiplied by 31 before the next field is
            // added.
            String url = getUrl();
            int url2 = (url != null ? url.hashCode() : 0) * 31;
            xt getHeaders = getHeaders();
            int getHeaders2 = (url2 + (getHeaders != null ? getHeaders.hashCode() : 0)) * 31;
            HttpLoader.ResponseMode getSource = getSource();
            int getSource2 = (getHeaders2 + (getSource != null ? getSource.hashCode() : 0)) * 31;
            String str = this.content;
            return getSource2 + (str != null ? str.hashCode() : 0);
        }

        @Override
        public String toString() {
            // The whole content string is included, so the output grows with the body.
            return "Result(url=" + getUrl() + ", headers=" + getHeaders() + ", from=" + getSource() + ", content=" + this.content + ")";
        }
    }

    public ContentRequest(uu<? super ContentResult, tv> block) {
        vd.b(block, "block");
        this.callback = (uu<ContentResult, tv>) block;
    }

    public ContentRequest(uv<? super String, ? super String, tv> oldBlock) {
        vd.b(oldBlock, "oldBlock");
        this((uu) new LegacyContentCallback(oldBlock));
    }

    @Override
    public void run(Object... obj) {
        vd.b(obj, "obj");
        ContentResult ret;
        // Exactly one ContentResult argument reaches the callback. Other shapes, including a null
        // element, are ignored.
        Object[] args = obj.length == 1 ? obj : null;
        if (!(args == null || (ret = args[0] instanceof ContentResult ? (ContentResult) args[0] : null) == null)) {
            this.callback.a(ret);
        }
    }
}
