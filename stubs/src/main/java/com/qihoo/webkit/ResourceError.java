package com.qihoo.webkit;

/** Stand-in for the host kernel's resource error, copied from the platform's. */
public class ResourceError {
    private final int errorCode;
    private final CharSequence description;

    public ResourceError(int errorCode, CharSequence description) {
        this.errorCode = errorCode;
        this.description = description;
    }
}
