/*
 * Holds a callback for bitmap results and passes a matching result to it whenever Request3 calls
 * run, either on the current thread or inside a task it posts. BitmapResult bundles a URL,
 * headers, response mode and lists of bitmaps and names. Its equals, hashCode and toString compare
 * and print every field.
 */
package accountx;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import okhttp3.Headers;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.List;

public class BitmapRequest extends Request3 {
    /**
     * The wildcard block from the constructor is kept under an unchecked narrowing cast. This is
     * sound because run only ever invokes it with a BitmapResult.
     */
    private Function1<BitmapResult, Unit> callback;
    private Function2<? super String, ? super HashMap<String, Bitmap>, ? extends HashMap<String, Bitmap>> transform;

    /**
     * The bitmaps of one response with their names, in the same order.
     */
    public static final class BitmapResult extends BaseResult {
        private String url;
        private Headers headers;
        private Request2.ResponseMode source;
        private List<Bitmap> bitmaps;
        private List<String> names;

        /**
         * No argument is checked for null, unlike the other result types. equals treats two null
         * fields as equal, and hashCode counts a null field as 0.
         */
        public BitmapResult(String url, Headers headers, Request2.ResponseMode source, List<Bitmap> bitmaps, List<String> names) {
            this.url = url;
            this.headers = headers;
            this.source = source;
            this.bitmaps = bitmaps;
            this.names = names;
        }

        public final List<Bitmap> getBitmaps() {
            return this.bitmaps;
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

        @Override
        public boolean equals(Object other) {
            // A result always equals itself. Otherwise every field must match under
            // Intrinsics.areEqual, which treats two nulls as equal, and the two lists are compared
            // element by element in order.
            if (this != other) {
                if (!(other instanceof BitmapResult)) {
                    return false;
                }
                BitmapResult result = (BitmapResult) other;
                if (!Intrinsics.areEqual(getUrl(), result.getUrl()) || !Intrinsics.areEqual(getHeaders(), result.getHeaders()) || !Intrinsics.areEqual(getSource(), result.getSource()) || !Intrinsics.areEqual(this.bitmaps, result.bitmaps) || !Intrinsics.areEqual(this.names, result.names)) {
                    return false;
                }
            }
            return true;
        }

        @Override
        public int hashCode() {
            // Folds the fields in declaration order as
            // ((((url*31+headers)*31+source)*31+bitmaps)*31+names), with a null field adding 0, so
            // equal results hash alike.
            String url = getUrl();
            int url2 = (url != null ? url.hashCode() : 0) * 31;
            Headers getHeaders = getHeaders();
            int getHeaders2 = (url2 + (getHeaders != null ? getHeaders.hashCode() : 0)) * 31;
            Request2.ResponseMode getSource = getSource();
            int getSource2 = (getHeaders2 + (getSource != null ? getSource.hashCode() : 0)) * 31;
            List<Bitmap> list = this.bitmaps;
            int hashCode = (getSource2 + (list != null ? list.hashCode() : 0)) * 31;
            List<String> list2 = this.names;
            return hashCode + (list2 != null ? list2.hashCode() : 0);
        }

        @Override
        public String toString() {
            return "Result(url=" + getUrl() + ", headers=" + getHeaders() + ", from=" + getSource() + ", bitmaps=" + this.bitmaps + ", names=" + this.names + ")";
        }
    }

    public final Function2<String, HashMap<String, Bitmap>, HashMap<String, Bitmap>> getTransform() {
        return (Function2<String, HashMap<String, Bitmap>, HashMap<String, Bitmap>>) (Function2) this.transform;
    }

    public BitmapRequest(Function1<? super BitmapResult, Unit> block) {
        Intrinsics.checkParameterIsNotNull(block, "block");
        this.callback = (Function1<BitmapResult, Unit>) block;
    }

    @Override
    public void run(Object... obj) {
        Intrinsics.checkParameterIsNotNull(obj, "obj");
        BitmapResult arg;
        // Only a single argument is accepted. A call to run with zero or two values, or with one
        // value that is not a BitmapResult, does nothing.
        Object[] args = obj.length == 1 ? obj : null;
        if (!(args == null || (arg = args[0] instanceof BitmapResult ? (BitmapResult) args[0] : null) == null)) {
            this.callback.invoke(arg);
        }
    }
}
