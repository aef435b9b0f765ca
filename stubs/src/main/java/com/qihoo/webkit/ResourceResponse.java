package com.qihoo.webkit;

import java.io.InputStream;
import java.util.Map;

/** Stand-in for the host kernel's resource response, converted to and from the platform's. */
public class ResourceResponse {
    private final String mimeType;
    private final String encoding;
    private final int statusCode;
    private final String reasonPhrase;
    private final Map<String, String> headers;
    private final InputStream data;

    public ResourceResponse(String mimeType, String encoding, int statusCode, String reasonPhrase,
                            Map<String, String> headers, InputStream data) {
        this.mimeType = mimeType;
        this.encoding = encoding;
        this.statusCode = statusCode;
        this.reasonPhrase = reasonPhrase;
        this.headers = headers;
        this.data = data;
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getEncoding() {
        return encoding;
    }

    public InputStream getData() {
        return data;
    }
}
