package com.qihoo.webkit;

/**
 * Stand-in for the host kernel's WebSettings under its readable names; the lettered members of
 * r are these.
 */
public abstract class WebSettings extends r {
    public abstract String getUserAgentString();

    public abstract void setCacheMode(int mode);

    public abstract void setDefaultTextEncodingName(String encoding);

    public abstract void setSupportZoom(boolean support);

    public abstract void setMixedContentMode(int mode);

    public abstract void setUserAgentString(String userAgent);

    public abstract void setBuiltInZoomControls(boolean enabled);

    public abstract void setLoadWithOverviewMode(boolean overview);

    public abstract void setSavePassword(boolean save);

    public abstract void setJavaScriptEnabled(boolean enabled);

    @Override
    public final String a() {
        return getUserAgentString();
    }

    @Override
    public final void a(int mode) {
        setCacheMode(mode);
    }

    @Override
    public final void a(String encoding) {
        setDefaultTextEncodingName(encoding);
    }

    @Override
    public final void a(boolean support) {
        setSupportZoom(support);
    }

    @Override
    public final void b(int mode) {
        setMixedContentMode(mode);
    }

    @Override
    public final void b(String userAgent) {
        setUserAgentString(userAgent);
    }

    @Override
    public final void b(boolean enabled) {
        setBuiltInZoomControls(enabled);
    }

    @Override
    public final void c(boolean overview) {
        setLoadWithOverviewMode(overview);
    }

    @Override
    public final void d(boolean save) {
        setSavePassword(save);
    }

    @Override
    public final void e(boolean enabled) {
        setJavaScriptEnabled(enabled);
    }
}
