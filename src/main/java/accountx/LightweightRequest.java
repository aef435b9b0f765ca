package accountx;

/**
 * 轻量型请求，仅支持Get和Head方法
 */

public final class LightweightRequest extends BoxRequest {

    /**
     * Copies the image-related fields from the builder after the base builder state is applied.
     */
    private LightweightRequest(LightweightRequest.Builder builder) {
        super(builder);
        setPath(builder.getPath());
        setEnabled(builder.getEnabled());
        setMaxWidth(builder.getMaxWidth());
        setMaxHeight(builder.getMaxHeight());
    }

    /**
     * The marker argument is ignored; it only selects this constructor.
     */
    public LightweightRequest(LightweightRequest.Builder builder, vb marker) {
        this(builder);
    }

    /**
     * Builder for a GET/HEAD-only request. A size of -1 means no limit was set.
     */
    public final static class Builder extends BoxRequest.Builder {
        private FileRequest transformation;
        private String path;
        private boolean enabled;
        private int maxWidth = -1;
        private int maxHeight = -1;
        private HttpMethod cachePolicy2 = HttpMethod.GetMethod.INSTANCE;

        public Builder() {
            super();
            // Every builder made this way is tagged as a LIGHT task.
            getCookieBuilder().setTaskType(TaskSpec.TaskType.LIGHT);
        }

        /**
         * Path, flag and size limits come from the request, but the method is not copied and stays
         * GET.
         */
        public Builder(BoxRequest request, boolean copy) {
            super(request, copy);
            path = request.getPath();
            enabled = request.getEnabled();
            maxWidth = request.getMaxWidth();
            maxHeight = request.getMaxHeight();
        }

        @Override
        public HttpMethod getName() {
            return cachePolicy2;
        }

        @Override
        public void setMethod(HttpMethod value) {
            vd.b(value, "value");
            // Only GET and HEAD are kept; any other method silently becomes GET.
            cachePolicy2 = vd.a(value, HttpMethod.GetMethod.INSTANCE) || vd.a(value, HttpMethod.HeadMethod.INSTANCE)
                    ? value : HttpMethod.GetMethod.INSTANCE;
        }

        @Override
        public FileRequest getCachePolicy() {
            return transformation;
        }

        @Override
        public void setCachePolicy(FileRequest value) {
            // Only these five request types are accepted; anything else, including null, clears
            // the policy.
            transformation = (value instanceof ContentRequest || value instanceof JsonRequest || value instanceof StreamRequest
                    || value instanceof HttpRequest || value instanceof ResponseRequest) ? value : null;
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
            return new LightweightRequest((LightweightRequest.Builder) this, null);
        }
    }
}
