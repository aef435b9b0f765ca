/*
 * Shows an account web page inside a fragment and turns its custom-scheme links into results.
 * onActivityCreated merges saved state into the arguments. PageLoader then appends client, skin,
 * language and app-key query parameters to the url, configures the web view, sets the Q and T
 * login cookies when both are present, and loads the page. WebClient's two view callbacks toggle
 * the loading and close views. Its link callback keeps listed hosts in the view and opens other
 * http links outside. For qucsdk and qucsdknotify links it copies the query into an Intent, tells
 * the target fragment and finishes through finishWithResult.
 */
package accountx;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebSettings;
import android.widget.TextView;

import com.qihoo.webkit.WebView;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Locale;

/**
 *@Name:       WebViewFragment
 *@Describe:   Web 视图片段
 */
public class WebViewFragment extends BaseLoginViewFragment implements BackHandler, View.OnClickListener {

    WebView webView;
    View rootView;
    View backButton;
    TextView titleView;
    View rightButton;
    View closeView;
    View loadingView;
    /**
     * Replaced by PageLoader.load with the rewritten address, which readCookies then uses to look
     * up cookies.
     */
    String url = "";
    String title = "";
    /**
     * Q and T login cookies from the bundle; both must be non-empty for loadPage to set them.
     */
    String qCookie = "";
    String tCookie = "";
    /**
     * Compared with a callback link's qid to decide whether the Q and T cookies go into the
     * result.
     */
    String qid = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(AccountResources.LayoutRes.view_fragment_webview, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        if(WebViewSupport.isSysWebViewEnabled()){
            StartupInitializer.init();
        }
        rootView = view;
        webView = (WebView) view.findViewById(AccountResources.IdRes.web_view);
        // Returning true consumes every long press, so the view's default long-press handling does
        // not run.
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        view.findViewById(AccountResources.IdRes.qihoo_accounts_top_back).setOnClickListener(this);
        titleView = (TextView) view.findViewById(AccountResources.IdRes.qihoo_accounts_top_title);
        backButton = view.findViewById(AccountResources.IdRes.qihoo_accounts_top_back);
        backButton.setOnClickListener(this);
        rightButton = view.findViewById(AccountResources.IdRes.qihoo_accounts_top_right);
        closeView = view.findViewById(AccountResources.IdRes.qihoo_accounts_top_close_img);
        loadingView = view.findViewById(AccountResources.IdRes.qihoo_accounts_top_loading);
        // Starts in the loading state; WebClient's b callback later shows the close view and wires
        // the right button.
        loadingView.setVisibility(View.VISIBLE);
        closeView.setVisibility(View.GONE);
        rightButton.setOnClickListener(null);
    }

    @Override
    public boolean handleBack() {
        // Returns true, having called d(), only when c() passes; false lets the host handle back.
        if (webView.c()) {
            webView.d();
            return true;
        }
        return false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Entries from savedInstanceState are copied over the bundle from getArguments(), so on restore the
        // saved value wins for any shared key.
        Bundle bundle = getArguments();
        // Needs arguments holding at least url: a null bundle throws here, and a null url throws
        // in PageLoader's Uri.parse.
        if (savedInstanceState != null) {
            bundle.putAll(savedInstanceState);
        }
        title = bundle.getString("title");
        titleView.setText(title);
        new PageLoader().load(bundle);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == AccountResources.IdRes.qihoo_accounts_top_back) {
            // ClickGuard drops rapid repeat taps, so one double tap can't go back twice.
            if (!ClickGuard.isRapidClick()) {
                KeyboardUtil.hideKeyboard(getActivity(), rootView);
                getActivity().onBackPressed();
            }
        } else if (id == AccountResources.IdRes.qihoo_accounts_top_right) {
            // The right button finishes the activity with RESULT_OK, which requires an
            // AddAccountActivity host or the cast throws.
            if (!ClickGuard.isRapidClick()) {
                KeyboardUtil.hideKeyboard(getActivity(), rootView);
                ((AddAccountActivity) getActivity()).finishWithAnimation(Activity.RESULT_OK, null);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            // The web view is detached from its parent before the teardown calls run on it.
            ViewParent parent = webView.getParent();
            if (parent != null)
                ((ViewGroup)parent).removeView(webView);
            webView.b();
            webView.getSettings().e(false);
            webView.e();
            webView.removeAllViews();
            webView.a();
        } catch (Throwable e) {
            // 销毁 WebView 时的异常忽略
        }
    }

