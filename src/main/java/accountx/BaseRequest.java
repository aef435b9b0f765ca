/*
 * Base for account requests: builds the URI, headers and response decryption through a UrlBuilder
 * made from the config, while subclasses supply params, a cookie and a report tag.
 */
package accountx;

import android.content.Context;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

public abstract class BaseRequest implements RequestConfig {

    protected final Context context;
    protected final AccountConfig config;

    protected final UrlBuilder urlBuilder;

    public BaseRequest(Context context, AccountConfig config) {
        this.context = context;
        this.config = config;
        this.urlBuilder = new UrlBuilder(config);
    }

    protected void addParams(Map<String, String> params) {

    }

    @Override
    public String decryptResponse(String body) {
        return urlBuilder.decrypt(context, body);
    }

    @Override
    public String getCookie() {
        return null;
    }

    @Override
    public URI getUri() {
        // Any failure building the URI yields null rather than an exception.
        try {
            return urlBuilder.buildUri();
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public Map<String, String> getHeaders() {
        // Subclass params go in first, then common params for the report tag, and the signed map
        // is returned.
        HashMap<String, String> params = new HashMap<String, String>();
        addParams(params);
        urlBuilder.addCommonParams(context, getReportTag(), params);
        return urlBuilder.signParams(params);
    }
}
