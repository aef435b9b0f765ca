package accountx;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * Request whose callback receives a JsonResult. Nothing here reads type or gson; the getters only
 * expose the stored values.
 */
public class JsonRequest<T> extends Request3 {
    private Type type;
    private Gson gson;
    private uu<JsonResult<T>, tv> callback;

    public static final class JsonResult<T> extends BaseResult {
        private final String url;
        private final xt headers;
        private final HttpLoader.ResponseMode source;
        private final T json;

        /**
         * Unlike the other results, json has no argument check here and may be null. equals and
         * hashCode handle null like any other field.
         */
        public JsonResult(String url, xt headers, HttpLoader.ResponseMode responseMode, T json) {
            vd.b(url, "url");
            vd.b(responseMode, "from");
            this.url = url;
            this.headers = headers;
            this.source = responseMode;
            this.json = json;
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
                if (!(other instanceof JsonResult)) {
                    return false;
                }
                JsonResult result = (JsonResult) other;
                // json equality rests on T's own equals.
                if (!vd.a((Object) getUrl(), (Object) result.getUrl()) || !vd.a(getHeaders(), result.getHeaders()) || !vd.a(getSource(), result.getSource()) || !vd.a(this.json, result.json)) {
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
            T t = this.json;
            return getSource2 + (t != null ? t.hashCode() : 0);
        }

        @Override
        public String toString() {
            return "Result(url=" + getUrl() + ", headers=" + getHeaders() + ", from=" + getSource() + ", json=" + this.json + ")";
        }
    }

    public final Type getType() {
        return this.type;
    }

    @Override
    public void run(Object... obj) {
        vd.b(obj, "obj");
        JsonResult<T> jsonResult;
        Object[] args = obj.length == 1 ? obj : null;
        // The cast to JsonResult<T> is unchecked, so a single JsonResult built for any T reaches
        // the callback.
        if (!(args == null || (jsonResult = args[0] instanceof JsonResult ? (JsonResult<T>) args[0] : null) == null)) {
            this.callback.a(jsonResult);
        }
    }

    public final Gson getGson() {
        return this.gson;
    }
}
