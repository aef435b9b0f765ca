package com.qihoo.webkit;

import android.graphics.Bitmap;

/**
 * Stand-in for the host kernel's WebViewClient under its obfuscated name, the one WebView takes:
 * a(view, url, favicon) onPageStarted, a(view, url) shouldOverrideUrlLoading, b(view, url)
 * onPageFinished. It is the same client as WebViewListener, whose callbacks reach these.
 */
public class u extends WebViewListener {

    public void a(WebView view, String url, Bitmap favicon) {
    }

    public boolean a(WebView view, String url) {
        return false;
    }

    public void b(WebView view, String url) {
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        a(view, url, favicon);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return a(view, url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        b(view, url);
    }
}
