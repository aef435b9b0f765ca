/*
 * Builds image requests on top of Request2. The Builder holds image options, either at their
 * defaults or copied from an existing Request2, and the ImageRequest constructor pushes each
 * option into Request2 through its setters. A new Builder marks its task as LIGHT, keeps the
 * method at Get, enables caching and sets retryCount to -1. Both build and buildImageRequest
 * return a new ImageRequest, so a request can go through the copying Builder and back into a fresh
 * ImageRequest.
 */
package accountx;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import android.graphics.Bitmap;

public class ImageRequest extends Request2 {

    public static class Builder extends Request2.Builder {
        /**
         * Holds only a BitmapRequest or null; see setCallback.
         */
        private Request3 callback;
        private Function1<Object, ? extends Object> mapper;
        /**
         * Stays Get for the builder's whole life, because setMethod never stores the value it
         * receives.
         */
        private HttpMethod method = HttpMethod.Get.INSTANCE;
        private String url2;
        private boolean autoRotate;
        private int width;
        private int height;
        private boolean mutable;
        private Bitmap.Config config;
        private boolean dither;
        private boolean cacheEnabled = true;
        private boolean preferQuality;
        /**
         * -1 is the default for a new builder; the copying constructor replaces it with the source
         * request's maxAgeHint.
         */
        private int retryCount = -1;
        private Object tag;

        /**
         * Sets the task type on the inherited task builder; the copying constructor doesn't do
         * this itself.
         */
        public Builder() {
            getTaskBuilder().setType(TaskSpec.TaskType.LIGHT);
        }

        /**
         * Pairs url2/urlPath, autoRotate/shouldCache, width/maxWidth,
         * height/maxHeight, mutable/followRedirects, config/decodeConfig,
         * dither/skipMemoryCache, cacheEnabled/useCache, preferQuality/cacheResponses and
         * retryCount/maxAgeHint. The constructor below writes back the same pairs. tag and mapper
         * aren't copied and start null.
         */
        public Builder(Request2 request2, boolean asChild) {
            super(request2, asChild);
            // Java runs super first, so request2 has already reached Request2.Builder before this
            // null check.
            Intrinsics.checkNotNullParameter(request2, "request");
            this.url2 = request2.getUrlPath();
            this.autoRotate = request2.getShouldCache();
            this.width = request2.getMaxWidth();
            this.height = request2.getMaxHeight();
            this.mutable = request2.getFollowRedirects();
            this.config = request2.getDecodeConfig();
            this.dither = request2.getSkipMemoryCache();
            this.cacheEnabled = request2.getUseCache();
            this.preferQuality = request2.getCacheResponses();
            this.retryCount = request2.getMaxAgeHint();
        }

        @Override
        public HttpMethod getMethod() {
            return method;
        }


        @Override
        public void setMethod(HttpMethod value) {
            // value is only null-checked; the method is reset to Get whatever is passed, e.g.
            // setMethod with any other HttpMethod still leaves getMethod returning Get.
            Intrinsics.checkNotNullParameter(value, "value");
            method = HttpMethod.Get.INSTANCE;
        }

        @Override
        public void setCallback(Request3 callback) {
            // Only a BitmapRequest is kept; any other value, null included, clears the
            // callback.
            this.callback = !(callback instanceof BitmapRequest) ? null : callback;
        }

        @Override
        public Request3 getCallback() {
            return callback;
        }

        public final String getUrl2() {
            return url2;
        }

        public final boolean isAutoRotate() {
            return autoRotate;
        }

        public final void setAutoRotate(boolean z) {
            autoRotate = z;
        }

        public final int getWidth() {
            return width;
        }

        public final int getHeight() {
            return height;
        }

        public final boolean isMutable() {
            return mutable;
        }

        public final Bitmap.Config getConfig() {
            return config;
        }

        public final boolean isDither() {
            return dither;
        }

        public final boolean isCacheEnabled() {
            return cacheEnabled;
        }

        public final boolean isPreferQuality() {
            return preferQuality;
        }

        public final Function1<Object, Object> getMapper() {
            // Unchecked cast from the wildcard field type; generics are erased, so nothing is
            // checked at runtime.
            return (Function1<Object, Object>) mapper;
        }

        public final Object getTag() {
            return tag;
        }

        public final int getRetryCount() {
            return retryCount;
        }

        public ImageRequest buildImageRequest() {
            // Each call creates a new ImageRequest from the builder's current values.
            return new ImageRequest(this);
        }

        @Override
        public Request2 build() {
            // Callers going through the base build still receive an ImageRequest.
            return buildImageRequest();
        }
    }

    public ImageRequest(Builder builder) {
        super(builder);
        Intrinsics.checkNotNullParameter(builder, "builder");
        // Each builder value goes through a Request2 setter after the base constructor has run;
        // for example, a default builder's width of 0 becomes maxWidth 0.
        setUrlPath(builder.getUrl2());
        setForceNetwork(builder.isAutoRotate());
        setMaxWidth(builder.getWidth());
        setMaxHeight(builder.getHeight());
        setFollowRedirects(builder.isMutable());
        setDecodeConfig(builder.getConfig());
        setSkipMemoryCache(builder.isDither());
        setUseCache(builder.isCacheEnabled());
        setCacheResponses(builder.isPreferQuality());
        setRequestTag(builder.getTag());
        setTransformer(builder.getMapper());
        // The copying Builder reads this back with getMaxAgeHint, so a default builder's -1
        // survives a copy.
        setMaxAgeHint(builder.getRetryCount());
    }
}
