/*
 * Delivers a text message to a callback. Callers pass a StringResult to deliver, which calls
 * Request3.handle. handle calls run on the current thread or posts it as a task, and run invokes
 * the stored block. A second constructor wraps an older callback that takes the URL and message in
 * LegacyStringCallback.
 */
package accountx;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import okhttp3.Headers;

public class StringRequest extends Request3 {
    private final Function1<StringResult, Unit> block;

    public static final class StringResult extends BaseResult {
        private final String url;
        private final Headers headers;
        private final Request2.ResponseMode source;
        private final String message;

        /**
         * url, mode and message are checked by Intrinsics and throw when null. headers may be
         * null.
         */
        public StringResult(String url, Headers headers, Request2.ResponseMode responseMode, String message) {
            Intrinsics.checkParameterIsNotNull(url, "url");
            Intrinsics.checkParameterIsNotNull(responseMode, "from");
            Intrinsics.checkParameterIsNotNull(message, "msg");
            this.url = url;
            this.headers = headers;
            this.source = responseMode;
            this.message = message;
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

        public final String getMessage() {
            return this.message;
        }

        @Override
        public boolean equals(Object other) {
            // A result always equals itself. Otherwise url, headers, mode and message must each
            // match under the null-safe Intrinsics.areEqual.
            if (this != other) {
                if (!(other instanceof StringResult)) {
                    return false;
                }
                StringResult result = (StringResult) other;
                if (!Intrinsics.areEqual(getUrl(), result.getUrl()) || !Intrinsics.areEqual(getHeaders(), result.getHeaders()) || !Intrinsics.areEqual(getSource(), result.getSource()) || !Intrinsics.areEqual(this.message, result.message)) {
                    return false;
                }
            }
            return true;
        }

        @Override
        public int hashCode() {
            // Applies the standard fold with multiplier 31 over url, headers, mode and message. A
            // null field adds 0.
            String url = getUrl();
            int url2 = (url != null ? url.hashCode() : 0) * 31;
            Headers getHeaders = getHeaders();
            int getHeaders2 = (url2 + (getHeaders != null ? getHeaders.hashCode() : 0)) * 31;
            Request2.ResponseMode getSource = getSource();
            int getSource2 = (getHeaders2 + (getSource != null ? getSource.hashCode() : 0)) * 31;
            String str = this.message;
            return getSource2 + (str != null ? str.hashCode() : 0);
        }

        @Override
        public String toString() {
            return "Result(url=" + getUrl() + ", headers=" + getHeaders() + ", from=" + getSource() + ", msg=" + this.message + ")";
        }
    }

    public StringRequest(Function1<? super StringResult, Unit> callback) {
        Intrinsics.checkParameterIsNotNull(callback, "block");
        this.block = (Function1<StringResult, Unit>) callback;
    }

    /**
     * The wrapper is built before the null check, because this(...) must come first. A null
     * oldBlock still ends in an exception here.
     */
    public StringRequest(Function2<? super String, ? super String, Unit> oldBlock) {
        this(new LegacyStringCallback(oldBlock));
        Intrinsics.checkParameterIsNotNull(oldBlock, "oldBlock");
    }

    public final void deliver(StringResult result) {
        Intrinsics.checkParameterIsNotNull(result, "result");
        // Discards handle's return value, which is the submit result or 0.
        super.handle(result);
    }

    @Override
    public void run(Object... obj) {
        Intrinsics.checkParameterIsNotNull(obj, "obj");
        StringResult result;
        // Only a single StringResult argument reaches the block. Other argument counts or types
        // are ignored.
        Object[] args = obj.length == 1 ? obj : null;
        if (!(args == null || (result = args[0] instanceof StringResult ? (StringResult) args[0] : null) == null)) {
            this.block.invoke(result);
        }
    }
}
