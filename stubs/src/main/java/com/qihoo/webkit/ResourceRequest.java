package com.qihoo.webkit;

import java.util.Map;

/** Stand-in for the host kernel's resource request, copied from the platform's. */
public class ResourceRequest {
    private final String url;
    private final boolean forMainFrame;
    private final boolean hasGesture;
    private final String method;
    private final Map<String, String> headers;

    public ResourceRequest(String url, boolean forMainFrame, boolean hasGesture, String method, Map<String, String> headers) {
        this.url = url;
        this.forMainFrame = forMainFrame;
        this.hasGesture = hasGesture;
        this.method = method;
        this.headers = headers;
    }
}
