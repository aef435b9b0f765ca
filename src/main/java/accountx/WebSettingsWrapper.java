/*
 * Exposes a platform WebSettings through the listener-side WebSettings type. Each setter and the
 * user-agent getter pass straight through with the same arguments, so int options such as cache
 * mode and mixed-content mode must use the platform's own constant values. Only
 * setMixedContentMode depends on the API level.
 */
package accountx;

import android.os.Build;
import android.webkit.WebSettings;

public class WebSettingsWrapper extends com.qihoo.webkit.WebSettings {

    private WebSettings settings;

    public WebSettingsWrapper(WebSettings settings) {
        this.settings = settings;
    }

    @Override
    public String getUserAgentString() {
        return this.settings.getUserAgentString();
    }

    @Override
    public void setCacheMode(int cacheMode) {
        this.settings.setCacheMode(cacheMode);
    }

    @Override
    public void setDefaultTextEncodingName(String encoding) {
        this.settings.setDefaultTextEncodingName(encoding);
    }

    @Override
    public void setSupportZoom(boolean support) {
        this.settings.setSupportZoom(support);
    }

    @Override
    public void setMixedContentMode(int mode) {
        // Below Lollipop (API 21) the mode is dropped without any error, because the platform
        // setter was added at that level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.settings.setMixedContentMode(mode);
        }
    }

    @Override
    public void setUserAgentString(String userAgent) {
        this.settings.setUserAgentString(userAgent);
    }

    @Override
    public void setBuiltInZoomControls(boolean enable) {
        this.settings.setBuiltInZoomControls(enable);
    }

    @Override
    public void setLoadWithOverviewMode(boolean loadWithOverviewMode) {
        this.settings.setLoadWithOverviewMode(loadWithOverviewMode);
    }

    @Override
    public void setSavePassword(boolean save) {
        this.settings.setSavePassword(save);
    }

    @Override
    public void setJavaScriptEnabled(boolean enable) {
        this.settings.setJavaScriptEnabled(enable);
    }
}
