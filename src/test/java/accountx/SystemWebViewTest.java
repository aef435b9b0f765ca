package accountx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;

import com.qihoo.webkit.WebView;
import com.qihoo.webkit.u;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SystemWebViewTest {

    @Test
    public void inflatedKernelWebViewLoadsThroughTheSystemAdapters() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(WebViewSupport.isSysWebViewEnabled());
        StartupInitializer.init();
        WebView webView = (WebView) LayoutInflater.from(app).createView(app, "com.qihoo.webkit.WebView", null,
                Robolectric.buildAttributeSet().build());

        // the settings and cookies WebViewFragment sets, by the kernel's lettered names
        com.qihoo.webkit.r settings = webView.getSettings();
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

        android.webkit.WebView system = webView.systemWebView;
        WebSettings platform = system.getSettings();
        assertTrue(platform.getUserAgentString().endsWith(" qucsdk"));
        assertTrue(platform.getJavaScriptEnabled());
        assertEquals(WebSettings.LOAD_NO_CACHE, platform.getCacheMode());
        assertEquals("utf-8", platform.getDefaultTextEncodingName());
        assertTrue(android.webkit.CookieManager.getInstance().getCookie(url).contains("Q=q1"));
        assertTrue(cookies.a(url).contains("Q=q1"));
        assertEquals(url, shadowOf(system).getLastLoadedUrl());

        WebViewClient client = shadowOf(system).getWebViewClient();
        assertSame(SystemWebViewClient.class, client.getClass());
        client.onPageStarted(system, url, null);
        assertTrue(client.shouldOverrideUrlLoading(system, "qucsdk://Client/accountCloseSuccess"));
        assertFalse(client.shouldOverrideUrlLoading(system, url));
        client.onPageFinished(system, url);
        assertEquals("[start " + url + "true, override qucsdk://Client/accountCloseSuccess, override " + url
                + ", finish " + url + "true]", calls.toString());
    }
}
