/*
 * Collects one action's params and cookies for sending: params added through addParam are copied
 * into the header map when BaseRequest builds headers, and getCookie joins the Q/T token pair and
 * any extra cookies into one cookie string. The action name doubles as the report tag.
 */
package accountx;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class ApiRequest extends BaseRequest {

    private final String action;

    private String qCookie;
    private String tCookie;

    private HashMap<String, String> extraCookies;
    private Map<String, String> params;

    public ApiRequest(Context context, AccountConfig config, String action) {
        super(context, config);
        this.action = action;
    }

    /**
     * Joins pairs with ";" and no space, e.g. Q=a then T=b gives "Q=a;T=b".
     */
    private void appendCookie(StringBuffer sb, String key, String value) {
        if (sb.length() > 0) {
            sb.append(";");
        }
        sb.append(key).append("=").append(value);
    }

    public ApiRequest addParam(String param, String value) {
        if (params == null) {
            params = new HashMap<String, String>();
        }
        params.put(param, value);
        return this;
    }

    @Override
    protected void addParams(Map<String, String> params) {
        if (this.params != null) {
            params.putAll(this.params);
        }
    }

    public ApiRequest setTokenCookies(String qCookie, String tCookie) {
        this.qCookie = qCookie;
        this.tCookie = tCookie;
        return this;
    }

    @Override
    public String getCookie() {
        StringBuffer sb = new StringBuffer();
        // The token pair is sent only when both values are non-empty; one alone is dropped.
        if (!TextUtils.isEmpty(qCookie) && !TextUtils.isEmpty(tCookie)) {
            appendCookie(sb, "Q", qCookie);
            appendCookie(sb, "T", tCookie);
        }
        // Extra cookies follow HashMap order, not insertion order; a repeated key keeps its last
        // value.
        if (extraCookies != null) {
            for (Map.Entry<String, String> entry : extraCookies.entrySet()) {
                appendCookie(sb, entry.getKey(), entry.getValue());
            }
        }
        return sb.toString();
    }

    public ApiRequest addCookie(String key, String value) {
        // A null or empty key is ignored and nothing is stored.
        if (TextUtils.isEmpty(key)) {
            return this;
        }
        if (extraCookies == null) {
            extraCookies = new HashMap<String, String>();
        }
        extraCookies.put(key, value);
        return this;
    }

    @Override
    public String getReportTag() {
        return action;
    }
}
