/*
 * Has one entry point, init, which passes the application held by WebViewAdapter to the kernel.
 */
package accountx;

/**
 * Starts the kernel's system-WebView side before the first page: its cookie sync for the
 * process's application.
 */
public class StartupInitializer {

    public static void init() {
        com.qihoo.webkit.d.a(WebViewAdapter.getApplication());
    }
}
