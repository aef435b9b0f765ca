/*
 * Builds GET or HEAD requests marked with the LIGHT task type. A Builder collects a path, a
 * boolean flag and a maximum width and height on top of the Request2.Builder state. build() hands
 * the builder to the private constructor, which passes it to Request2 and then copies those four
 * values onto the request. The method and callback setters filter their input, so a value they do
 * not allow falls back to GET or clears the callback.
 */
package accountx;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * 轻量型请求，仅支持Get和Head方法
 */

public final class LightweightRequest extends Request2 {

    /**
     * Runs after the superclass constructor has taken the shared builder state; the builder's flag
     * becomes the request's force-network setting.
     */
    private LightweightRequest(LightweightRequest.Builder builder) {
        super(builder);
        setUrlPath(builder.getPath());
        setForceNetwork(builder.getEnabled());
        setMaxWidth(builder.getMaxWidth());
        setMaxHeight(builder.getMaxHeight());
    }

    public LightweightRequest(LightweightRequest.Builder builder, DefaultConstructorMarker marker) {
        this(builder);
    }

    public final static class Builder extends Request2.Builder {
        private Request3 callback;
        private String path;
        private boolean enabled;
        /**
         * Both limits default to -1 unless copied from an existing request.
         */
        private int maxWidth = -1;
        private int maxHeight = -1;
        private HttpMethod method = HttpMethod.Get.INSTANCE;

        public Builder() {
            super();
            getTaskBuilder().setType(TaskSpec.TaskType.LIGHT);
        }

        /**
         * Starts from an existing request, taking its URL path, its cache setting as the flag, and
         * its size limits; this constructor does not set the task type itself.
         */
        public Builder(Request2 request, boolean asChild) {
            super(request, asChild);
            path = request.getUrlPath();
            enabled = request.getShouldCache();
            maxWidth = request.getMaxWidth();
            maxHeight = request.getMaxHeight();
        }

        @Override
        public HttpMethod getMethod() {
            return method;
        }

        @Override
        public void setMethod(HttpMethod value) {
            Intrinsics.checkParameterIsNotNull(value, "value");
            // Any method other than GET or HEAD, for example POST, is replaced by GET.
            method = Intrinsics.areEqual(value, HttpMethod.Get.INSTANCE) || Intrinsics.areEqual(value, HttpMethod.Head.INSTANCE)
                    ? value : HttpMethod.Get.INSTANCE;
        }

        @Override
        public Request3 getCallback() {
            return callback;
        }

        @Override
        public void setCallback(Request3 value) {
            // Only these five request types are accepted; anything else, including null, clears
            // the callback.
            callback = (value instanceof ContentRequest || value instanceof JsonRequest || value instanceof StreamRequest
                    || value instanceof StringRequest || value instanceof ResponseRequest) ? value : null;
        }

        public final void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        public final String getPath() {
            return path;
        }

        public final boolean getEnabled() {
            return enabled;
        }

        public final int getMaxWidth() {
            return maxWidth;
        }

        public final int getMaxHeight() {
            return maxHeight;
        }

        @Override
        public LightweightRequest build() {
            return new LightweightRequest(this, null);
        }
    }
}
