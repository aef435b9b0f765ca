/*
 * Runs HTTP requests as background tasks on one shared OkHttp client whose cookies live in memory.
 * enqueue wraps execute in a task action, submits it to BoxManager and returns the task id.
 * execute applies the request's interceptor and installs a ResponseHandler. Image and fetch
 * requests are served from the cache when it can answer; otherwise an OkHttp call runs and its
 * response goes to the handler. setup must run first for caching, since imageCache stays null
 * until then.
 */
package accountx;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The Box HTTP engine over OkHttp. A request runs as a Busy task under the TaskSpec its builder
 * made (LIGHT for GET and images, MEDIUM for POST and fetches); its ResponseHandler turns the
 * response into the result of the request's callback, whose own mode picks the thread it runs
 * on. A request with a body reports upload progress to its progress callback, one without reports
 * download progress. Images go through the memory and disk caches once setup gave a CacheConfig.
 */
public final class BoxHttpManager {
    public static final BoxHttpManager INSTANCE = new BoxHttpManager();
    private final OkHttpClient client = new OkHttpClient.Builder().cookieJar(new MemoryCookieJar()).build();
    /**
     * Both fields are volatile because setup writes them on one thread while tasks read them on
     * others.
     */
    private volatile boolean enabled;
    private volatile ResponseCache imageCache;

    private BoxHttpManager() {
    }

    /**
     * Opens the image cache under the config's image folder; debug mode enables stack capture.
     */
    public void setup(CacheConfig config) {
        enabled = config.isDebugMode();
        // The path is joined without adding a separator: "/cache/" + "img" gives "/cache/img", but
        // "/cache" + "img" gives "/cacheimg".
        imageCache = new ResponseCache(new File(config.getCacheDirPath() + config.getImageSubDir()), config.getMaxDiskSize());
    }

    public boolean isEnabled() {
        return enabled;
    }

    public int enqueueGet(LightweightRequest request) {
        return enqueue(request);
    }

    public int enqueuePost(MultipartRequest request) {
        return enqueue(request);
    }

    /**
     * Submits the request as a Busy task and returns its id, which BoxManager.cancel takes.
     */
    public int enqueue(final Request2 request) {
        // The builder keeps the request's spec settings and only adds the action, which calls
        // execute when the task runs.
        TaskSpec.Builder builder = request.getTaskSpec().toBuilder();
        builder.setAction(new Function0<Unit>() {
            @Override
            public Unit invoke() {
                execute(request);
                return Unit.INSTANCE;
            }
        });
        return BoxManager.INSTANCE.submit(builder.build());
    }

    private void execute(Request2 request) {
        Function1<Request2, Request2> interceptor = request.getRequestInterceptor();
        if (interceptor != null) {
            // The interceptor may return a different request, and everything below, including the
            // URL and the cache choice, uses what it returns.
            request = interceptor.invoke(request);
        }
        ResponseHandler handler = new ResponseHandler(request);
        // The handler is attached before any outcome, so the request can reach it from a cache
        // hit, a failure or a response.
        request.setResponseHandler(handler);
        // Only image and fetch requests get a cache. All other requests, and every request before
        // setup, pass null.
        ResponseCache cache = request instanceof ImageRequest || request instanceof FetchRequest ? imageCache : null;
        // True means the handler has already delivered a cached result, so no network call is
        // made.
        if (handler.fromCache(cache)) {
            return;
        }
        Response response;
        try {
            okhttp3.Request.Builder call = new okhttp3.Request.Builder().url(request.getUrl()).headers(request.getHeaders());
            // Only multipart requests carry a body. The others pass null, and a method OkHttp
            // requires a body for throws IllegalArgumentException, which is caught below.
            call.method(request.getMethod().getName(), request instanceof MultipartRequest ? body((MultipartRequest) request) : null);
            response = client.newCall(call.build()).execute();
        } catch (IOException | IllegalArgumentException e) {
            handler.fail(null, e.toString());
            return;
        }
        ProgressRequest progress = request.getProgressCallback();
        // Download progress is wrapped only for bodyless requests; a multipart upload reports
        // through its request body instead.
        if (progress != null && !(request instanceof MultipartRequest) && response.body() != null) {
            // A ranged download counts the bytes it resumes from.
            long start = HttpUtils.INSTANCE.parseRangeStart(request.getHeaders().get("Range"));
            response = response.newBuilder().body(new ProgressResponseBody(response.body(), progress, start)).build();
        }
        handler.handle(response, cache);
    }

    /**
     * A form body of the post params; a multipart one when there are params, files or parts
     * too: a File param becomes a file part under its key, and each listed file one under "file".
     */
    private static RequestBody body(MultipartRequest request) {
        Map<String, String> form = request.getFormParams();
        Map<String, Object> params = request.getExtraParams();
        List<RequestBody> parts = request.getParts();
        List<File> files = request.getFiles();
        RequestBody body;
        // A plain URL-encoded form is built only when params, parts and files are all empty, e.g.
        // form {a=1} alone sends "a=1".
        if (params.isEmpty() && parts.isEmpty() && files.isEmpty()) {
            FormBody.Builder builder = new FormBody.Builder();
            for (Map.Entry<String, String> entry : form.entrySet()) {
                builder.add(entry.getKey(), entry.getValue());
            }
            body = builder.build();
        } else {
            MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (Map.Entry<String, String> entry : form.entrySet()) {
                builder.addFormDataPart(entry.getKey(), entry.getValue());
            }
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                Object value = entry.getValue();
                if (value instanceof File) {
                    builder.addFormDataPart(entry.getKey(), ((File) value).getName(), fileBody((File) value));
                } else {
                    // Any non-File value is sent as its String.valueOf text, so a null value
                    // becomes "null".
                    builder.addFormDataPart(entry.getKey(), String.valueOf(value));
                }
            }
            for (File file : files) {
                builder.addFormDataPart("file", file.getName(), fileBody(file));
            }
            // Raw parts come last, after the form fields, params and files, in list order.
            for (RequestBody part : parts) {
                builder.addPart(part);
            }
            body = builder.build();
        }
        ProgressRequest progress = request.getProgressCallback();
        // The wrapper goes around the finished body, so form and multipart uploads report through
        // the same callback.
        return progress != null ? new ProgressRequestBody(body, progress) : body;
    }

    private static RequestBody fileBody(File file) {
        // MediaType.parse returns null for an unparsable type string, and then the file part is
        // sent without a content type.
        return RequestBody.create(MediaType.parse(HttpUtils.INSTANCE.getFileMimeType(file)), file);
    }
}