    class PageLoader {

        /**
         * Rebuilds the url from its scheme, authority, path and encoded query, dropping any
         * fragment, then appends four parameters. For example, a url with query a=1 and a fragment
         * ends up with query a=1&client=app&dskin=…&quc_lang=…&src=<app key> and no fragment.
         */
        public void load(Bundle bundle) {
            title = bundle.getString("title");
            url = bundle.getString("url");
            qCookie = bundle.getString("Q");
            tCookie = bundle.getString("T");
            qid = bundle.getString("qid");
            Uri uri = Uri.parse(url);
            // 在原地址上追加 client、dskin、quc_lang、src 参数
            String dskin = getString(AccountResources.StringRes.qihoo_accounts_webview_dskin);
            String lang = getString(AccountResources.StringRes.quc_lang);
            url = new Uri.Builder().scheme(uri.getScheme()).authority(uri.getAuthority())
                    .encodedQuery(uri.getEncodedQuery())
                    .path(uri.getPath())
                    .appendQueryParameter("client", "app")
                    .appendQueryParameter("dskin", dskin)
                    .appendQueryParameter("quc_lang", lang)
                    .appendQueryParameter("src", AccountConfig.getInstance().getAppKey()).build().toString();
            loadPage(url, qCookie, tCookie);
        }

        @SuppressLint("SetJavaScriptEnabled")
        void loadPage(String url, String qCookie, String tCookie) {
            com.qihoo.webkit.r settings = webView.getSettings();
            // 设置User Agent
            String userAgent = new StringBuffer(settings.a()).append(" qucsdk_i360_32B0A432031C68C5/")
                    .append(AccountConfig.getInstance().getAppKey()).append(" ver/v1.5.4").toString();
            settings.b(userAgent);
            settings.e(true);
            settings.d(false);
            settings.c(true);
            settings.a(true);
            settings.b(true);
            settings.a(WebSettings.LOAD_NO_CACHE);
            settings.a("utf-8");
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // No plain-HTTP resources in pages that carry the login cookies
                settings.b(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
            }
            // Installed before the page loads, so the first page's links already reach WebClient.
            webView.setWebViewClient(new WebClient());
            // 带入登录态 Cookie
            if (!TextUtils.isEmpty(qCookie) && !TextUtils.isEmpty(tCookie)) {
                com.qihoo.webkit.d.a(getActivity().getApplicationContext());
                com.qihoo.webkit.c cookieManager = com.qihoo.webkit.c.a();
                cookieManager.a(true);
                // Both cookies are set against the rewritten url; only T is marked httponly.
                cookieManager.a(url, "T=" + tCookie + ";path=/; domain=360.cn; httponly");
                cookieManager.a(url, "Q=" + qCookie + ";path=/;domain=360.cn");
                com.qihoo.webkit.d.a().b();
            }
            webView.a(url);
        }
    }

    class WebClient extends com.qihoo.webkit.u {

        @Override
        public void a(WebView view, String url, Bitmap favicon) {
            super.a(view, url, favicon);
            // Callbacks can arrive after the fragment has lost its activity. View changes happen
            // only while isAdded() holds.
            if (WebViewFragment.this.getActivity() == null)
                return;
            if (WebViewFragment.this.isAdded()){
                loadingView.setVisibility(View.VISIBLE);
                closeView.setVisibility(View.GONE);
                rightButton.setOnClickListener(null);
            }
        }

