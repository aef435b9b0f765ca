package com.qihoo.webkit;

import accountx.CookieManagerWrapper;

/**
 * Stand-in for the host kernel's CookieManager under its obfuscated name: static a() getInstance,
 * a(boolean) setAcceptCookie, a(url, value) setCookie, a(url) getCookie. In system mode the one
 * instance is the platform's cookie manager behind CookieManagerWrapper.
 */
public abstract class c {
    /** The platform's current cookie manager, wrapped anew on each call. */
    public static c a() {
        return new CookieManagerWrapper(android.webkit.CookieManager.getInstance());
    }

    public abstract void a(boolean accept);

    public abstract void a(String url, String value);

    public abstract String a(String url);
}
