/*
 * Public entry point returning WebViewAdapter's cached system-WebView decision, which the first
 * call computes.
 */
package accountx;

public class WebViewSupport {
    public static boolean isSysWebViewEnabled() {
        return WebViewAdapter.isSysWebView();
    }
}
