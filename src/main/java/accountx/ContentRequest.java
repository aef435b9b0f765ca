/*
 * Delivers a response body as text to a callback. ContentResult carries the URL, headers, response
 * mode and content. run takes it out of Request3's argument array and invokes the stored callback.
 * A second constructor accepts an older two-argument callback that takes the URL and content, and
 * wraps it in LegacyContentCallback so both styles share the same run path.
 */
package accountx;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import okhttp3.Headers;

public class ContentRequest extends Request3 {
    private final Function1<ContentResult, Unit> callback;

    public static final class ContentResult extends BaseResult {
        private final String url;
        private final Headers headers;
        private final Request2.ResponseMode source;
        private final String content;

        /**
         * url, mode and content are checked by Intrinsics and throw when null. headers may be
         * null.
         */
        public ContentResult(String url, Headers headers, Request2.ResponseMode responseMode, String content) {
            Intrinsics.checkParameterIsNotNull(url, "url");
            Intrinsics.checkParameterIsNotNull(responseMode, "from");
            Intrinsics.checkParameterIsNotNull(content, "content");
            this.url = url;
            this.headers = headers;
            this.source = responseMode;
            this.content = content;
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

        public final String getContent() {
            return this.content;
        }

        @Override
        public boolean equals(Object other) {
            // A result always equals itself. Otherwise url, headers, mode and content must each
            // match under the null-safe Intrinsics.areEqual.
            if (this != other) {
                if (!(other instanceof ContentResult)) {
                    return false;
                }
                ContentResult result = (ContentResult) other;
                if (!Intrinsics.areEqual(getUrl(), result.getUrl()) || !Intrinsics.areEqual(getHeaders(), result.getHeaders()) || !Intrinsics.areEqual(getSource(), result.getSource()) || !Intrinsics.areEqual(this.content, result.content)) {
                    return false;
                }
            }
            return true;
        }

        @Override
        public int hashCode() {
            // Applies the standard fold with multiplier 31 over url, headers, mode and content, in
            // that order. A null field adds 0.
            String url = getUrl();
            int url2 = (url != null ? url.hashCode() : 0) * 31;
            Headers getHeaders = getHeaders();
            int getHeaders2 = (url2 + (getHeaders != null ? getHeaders.hashCode() : 0)) * 31;
            Request2.ResponseMode getSource = getSource();
            int getSource2 = (getHeaders2 + (getSource != null ? getSource.hashCode() : 0)) * 31;
            String str = this.content;
            return getSource2 + (str != null ? str.hashCode() : 0);
        }

        @Override
        public String toString() {
            return "Result(url=" + getUrl() + ", headers=" + getHeaders() + ", from=" + getSource() + ", content=" + this.content + ")";
        }
    }

    public ContentRequest(Function1<? super ContentResult, Unit> block) {
        Intrinsics.checkParameterIsNotNull(block, "block");
        this.callback = (Function1<ContentResult, Unit>) block;
    }

    /**
     * The wrapper is built before the null check, because this(...) must come first in a Java
     * constructor. A null oldBlock still ends in an exception here.
     */
    public ContentRequest(Function2<? super String, ? super String, Unit> oldBlock) {
        this(new LegacyContentCallback(oldBlock));
        Intrinsics.checkParameterIsNotNull(oldBlock, "oldBlock");
    }

    @Override
    public void run(Object... obj) {
        Intrinsics.checkParameterIsNotNull(obj, "obj");
        ContentResult ret;
        // Only exactly one ContentResult argument reaches the callback. Any other argument list is
        // ignored without error.
        Object[] args = obj.length == 1 ? obj : null;
        if (!(args == null || (ret = args[0] instanceof ContentResult ? (ContentResult) args[0] : null) == null)) {
            this.callback.invoke(ret);
        }
    }
}
