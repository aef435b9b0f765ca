/*
 * Forwards each platform WebChromeClient callback to a listener of the other webkit API's
 * WebChromeClient type, and replaces every platform WebView argument with the one wrapper WebView
 * given at construction. Platform callback and request objects are wrapped in small adapters so
 * that the listener's answers reach the platform objects, such as dialog results, permission
 * denials and quota updates. New windows take a two-message route. The listener receives a message
 * that carries a wrapper transport, and sending it runs WebViewTransportTask, which copies the
 * chosen view's systemWebView into the platform transport and then sends the platform's original
 * message.
 */
package accountx;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;

import com.qihoo.webkit.WebView;

public class ChromeClientAdapter extends WebChromeClient {

    /**
     * The listener gets this view in place of every platform WebView argument, so it never sees
     * the platform view that was passed in.
     */
    private WebView webView;
    /**
     * Receives every forwarded callback and is never null-checked, so a null listener throws
     * NullPointerException on the first callback.
     */
    private com.qihoo.webkit.WebChromeClient listener;

    public ChromeClientAdapter(WebView webView, com.qihoo.webkit.WebChromeClient listener) {
        this.webView = webView;
        this.listener = listener;
    }

    @Override
    public Bitmap getDefaultVideoPoster() {
        return this.listener.getDefaultVideoPoster();
    }

    @Override
    public View getVideoLoadingProgressView() {
        return this.listener.getVideoLoadingProgressView();
    }

    @Override
    public void getVisitedHistory(ValueCallback<String[]> callback) {
        // A null platform callback stays null; otherwise each call gets a fresh wrapper, the same
        // pattern used below for the quota, geolocation, permission and custom-view callbacks.
        this.listener.getVisitedHistory(callback == null ? null : new ValueCallbackWrapper(callback));
    }

    @Override
    public void onCloseWindow(android.webkit.WebView window) {
        this.listener.onCloseWindow(this.webView);
    }

    @Override
    public void onConsoleMessage(String message, int lineNumber, String sourceID) {
        this.listener.onConsoleMessage(message, lineNumber, sourceID);
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        // Levels are matched by enum name through valueOf, so a platform level with no listener
        // level of the same name throws IllegalArgumentException here; the listener constructor
        // takes the source before the line number.
        return this.listener.onConsoleMessage(new com.qihoo.webkit.ConsoleMessage(consoleMessage.message(),
                consoleMessage.sourceId(), consoleMessage.lineNumber(),
                com.qihoo.webkit.ConsoleMessage.MessageLevel.valueOf(consoleMessage.messageLevel().toString())));
    }

    @Override
    public boolean onCreateWindow(android.webkit.WebView view, boolean isDialog,
            boolean isUserGesture, Message resultMsg) {

        // This creates an inner-class instance on the wrapper view. The listener fills this
        // transport with the new window's wrapper WebView, not the platform transport that
        // resultMsg carries.
        WebView.WebViewTransport transport = this.webView.new WebViewTransport(this.webView);
        // Once handled, the task passes the new window's WebView to the original message
        Message msg = Message.obtain(resultMsg.getTarget(),
                new WebViewTransportTask(transport, resultMsg, ChromeClientAdapter.this));
        // The listener reads the transport from obj, as it would from a platform message. Because
        // msg has a Runnable callback, sending it runs WebViewTransportTask on resultMsg's handler
        // instead of delivering obj to a handler method.
        msg.obj = transport;

        // resultMsg is sent only from WebViewTransportTask.run, so if the listener never sends
        // msg, the platform's original message is never sent.
        return this.listener.onCreateWindow(this.webView, isDialog, isUserGesture, msg);
    }
    
    public class WebViewTransportTask implements Runnable{
        final WebView.WebViewTransport transport;
        final Message resultMsg;
        final ChromeClientAdapter adapter;

        WebViewTransportTask(WebView.WebViewTransport transport, Message resultMsg, ChromeClientAdapter adapter) {
            this.transport = transport;
            this.resultMsg = resultMsg;
            this.adapter = adapter;
        }
        
        @Override
        public void run() {
            // This is null when the listener sent the message without setting a view; the platform
            // transport then stays empty and only the original message is sent.
            WebView webView = this.transport.getWebView();
            if (webView != null) {
                android.webkit.WebView.WebViewTransport originalTransport =
                        (android.webkit.WebView.WebViewTransport) this.resultMsg.obj;
                // The platform transport needs a platform WebView, so the wrapper's systemWebView
                // is stored in the transport that resultMsg brought from the platform.
                originalTransport.setWebView(webView.systemWebView);
            }
            // Sent whether or not a view was set, which completes the platform's window request.
            this.resultMsg.sendToTarget();
        }
    }
    
    @Override
    public void onExceededDatabaseQuota(String url, String databaseIdentifier, long quota,
            long estimatedDatabaseSize, long totalQuota, WebStorage.QuotaUpdater quotaUpdater) {
        this.listener.onExceededDatabaseQuota(url, databaseIdentifier, quota, estimatedDatabaseSize, totalQuota,
                quotaUpdater == null ? null : new QuotaUpdaterWrapper(quotaUpdater));
    }

    @Override
    public void onGeolocationPermissionsHidePrompt() {
        this.listener.onGeolocationPermissionsHidePrompt();
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        this.listener.onGeolocationPermissionsShowPrompt(origin,
                callback == null ? null : new GeolocationCallbackAdapter(callback));
    }

