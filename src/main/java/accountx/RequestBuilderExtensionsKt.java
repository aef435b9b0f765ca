package accountx;

import okhttp3.Headers;

import java.util.Map;

public final class RequestBuilderExtensionsKt {

    /**
     * The value passes through escapeUnicode first. This method uses add, while addHeaders
     * uses set for each entry. Returns the receiver for chaining.
     */
    public static final <T extends Request2.Builder> T addHeader(T receiver, String key, String value) {
        receiver.setHeaderParams(receiver.getHeaderParams().newBuilder().add(key, HttpUtils.INSTANCE.escapeUnicode(value)).build());
        return receiver;
    }

    /**
     * An empty map still rebuilds and replaces the header set. A null map throws
     * NullPointerException.
     */
    public static final <T extends Request2.Builder> T addHeaders(T receiver, Map<String, String> params) {
        Headers.Builder newBuilder = receiver.getHeaderParams().newBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            newBuilder.set(key, HttpUtils.INSTANCE.escapeUnicode(value));
        }
        Headers headers = newBuilder.build();
        receiver.setHeaderParams(headers);
        return receiver;
    }

}
