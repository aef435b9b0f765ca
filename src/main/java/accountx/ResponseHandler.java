/*
 * Turns an OkHttp response into the result type that matches the request's callback class, checked
 * in this order: stream, raw response, bitmap, then text for content, string or JSON. Image
 * requests read from and write to a ResponseCache keyed by the URL path, or by the full URL when
 * there is no path. Every failure goes through fail, which reports nothing when the request has no
 * error callback.
 */
package accountx;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.gson.JsonParseException;

import java.io.IOException;
import java.util.Collections;

import okhttp3.Headers;
import okhttp3.Response;

/**
 * Handles the response of one request: builds the result that the request's callback
 * takes and hands it over through the callback's handle, so the callback's mode
 * picks the thread. A failure (no answer, an error status, an unreadable body) goes to the
 * request's errorCallback as a StringResult carrying the message. The engine sets it on the request.
 */
public final class ResponseHandler {
    private final Request2 request;

    ResponseHandler(Request2 request) {
        this.request = request;
    }

    private String key() {
        return request.getUrlPath() != null ? request.getUrlPath() : request.getUrl();
    }

    /**
     * Answers an image request from the cache (memory unless skipped, then disk); false when the
     * request does not use the cache or the cache does not hold the image.
     */
    boolean fromCache(ResponseCache cache) {
        if (cache == null || !request.getUseCache()) {
            return false;
        }
        Bitmap bitmap = cache.get(key(), !request.getSkipMemoryCache());
        if (bitmap == null) {
            return false;
        }
        // A cache hit is delivered with null headers and the Buffer mode, while network answers
        // below use Stream.
        deliverBitmap(bitmap, null, Request2.ResponseMode.Buffer.INSTANCE);
        return true;
    }

    void handle(Response response, ResponseCache cache) {
        String url = request.getUrl();
        Headers headers = response.headers();
        Request2.ResponseMode from = Request2.ResponseMode.Stream.INSTANCE;
        Request3 callback = request.getCallback();
        if (!response.isSuccessful()) {
            // The body is closed before reporting because no callback will read it; the message is
            // the status code and reason, for example "404 Not Found".
            response.close();
            fail(headers, response.code() + " " + response.message());
            return;
        }
        // A stream or the response itself is handed over open: the callback closes it.
        if (callback instanceof StreamRequest) {
            callback.handle(new StreamRequest.StreamResult(url, headers, from, response.body().byteStream()));
            return;
        }
        if (callback instanceof ResponseRequest) {
            callback.handle(new ResponseRequest.ResponseResult(url, headers, from, response));
            return;
        }
        try {
            if (callback instanceof BitmapRequest) {
                // The whole body is read into memory so the same bytes can be both decoded and
                // cached.
                byte[] bytes = response.body().bytes();
                Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                // decodeByteArray returns null for data it cannot decode; that case is reported as
                // a failure and never cached.
                if (bitmap == null) {
                    fail(headers, "not an image");
                    return;
                }
                if (cache != null && request.getUseCache()) {
                    cache.put(key(), bytes, bitmap);
                }
                deliverBitmap(bitmap, headers, from);
                return;
            }
            // The body text is read for every remaining callback type; a callback that matches
            // none of these types gets no result and no failure.
            String body = response.body().string();
            if (callback instanceof ContentRequest) {
                callback.handle(new ContentRequest.ContentResult(url, headers, from, body));
            } else if (callback instanceof StringRequest) {
                callback.handle(new StringRequest.StringResult(url, headers, from, body));
            } else if (callback instanceof JsonRequest) {
                JsonRequest<?> json = (JsonRequest<?>) callback;
                // Gson turns the text into the callback's declared type; malformed JSON throws a
                // JsonParseException subclass, which is caught below.
                callback.handle(new JsonRequest.JsonResult<Object>(url, headers, from, json.getGson().fromJson(body, json.getType())));
            }
        } catch (IOException | JsonParseException e) {
            fail(headers, e.toString());
        } finally {
            // Runs after every path out of the try, including the bitmap and failure returns, so
            // the response is always closed.
            response.close();
        }
    }

    void fail(Headers headers, String message) {
        StringRequest failure = request.getErrorCallback();
        // Without an error callback, the failure is dropped silently.
        if (failure != null) {
            failure.deliver(new StringRequest.StringResult(request.getUrl(), headers, Request2.ResponseMode.Stream.INSTANCE, message));
        }
    }

    private void deliverBitmap(Bitmap bitmap, Headers headers, Request2.ResponseMode from) {
        Request3 callback = request.getCallback();
        // Only a BitmapRequest receives the bitmap, as single-element lists holding the bitmap and
        // its cache key.
        if (callback instanceof BitmapRequest) {
            callback.handle(new BitmapRequest.BitmapResult(request.getUrl(), headers, from,
                    Collections.singletonList(bitmap), Collections.singletonList(key())));
        }
    }
}
