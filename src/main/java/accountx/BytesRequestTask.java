/*
 * AsyncTask that downloads a response body as bytes on a background thread and hands it to
 * onSuccess or onError on the main thread. onPreExecute builds an HttpRequest2 from the
 * RequestConfig, doInBackground reads it through a ByteResponseReader and packs the outcome into a
 * Result, and onPostExecute picks the callback from the Result's status. Preparing and delivering
 * are skipped once the weakly held context has been collected.
 */
package accountx;

import android.content.Context;
import android.os.AsyncTask;

import java.lang.ref.WeakReference;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class BytesRequestTask extends AsyncTask<Void, Void, Result<byte[]>> {

    private final Context context;
    private final WeakReference<Context> contextRef;
    private final RequestConfig config;
    private HttpRequest2 request;
    private List<String> filterKeys;

    public BytesRequestTask(Context context, RequestConfig config, ArrayList<String> keys) {
        this.context = context;
        this.contextRef = new WeakReference<Context>(context);
        this.filterKeys = keys;
        this.config = config;
    }

    protected abstract void onSuccess(byte[] bytes);
    public abstract void onError(Exception e);

    @Override
    protected Result<byte[]> doInBackground(Void... params) {
        Result<byte[]> rs = new Result<byte[]>();
        try {
            // Runs on the worker thread and uses the request built earlier by prepare in
            // onPreExecute.
            rs.data = new ByteResponseReader(request).readBytes();
        } catch (Exception e) {
            // Status 0 marks failure; Result starts at 1, so a read that returns normally, even
            // with null data, counts as success.
            rs.status = 0;
            rs.error = e;
        }
        return rs;
    }

    @Override
    protected void onPreExecute() {
        if (contextRef.get() != null) {
            super.onPreExecute();
            prepare();
        }
    }

    /**
     * Called from onPreExecute on the main thread, so the request exists before doInBackground
     * reads it; the Cookie header is added before the config headers are applied.
     */
    protected void prepare() {
        request = new HttpRequest2(filterKeys);
        URI uri = config.getUri();
        request.setUri(uri);
        request.addHeader("Cookie", config.getCookie());
        request.setHeaders(config.getHeaders());
    }

    @Override
    protected void onPostExecute(Result<byte[]> rs) {
        if (contextRef.get() != null) {
            super.onPostExecute(rs);
            // Failures are reported with the config's tag and headers before onError runs; any
            // exception from the reporter or the callbacks is swallowed here.
            try {
                if (rs.status == 1) {
                    onSuccess(rs.data);
                } else {
                    ErrorReporter.reportError(contextRef.get(), config.getReportTag(), config.getHeaders(), rs.error);
                    onError(rs.error);
                }
            } catch (Exception e) {
            }
        }
    }

    public Map<String, String> getFilteredHeaders() {
        // Reads from the request that prepare built.
        return request.getFilteredHeaders();
    }
}
