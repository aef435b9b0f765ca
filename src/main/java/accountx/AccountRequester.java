/*
 * Sends a named account action with params and cookies and reports the parsed reply through one
 * ApiCallback. The request overloads wrap an optional response template and data key into a
 * ResponseFactory; executeRequest checks the network, copies params and cookies into an ApiRequest
 * and starts a RequestTask. RequestTask either reports a transport error or builds the response,
 * attaches the reply cookies and copied headers, and routes errno 0 to onSuccess and everything
 * else to onError.
 */
package accountx;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AccountRequester {

    private final Context context;
    private final AccountConfig config;
    private final ApiCallback callback;

    public AccountRequester(Context context, AccountConfig config, ApiCallback callback) {
        this.context = context;
        this.config = config;
        this.callback = callback;
    }

    public final void request(final String action, Map<String, String> params, Map<String, String> cookies,
                              final AccountApi.ResponseTemplate template) {
        request(action, params, cookies, null, template, null);
    }

    public final void request(final String action, Map<String, String> params, Map<String, String> cookies,
                              ArrayList<String> copyHeaderKeys, final AccountApi.ResponseTemplate template) {
        request(action, params, cookies, copyHeaderKeys, template, null);
    }

    public final void request(final String action, Map<String, String> params, Map<String, String> cookies,
                              final ArrayList<String> copyHeaderKeys, final AccountApi.ResponseTemplate template, final String dataKey) {

        // The factory runs later, on the reply body, so the captured template and dataKey decide
        // how each reply is parsed; the parse result is not checked here, so a failed parse still
        // yields a response.
        ResponseFactory responseFactory = new ResponseFactory() {
            @Override
            public GenericResponse createResponse(String originJson) {
                GenericResponse response;
                if (template == null) {
                    response = new GenericResponse();
                } else {
                    response = new GenericResponse(template);
                }
                // A null or empty dataKey leaves the data key unset here.
                if (!TextUtils.isEmpty(dataKey)) {
                    response.setDataKey(dataKey);
                }
                response.parseJson(originJson);
                return response;
            }
        };

        executeRequest(action, params, cookies, copyHeaderKeys, responseFactory);
    }

    public final void executeRequest(String action, Map<String, String> params, Map<String, String> cookies,
                                     ArrayList<String> copyHeaderKeys, ResponseFactory responseFactory) {

        // With no network nothing is sent, and the error goes straight to the callback as type
        // 10001, code 20100.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            callback.onError(10001, 20100, "网络异常，连接服务器时出错", null);
            return;
        }

        ApiRequest request = new ApiRequest(context, config, action);

        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                request.addParam(entry.getKey(), entry.getValue());
            }
        }

        if (cookies != null) {
            for (Map.Entry<String, String> entry : cookies.entrySet()) {
                request.addCookie(entry.getKey(), entry.getValue());
            }
        }

        new RequestTask(context, request, copyHeaderKeys, responseFactory).execute();
    }

    class RequestTask extends StringRequestTask {

        private ResponseFactory responseFactory;

        private RequestTask(Context context, RequestConfig requestConfig, List<String> copyHeaderKeys, ResponseFactory responseFactory) {
            super(context, requestConfig, copyHeaderKeys);
            this.responseFactory = responseFactory;
        }

        @Override
        public void onError(Exception e) {
            // Exceptions other than AccountException2 fall back to code 20107; the exception
            // message is passed through.
            int errno = 20107;
            if (e instanceof AccountException2) {
                errno = ((AccountException2) e).getErrorCode();
            }
            callback.onError(10001, errno, e.getMessage(), null);
        }

        @Override
        protected void onSuccess(String jsonResult) {
            GenericResponse response;
            if (responseFactory != null) {
                response = responseFactory.createResponse(jsonResult);
            } else {
                // Reached only when executeRequest is called with a null factory; a reply that
                // fails to parse becomes null.
                response = new GenericResponse();
                if (!response.parseJson(jsonResult)) {
                    response = null;
                }
            }

            // Headers and filtered copy headers are attached before the errno check, so error
            // responses carry them too.
            if (response != null) {
                Map<String, String> headers = getResponseCookies();
                Map<String, String> copyHeaders = getFilteredHeaders();
                response.setHeaders(headers);
                response.setExtraParams(copyHeaders);
            }

            if (response != null && response.errno == 0) {
                callback.onSuccess(response);
            } else {
                // A null response is reported as type 10000, errno 0 and an empty message, with no
                // response object.
                int errno = response != null ? response.errno : 0;
                String errorMsg = response != null ? response.errorMsg : "";
                callback.onError(10000, errno, errorMsg, response);
            }
        }
    }

    public interface ResponseFactory {
        GenericResponse createResponse(String originJson);
    }
}
