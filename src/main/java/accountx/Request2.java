/*
 * Describes one HTTP or resource request. An abstract Builder collects the URL, headers, cache
 * policy, timeouts, proxy, TLS settings, callbacks and a task spec, and a subclass's build() hands
 * the builder to the Request2 constructor, which copies those values into final fields. Other
 * per-request settings stay mutable through protected setters. Nested singleton hierarchies stand
 * for the HTTP verb, cache policy, response mode and URI scheme. The Builder copy constructor
 * derives a new builder from an existing request; with asChild true, the request built from it
 * registers itself in the original's children list.
 */
package accountx;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Intrinsics;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.RequestBody;

import android.graphics.Bitmap;

import java.io.File;
import java.net.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Base request structure.
 */
public class Request2 {

    public static final Companion COMPANION = new Companion();
    /**
     * MediaType.parse returns null instead of throwing on a malformed string, so these literals
     * must stay valid media types or the constants quietly become null.
     */
    private static final MediaType FORM_MEDIA_TYPE = MediaType.parse("application/x-www-form-urlencoded");
    private static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");
    private static final MediaType MARKDOWN_MEDIA_TYPE = MediaType.parse("text/x-markdown; charset=utf-8");
    /**
     * getContactsPrefix and Companion.getContactsPrefix both return this value unchanged.
     */
    private static String CONTACTS_PREFIX = "content://com.android.contacts/";
    /**
     * Read through the builder's unchecked cast, so the stored function is typed Request2 to
     * Request2 even if it was set with wider bounds.
     */
    private final Function1<Request2, Request2> requestInterceptor;
    /**
     * Filled only by the constructors of later requests built from a Builder made with asChild
     * true. It is never cleared here.
     */
    private final List<Request2> children;

    private final HttpMethod httpMethod;
    private final String urlString;
    private final Headers headers;
    private final boolean cache;
    private final CachePolicy cachePolicy;
    private final int connectTimeout;
    private final int readTimeout;
    private final int writeTimeout;
    private final Proxy proxy;
    private final SSLSocketFactory sslSocketFactory;
    private final X509TrustManager trustManager;
    private final HostnameVerifier hostnameVerifier;
    private final boolean retryOnConnectionFailure;
    private final TaskSpec taskSpec;
    private final StringRequest errorCallback;
    private final ProgressRequest progressCallback;
    private final Request3 callback;
    /**
     * Takes a String, the ResponseMode and the response Headers, and returns Unit.
     */
    private final Function3<String, ResponseMode, Headers, Unit> responseFilter;

    /**
     * None of the mutable fields from here on are carried by the Builder copy constructor, so a
     * derived request starts again from these initial values.
     */
    private boolean followRedirects;
    private boolean cacheResponses;
    private Bitmap.Config decodeConfig;
    private boolean skipMemoryCache;
    private Map<String, ? extends Object> extraParams;
    private Map<String, String> formParams;
    private String urlPath;
    private Pattern urlPattern;
    /**
     * Starts true, unlike the other booleans here, which start false.
     */
    private boolean useCache = true;
    /**
     * Starts at -1 rather than 0, and keeps that value until setMaxAgeHint runs, also on requests
     * derived through the copy constructor.
     */
    private int maxAgeHint = -1;
    private int maxStaleHint = -1;
    private ResponseHandler responseHandler;
    private Object requestTag;
    private Function1<Object, ? extends Object> transformer;
    private List<? extends RequestBody> parts;

    private List<? extends File> files;
    private int retryCount;
    private int priority;
    private int cacheExpiry = -1;
    private int attemptCount;
    private boolean forceNetwork;
    private int maxWidth;
    private int maxHeight;

    private List<String> tags;

    public final boolean isCache() {
        return cache;
    }