        @Override
        public boolean a(WebView view, String url) {
            // Returns false only for isInAppHost hosts; every other link, http or not, makes this
            // method return true.
            if (url.startsWith("http") || url.startsWith("https")) {
                // 这些域名在 WebView 内加载，其它链接交给外部打开
                if (isInAppHost(url))
                    return false;
                else
                    WebBrowserLauncher.launch(WebViewFragment.this.getActivity(), url);
            } else {
                Intent intent;
                // The page's result code, also the activity's when opened by WebPageStarter.
                int resultCode = 1;
                // Cancel links report 3 to the target fragment and to finishWithResult.
                if (url.startsWith("qucsdk://Client/accountCloseCancel")) {
                    resultCode = 3;
                    intent = new Intent();
                    intent.putExtra("callbackurl", url);
                    putUrlParams(intent, url);
                    android.support.v4.app.Fragment fragment = WebViewFragment.this.getTargetFragment();
                    if (null != fragment) {
                        fragment.onActivityResult(WebViewFragment.this.getTargetRequestCode(), 3, intent);
                    }
                } else if (url.startsWith("qucsdk://Client/accountCloseSuccess")) {
                    // Success links report 1 with the link's parameters, but unlike the generic
                    // qucsdk branch they add no toast and no cookies.
                    intent = new Intent();
                    intent.putExtra("callbackurl", url);
                    putUrlParams(intent, url);
                    android.support.v4.app.Fragment fragment = WebViewFragment.this.getTargetFragment();
                    if (null != fragment) {
                        fragment.onActivityResult(WebViewFragment.this.getTargetRequestCode(), 1, intent);
                    }
                } else if (url.startsWith("qucsdk://")) {
                    // Other qucsdk links also report 1. They add Q and T read back from the cookie
                    // store only when the link's qid equals the one this page was opened with;
                    // e.g. qid=7 against an opening qid of 8 sends no cookies.
                    intent = new Intent();
                    intent.putExtra("callbackurl", url);
                    putUrlParams(intent, url);
                    try {
                        String callbackQid = Uri.parse(url).getQueryParameter("qid");
                        if (callbackQid != null && callbackQid.equals(qid)) {
                            HashMap<String, String> cookies = readCookies();
                            // Missing or empty cookies become empty strings, so Q and T are both
                            // present whenever the qid matches and reading succeeds.
                            String q = TextUtils.isEmpty(cookies.get("Q")) ? "" : cookies.get("Q");
                            String t = TextUtils.isEmpty(cookies.get("T")) ? "" : cookies.get("T");
                            intent.putExtra("Q", q);
                            intent.putExtra("T", t);
                        }
                    } catch (Throwable th) {
                        // 读取 Cookie 失败时不带 Q/T 返回
                    }
                    // The toast text is the page title followed by the success string, shown
                    // before the target fragment is told.
                    ToastUtil.showToast(WebViewFragment.this.getActivity(), title + WebViewFragment.this.getString(AccountResources.StringRes.qihoo_accounts_dialog_opt_succ));
                    android.support.v4.app.Fragment fragment = WebViewFragment.this.getTargetFragment();
                    if (null != fragment) {
                        fragment.onActivityResult(WebViewFragment.this.getTargetRequestCode(), 1, intent);
                    }
                } else if (url.startsWith("qucsdknotify://Client/goAccountGuard")) {
                    // Only when the guard is unavailable is the url parameter taken from the raw
                    // query, decoded and opened. Either way the method returns true without any
                    // result or finish.
                    if (!AccountGuardHelper.isGuardAvailable(WebViewFragment.this.getActivity())) {
                        String query = Uri.parse(url).getEncodedQuery();
                        HashMap<String, String> params = new HashMap<String, String>();
                        if (!TextUtils.isEmpty(query)) {
                            String[] pairs = query.split("\\&");
                            for (String pair : pairs) {
                                // A pair like k=a=b stores k as a, and a pair with no value is
                                // skipped.
                                String[] keyValue = pair.split("=");
                                if (keyValue.length > 1) {
                                    params.put(keyValue[0], keyValue[1]);
                                }
                            }
                        }
                        // A query with no url parameter passes null to openGuardUrl.
                        String guardUrl = params.get("url") == null ? null : URLDecoder.decode(params.get("url"));
                        AccountGuardHelper.openGuardUrl(WebViewFragment.this.getActivity(), guardUrl);
                    }
                    return true;
                } else if (url.startsWith("qucsdknotify://")) {
                    // Any other qucsdknotify link reports 2.
                    resultCode = 2;
                    intent = new Intent();
                    intent.putExtra("callbackurl", url);
                    putUrlParams(intent, url);
                    android.support.v4.app.Fragment fragment = WebViewFragment.this.getTargetFragment();
                    if (null != fragment) {
                        fragment.onActivityResult(WebViewFragment.this.getTargetRequestCode(), 2, intent);
                    }
                } else {
                    // Links with any other scheme are consumed with no result and no finish.
                    return true;
                }
                // Reached by the cancel, success, generic qucsdk and generic notify branches, each
                // after telling the target fragment if there is one.
                finishWithResult(resultCode, intent);
            }
            return true;
        }

