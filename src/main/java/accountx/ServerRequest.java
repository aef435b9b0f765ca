/*
 * Asks the server which of the given app packages are authorized and returns them as ItemInfo
 * objects. check builds a CommonAccount.checkMobileApp request and runs CheckMobileAppTask. That
 * task parses the JSON reply itself into an ItemListResponse and maps it onto RequestListener. A
 * null listener is allowed, and results are then dropped.
 */
package accountx;

import android.content.Context;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerRequest {

    private final Context context;

    private final AccountConfig config;

    private final RequestListener listener;

    public interface RequestListener {

        void onError(int errorType, int errorCode, String errorMessage);

        void onSuccess(List<ItemInfo> result);
    }

    private class CheckMobileAppTask extends StringRequestTask {
        public CheckMobileAppTask(Context context, RequestConfig requestConfig) {
            super(context, requestConfig);
        }

        /**
         * Each value under data that is a JSON object becomes one ItemInfo; other values are
         * skipped. For example {"a":{...},"b":1} gives one item. The order follows the key
         * iterator.
         */
        private List<ItemInfo> parseApps(JSONObject appsJson) {
            if (appsJson == null) {
                return null;
            }
            List<ItemInfo> apps = new ArrayList<>();
            Iterator<?> it = appsJson.keys();
            if (it != null) {
                while (it.hasNext()) {
                    JSONObject appJson = appsJson.optJSONObject(it.next().toString());
                    if (appJson != null) {
                        ItemInfo info = new ItemInfo();
                        info.fromJson(appJson);
                        apps.add(info);
                    }
                }
            }
            return apps;
        }

        private ItemListResponse parseResponse(String data) {
            // errno starts at -1 and stays there when the reply cannot be parsed, lacks errno, or
            // holds it as some other type. onSuccess treats -1 as a parse failure.
            ItemListResponse listResponse = new ItemListResponse(-1);
            try {
                JSONObject response = new JSONObject(data);
                if (response.has("errno")) {
                    Object errnoObj = response.get("errno");
                    if (errnoObj instanceof String) {
                        try {
                            // Integer.decode accepts signed and hex forms, so "0" gives 0 and
                            // "0x10" gives 16. A non-numeric string leaves -1.
                            listResponse.errno = Integer.decode((String) errnoObj);
                        } catch (NumberFormatException e) {
                        }
                    } else if (errnoObj instanceof Integer) {
                        listResponse.errno = (Integer) errnoObj;
                    }
                }
                if (response.has("errmsg")) {
                    listResponse.errorMsg = response.getString("errmsg");
                }
                if (response.has("data")) {
                    // Without a data key, items is never assigned here, so a successful reply can
                    // reach onSuccess without a parsed list.
                    listResponse.items = parseApps(response.getJSONObject("data"));
                }
            } catch (JSONException e) {
            }
            return listResponse;
        }

        @Override
        public void onError(Exception ex) {
            if (listener != null) {
                int errorCode = ex instanceof AccountException2 ? ((AccountException2) ex).getErrorCode() : 20107;
                listener.onError(10001, errorCode, null);
            }
        }

        @Override
        protected void onSuccess(String content) {
            // A null body counts as a parse failure. Transport errors arrive in onError instead,
            // as type 10001.
            if (content == null) {
                if (listener != null) {
                    listener.onError(10002, 20001, null);
                }
                return;
            }
            ItemListResponse response = parseResponse(content);
            if (response.errno != 0) {
                if (listener != null) {
                    // -1 is reserved for parse failures, so a server errno of -1 is also reported
                    // as 10002/20001.
                    if (response.errno == -1) {
                        listener.onError(10002, 20001, null);
                    } else {
                        listener.onError(10000, response.errno, response.errorMsg);
                    }
                }
            } else if (listener != null) {
                listener.onSuccess(response.items);
            }
        }
    }

    public ServerRequest(Context context, AccountConfig accountConfig, RequestListener requestListener) {
        this.context = context;
        this.config = accountConfig;
        this.listener = requestListener;
    }

    public void check(String authPkgs) {
        ApiRequest request = new ApiRequest(
                this.context,
                this.config, "CommonAccount.checkMobileApp")
                .addParam("authPkgs", authPkgs);
        new CheckMobileAppTask(this.context, request).execute();
    }
}
