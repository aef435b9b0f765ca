/*
 * Delivers a parsed JSON value of type T to a callback. The constructor records the target Type
 * and creates a fresh Gson, and both are exposed through getType and getGson. When a JsonResult
 * arrives, run hands it to the callback, either directly or from a task that Request3 posts.
 */
package accountx;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import okhttp3.Headers;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * Request whose callback receives a JsonResult. Nothing here reads type or gson; the HTTP engine
 * parses the body with them.
 */
public class JsonRequest<T> extends Request3 {
    /**
     * Required to be non-null. The generic cast in run is unchecked, so nothing here verifies that
     * json really is a T.
     */
    private Type type;
    private Gson gson;
    private Function1<JsonResult<T>, Unit> callback;

    public static final class JsonResult<T> extends BaseResult {
        private final String url;
        private final Headers headers;
        private final Request2.ResponseMode source;
        private final T json;

        /**
         * Only url and mode are checked for null. headers and the parsed json may be null.
         */
        public JsonResult(String url, Headers headers, Request2.ResponseMode responseMode, T json) {
            Intrinsics.checkParameterIsNotNull(url, "url");
            Intrinsics.checkParameterIsNotNull(responseMode, "from");
            this.url = url;
            this.headers = headers;
            this.source = responseMode;
            this.json = json;
        }

        public String getUrl() {
            return this.url;
        }

        @Override
        public Headers getHeaders() {
            return this.headers;
        }

        @Override
        public Request2.ResponseMode getSource() {
            return this.source;
        }

        public final T getJson() {
            return this.json;
        }

        @Override
        public boolean equals(Object other) {
            // A result always equals itself. Otherwise url, headers, mode and json must each match
            // under the null-safe Intrinsics.areEqual.
            if (this != other) {
                if (!(other instanceof JsonResult)) {
                    return false;
                }
                JsonResult result = (JsonResult) other;
                if (!Intrinsics.areEqual(getUrl(), result.getUrl()) || !Intrinsics.areEqual(getHeaders(), result.getHeaders()) || !Intrinsics.areEqual(getSource(), result.getSource()) || !Intrinsics.areEqual(this.json, result.json)) {
                    return false;
                }
            }
            return true;
        }

        @Override
        public int hashCode() {
            // Folds url, headers, mode and json with multiplier 31. A null json, which the
            // constructor allows, adds 0.
            String url = getUrl();
            int url2 = (url != null ? url.hashCode() : 0) * 31;
            Headers getHeaders = getHeaders();
            int getHeaders2 = (url2 + (getHeaders != null ? getHeaders.hashCode() : 0)) * 31;
            Request2.ResponseMode getSource = getSource();
            int getSource2 = (getHeaders2 + (getSource != null ? getSource.hashCode() : 0)) * 31;
            T t = this.json;
            return getSource2 + (t != null ? t.hashCode() : 0);
        }

        @Override
        public String toString() {
            return "Result(url=" + getUrl() + ", headers=" + getHeaders() + ", from=" + getSource() + ", json=" + this.json + ")";
        }
    }

    public JsonRequest(Type type, Function1<? super JsonResult<T>, Unit> block) {
        Intrinsics.checkParameterIsNotNull(type, "type");
        Intrinsics.checkParameterIsNotNull(block, "block");
        this.type = type;
        // A new Gson is created for each request, so requests share no parser instance.
        this.gson = new Gson();
        this.callback = (Function1<JsonResult<T>, Unit>) block;
    }

    public final Type getType() {
        return this.type;
    }

    @Override
    public void run(Object... obj) {
        Intrinsics.checkParameterIsNotNull(obj, "obj");
        JsonResult<T> jsonResult;
        // Accepts exactly one JsonResult. The cast to JsonResult<T> is unchecked because generics
        // are erased, so a wrong T shows up only when the callback uses the value.
        Object[] args = obj.length == 1 ? obj : null;
        if (!(args == null || (jsonResult = args[0] instanceof JsonResult ? (JsonResult<T>) args[0] : null) == null)) {
            this.callback.invoke(jsonResult);
        }
    }

    public final Gson getGson() {
        return this.gson;
    }
}
