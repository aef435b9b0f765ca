/*
 * Hands the raw OkHttp Response to a callback. ResponseResult bundles it with the URL, headers and
 * response mode. run takes a single ResponseResult out of Request3's argument array and invokes
 * the callback, either on the calling thread or inside a task that Request3 posts.
 */
package accountx;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import okhttp3.Headers;
import okhttp3.Response;

public class ResponseRequest extends Request3 {
    private Function1<ResponseResult, Unit> callback;

    public static final class ResponseResult extends BaseResult {
        private final String url;
        private final Headers headers;
        private final Request2.ResponseMode source;
        private final Response response;

        /**
         * url, mode and response are checked by Intrinsics and throw when null. headers may be
         * null.
         */
        public ResponseResult(String url, Headers headers, Request2.ResponseMode responseMode, Response response) {
            Intrinsics.checkParameterIsNotNull(url, "url");
            Intrinsics.checkParameterIsNotNull(responseMode, "from");
            Intrinsics.checkParameterIsNotNull(response, "response");
            this.url = url;
            this.headers = headers;
            this.source = responseMode;
            this.response = response;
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

        public final Response getResponse() {
            return this.response;
        }

        @Override
        public boolean equals(Object other) {
            // A result always equals itself. Otherwise all four fields must match under the
            // null-safe Intrinsics.areEqual, so the Response objects are compared with their own
            // equals.
            if (this != other) {
                if (!(other instanceof ResponseResult)) {
                    return false;
                }
                ResponseResult result = (ResponseResult) other;
                if (!Intrinsics.areEqual(getUrl(), result.getUrl()) || !Intrinsics.areEqual(getHeaders(), result.getHeaders()) || !Intrinsics.areEqual(getSource(), result.getSource()) || !Intrinsics.areEqual(this.response, result.response)) {
                    return false;
                }
            }
            return true;
        }

        @Override
        public int hashCode() {
            // Folds url, headers, mode and response with multiplier 31, in declaration order. A
            // null field adds 0.
            String url = getUrl();
            int url2 = (url != null ? url.hashCode() : 0) * 31;
            Headers getHeaders = getHeaders();
            int getHeaders2 = (url2 + (getHeaders != null ? getHeaders.hashCode() : 0)) * 31;
            Request2.ResponseMode getSource = getSource();
            int getSource2 = (getHeaders2 + (getSource != null ? getSource.hashCode() : 0)) * 31;
            Response response = this.response;
            return getSource2 + (response != null ? response.hashCode() : 0);
        }

        @Override
        public String toString() {
            return "Result(url=" + getUrl() + ", headers=" + getHeaders() + ", from=" + getSource() + ", response=" + this.response + ")";
        }
    }

    /**
     * The wildcard block is stored under an unchecked narrowing cast. This is sound because run
     * only passes ResponseResult values to it.
     */
    public ResponseRequest(Function1<? super ResponseResult, Unit> block) {
        Intrinsics.checkParameterIsNotNull(block, "block");
        this.callback = (Function1<ResponseResult, Unit>) block;
    }

    @Override
    public void run(Object... obj) {
        Intrinsics.checkParameterIsNotNull(obj, "obj");
        ResponseResult responseResult;
        // Exactly one ResponseResult argument triggers the callback. Other argument counts or
        // types are ignored silently.
        Object[] args = obj.length == 1 ? obj : null;
        if (!(args == null || (responseResult = args[0] instanceof ResponseResult ? (ResponseResult) args[0] : null) == null)) {
            this.callback.invoke(responseResult);
        }
    }
}
