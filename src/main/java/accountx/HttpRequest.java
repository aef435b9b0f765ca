/*
 * GET client over HttpURLConnection that implements HttpClient2. Headers and query params are
 * collected first, then execute opens the connection (through the proxy in AccountApi when one is
 * set), sends the headers and, on a 200 reply, saves cookies and passes the body stream to the
 * callback. Selected response headers are kept for every reply that arrives. Failures become an
 * AccountException2 whose code tells the kind of error, and for https URIs execute tries a second
 * time. configureConnection is protected so a subclass can change the method or body.
 */
package accountx;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import javax.net.ssl.SSLException;

public class HttpRequest implements HttpClient2 {

    protected URI uri;
    /**
     * Timeouts in milliseconds, for connecting and for each read.
     */
    protected int connectTimeout = 7500;
    protected int readTimeout = 7500;
    protected StreamCallback callback;
    /**
     * Set by setUri for https URIs; enables the second attempt in execute.
     */
    protected boolean secure = false;// 默认为false
    private String charset = "UTF-8";
    private Map<String, String> requestHeaders;
    private Map<String, String> responseCookies;

    private Map<String, String> filteredHeaders; // 筛选后的头部信息
    private List<String> filterKeys = null; // 列表不为null时，会且仅会将存在于此列表中的头添加到filteredHeaders;

    public HttpRequest() {
        super();
    }

    public HttpRequest(List<String> keys) {
        filterKeys = keys;
    }

    /**
     * Sets the collected headers, then User-Agent and Connection: close, so those two override
     * same-named entries; when no header was ever added the method returns early and neither is
     * set.
     */
    protected void applyHeaders(HttpURLConnection conn) {
        if (requestHeaders == null) {
            return;
        }
        for (Entry<String, String> header : requestHeaders.entrySet()) {
            conn.setRequestProperty(header.getKey(), header.getValue());
        }
        conn.setRequestProperty("User-Agent", "360accounts andv3.1.0 " + AccountConfig.getInstance().getAppKey());
        conn.setRequestProperty("Connection", "close");
    }

    protected void configureConnection(HttpURLConnection conn) throws IOException {
        // Plain GET with no request body.
        conn.setRequestMethod("GET");
        conn.setDoInput(true);
        conn.setDoOutput(false);
    }

    /**
     * Opens, runs and closes one connection; uri and callback must be set beforehand because both
     * are dereferenced here.
     */
    private void doRequest() throws AccountException2 {
        HttpURLConnection conn = null;
        try {
            URL url = uri.toURL();
            // The proxy is used only when both a host and a non-zero port are set.
            if (AccountApi.proxyHost != null && AccountApi.proxyPort != 0) {
                java.net.Proxy proxy = new java.net.Proxy(java.net.Proxy.Type.HTTP,
                        new InetSocketAddress(AccountApi.proxyHost, AccountApi.proxyPort));
                conn = (HttpURLConnection) url.openConnection(proxy);
            } else {
                conn = (HttpURLConnection) url.openConnection();
            }
            conn.setConnectTimeout(connectTimeout);
            conn.setReadTimeout(readTimeout);
            try {
                applyHeaders(conn);
                configureConnection(conn);
                // getResponseCode sends the request, so headers and method must already be
                // applied.
                int statusCode = conn.getResponseCode();
                // Response headers are filtered before the status check, so getFilteredHeaders
                // holds them even when a non-200 reply throws code 20105.
                filterResponseHeaders(conn);
                if (statusCode != HttpURLConnection.HTTP_OK) {
                    throw new AccountException2(20105, "server response exception");
                }
                readResponseCookies(conn);
                // The stream is consumed inside the callback because the finally block closes the
                // connection right after.
                callback.onStream(conn.getInputStream());
            } catch (AccountException2 e) {
                // Rethrown as is so the 20105 from the status check is not rewrapped by the
                // broader catches below.
                throw e;
            } catch (ProtocolException e) {
                // Order matters: ProtocolException, SocketTimeoutException and SSLException all
                // extend IOException, so they are caught before the general IOException, which
                // maps to 20102.
                throw new AccountException2(20101, "client protocol exception", e);
            } catch (SocketTimeoutException e) {
                throw new AccountException2(20104, "client protocol exception", e);
            } catch (SSLException e) {
                throw new AccountException2(20017, "ssl error exception", e);
            } catch (IOException e) {
                throw new AccountException2(20102, "receive response data exception", e);
            } catch (Exception e) {
                throw new AccountException2(20107, "unknow exception", e);
            } catch (Throwable e) {
            	// Errors such as OutOfMemoryError are wrapped as 20107 as well.
            	throw new AccountException2(20107, "unknow exception", e);
			}
        } catch (MalformedURLException e) {
            // The outer catches cover building the URL and opening the connection: a malformed URL
            // gives 20101, an I/O failure while opening gives 20102.
            throw new AccountException2(20101, "client protocol exception", e);
        } catch (IOException e) {
            throw new AccountException2(20102, "receive response data exception", e);
        } finally {
            // Runs on every path, including the rethrows from the inner catches.
            ConnectionUtil.close(conn);
        }
    }

