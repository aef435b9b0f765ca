/*
 * Exposes a platform CookieManager through the listener-side CookieManager type, forwarding
 * getCookie, setCookie and setAcceptCookie unchanged with the same URL and value strings.
 */
package accountx;

import android.os.Build;
import android.webkit.CookieManager;

public class CookieManagerWrapper extends com.qihoo.webkit.CookieManager {
    private CookieManager cookieManager;

    public CookieManagerWrapper(CookieManager cm) {
        this.cookieManager = cm;
    }

    @Override
    public String getCookie(String url) {
        return cookieManager.getCookie(url);
    }

    @Override
    public void setCookie(String url, String value) {
        cookieManager.setCookie(url, value);
    }

    @Override
    public void setAcceptCookie(boolean accept) {
        cookieManager.setAcceptCookie(accept);
    }

    @Override
    public void flush() {
        // Below Lollipop (API 21) flush forwards nothing to the platform manager.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.flush();
        }
    }
}
