/*
 * Supplies the cm_login variant of the shared one-key login page. fillLoginArguments, called from
 * UmcLoginFragment.onCreate, writes the login way, licence link, licence text, tips and login view
 * id into the fragment arguments, which the base page reads later.
 */
package accountx;

import android.os.Bundle;
import android.text.TextUtils;

import com.qihoo.browser.Common;

/**
 * 移动登录页
 */
public class CmUmcLoginFragment extends UmcLoginFragment {

    @Override
    protected void fillLoginArguments(Bundle bundle) {
        // The login way verify runs; the SMS and password pages pass only the number.
        bundle.putString("qihoo_account_umc_login_way", "cm_login");
        bundle.putString("qihoo_account_umc_licence_url", "https://wap.cmpassport.com/resources/html/contract.html");
        // The licence text embeds the host's custom privacy title, or the default privacy string
        // when the host returns none.
        String privacy = Common.getHost().getChannelDemand().customPrivacyTitle();
        if (TextUtils.isEmpty(privacy)) {
            privacy = getString(R.string.qihoo_accounts_default_privacy);
        }

        bundle.putString(
                "qihoo_account_umc_licence_protocol", getString(R.string.qihoo_accounts_umc_cm_login_license, privacy));
        bundle.putString(
                "qihoo_account_umc_login_tips", getString(R.string.qihoo_accounts_umc_login_cm_tips));
        // 登录view的id
        bundle.putString(
                "qihoo_account_umc_login_view", "qihoo_account_umc_cm_login_view");
    }
}