    @Override
    public void execute() throws AccountException2 {
        // On https a failed attempt is repeated once with the same settings and a second failure
        // propagates; plain http throws on the first failure.
        try {
            doRequest();
        } catch (AccountException2 ae) {
            if (secure) {
                doRequest();
            } else {
                throw ae;
            }
        }
    }

    @Override
    public void setCallback(StreamCallback callback) {
        this.callback = callback;
    }

    public void addHeader(String key, String value) {
        // Null values are dropped and a repeated key replaces the earlier value; the map is
        // created on the first non-null value.
        if (value == null) {
            return;
        }
        if (requestHeaders == null) {
            requestHeaders = new HashMap<String, String>();
        }
        requestHeaders.put(key, value);
    }

    /**
     * The signed params of a GET go out as the query string.
     */
    public void addQueryParams(Map<String, String> params) {
        uri = URI.create(uri + (uri.getRawQuery() == null ? "?" : "&") + encodeParams(params));
    }

    /**
     * Form encoding (UTF-8) of the params; a null value goes out empty.
     */
    protected static String encodeParams(Map<String, String> params) {
        // Pairs follow the map's iteration order; for example {k: "a&b"} gives k=a%26b.
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            for (Entry<String, String> entry : params.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                try {
                    sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                            .append(entry.getValue() == null ? "" : URLEncoder.encode(entry.getValue(), "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    // UTF-8 is always there
                }
            }
        }
        return sb.toString();
    }

    public void setUri(URI uri) {
        // Only ever turns secure on; a later http URI on the same object leaves it true.
        if ("https".equals(uri.getScheme())) {
            secure = true;
        }
        this.uri = uri;
    }

    protected void switchToHttp() {
        try {
            // Rebuilds the URI with scheme http and the same host and path, so query and port are
            // dropped; a URISyntaxException leaves uri unchanged and secure is not cleared.
            final String host = uri.getHost();
            final String path = uri.getPath();
            uri = new URI("http", host, path, null);
        } catch (URISyntaxException e) {
        }
    }

    @Override
    public String getCharset() {
        return charset;
    }

    protected void readResponseCookies(HttpURLConnection conn) {
        // Called only after a 200 reply, so when the status check throws, responseCookies keeps
        // its previous value (null on the first call).
        responseCookies = HttpUtil.getCookies(conn);
    }

    protected void filterResponseHeaders(HttpURLConnection conn) {
        // The map is created once and reused, so entries from an earlier attempt, such as the
        // first https try, stay in it.
        if (filteredHeaders == null) {
            filteredHeaders = new HashMap<String, String>();
        }
        Map<String, String> headers = HttpUtil.getHeaders(conn);
        // With filterKeys set, only the listed headers present in the reply are copied; without
        // it, only errno is kept.
        if (filterKeys != null) {
            for (String key : filterKeys) {
                if (headers != null && headers.containsKey(key)) {
                    filteredHeaders.put(key, headers.get(key));
                }
            }
        } else if (headers != null && headers.containsKey("errno")){
            filteredHeaders.put("errno", headers.get("errno"));
        }
    }

    public Map<String, String> getResponseCookies() {
        return responseCookies;
    }

    public Map<String, String> getFilteredHeaders() {
        return filteredHeaders;
    }
}
