/*
 * Hands a response body stream to a callback. StreamResult bundles the stream with the URL,
 * headers and response mode. run takes a single StreamResult out of Request3's argument array and
 * invokes the callback, either directly or from a posted task. The stream is passed on as is, and
 * nothing here reads or closes it.
 */
package accountx;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import okhttp3.Headers;

import java.io.InputStream;

public class StreamRequest extends Request3 {
    private Function1<StreamResult, Unit> callback;

    public static final class StreamResult extends BaseResult {
        private final String url;
        private final Headers headers;
        private final Request2.ResponseMode source;
        private final InputStream stream;

        /**
         * url, mode and stream are checked by Intrinsics and throw when null. headers may be null.
         */
        public StreamResult(String url, Headers headers, Request2.ResponseMode responseMode, InputStream inputStream) {
            Intrinsics.checkParameterIsNotNull(url, "url");
            Intrinsics.checkParameterIsNotNull(responseMode, "from");
            Intrinsics.checkParameterIsNotNull(inputStream, "stream");
            this.url = url;
            this.headers = headers;
            this.source = responseMode;
            this.stream = inputStream;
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

        public final InputStream getStream() {
            return this.stream;
        }

        @Override
        public boolean equals(Object other) {
            // InputStream does not override equals, so two results match only when they hold the
            // same stream object, as well as equal url, headers and mode.
            if (this != other) {
                if (!(other instanceof StreamResult)) {
                    return false;
                }
                StreamResult result = (StreamResult) other;
                if (!Intrinsics.areEqual(getUrl(), result.getUrl()) || !Intrinsics.areEqual(getHeaders(), result.getHeaders()) || !Intrinsics.areEqual(getSource(), result.getSource()) || !Intrinsics.areEqual(this.stream, result.stream)) {
                    return false;
                }
            }
            return true;
        }

        @Override
        public int hashCode() {
            // Folds url, headers, mode and stream with multiplier 31. The stream adds its identity
            // hash.
            String url = getUrl();
            int url2 = (url != null ? url.hashCode() : 0) * 31;
            Headers getHeaders = getHeaders();
            int getHeaders2 = (url2 + (getHeaders != null ? getHeaders.hashCode() : 0)) * 31;
            Request2.ResponseMode getSource = getSource();
            int getSource2 = (getHeaders2 + (getSource != null ? getSource.hashCode() : 0)) * 31;
            InputStream inputStream = this.stream;
            return getSource2 + (inputStream != null ? inputStream.hashCode() : 0);
        }

        @Override
        public String toString() {
            return "Result(url=" + getUrl() + ", headers=" + getHeaders() + ", from=" + getSource() + ", stream=" + this.stream + ")";
        }
    }

    public StreamRequest(Function1<? super StreamResult, Unit> block) {
        Intrinsics.checkParameterIsNotNull(block, "block");
        this.callback = (Function1<StreamResult, Unit>) block;
    }

    @Override
    public void run(Object... obj) {
        Intrinsics.checkParameterIsNotNull(obj, "obj");
        StreamResult streamResult;
        // Exactly one StreamResult argument reaches the callback. Any other argument list does
        // nothing.
        Object[] args = obj.length == 1 ? obj : null;
        if (!(args == null || (streamResult = args[0] instanceof StreamResult ? (StreamResult) args[0] : null) == null)) {
            this.callback.invoke(streamResult);
        }
    }
}
