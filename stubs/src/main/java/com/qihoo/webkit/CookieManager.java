package com.qihoo.webkit;

/**
 * Stand-in for the host kernel's CookieManager under its readable names; the lettered members of
 * c are these.
 */
public abstract class CookieManager extends c {
    public abstract String getCookie(String url);

    public abstract void setCookie(String url, String value);

    public abstract void setAcceptCookie(boolean accept);

    /** Writes the cookies held in memory to storage. */
    public abstract void flush();

    @Override
    public final void a(boolean accept) {
        setAcceptCookie(accept);
    }

    @Override
    public final void a(String url, String value) {
        setCookie(url, value);
    }

    @Override
    public final String a(String url) {
        return getCookie(url);
    }
}
