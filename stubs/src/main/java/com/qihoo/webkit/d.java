package com.qihoo.webkit;

import android.content.Context;

/**
 * Stand-in for the host kernel's CookieSyncManager under its obfuscated name: static a(Context)
 * createInstance, static a() getInstance (after createInstance), b() sync, which flushes the
 * kernel's cookie manager to storage.
 */
public class d {
    private static d instance;

    private d() {
    }

    public static synchronized d a(Context context) {
        if (instance == null) {
            instance = new d();
        }
        return instance;
    }

    public static synchronized d a() {
        if (instance == null) {
            throw new IllegalStateException("a(Context) must be called before a()");
        }
        return instance;
    }

    public void b() {
        ((CookieManager) c.a()).flush();
    }
}
