package accountx;

/**
 * Request whose callback receives the whole response object together with url, headers and source.
 */
public class ResponseRequest extends Request3 {
    private uu<ResponseResult, tv> callback;

    public static final class ResponseResult extends BaseResult {
        private final String url;
        private final xt headers;
        private final HttpLoader.ResponseMode source;
        private final yd response;

        public ResponseResult(String url, xt headers, HttpLoader.ResponseMode responseMode, yd response) {
            vd.b(url, "url");
            vd.b(responseMode, "from");
            // Headers are the only argument left out of the checks applied here.
            vd.b(response, "response");
            this.url = url;
            this.headers = headers;
            this.source = responseMode;
            this.response = response;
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

        @Override
        public boolean equals(Object other) {
            if (this != other) {
                if (!(other instanceof ResponseResult)) {
                    return false;
                }
                ResponseResult result = (ResponseResult) other;
                // The response compares by its own equals, so two results for the same url can
                // still differ.
                if (!vd.a((Object) getUrl(), (Object) result.getUrl()) || !vd.a(getHeaders(), result.getHeaders()) || !vd.a(getSource(), result.getSource()) || !vd.a(this.response, result.response)) {
                    return false;
                }
            }
            return true;
        }

        @Override
        public int hashCode() {
            String url = getUrl();
            int url2 = (url != null ? url.hashCode() : 0) * 31;
            xt getHeaders = getHeaders();
            int getHeaders2 = (url2 + (getHeaders != null ? getHeaders.hashCode() : 0)) * 31;
            HttpLoader.ResponseMode getSource = getSource();
            int getSource2 = (getHeaders2 + (getSource != null ? getSource.hashCode() : 0)) * 31;
            yd response = this.response;
            // A null field adds 0. Each earlier sum is multiplied by 31 before the next field is
            // added.
            return getSource2 + (response != null ? response.hashCode() : 0);
        }

        @Override
        public String toString() {
            return "Result(url=" + getUrl() + ", headers=" + getHeaders() + ", from=" + getSource() + ", response=" + this.response + ")";
        }
    }

    @Override
    public void run(Object... obj) {
        vd.b(obj, "obj");
        ResponseResult responseResult;
        Object[] args = obj.length == 1 ? obj : null;
        // Exactly one ResponseResult argument reaches the callback. Any other call shape is
        // silently ignored.
        if (!(args == null || (responseResult = args[0] instanceof ResponseResult ? (ResponseResult) args[0] : null) == null)) {
            this.callback.a(responseResult);
        }
    }
}
