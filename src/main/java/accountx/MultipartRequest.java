/*
 * Builds multipart requests that carry extra parameters, form fields, raw request bodies and
 * files, with task type MEDIUM and POST as the default method. The Builder exposes its four
 * collections directly so that callers, such as the MultipartBuilderKt helpers, can fill them. The
 * request constructor copies each collection into a new HashMap or ArrayList, so edits to the
 * builder after build() do not reach the request. The method setter restricts which HTTP methods
 * are kept.
 */
package accountx;

import kotlin.jvm.internal.Intrinsics;
import okhttp3.RequestBody;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MultipartRequest extends Request2 {

    public MultipartRequest(MultipartRequest.Builder builder) {
        super(builder);
        Intrinsics.checkParameterIsNotNull(builder, "builder");
        // Copies rather than shares the builder's collections; the request's extra params are the
        // builder's params map.
        setExtraParams(new HashMap(builder.getParams()));
        setFormParams(new HashMap(builder.getPostParams()));
        setParts(new ArrayList(builder.getParts()));
        setFiles(new ArrayList(builder.getFiles()));
    }

    public static class Builder extends Request2.Builder {
        private Request3 callback;
        /**
         * Filled in place through getParams() and the other getters; the fields themselves are
         * final and never reassigned.
         */
        private final Map<String, Object> params;
        private final Map<String, String> postParams;
        private final List<RequestBody> parts;
        private final List<File> files;
        private HttpMethod method;


        public final Map<String, Object> getParams() {
            return params;
        }

        public final Map<String, String> getPostParams() {
            return postParams;
        }

        public final List<RequestBody> getParts() {
            return parts;
        }

        public final List<File> getFiles() {
            return files;
        }

        @Override
        public HttpMethod getMethod() {
            return method;
        }

        @Override
        public void setMethod(HttpMethod value) {
            Intrinsics.checkParameterIsNotNull(value, "value");
            // GET, HEAD or any other method is replaced by POST.
            method = Intrinsics.areEqual(value, HttpMethod.Delete.INSTANCE) || Intrinsics.areEqual(value, HttpMethod.Put.INSTANCE)
                    || Intrinsics.areEqual(value, HttpMethod.Patch.INSTANCE) || Intrinsics.areEqual(value, HttpMethod.Post.INSTANCE) ? value : HttpMethod.Post.INSTANCE;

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

        public Builder() {
            super();
            getTaskBuilder().setType(TaskSpec.TaskType.MEDIUM);
            this.method = HttpMethod.Post.INSTANCE;
            this.params = new HashMap();
            this.postParams = new HashMap();
            this.parts = new ArrayList();
            this.files = new ArrayList();
        }

        /**
         * Copies the four collections from an existing request and skips any that are null. The
         * method starts as POST whatever the source request used, and this constructor does not
         * set the task type itself.
         */
        public Builder(Request2 request, boolean asChild) {
            super(request, asChild);
            Intrinsics.checkParameterIsNotNull(request, "request");
            // The collections are created before the request is read, so a null collection on the
            // request still leaves an empty one here, never null.
            this.method = HttpMethod.Post.INSTANCE;
            this.params = new HashMap();
            this.postParams = new HashMap();
            this.parts = new ArrayList();
            this.files = new ArrayList();
            Map params = request.getExtraParams();
            if (params != null) {
                this.params.putAll(params);
            }

            Map postParams = request.getFormParams();
            if (postParams != null) {
                this.postParams.putAll(postParams);
            }

            List parts = request.getParts();
            if (parts != null) {
                this.parts.addAll(parts);
            }

            List files = request.getFiles();
            if (files != null) {
                this.files.addAll(files);
            }

        }

        @Override
        public MultipartRequest build() {
            return new MultipartRequest(this);
        }
    }
}
