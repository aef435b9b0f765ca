/*
 * Passes each user-info request to the UserInfoDispatcher singleton, which starts the request
 * screen and keeps the listener under the method name.
 */
package accountx;

import com.qihoo.browser.account.api.IQucUserInfoApi;
import com.qihoo.browser.account.api.listener.IQucUserInfoListener;
import com.qihoo.browser.account.api.model.QucReqParams;

public class AccountService2 implements IQucUserInfoApi {

    @Override
    public void request(QucReqParams params, IQucUserInfoListener listener) {
        UserInfoDispatcher.getInstance().request(params, listener);
    }
}
