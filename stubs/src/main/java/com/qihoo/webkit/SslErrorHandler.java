package com.qihoo.webkit;

/** Stand-in for the host kernel's SslErrorHandler; the system mode's wrapper answers it. */
public abstract class SslErrorHandler {
    public abstract void cancel();
}
