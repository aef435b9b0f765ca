/*
 * Hook that fills the login Bundle with five string entries for the cu variant of the screen:
 * login way, license link, protocol text, tips and view name. The protocol text is built by
 * inserting the privacy title into a format string. That title is the host's custom one when
 * present, otherwise a default resource.
 */
package accountx;

import android.os.Bundle;
import android.text.TextUtils;

import com.qihoo.browser.Common;

/**
 * Fills the login bundle with license URL, protocol text, tips and view name for the cu login
 * screen.
 */
public class CuLoginFragment extends UmcLoginFragment {
    @Override
    protected void fillLoginArguments(Bundle bundle) {
        // The login way verify runs; the SMS and password pages pass only the number.
        bundle.putString("qihoo_account_umc_login_way", "cu_login");
        // The license address is a fixed string, the same for every host.
        bundle.putString("qihoo_account_umc_licence_url",
                "https://sdk.microwu.com/sdk-resource/terms/number_authentication.html");
        // The host's custom privacy title wins. The default string resource is used only when it
        // is empty or null.
        String customTitle = Common.getHost().getChannelDemand().customPrivacyTitle();
        if (TextUtils.isEmpty(customTitle)) {
            customTitle =
                    getString(AccountResources.StringRes.qihoo_accounts_default_privacy);
        }
        // The title is the single format argument inserted into the license string.
        String protocol =
                getString(AccountResources.StringRes.qihoo_accounts_umc_cu_login_license,
                        new Object[]{customTitle});
        bundle.putString("qihoo_account_umc_licence_protocol", protocol);
        // The tips text comes from a string resource, so it follows the app's locale.
        bundle.putString("qihoo_account_umc_login_tips",
                getString(AccountResources.StringRes.qihoo_accounts_umc_login_cu_tips));
        // The view is passed as a name string, not as a resource id.
        bundle.putString("qihoo_account_umc_login_view", "qihoo_account_umc_cu_login_view");
    }
}
