/*
 * Implements the web-page starter interface by handing each request and its listener to the shared
 * WebPageManager, which opens the page and later delivers the result.
 */
package accountx;

import com.qihoo.browser.account.api.IQucWebPageStarter;
import com.qihoo.browser.account.api.listener.IQucWebPageListener;
import com.qihoo.browser.account.api.model.QucWebPageParams;

public class WebPageStarter implements IQucWebPageStarter {
    @Override
    public void startWebPage(QucWebPageParams params, IQucWebPageListener listener) {
        WebPageManager.getInstance().openWebPage(params, listener);
    }
}
