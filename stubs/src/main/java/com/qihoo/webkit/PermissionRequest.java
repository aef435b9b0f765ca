package com.qihoo.webkit;

/** Stand-in for the host kernel's PermissionRequest; the system mode's wrapper answers it. */
public abstract class PermissionRequest {
    public abstract void deny();
}
