/*
 * Builds a Request2 that always uses GET and keeps a callback only when it is a BitmapRequest. A
 * plain builder starts it with the MEDIUM task type. The builder collects a key, a cache flag, a
 * URL pattern and a fresh flag, either set directly or read from an existing Request2. build hands
 * them to the private constructor, which passes each one to a Request2 setter after the base
 * constructor has run.
 */
package accountx;

import kotlin.jvm.internal.DefaultConstructorMarker;

import java.util.regex.Pattern;

public final class FetchRequest extends Request2 {
    /**
     * Mapping: the key goes to the URL path, isCacheEnabled to setForceNetwork, the pattern to the
     * URL pattern and isRequireFresh to setSkipMemoryCache.
     */
    private FetchRequest(FetchRequestBuilder builder) {
        super(builder);
        setUrlPath(builder.getKey());
        setForceNetwork(builder.isCacheEnabled());
        setUrlPattern(builder.getPattern());
        setSkipMemoryCache(builder.isRequireFresh());
    }

    public FetchRequest(FetchRequestBuilder builder, DefaultConstructorMarker marker) {
        this(builder);
    }

    public static final class FetchRequestBuilder extends Request2.Builder {
        public FetchRequestBuilder() {
            // A builder made this way gives its request the MEDIUM task type unless the type is
            // changed later.
            getTaskBuilder().setType(TaskSpec.TaskType.MEDIUM);
        }

        public FetchRequestBuilder(Request2 requestSettings, boolean asChild) {
            super(requestSettings, asChild);
            // The four fetch values are read back from the given request, so a request rebuilt
            // from it keeps them.
            key = requestSettings.getUrlPath();
            cacheEnabled = requestSettings.getShouldCache();
            pattern = requestSettings.getUrlPattern();
            requireFresh = requestSettings.getSkipMemoryCache();
        }

        @Override
        public Request2.HttpMethod getMethod() {
            return method;
        }

        // Always GET, whatever is passed in.
        @Override
        public void setMethod(Request2.HttpMethod value) {
            method = Request2.HttpMethod.Get.INSTANCE;
        }

        // Only bitmap requests are accepted; anything else clears the callback.
        @Override
        public void setCallback(Request3 callback) {
            this.callback = !(callback instanceof BitmapRequest) ? null : callback;
        }

        public final void setCacheEnabled(boolean cacheEnabled) {
            this.cacheEnabled = cacheEnabled;
        }

        @Override
        public Request3 getCallback() {
            return this.callback;
        }

        public final String getKey() {
            return this.key;
        }

        public final boolean isCacheEnabled() {
            return this.cacheEnabled;
        }

        public final Pattern getPattern() {
            return this.pattern;
        }

        public final boolean isRequireFresh() {
            return this.requireFresh;
        }

        /**
         * Passes a null marker. build delegates here, so callers typed on the base builder still
         * get a FetchRequest.
         */
        public FetchRequest buildFetchRequest() {
            return new FetchRequest(this, null);
        }

        @Override
        public Request2 build() {
            return this.buildFetchRequest();
        }

        private String key;
        private boolean cacheEnabled;
        private Pattern pattern;
        private boolean requireFresh;
        private Request3 callback;
        /**
         * Starts as GET, and setMethod only ever writes GET, so getMethod always returns GET.
         */
        private Request2.HttpMethod method = Request2.HttpMethod.Get.INSTANCE;
    }
}
