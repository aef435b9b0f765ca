/*
 * Supplies the ct_login variant of the shared one-key login page. fillLoginArguments, called from
 * UmcLoginFragment.onCreate, writes the login way, licence link, licence text, tips and login view
 * id into the fragment arguments, which the base page reads later.
 */
package accountx;

import android.os.Bundle;
import android.text.TextUtils;

import com.qihoo.browser.Common;

/**
 * 电信认证登录页
 */
public class CtLoginFragment extends UmcLoginFragment {

    @Override
    protected void fillLoginArguments(Bundle bundle) {
        // The login way verify runs; the SMS and password pages pass only the number.
        bundle.putString("qihoo_account_umc_login_way", "ct_login");
        bundle.putString("qihoo_account_umc_licence_url", "https://e.189.cn/sdk/agreement/detail.do?hidetop=true");
        // The licence text embeds the host's custom privacy title, or the default privacy string
        // when the host returns none.
        String privacy = Common.getHost().getChannelDemand().customPrivacyTitle();
        if (TextUtils.isEmpty(privacy)) {
            privacy = getString(R.string.qihoo_accounts_default_privacy);
        }

        bundle.putString(
                "qihoo_account_umc_licence_protocol", getString(R.string.qihoo_accounts_umc_ct_login_license, privacy));
        bundle.putString(
                "qihoo_account_umc_login_tips", getString(R.string.qihoo_accounts_umc_login_ct_tips));
        // 登录view的id
        bundle.putString(
                "qihoo_account_umc_login_view", "qihoo_account_umc_ct_login_view");
    }
}