    /**
     * The subclass must set the URL before build(), and the builder's abstract getMethod()
     * supplies the verb.
     */
    public Request2(Builder builder) {
        httpMethod = builder.getMethod();
        String url = builder.getUrl();
        // A builder whose URL was never set fails here with a NullPointerException, so no request
        // exists without a URL.
        if (url == null) {
            Intrinsics.throwNpe();
        }
        urlString = url;
        // OkHttp Headers objects are immutable, so later header changes on the builder replace its
        // object and leave this request's headers as they are.
        headers = builder.getHeaderParams();
        cache = builder.isCache();
        cachePolicy = builder.getCachePolicy();
        connectTimeout = builder.getConnectTimeout();
        readTimeout = builder.getReadTimeout();
        writeTimeout = builder.getWriteTimeout();
        proxy = builder.getProxy();
        sslSocketFactory = builder.getSslFactory();
        trustManager = builder.getTrustManager();
        hostnameVerifier = builder.getHostnameVerifier();
        retryOnConnectionFailure = builder.getRetryOnConnectionFailure();

        // Unlike the other fields, the task spec is not read as stored. It comes from calling
        // build() on the builder's task builder.
        taskSpec = builder.getTaskBuilder().build();
        errorCallback = builder.getErrorCallback();
        progressCallback = builder.getProgressCallback();

        // Comes from the subclass's getCallback override, not from a field of the base Builder.
        callback = builder.getCallback();
        requestInterceptor = builder.getRequestInterceptor();
        responseFilter = builder.getResponseFilter();
        // children is assigned first and registration with the parent runs last, so a parent only
        // lists requests whose fields are all set. The second null check always passes, because
        // children is final and assigned in this constructor. A parent exists only when the
        // Builder copy constructor ran with asChild true.
        children = new ArrayList<>();
        if (builder.getParentRequest() != null && builder.getParentRequest().children != null) {
            builder.getParentRequest().children.add(this);
        }
    }

    public static final String getContactsPrefix() {
        return CONTACTS_PREFIX;
    }

    public final Function1<Request2, Request2> getRequestInterceptor() {
        return requestInterceptor;
    }

    public final List<Request2> getChildren() {
        return children;
    }

    public final boolean getFollowRedirects() {
        return followRedirects;
    }

    /**
     * The setters are protected, so only subclasses and classes in this package can change these
     * settings after construction.
     */
    protected final void setFollowRedirects(boolean followRedirects) {
        this.followRedirects = followRedirects;
    }

    public final boolean getCacheResponses() {
        return cacheResponses;
    }

    protected final void setCacheResponses(boolean cacheResponses) {
        this.cacheResponses = cacheResponses;
    }

    public final Headers getHeaders() {
        return headers;
    }

    public final Bitmap.Config getDecodeConfig() {
        return decodeConfig;
    }

    protected final void setDecodeConfig(Bitmap.Config bitmapConfig) {
        this.decodeConfig = bitmapConfig;
    }

    public final boolean getSkipMemoryCache() {
        return skipMemoryCache;
    }

    protected final void setSkipMemoryCache(boolean skipMemoryCache) {
        this.skipMemoryCache = skipMemoryCache;
    }

    /**
     * get the URL of this request
     */
    public final String getUrl() {
        return urlString;
    }

    /**
     * Unchecked cast of the stored map. It returns null until setExtraParams runs.
     */
    public final Map<String, Object> getExtraParams() {
        return (Map<String, Object>) extraParams;
    }

    protected final void setExtraParams(Map<String, ? extends Object> extraParams) {
        this.extraParams = extraParams;
    }

    public final Map<String, String> getFormParams() {
        return formParams;
    }

    protected final void setFormParams(Map<String, String> formParams) {
        this.formParams = formParams;
    }

    public final String getUrlPath() {
        return urlPath;
    }

    protected final void setUrlPath(String urlPath) {
        this.urlPath = urlPath;
    }

    public final Pattern getUrlPattern() {
        return urlPattern;
    }

    protected final void setUrlPattern(Pattern urlPattern) {
        this.urlPattern = urlPattern;
    }

    public final boolean getUseCache() {
        return useCache;
    }

    protected final void setUseCache(boolean useCache) {
        this.useCache = useCache;
    }

    protected final void setMaxAgeHint(int maxAgeHint) {
        this.maxAgeHint = maxAgeHint;
    }

    public final int getMaxAgeHint() {
        return maxAgeHint;
    }

    protected final void setMaxStaleHint(int maxStaleHint) {
        this.maxStaleHint = maxStaleHint;
    }

    public final int getMaxStaleHint() {
        return maxStaleHint;
    }

    public final ResponseHandler getResponseHandler() {
        return responseHandler;
    }

