/*
 * AsyncTask that fetches a response as text, decrypts it through the RequestConfig and delivers it
 * to onSuccess or onError on the main thread. Unlike the bytes task, the request is built in
 * doInBackground, and a decrypted body equal to one fixed error reply triggers one more full
 * request. Delivery and cancellation handling are skipped once the weakly held context is gone.
 */
package accountx;

import android.content.Context;
import android.os.AsyncTask;

import java.lang.ref.WeakReference;
import java.net.URI;
import java.util.List;
import java.util.Map;

public abstract class StringRequestTask extends AsyncTask<Void, Void, Result<String>> {

    private final RequestConfig config;
    private List<String> filterKeys;
    private HttpRequest2 request;
    private Context context;
    private final WeakReference<Context> contextRef;

    public StringRequestTask(Context context, RequestConfig config) {
        this(context, config, null);
    }

    public StringRequestTask(Context context, RequestConfig config, List<String> keys) {
        this.context = context;
        this.contextRef = new WeakReference<Context>(context);
        this.config = config;
        this.filterKeys = keys;
    }

    protected abstract void onSuccess(String content);
    public abstract void onError(Exception e);

    @Override
    protected Result<String> doInBackground(Void... params) {
        Result<String> rs = new Result<String>();
        try {
            // prepare runs on the background thread here and builds a fresh HttpRequest2 for each
            // attempt.
            prepare();
            String result = new StringResponseReader(request).readString();
            result = config.decryptResponse(result);
            rs.data = result;
            // RSA解密错误时重新请求一次
            if ("{\"errno\":\"1021001\",\"errmsg\":\"RSA\u89e3\u5bc6\u9519\u8bef\"}".equals(result)) {
                // The retry's result is kept whatever it is, so at most two requests are made;
                // cookies and filtered headers then come from this second request.
                prepare();
                result = new StringResponseReader(request).readString();
                result = config.decryptResponse(result);
                rs.data = result;
            }
        } catch (Exception e) {
            // An exception from prepare, the read or decryptResponse becomes a failed Result.
            rs.status = 0;
            rs.error = e;
        }
        return rs;
    }

    @Override
    protected void onPreExecute() {
        if (contextRef.get() != null) {
            super.onPreExecute();
        }
    }

    protected void prepare() {
        request = new HttpRequest2(filterKeys);
        URI uri = config.getUri();
        request.setUri(uri);
        request.addHeader("Cookie", config.getCookie());
        request.setHeaders(config.getHeaders());
    }

    /**
     * Protected, so a subclass can call or override it apart from onPostExecute.
     */
    protected void deliver(Result<String> rs) {
        if (contextRef.get() != null) {
            super.onPostExecute(rs);
            try {
                if (rs.status == 1) {
                    onSuccess(rs.data);
                } else {
                    // Failures are reported with the config's tag and headers before onError runs.
                    ErrorReporter.reportError(contextRef.get(), config.getReportTag(), config.getHeaders(), rs.error);
                    onError(rs.error);
                }
            } catch (Exception e) {
                // Exceptions from the reporter or the callbacks are printed and not rethrown.
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onPostExecute(Result<String> rs) {
        deliver(rs);
    }

    public Map<String, String> getResponseCookies() {
        // Reads from the most recent request built by prepare.
        return request.getResponseCookies();
    }

    public Map<String, String> getFilteredHeaders() {
        return request.getFilteredHeaders();
    }

    @Override
    protected void onCancelled() {
        if (contextRef.get() != null) {
            super.onCancelled();
        }
    }
}
