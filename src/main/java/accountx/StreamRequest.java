package accountx;

import java.io.InputStream;

/**
 * Request whose callback receives an open InputStream. The result holds the stream as given.
 */
public class StreamRequest extends Request3 {
    private uu<StreamResult, tv> callback;

    public static final class StreamResult extends BaseResult {
        private final String url;
        private final xt headers;
        private final HttpLoader.ResponseMode source;
        private final InputStream stream;

        public StreamResult(String url, xt headers, HttpLoader.ResponseMode responseMode, InputStream inputStream) {
            vd.b(url, "url");
            vd.b(responseMode, "from");
            vd.b(inputStream, "stream");
            this.url = url;
            this.headers = headers;
            this.source = responseMode;
            this.stream = inputStream;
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
                if (!(other instanceof StreamResult)) {
                    return false;
                }
                StreamResult result = (StreamResult) other;
                // InputStream keeps Object's identity equals unless a subclass overrides it, so
                // results usually match only when they wrap the same instance.
                if (!vd.a((Object) getUrl(), (Object) result.getUrl()) || !vd.a(getHeaders(), result.getHeaders()) || !vd.a(getSource(), result.getSource()) || !vd.a(this.stream, result.stream)) {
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
            InputStream inputStream = this.stream;
            return getSource2 + (inputStream != null ? inputStream.hashCode() : 0);
        }

        @Override
        public String toString() {
            // This prints the stream's own toString, so logging a result reads nothing from the
            // stream.
            return "Result(url=" + getUrl() + ", headers=" + getHeaders() + ", from=" + getSource() + ", stream=" + this.stream + ")";
        }
    }

    @Override
    public void run(Object... obj) {
        vd.b(obj, "obj");
        StreamResult streamResult;
        Object[] args = obj.length == 1 ? obj : null;
        // Exactly one StreamResult argument reaches the callback. Any other call shape is dropped
        // without notice.
        if (!(args == null || (streamResult = args[0] instanceof StreamResult ? (StreamResult) args[0] : null) == null)) {
            this.callback.a(streamResult);
        }
    }
}
