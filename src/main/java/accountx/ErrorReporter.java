/*
 * Sends error reports to a separate report endpoint in the background. reportError wraps a
 * throwable and extra fields as a "net" log, and reportSso forwards any JsonSerializable as an
 * "sso" log. Both queue a ReportLogTask on one shared single-thread executor, so reports go out
 * one at a time in submission order. The task serializes the body into the log_msg parameter and
 * performs the request, and its outcome never reaches the caller.
 */
package accountx;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class ErrorReporter {

    /**
     * There is a single worker, so reports never run in parallel and one slow request delays every
     * report queued behind it.
     */
    private static ExecutorService executor = Executors.newSingleThreadExecutor();

    static class ErrorLogBody implements JsonSerializable {
        private Map<String, String> extras;
        private Throwable throwable;

        public ErrorLogBody(Map<String, String> extras, Throwable throwable) {
            this.extras = extras;
            this.throwable = throwable;
        }

        /**
         * Joins the message chain with "|". An exception "a" caused by one with message "b" gives
         * errorMsg "a|b", and a null message shows as "null". Extras are added after the chain, so
         * an extras key "errorMsg" overwrites it.
         */
        public String getBody() {
            JSONObject log = new JSONObject();
            try {
                Throwable throwable = this.throwable;
                StringBuffer message = new StringBuffer(String.valueOf(throwable.getMessage()));
                while (true) {
                    throwable = throwable.getCause();
                    if (throwable == null) {
                        break;
                    }
                    message.append("|");
                    message.append(throwable.getMessage());
                }
                log.put("errorMsg", message.toString());
                Map<String, String> extras = this.extras;
                if (!(extras == null || extras.isEmpty())) {
                    for (Map.Entry<String, String> entry : extras.entrySet()) {
                        log.put(entry.getKey(), entry.getValue());
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
            }
            return log.toString();
        }
    }

    /**
     * 错误上报接口
     *
     * @param key 出错的接口名
     * @param extras  需要上报的扩展日志信息
     * @param throwable 错误信息
     */
    public static void reportError(Context context, String key, Map<String, String> extras, Throwable throwable) {
        // The report request itself uses this key. Skipping it keeps a failing report from queuing
        // yet another report.
        if (key.equals("UserIntf.reportLog")) {
            return;
        }
        submit(context, "net", key, new ErrorLogBody(extras, throwable));
    }

    /**
     * sso错误上报接口
     * @param key  需要上报的业务的接口key
     * @param content 需要提交的错误信息
     */
    public static void reportSso(Context context, String key, JsonSerializable content) {
        submit(context, "sso", key, content);
    }

    private static void submit(Context context, String logType, String logKey, JsonSerializable body) {
        executor.execute(new ReportLogTask(context, logType, logKey, body));
    }

    private static class ReportLogTask implements Runnable {

        private Context context;
        private String logType;
        private String logKey;
        private JsonSerializable body;

        public ReportLogTask(Context context, String logType, String logKey, JsonSerializable body) {
            this.context = context;
            this.logType = logType;
            this.logKey = logKey;
            this.body = body;
        }

        public void run() {
            // The request targets an AccountConfig built from the report host and the global
            // config, not the endpoint of the request that failed.
            ApiRequest request = new ApiRequest(context, new AccountConfig("report.passport.example", AccountConfig.getInstance()), "UserIntf.reportLog")
                    .addParam("log_type", logType).addParam("log_key", logKey).addParam("log_msg", body.getBody());
            HttpRequest httpRequest = new HttpRequest();
            httpRequest.setUri(request.getUri());
            // ApiRequest only prepares the URI, cookie and headers. HttpRequest carries them, and
            // the request headers go out as query parameters.
            httpRequest.addHeader("Cookie", request.getCookie());
            httpRequest.addQueryParams(request.getHeaders());
            Result<String> result = new Result<>();
            StringResponseReader reader = new StringResponseReader(httpRequest);
            try {
                result.data = reader.readString();
                result.data = request.decryptResponse(result.data);
            } catch (Throwable e) {
            }
        }
    }
}
