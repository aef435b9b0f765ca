/*
 * Checks that the kernel WebView class, inflated by name after StartupInitializer.init, runs on an
 * android.webkit.WebView held in systemWebView: settings, cookies and loads made through the
 * kernel API show up on the platform view, and the kernel's clients are reached through platform
 * adapters. The chrome-client tests install a kernel client, take the platform WebChromeClient
 * that Robolectric recorded on systemWebView, call it as the platform would, and check that the
 * kernel client's answer reaches the platform result or callback. The last test forces SDK_INT to
 * 19 to check where CoreLocator copies a bundled core library and that a second lookup returns the
 * same copy.
 */
package accountx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;

import com.qihoo.webkit.WebView;
import com.qihoo.webkit.u;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SystemWebViewTest {

    @Test
    public void inflatedKernelWebViewLoadsThroughTheSystemAdapters() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Everything below depends on the system WebView path being enabled.
        assertTrue(WebViewSupport.isSysWebViewEnabled());
        StartupInitializer.init();
        // createView with the full class name builds the kernel view from an empty attribute set,
        // as layout inflation would.
        WebView webView = (WebView) LayoutInflater.from(app).createView(app, "com.qihoo.webkit.WebView", null,
                Robolectric.buildAttributeSet().build());

        // the settings and cookies WebViewFragment sets, by the kernel's lettered names
        com.qihoo.webkit.r settings = webView.getSettings();
        // The values set through these calls are checked on the platform WebSettings after the
        // load.
        settings.b(settings.a() + " qucsdk");
        settings.e(true);
        settings.a(2);
        settings.a("utf-8");
        String url = "https://i.360.cn/profile?client=app";
        com.qihoo.webkit.c cookies = com.qihoo.webkit.c.a();
        cookies.a(true);
        cookies.a(url, "Q=q1;path=/;domain=360.cn");
        com.qihoo.webkit.d.a().b();

        final List<String> calls = new ArrayList<>();
        // The client records each callback with its URL and, for start and finish, whether the
        // view passed in is this kernel view.
        webView.setWebViewClient(new u() {
            @Override
            public void a(WebView view, String u, Bitmap favicon) {
                calls.add("start " + u + (view == webView));
            }

            @Override
            public boolean a(WebView view, String u) {
                calls.add("override " + u);
                return u.startsWith("qucsdk://");
            }

            @Override
            public void b(WebView view, String u) {
                calls.add("finish " + u + (view == webView));
            }
        });
        webView.a(url);

        // systemWebView is the platform view behind the kernel view; its Robolectric shadow
        // exposes the last loaded URL and the installed clients.
        android.webkit.WebView system = webView.systemWebView;
        WebSettings platform = system.getSettings();
        assertTrue(platform.getUserAgentString().endsWith(" qucsdk"));
        assertTrue(platform.getJavaScriptEnabled());
        // LOAD_NO_CACHE is the platform constant 2.
        assertEquals(WebSettings.LOAD_NO_CACHE, platform.getCacheMode());
        assertEquals("utf-8", platform.getDefaultTextEncodingName());
        // The cookie is checked from both sides: through the platform CookieManager and through
        // the kernel cookie object.
        assertTrue(android.webkit.CookieManager.getInstance().getCookie(url).contains("Q=q1"));
        assertTrue(cookies.a(url).contains("Q=q1"));
        assertEquals(url, shadowOf(system).getLastLoadedUrl());

        WebViewClient client = shadowOf(system).getWebViewClient();
        // The platform client is exactly SystemWebViewClient, not a subclass, so this adapter is
        // what carries platform callbacks to the kernel client.
        assertSame(SystemWebViewClient.class, client.getClass());
        client.onPageStarted(system, url, null);
        assertTrue(client.shouldOverrideUrlLoading(system, "qucsdk://Client/accountCloseSuccess"));
        assertFalse(client.shouldOverrideUrlLoading(system, url));
        client.onPageFinished(system, url);
        // The recorded order shows each platform callback reached the kernel client once, with the
        // kernel view rather than the platform view passed along.
        assertEquals("[start " + url + "true, override qucsdk://Client/accountCloseSuccess, override " + url
                + ", finish " + url + "true]", calls.toString());
    }

    // ---- the page's answers through the kernel's chrome client ----

    @Test
    public void aJsPromptsAnswerAndAConfirmsCancelReachThePlatform() throws Exception {
        final List<String> answers = new ArrayList<>();
        WebChromeClient platform = chromeClient(new com.qihoo.webkit.WebChromeClient() {
            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, com.qihoo.webkit.JsPromptResult result) {
                result.confirm("张三");
                return true;
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, com.qihoo.webkit.JsResult result) {
                result.cancel();
                return true;
            }
        });
        // The receiver is called once the result is confirmed; it records getResult, true after a
        // confirm, followed by the answer string.
        JsPromptResult prompt = new JsPromptResult(r -> answers.add(r.getResult() + " " + ((JsPromptResult) r).getStringResult()));
        assertTrue(platform.onJsPrompt(null, "https://i.360.cn/", "昵称", "", prompt));
        assertEquals("[true 张三]", answers.toString());
        JsResult confirm = new JsResult(r -> { });
        assertTrue(platform.onJsConfirm(null, "https://i.360.cn/", "确定？", confirm));
        // Cancel on the kernel result must cancel the platform JsResult, which its shadow reports.
        assertTrue(shadowOf(confirm).wasCancelled());
    }

    @Test
    public void aGeolocationGrantReachesThePlatform() throws Exception {
        final List<String> grants = new ArrayList<>();
        WebChromeClient platform = chromeClient(new com.qihoo.webkit.WebChromeClient() {
            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, com.qihoo.webkit.GeolocationPermissions.Callback callback) {
                // The kernel callback grants with retain false; the platform callback must receive
                // the same three values.
                callback.invoke(origin, true, false);
            }
        });
        platform.onGeolocationPermissionsShowPrompt("https://i.360.cn", (origin, allow, retain) -> grants.add(origin + " " + allow + " " + retain));
        assertEquals("[https://i.360.cn true false]", grants.toString());
    }

    @Test
    public void hidingACustomViewReachesThePlatformsCallback() throws Exception {
        final List<String> hidden = new ArrayList<>();
        WebChromeClient platform = chromeClient(new com.qihoo.webkit.WebChromeClient() {
            @Override
            public void onShowCustomView(View view, com.qihoo.webkit.WebChromeClient.CustomViewCallback callback) {
                // Hiding through the kernel callback must invoke the platform CustomViewCallback
                // passed in below.
                callback.onCustomViewHidden();
            }
        });
        platform.onShowCustomView(new View(RuntimeEnvironment.getApplication()), () -> hidden.add("hidden"));
        assertEquals("[hidden]", hidden.toString());
    }

    /**
     * Builds a fresh kernel view per call so the given client is the only one installed, and
     * returns the platform chrome client that view placed on systemWebView.
     */
    private static WebChromeClient chromeClient(com.qihoo.webkit.WebChromeClient client) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StartupInitializer.init();
        WebView webView = (WebView) LayoutInflater.from(app).createView(app, "com.qihoo.webkit.WebView", null,
                Robolectric.buildAttributeSet().build());
        webView.setWebChromeClient(client);
        return shadowOf(webView.systemWebView).getWebChromeClient();
    }

    // ---- the bundled core up to API 20 ----

    @Test
    public void theCopiedCoreIsReturnedOnLaterLaunchesToo() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A temporary native library directory holds libqwv_123.so containing core; the 123 in its
        // name is the id later passed to getCoreDir.
        File libDir = Files.createTempDirectory("lib").toFile();
        Files.write(new File(libDir, "libqwv_123.so").toPath(), "core".getBytes());
        app.getApplicationInfo().nativeLibraryDir = libDir.getPath();
        // Creates the parent of the WebView data directory before the lookup runs.
        CoreLocator.getWebViewDataDir(app, app.getPackageName()).getParentFile().mkdirs();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).lastUpdateTime = 1L;
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is forced to 19 for the lookup and restored in finally so later tests see the
        // real level.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 19);
        try {
            File copy = new File(CoreLocator.getCoreDir(app, "123"), "QihooWebView.apk");
            assertEquals(copy, CoreLocator.findCore(app).getApk());
            // A second findCore must return the same copy rather than a new one.
            assertEquals(copy, CoreLocator.findCore(app).getApk());
            // The copy holds the library file's bytes, the four characters core.
            assertEquals("core", new String(Files.readAllBytes(copy.toPath())));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }
}