    /**
     * true for the cache-only and network-only policies, otherwise the forceNetwork flag
     */
    public final boolean getShouldCache() {
        // Each policy is a single shared instance, so areEqual matches exactly those two objects.
        // Example: CacheFirst with forceNetwork false returns false, and OnlyCache returns true
        // whatever forceNetwork holds.
        if (Intrinsics.areEqual(cachePolicy, CachePolicy.OnlyCache.INSTANCE) || Intrinsics.areEqual(cachePolicy, CachePolicy.OnlyNetwork.INSTANCE))
                return true;
        return forceNetwork;
    }

    /**
     * Public, unlike most setters here, so code outside subclasses can attach a handler after the
     * request is built.
     */
    public final void setResponseHandler(ResponseHandler responseHandler) {
        this.responseHandler = responseHandler;
    }

    protected final void setForceNetwork(boolean forceNetwork) {
        this.forceNetwork = forceNetwork;
    }

    /**
     * The verb returned by the Builder's getMethod when this request was constructed. It cannot
     * change afterwards.
     */
    public final HttpMethod getMethod() {
        return httpMethod;
    }

    public final int getConnectTimeout() {
        return connectTimeout;
    }

    /**
     * Returns readTimeout. The Builder copy constructor reads it back into readTimeout.
     */
    public final int getReadTimeout() {
        return readTimeout;
    }

    public final int getWriteTimeout() {
        return writeTimeout;
    }

    public final int getMaxWidth() {
        return maxWidth;
    }

