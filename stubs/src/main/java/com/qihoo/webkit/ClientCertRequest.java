package com.qihoo.webkit;

/** Stand-in for the host kernel's ClientCertRequest; the system mode's wrapper answers it. */
public abstract class ClientCertRequest {
    public abstract void cancel();
}