    /**
     * Passes the listener's origin, allow and retain choices straight to the platform callback,
     * one adapter per prompt.
     */
    private class GeolocationCallbackAdapter implements com.qihoo.webkit.GeolocationPermissions.Callback {
        private GeolocationPermissions.Callback callback;

        public GeolocationCallbackAdapter(GeolocationPermissions.Callback callback) {
            this.callback = callback;
        }

        @Override
        public void invoke(String origin, boolean allow, boolean retain) {
            this.callback.invoke(origin, allow, retain);
        }
    }

    @Override
    public void onHideCustomView() {
        this.listener.onHideCustomView();
    }

    @Override
    public boolean onJsAlert(android.webkit.WebView view, String url, String message, JsResult result) {
        // A new JsResult around a new JsResultAdapter is built for each dialog, so the listener's
        // confirm or cancel reaches this call's platform result; beforeunload and confirm work the
        // same way.
        return this.listener.onJsAlert(this.webView, url, message,
                new com.qihoo.webkit.JsResult(new JsResultAdapter(result)));
    }

    @Override
    public boolean onJsBeforeUnload(android.webkit.WebView view, String url, String message, JsResult result) {
        return this.listener.onJsBeforeUnload(this.webView, url, message,
                new com.qihoo.webkit.JsResult(new JsResultAdapter(result)));
    }

    @Override
    public boolean onJsConfirm(android.webkit.WebView view, String url, String message, JsResult result) {
        return this.listener.onJsConfirm(this.webView, url, message,
                new com.qihoo.webkit.JsResult(new JsResultAdapter(result)));
    }

    @Override
    public boolean onJsPrompt(android.webkit.WebView view, String url, String message,
                              String defaultValue, JsPromptResult result) {
        // The prompt gets a JsPromptResult so that JsResultAdapter can cast the completed result
        // back and read the entered text.
        return this.listener.onJsPrompt(this.webView, url, message, defaultValue,
                new com.qihoo.webkit.JsPromptResult(new JsResultAdapter(result)));
    }

    @Override
    public boolean onJsTimeout() {
        return this.listener.onJsTimeout();
    }

    @Override
    public void onPermissionRequest(PermissionRequest request) {
        // Each call makes a new wrapper, and so does the cancel below, so a cancel never shares
        // object identity with the wrapper of its original request.
        this.listener.onPermissionRequest(request == null ? null : new PermissionRequestWrapper(request));
    }

    @Override
    public void onPermissionRequestCanceled(PermissionRequest request) {
        this.listener.onPermissionRequestCanceled(request == null ? null : new PermissionRequestWrapper(request));
    }

    @Override
    public void onProgressChanged(android.webkit.WebView view, int newProgress) {
        this.listener.onProgressChanged(this.webView, newProgress);
    }

    @Override
    public void onReachedMaxAppCacheSize(long requiredStorage, long quota, WebStorage.QuotaUpdater quotaUpdater) {
        this.listener.onReachedMaxAppCacheSize(requiredStorage, quota, quotaUpdater == null ? null :
                new QuotaUpdaterWrapper(quotaUpdater));

    }

    @Override
    public void onReceivedIcon(android.webkit.WebView view, Bitmap icon) {
        this.listener.onReceivedIcon(this.webView, icon);
    }

    @Override
    public void onReceivedTitle(android.webkit.WebView view, String title) {
        this.listener.onReceivedTitle(this.webView, title);
    }

    @Override
    public void onReceivedTouchIconUrl(android.webkit.WebView view, String url, boolean precomposed) {
        this.listener.onReceivedTouchIconUrl(this.webView, url, precomposed);
    }

    @Override
    public void onRequestFocus(android.webkit.WebView view) {
        this.listener.onRequestFocus(this.webView);
    }

    @Override
    public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
        // Both overloads pass the custom View as given, since it is not a WebView; only the
        // callback is wrapped.
        this.listener.onShowCustomView(view, requestedOrientation,
                callback == null ? null : new CustomViewCallbackWrapper(callback));
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        this.listener.onShowCustomView(view, callback == null ? null : new CustomViewCallbackWrapper(callback));
    }

    @Override
    public boolean onShowFileChooser(android.webkit.WebView view, ValueCallback<Uri[]> filePathCallback,
                                     FileChooserParams fileChooserParams) {
        // The view argument is ignored. The callback and params are each wrapped on their own,
        // with null kept as null.
        return this.listener.onShowFileChooser(this.webView,
                filePathCallback == null ? null : new ValueCallbackWrapper(filePathCallback),
                fileChooserParams == null ? null : new FileChooserParamsWrapper(fileChooserParams));
    }

    private class JsResultAdapter implements com.qihoo.webkit.JsResult.ResultReceiver {
        private JsResult result;

        public JsResultAdapter(JsResult result) {
            this.result = result;
        }

        @Override
        public void onJsResultComplete(com.qihoo.webkit.JsResult jsResult) {
            // The page's answer goes back to the platform result: a prompt's text with its confirm.
            if (!jsResult.getResult()) {
                // A false result cancels every dialog kind, prompts included, and in that case the
                // prompt text is never read.
                this.result.cancel();
            } else if (this.result instanceof JsPromptResult) {
                ((JsPromptResult) this.result).confirm(((com.qihoo.webkit.JsPromptResult) jsResult).getStringResult());
            } else {
                this.result.confirm();
            }
        }
    }
}
