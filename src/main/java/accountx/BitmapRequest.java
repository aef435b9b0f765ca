package accountx;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.List;

/**
 * Request delivering bitmaps together with names. transform maps a String and a name-to-Bitmap map
 * to a new map, and is only exposed through getTransform.
 */
public class BitmapRequest extends Request3 {
    private uu<BitmapResult, tv> callback;
    private uv<? super String, ? super HashMap<String, Bitmap>, ? extends HashMap<String, Bitmap>> transform;

    /**
     * There is no explicit constructor or setter, so a BitmapResult made here starts with every
     * field null.
     */
    public static final class BitmapResult extends BaseResult {
        private String url;
        private xt headers;
        private HttpLoader.ResponseMode source;
        private List<Bitmap> bitmaps;
        private List<String> names;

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
                if (!(other instanceof BitmapResult)) {
                    return false;
                }
                BitmapResult result = (BitmapResult) other;
                // List equality is element-wise and ordered, so the same bitmaps in another order
                // are unequal.
                if (!vd.a((Object) getUrl(), (Object) result.getUrl()) || !vd.a(getHeaders(), result.getHeaders()) || !vd.a(getSource(), result.getSource()) || !vd.a(this.bitmaps, result.bitmaps) || !vd.a(this.names, result.names)) {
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
            List<Bitmap> list = this.bitmaps;
            // This extends the same hash to five fields. A null list adds 0 before the final
            // multiply.
            int hashCode = (getSource2 + (list != null ? list.hashCode() : 0)) * 31;
            List<String> list2 = this.names;
            return hashCode + (list2 != null ? list2.hashCode() : 0);
        }

        @Override
        public String toString() {
            return "Result(url=" + getUrl() + ", headers=" + getHeaders() + ", from=" + getSource() + ", bitmaps=" + this.bitmaps + ", names=" + this.names + ")";
        }
    }

    public final uv<String, HashMap<String, Bitmap>, HashMap<String, Bitmap>> getTransform() {
        // An unchecked cast only drops the wildcards, and the stored function is returned as is.
        return (uv<String, HashMap<String, Bitmap>, HashMap<String, Bitmap>>) (uv) this.transform;
    }

    @Override
    public void run(Object... obj) {
        vd.b(obj, "obj");
        BitmapResult arg;
        Object[] args = obj.length == 1 ? obj : null;
        // Exactly one BitmapResult argument reaches the callback. Any other call shape is ignored.
        if (!(args == null || (arg = args[0] instanceof BitmapResult ? (BitmapResult) args[0] : null) == null)) {
            this.callback.a(arg);
        }
    }
}
