/*
 * Describes the "weixin" option, with a title from the WeChat auth string resource and an icon
 * taken from the current theme's account attributes.
 */
package accountx;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class WeixinLoginProvider implements LoginProvider
{
    @Override
    public String getName() {
        return "weixin";
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(AccountResources.StringRes.qihoo_accounts_auth_wechat);
    }

    @Override
    public Drawable getIcon(Context context) {
        return ThemeAttrs.getThemeDrawable(context.getTheme(), AccountResources.StyleableRes.QihooAccountThemeAttr_icon_weixin);
    }
}
