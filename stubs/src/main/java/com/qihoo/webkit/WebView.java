package com.qihoo.webkit;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import accountx.ChromeClientAdapter;
import accountx.SystemWebViewClient;
import accountx.WebSettingsWrapper;

/**
 * Stand-in for the host kernel's WebView in its system mode: a view holding an
 * android.webkit.WebView, reached through the plug-in's adapters (settings, clients). The
 * lettered members are the kernel's obfuscated names: a(String) loadUrl, a() destroy,
 * b() stopLoading, c() canGoBack, d() goBack, e() clearHistory.
 */
public class WebView extends FrameLayout {
    public android.webkit.WebView systemWebView;
    private r settings;

    public WebView(Context context) {
        this(context, null);
    }

    public WebView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        systemWebView = new android.webkit.WebView(context);
        addView(systemWebView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public synchronized r getSettings() {
        if (settings == null) {
            settings = new WebSettingsWrapper(systemWebView.getSettings());
        }
        return settings;
    }

    public void setWebViewClient(u client) {
        systemWebView.setWebViewClient(new SystemWebViewClient(this, client));
    }

    public void setWebChromeClient(WebChromeClient client) {
        systemWebView.setWebChromeClient(client == null ? null : new ChromeClientAdapter(this, client));
    }

    public void a(String url) {
        systemWebView.loadUrl(url);
    }

    public void a() {
        systemWebView.destroy();
    }

    public void b() {
        systemWebView.stopLoading();
    }

    public boolean c() {
        return systemWebView.canGoBack();
    }

    public void d() {
        systemWebView.goBack();
    }

    public void e() {
        systemWebView.clearHistory();
    }

    /**
     * Carries the WebView a chrome client opens for a new window (onCreateWindow) back to the
     * kernel; the opener is the outer WebView.
     */
    public class WebViewTransport {
        private WebView webView;

        public WebViewTransport(WebView opener) {
        }

        public synchronized void setWebView(WebView webView) {
            this.webView = webView;
        }

        public synchronized WebView getWebView() {
            return webView;
        }
    }
}