        @Override
        public void b(WebView view, String url) {
            super.b(view, url);
            if (WebViewFragment.this.getActivity() == null)
                return;
            if (WebViewFragment.this.isAdded()){
                loadingView.setVisibility(View.GONE);
                closeView.setVisibility(View.VISIBLE);
                rightButton.setOnClickListener(WebViewFragment.this);
            }
        }

        /**
         * Needs an attached activity for its application context. It reads the cookies stored for
         * the rewritten url field, not for the link being handled; e.g. the string Q=a; T=b gives
         * Q mapped to a and T to b.
         */
        HashMap<String, String> readCookies() {
            HashMap<String, String> result = new HashMap<String, String>();
            Context context = WebViewFragment.this.getActivity().getApplicationContext();
            com.qihoo.webkit.d.a(context);
            com.qihoo.webkit.d.a().b();
            String cookiesStr = com.qihoo.webkit.c.a().a(url);
            if (!TextUtils.isEmpty(cookiesStr)) {
                String[] cookies = cookiesStr.split(";");
                for (String str : cookies) {
                    str = str.trim();
                    // Each part is trimmed first; a name that repeats keeps its last value.
                    if (str.startsWith("T=")) {
                        result.put("T", str.substring(2));
                    }
                    if (str.startsWith("Q=")) {
                        result.put("Q", str.substring(2));
                    }
                }
            }
            return result;
        }

        /**
         * Copies each key=value pair of the query into the intent as a UTF-8-decoded string extra.
         * A key named callbackurl replaces the extra set before this call. A decoding error stops
         * the loop at that pair while keeping the extras already added.
         */
        void putUrlParams(Intent intent, String url) {
            String query = null;
            try {
                query = Uri.parse(url).getEncodedQuery();
                if (!TextUtils.isEmpty(query)) {
                    String[] params = query.split("\\&");
                    for (String param : params) {
                        String[] keyValue = param.split("=");
                        if (keyValue.length > 1) {
                            intent.putExtra(keyValue[0], URLDecoder.decode(keyValue[1], "UTF-8"));
                        }
                    }
                }
            } catch (Throwable th) {

            }
        }
    }

    private boolean isInAppHost(String url) {
        // Compares the lowercased host; a url without one returns false and so opens outside. The
        // first domain matches only through a subdomain, the other two also match exactly.
        String host = Uri.parse(url).getHost();
        if (TextUtils.isEmpty(host)) {
            return false;
        }
        host = host.toLowerCase(Locale.US);
        return host.endsWith(".360.cn")
                || host.equals("cmpassport.com") || host.endsWith(".cmpassport.com")
                || host.equals("189.cn") || host.endsWith(".189.cn");
    }

    /**
     * Only when the activity was started with from=WebPageStarter does the intent go back as
     * activity result (1, 2, or 3 for a cancel) before finishing. Otherwise the activity's back
     * handling runs and this intent is not set as its result.
     */
    private void finishWithResult(int resultCode, Intent intent) {
        // Needs an attached activity; the link callback reaches this without the getActivity()
        // check the view callbacks make.
        if ("WebPageStarter".equals(getActivity().getIntent().getStringExtra("from"))) {
            getActivity().setResult(resultCode, intent);
            getActivity().finish();
        } else {
            // The page is done: clearing its history makes back close it instead of going back in it.
            webView.e();
            getActivity().onBackPressed();
        }
    }
}
