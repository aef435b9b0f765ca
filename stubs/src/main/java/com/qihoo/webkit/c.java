package com.qihoo.webkit;

import accountx.CookieManagerWrapper;

/**
 * Stand-in for the host kernel's CookieManager under its obfuscated name: static a() getInstance,
 * a(boolean) setAcceptCookie, a(url, value) setCookie, a(url) getCookie. In system mode the one
 * instance is the platform's cookie manager behind CookieManagerWrapper.
 */
public abstract class c {
    private static CookieManager instance;

    public static synchronized c a() {
        if (instance == null) {
            instance = new CookieManagerWrapper(android.webkit.CookieManager.getInstance());
        }
        return instance;
    }

    public abstract void a(boolean accept);

    public abstract void a(String url, String value);

    public abstract String a(String url);
}
