/*
 * Passes the listener's new quota value unchanged to the platform QuotaUpdater;
 * ChromeClientAdapter creates one for each quota callback.
 */
package accountx;

import android.webkit.WebStorage;

public class QuotaUpdaterWrapper implements com.qihoo.webkit.WebStorage.QuotaUpdater {
    private WebStorage.QuotaUpdater updater;

    public QuotaUpdaterWrapper(WebStorage.QuotaUpdater quotaUpdater) {
        this.updater = quotaUpdater;
    }

    @Override
    public void updateQuota(long quota) {
        updater.updateQuota(quota);
    }
}
