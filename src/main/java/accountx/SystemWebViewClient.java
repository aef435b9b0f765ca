/*
 * Adapts the platform WebViewClient callbacks to a WebViewListener, so listener code receives the
 * library's own WebView type instead of android.webkit.WebView. Each override ignores the platform
 * view it is given and passes the WebView supplied at construction. Other arguments are forwarded
 * unchanged or converted: platform handlers and client-certificate requests are wrapped,
 * WebResourceRequest and error responses become ResourceRequest and ResourceResponse, and a
 * ResourceResponse returned by the listener is turned back into a WebResourceResponse. The
 * listener must be non-null, since the callbacks call it without a null check.
 */
package accountx;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Message;
import android.view.KeyEvent;
import android.webkit.ClientCertRequest;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebViewClient;

import com.qihoo.webkit.ResourceError;
import com.qihoo.webkit.ResourceRequest;
import com.qihoo.webkit.ResourceResponse;
import com.qihoo.webkit.WebView;
import com.qihoo.webkit.WebViewListener;

public class SystemWebViewClient extends WebViewClient {
    private WebViewListener listener;
    private WebView webView;

    public SystemWebViewClient(WebView webView, WebViewListener listener) {
        this.webView = webView;
        this.listener = listener;
    }

    @Override
    public void doUpdateVisitedHistory(android.webkit.WebView view, String url, boolean isReload) {
        this.listener.doUpdateVisitedHistory(this.webView, url, isReload);
    }

    @Override
    public void onFormResubmission(android.webkit.WebView view, Message dontResend, Message resend) {
        this.listener.onFormResubmission(this.webView, dontResend, resend);
    }

    @Override
    public void onLoadResource(android.webkit.WebView view, String url) {
        this.listener.onLoadResource(this.webView, url);
    }

    @Override
    public void onPageCommitVisible(android.webkit.WebView view, String url) {
        this.listener.onPageCommitVisible(this.webView, url);
    }

    @Override
    public void onPageFinished(android.webkit.WebView view, String url) {
        this.listener.onPageFinished(this.webView, url);
    }

    @Override
    public void onPageStarted(android.webkit.WebView view, String url, Bitmap favicon) {
        this.listener.onPageStarted(this.webView, url, favicon);
    }

    @Override
    public void onReceivedError(android.webkit.WebView view, int errorCode, String description, String failingUrl) {
        this.listener.onReceivedError(this.webView, errorCode, description, failingUrl);
    }

    @Override
    public void onReceivedHttpAuthRequest(android.webkit.WebView view, HttpAuthHandler handler, String host, String realm) {
        // A null platform handler is passed on as null rather than wrapped; the SSL handler and
        // the client-certificate request below follow the same rule.
        HttpAuthHandlerWrapper handlerWrapper = null;
        if (handler != null) {
            handlerWrapper = new HttpAuthHandlerWrapper(handler);
        }
        this.listener.onReceivedHttpAuthRequest(this.webView, handlerWrapper, host, realm);
    }

    @Override
    public void onReceivedLoginRequest(android.webkit.WebView view, String realm, String account, String args) {
        this.listener.onReceivedLoginRequest(this.webView, realm, account, args);
    }

    @Override
    public void onReceivedSslError(android.webkit.WebView view, SslErrorHandler handler, SslError error) {
        SslErrorHandlerWrapper handlerWrapper = null;
        if (handler != null) {
            handlerWrapper = new SslErrorHandlerWrapper(handler);
        }
        this.listener.onReceivedSslError(this.webView, handlerWrapper, error);
    }

    @Override
    public void onScaleChanged(android.webkit.WebView view, float oldScale, float newScale) {
        this.listener.onScaleChanged(this.webView, oldScale, newScale);
    }

    @Override
    public void onTooManyRedirects(android.webkit.WebView view, Message cancelMsg, Message continueMsg) {
        this.listener.onTooManyRedirects(this.webView, cancelMsg, continueMsg);
    }

    @Override
    public void onUnhandledKeyEvent(android.webkit.WebView view, KeyEvent event) {
        this.listener.onUnhandledKeyEvent(this.webView, event);
    }

    @Override
    public boolean shouldOverrideKeyEvent(android.webkit.WebView view, KeyEvent event) {
        return this.listener.shouldOverrideKeyEvent(this.webView, event);
    }

    @Override
    public boolean shouldOverrideUrlLoading(android.webkit.WebView view, String url) {
        return this.listener.shouldOverrideUrlLoading(this.webView, url);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(android.webkit.WebView view, String url) {
        // Only the MIME type, encoding and data stream of the listener's response are carried
        // over; returning null lets the platform load the URL itself.
        ResourceResponse response = this.listener.shouldInterceptRequest(this.webView, url);
        if (response == null) {
            return null;
        }
        return new WebResourceResponse(response.getMimeType(), response.getEncoding(), response.getData());
    }

    @Override
    public void onReceivedClientCertRequest(android.webkit.WebView view, ClientCertRequest request) {
        ClientCertRequestWrapper clientCertRequestWrapper;
        if (request != null) {
            clientCertRequestWrapper = new ClientCertRequestWrapper(request);
        } else {
            clientCertRequestWrapper = null;
        }
        this.listener.onReceivedClientCertRequest(this.webView, clientCertRequestWrapper);
    }

    /**
     * On releases before API 21, and for a null request, returns null so the platform loads
     * normally. Otherwise the URL, main-frame flag, gesture flag, method and headers are copied
     * into a ResourceRequest, and, as in the URL overload, only the MIME type, encoding and data
     * of any response are passed back.
     */
    @Override
    public WebResourceResponse shouldInterceptRequest(android.webkit.WebView view, WebResourceRequest request) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return null;
        }
        if (request == null) {
            return null;
        }
        ResourceResponse response = this.listener.shouldInterceptRequest(this.webView, new ResourceRequest(request.getUrl().toString(), request.isForMainFrame(), request.hasGesture(), request.getMethod(), request.getRequestHeaders()));
        return response != null ? new WebResourceResponse(response.getMimeType(), response.getEncoding(), response.getData()) : null;
    }

    @Override
    public void onReceivedHttpError(android.webkit.WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        if (request == null) {
            return;
        }
        try {
            // A missing or blank reason phrase becomes Unknown before the response is rebuilt.
            // Unlike the intercept path, the status code and response headers are copied too. Any
            // exception while reading the platform objects, such as one from a null errorResponse,
            // is printed and the callback is dropped.
            String reason = errorResponse.getReasonPhrase();
            if (reason == null || reason.trim().isEmpty()) {
                reason = "Unknown";
            }
            this.listener.onReceivedHttpError(this.webView, new ResourceRequest(request.getUrl().toString(), request.isForMainFrame(), request.hasGesture(), request.getMethod(), request.getRequestHeaders()), new ResourceResponse(errorResponse.getMimeType(), errorResponse.getEncoding(), errorResponse.getStatusCode(), reason, errorResponse.getResponseHeaders(), errorResponse.getData()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onReceivedError(android.webkit.WebView view, WebResourceRequest request, WebResourceError error) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        if (request == null) {
            return;
        }
        // Builds the request the same way as onReceivedHttpError and turns the error into a
        // ResourceError from its code and description; there is no exception handling around this
        // conversion.
        this.listener.onReceivedError(this.webView, new ResourceRequest(request.getUrl().toString(), request.isForMainFrame(), request.hasGesture(), request.getMethod(), request.getRequestHeaders()), new ResourceError(error.getErrorCode(), error.getDescription()));
    }
}
