/*
 * Opens account web pages in a separate activity and routes each page's result back to the
 * listener registered for its URL. openWebPage stores the listener keyed by params.url and starts
 * WebPageStarterActivity. dispatchResult later looks up, calls and removes that listener, and when
 * the result carries both q and t it also refreshes the account session.
 */
package accountx;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.qihoo.browser.account.AccountApplication;
import com.qihoo.browser.account.WebPageStarterActivity;
import com.qihoo.browser.account.api.listener.IQucWebPageListener;
import com.qihoo.browser.account.api.model.QucWebPageParams;
import com.qihoo.browser.account.api.model.QucWebPageResult;

import java.util.HashMap;
import java.util.Map;

public class WebPageManager {
    private static WebPageManager instance;
    /**
     * Keyed by URL, so opening the same URL twice keeps only the latest listener.
     */
    private Map<String, IQucWebPageListener> listeners = new HashMap<String, IQucWebPageListener>();

    private WebPageManager() {
    }

    public static WebPageManager getInstance() {
        if (instance == null) {
            synchronized (WebPageManager.class) {
                if (instance == null) {
                    instance = new WebPageManager();
                }
            }
        }
        return instance;
    }

    public void openWebPage(QucWebPageParams params, IQucWebPageListener listener) {
        if (listener != null) {
            listeners.put(params.url, listener);
        }

        Bundle bundle = WebBrowserLauncher.createBundle(
                params.title, params.url);
        // Extras are applied first, so the fixed keys put below override any extra with the same
        // name.
        if (params.extras != null) {
            bundle.putAll(params.extras);
        }
        bundle.putString("Q", params.q);
        bundle.putString("T", params.t);
        bundle.putString("qid", params.qid);
        bundle.putInt("request_code", params.requestCode);
        bundle.putString("qihoo_account_first_page", "qihoo_account_web_view");

        Context context = AccountApplication.getInstance();
        Intent intent = new Intent();
        intent.putExtras(bundle);
        intent.setClass(context, WebPageStarterActivity.class);
        // Needed because the context is the application rather than an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public void dispatchResult(QucWebPageResult result) {
        IQucWebPageListener listener = listeners.get(result.url);
        if (listener != null) {
            listener.onResult(result);
        }
        // Removed even when no listener was found, so each listener receives at most one result.
        listeners.remove(result.url);

        // Both values are required; a result carrying only one of them leaves the session
        // unchanged.
        if (result.q != null && result.t != null) {
            AccountDispatcher.getInstance().refreshSession(result.q, result.t);
        }
    }
}
