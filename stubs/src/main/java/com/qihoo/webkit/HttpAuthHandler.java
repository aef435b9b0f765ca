package com.qihoo.webkit;

/** Stand-in for the host kernel's HttpAuthHandler; the system mode's wrapper answers it. */
public abstract class HttpAuthHandler {
    public abstract void cancel();
}