    protected final void setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
    }

    public final int getMaxHeight() {
        return maxHeight;
    }

    protected final void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
    }

    public final Proxy getProxy() {
        return proxy;
    }

    public final SSLSocketFactory getSslFactory() {
        return sslSocketFactory;
    }

    public final X509TrustManager getTrustManager() {
        return trustManager;
    }

    public final HostnameVerifier getHostnameVerifier() {
        return hostnameVerifier;
    }

    public final boolean getRetryOnConnectionFailure() {
        return retryOnConnectionFailure;
    }

    /**
     * Returns the task spec built in the constructor. The Builder copy constructor calls
     * toBuilder() on it.
     */
    public final TaskSpec getTaskSpec() {
        return taskSpec;
    }

    public final StringRequest getErrorCallback() {
        return errorCallback;
    }

    public final ProgressRequest getProgressCallback() {
        return progressCallback;
    }

    public final Request3 getCallback() {
        return callback;
    }

    public final Function3<String, ResponseMode, Headers, Unit> getResponseFilter() {
        return responseFilter;
    }

    public final int getRetryCount() {
        return retryCount;
    }

    protected final void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public final int getPriority() {
        return priority;
    }

    protected final void setPriority(int priority) {
        this.priority = priority;
    }

    public final int getCacheExpiry() {
        return cacheExpiry;
    }

    protected final void setCacheExpiry(int cacheExpiry) {
        this.cacheExpiry = cacheExpiry;
    }

    public final int getAttemptCount() {
        return attemptCount;
    }

    /**
     * Public so that code outside the class hierarchy can record attempts on a built request.
     */
    public final void setAttemptCount(int attemptCount) {
        this.attemptCount = attemptCount;
    }

    protected final void setTransformer(Function1<Object, ? extends Object> transformer) {
        this.transformer = transformer;
    }

    /**
     * Unchecked cast of the stored list. Returns null until setParts runs.
     */
    public final List<RequestBody> getParts() {
        return (List<RequestBody>) parts;
    }

    protected final void setParts(List<? extends RequestBody> parts) {
        this.parts = parts;
    }

    /**
     * get the files
     */
    public final List<File> getFiles() {
        // Unchecked cast. It returns null until setFiles runs.
        return (List<File>) files;
    }

    protected final void setFiles(List<? extends File> files) {
        this.files = files;
    }

    protected final void setRequestTag(Object requestTag) {
        this.requestTag = requestTag;
    }

    public final List<String> getTags() {
        return tags;
    }

    public final CachePolicy getCachePolicy() {
        return cachePolicy;
    }

    /**
     * The private constructor keeps every subclass nested here, so the verbs are exactly the six
     * singletons below. Example: Patch.INSTANCE.getName() gives "PATCH".
     */
    public abstract static class HttpMethod {
        private final String name;

        private HttpMethod(String name) {
            this.name = name;
        }

        public final String getName() {
            return name;
        }

        public static final class Get extends HttpMethod {
            public static final Get INSTANCE = new Get();

            private Get() {
                super("GET");
            }
        }

        public static final class Head extends HttpMethod {
            public static final Head INSTANCE = new Head();

            private Head() {
                super("HEAD");
            }
        }

        public static final class Put extends HttpMethod {
            public static final Put INSTANCE = new Put();

            private Put() {
                super("PUT");
            }
        }

        public static final class Delete extends HttpMethod {
            public static final Delete INSTANCE = new Delete();

            private Delete() {
                super("DELETE");
            }
        }

        public static final class Post extends HttpMethod {
            public static final Post INSTANCE = new Post();

            private Post() {
                super("POST");
            }
        }

        public static final class Patch extends HttpMethod {
            public static final Patch INSTANCE = new Patch();

            private Patch() {
                super("PATCH");
            }
        }
    }

    /**
     * The private constructor limits the policies to the five singletons below, and getShouldCache
     * compares against them by instance.
     */
    public abstract static class CachePolicy {
        private CachePolicy() {
        }

        public static final class Default extends CachePolicy {
            public static final Default INSTANCE = new Default();

            private Default() {
            }
        }

        public static final class CacheFirst extends CachePolicy {
            public static final CacheFirst INSTANCE = new CacheFirst();

            private CacheFirst() {
            }
        }

        public static final class NetworkFirst extends CachePolicy {
            public static final NetworkFirst INSTANCE = new NetworkFirst();

            private NetworkFirst() {
            }
        }

        public static final class OnlyCache extends CachePolicy {
            public static final OnlyCache INSTANCE = new OnlyCache();

            private OnlyCache() {
            }
        }

        public static final class OnlyNetwork extends CachePolicy {
            public static final OnlyNetwork INSTANCE = new OnlyNetwork();

            private OnlyNetwork() {
            }
        }
    }

    /**
     * One of these two singletons is handed to the response filter together with the body string
     * and headers.
     */
    public abstract static class ResponseMode {
        private ResponseMode() {
        }

        public static final class Stream extends ResponseMode {
            public static final Stream INSTANCE = new Stream();

            private Stream() {
            }
        }

        public static final class Buffer extends ResponseMode {
            public static final Buffer INSTANCE = new Buffer();

            private Buffer() {
            }
        }
    }

    /**
     * Each scheme's prefix is its name followed by "://", built once in the constructor.
     */
    public abstract static class Scheme {
        public static final Companion COMPANION = new Companion();
        private final String scheme;
        private final String prefix;

        private Scheme(String scheme) {
            this.scheme = scheme;
            prefix = this.scheme + "://";
        }

        protected final String getPrefix() {
            return prefix;
        }

        public final boolean matches(String uri) {
            String lowerUri = uri.toLowerCase(Locale.US);
            return lowerUri.startsWith(prefix);
        }

        public final String stripScheme(String uri) {
            if (matches(uri)) {
                return uri.substring(prefix.length());
            }
            String message = String.format("URI [%1$s] doesn't have expected scheme [%2$s]", uri, scheme);
            throw new IllegalArgumentException(message);
        }

        public static class PathScheme extends Scheme {
            public PathScheme(String scheme) {
                super(scheme);
            }

            public final String buildUri(String path) {
                return getPrefix() + path;
            }
        }

        public static final class HttpScheme extends PathScheme {
            public static final HttpScheme INSTANCE = new HttpScheme();

            private HttpScheme() {
                super("http");
            }
        }

        public static final class HttpsScheme extends PathScheme {
            public static final HttpsScheme INSTANCE = new HttpsScheme();

            private HttpsScheme() {
                super("https");
            }
        }

        public static final class FileScheme extends PathScheme {
            public static final FileScheme INSTANCE = new FileScheme();

            private FileScheme() {
                super("file");
            }
        }

        public static final class ContentScheme extends PathScheme {
            public static final ContentScheme INSTANCE = new ContentScheme();

            private ContentScheme() {
                super("content");
            }
        }

        public static final class AssetsScheme extends PathScheme {
            public static final AssetsScheme INSTANCE = new AssetsScheme();

            private AssetsScheme() {
                super("assets");
            }
        }

        /**
         * Extends Scheme directly instead of PathScheme, so it can match and strip URIs but has no
         * buildUri.
         */
        public static final class ResScheme extends Scheme {
            public static final ResScheme INSTANCE = new ResScheme();

            private ResScheme() {
                super("res");
            }
        }

        /**
         * Its prefix is just "://", so it only matches strings that begin with "://". fromUri
         * returns it as the fallback.
         */
        public static final class EmptyScheme extends Scheme {
            public static final EmptyScheme INSTANCE = new EmptyScheme();

            private EmptyScheme() {
                super("");
            }
        }

        public static final class Companion {
            private Companion() {
            }

            public final Scheme fromUri(String uri) {
                if (uri != null) {
                    return HttpScheme.INSTANCE.matches(uri) ? HttpScheme.INSTANCE
                            : HttpsScheme.INSTANCE.matches(uri) ? HttpsScheme.INSTANCE
                            : FileScheme.INSTANCE.matches(uri) ? FileScheme.INSTANCE
                            : ContentScheme.INSTANCE.matches(uri) ? ContentScheme.INSTANCE
                            : AssetsScheme.INSTANCE.matches(uri) ? AssetsScheme.INSTANCE
                            : ResScheme.INSTANCE.matches(uri) ? ResScheme.INSTANCE
                            : EmptyScheme.INSTANCE;
                }
                return EmptyScheme.INSTANCE;
            }
        }
    }

    public static final class Companion {
        private Companion() {
        }

        public final String getContactsPrefix() {
            return Request2.getContactsPrefix();
        }
    }


    /**
     * Subclasses supply the method, callback and build. The getters here feed the Request2
     * constructor.
     */
    public static abstract class Builder {
        /**
         * Each value set here is read once by the Request2 constructor. Later changes to the
         * builder do not reach a request already built.
         */
        private String url;
        private Headers headerParams;
        private boolean cache;
        private CachePolicy cachePolicy;
        private int connectTimeout;
        private int readTimeout;
        private int writeTimeout;
        private Proxy proxy;
        private SSLSocketFactory sslFactory;
        private X509TrustManager trustManager;
        private HostnameVerifier hostnameVerifier;
        private boolean retryOnConnectionFailure;
        private TaskSpec.Builder taskBuilder;
        private StringRequest errorCallback;
        private ProgressRequest progressCallback;
        private Function1<? super Request2, ? extends Request2> requestInterceptor;
        private Function3<? super String, ? super ResponseMode, ? super Headers, Unit> responseFilter;
        private Request2 parentRequest;
        /**
         * The callback is kept by the subclass, and the Request2 constructor reads it through this
         * getter.
         */
        protected abstract Request3 getCallback();
        protected abstract void setCallback(Request3 callback);
        protected abstract void setMethod(HttpMethod method);
        /**
         * A subclass is expected to pass this builder to the Request2 constructor, which reads the
         * getters below.
         */
        protected abstract Request2 build();
        /**
         * Starts with a User-Agent header, the Default cache policy and a fresh task builder.
         * Timeouts start at 0, and cache and retryOnConnectionFailure start at false.
         */
        public Builder() {
            // Every new builder starts with exactly one header, User-Agent. addHeader can append a
            // second value for the same name, while addHeaders replaces it.
            headerParams = new Headers.Builder().add("User-Agent", HttpUtils.INSTANCE.getUserAgent()).build();
            if (headerParams == null) {
                Intrinsics.throwNpe();
            }
            cachePolicy = CachePolicy.Default.INSTANCE;
            // Request2's constructor calls build() on this builder, so each request built from one
            // Builder gets its own spec.
            taskBuilder = new TaskSpec.Builder();
        }

        public final void setErrorCallback(StringRequest errorCallback) {
            this.errorCallback = errorCallback;
        }

        /**
         * The progress callback: ProgressRequestBody and ProgressResponseBody report to it.
         */
        public final void setProgressCallback(ProgressRequest progressCallback) {
            this.progressCallback = progressCallback;
        }

        public final void setRequestInterceptor(Function1<? super Request2, ? extends Request2> requestInterceptor) {
            this.requestInterceptor = requestInterceptor;
        }

        /**
         * Unchecked cast that narrows the stored function's wildcard bounds to Request2 to
         * Request2.
         */
        public final Function1<Request2, Request2> getRequestInterceptor() {
            return (Function1<Request2, Request2>) requestInterceptor;
        }

        public final Function3<String, ResponseMode, Headers, Unit> getResponseFilter() {
            return (Function3<String, ResponseMode, Headers, Unit>) responseFilter;
        }

        /**
         * Starts from the same defaults as the no-argument constructor, then overwrites them with
         * the request's values. Error callback, progress callback, request interceptor and response filter
         * are not taken from the request and stay null.
         */
        public Builder(Request2 request, boolean asChild) {
            headerParams = new Headers.Builder().add("User-Agent", HttpUtils.INSTANCE.getUserAgent()).build();
            if (headerParams == null) {
                Intrinsics.throwNpe();
            }
            cachePolicy = CachePolicy.Default.INSTANCE;
            taskBuilder = new TaskSpec.Builder();
            setUrl(request.getUrl());

            // setMethod is the subclass override, and it runs from this superclass constructor
            // before the subclass's own field initializers. An override must not depend on them.
            setMethod(request.getMethod());

            // Replaces the default header set outright, so the builder holds exactly the request's
            // headers, including whatever User-Agent it carried.
            headerParams = request.getHeaders().newBuilder().build();

            cache = request.isCache();
            cachePolicy = request.getCachePolicy();
            connectTimeout = request.getConnectTimeout();
            readTimeout = request.getReadTimeout();
            writeTimeout = request.getWriteTimeout();
            proxy = request.getProxy();
            sslFactory = request.getSslFactory();
            trustManager = request.getTrustManager();
            hostnameVerifier = request.getHostnameVerifier();
            retryOnConnectionFailure = request.getRetryOnConnectionFailure();

            // Replaces the fresh task builder created above with one derived from the request's
            // spec, so the next build() starts from that spec.
            taskBuilder = request.getTaskSpec().toBuilder();
            // Only with asChild true does the request become the parent. The Request2 later
            // built from this builder then adds itself to that request's children.
            if (asChild)
                parentRequest = request;
        }

        /**
         * No check is made here. A null URL is rejected only when the Request2 constructor runs.
         */
        public final void setUrl(String url) {
            this.url = url;
        }
        public final String getUrl() {
            return url;
        }
        /**
         * The header extension methods call this to swap in a rebuilt Headers object, since
         * Headers cannot be changed in place.
         */
        public final void setHeaderParams(Headers headers) {
            headerParams = headers;
        }
        public final Headers getHeaderParams() {
            return headerParams;
        }
        /**
         * The Request2 constructor reads this as the request's verb.
         */
        public abstract HttpMethod getMethod();
        public final boolean isCache() {
            return cache;
        }
        public final Proxy getProxy() {
            return proxy;
        }
        public final CachePolicy getCachePolicy() {
            return cachePolicy;
        }
        public final int getConnectTimeout() {
            return connectTimeout;
        }
        public final int getReadTimeout() {
            return readTimeout;
        }
        public final int getWriteTimeout() {
            return writeTimeout;
        }
        public final X509TrustManager getTrustManager() {
            return trustManager;
        }
        public final SSLSocketFactory getSslFactory() {
            return sslFactory;
        }
        public final HostnameVerifier getHostnameVerifier() {
            return hostnameVerifier;
        }
        public final boolean getRetryOnConnectionFailure() {
            return retryOnConnectionFailure;
        }
        /**
         * The Request2 constructor calls build() on the returned builder every time, so building
         * twice from one Builder makes two task specs.
         */
        public final TaskSpec.Builder getTaskBuilder() {
            return taskBuilder;
        }
        public final StringRequest getErrorCallback() {
            return errorCallback;
        }
        public final ProgressRequest getProgressCallback() {
            return progressCallback;
        }
        /**
         * Null unless the copy constructor ran with asChild true.
         */
        public final Request2 getParentRequest() {
            return parentRequest;
        }
    }
}
