package com.qihoo.webkit;

/**
 * Stand-in for the host kernel's WebSettings under its obfuscated name, the type WebView's
 * getSettings() returns; WebSettings gives the readable name of each member.
 */
public abstract class r {
    /** getUserAgentString */
    public abstract String a();

    /** setCacheMode */
    public abstract void a(int mode);

    /** setDefaultTextEncodingName */
    public abstract void a(String encoding);

    /** setSupportZoom */
    public abstract void a(boolean support);

    /** setMixedContentMode */
    public abstract void b(int mode);

    /** setUserAgentString */
    public abstract void b(String userAgent);

    /** setBuiltInZoomControls */
    public abstract void b(boolean enabled);

    /** setLoadWithOverviewMode */
    public abstract void c(boolean overview);

    /** setSavePassword */
    public abstract void d(boolean save);

    /** setJavaScriptEnabled */
    public abstract void e(boolean enabled);
}
