package accountx;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * Implementations need a no-arg constructor, because LoginProviderRegistry builds them with
 * newInstance.
 */
public interface LoginProvider
{
    public String getName();                    // login type key: cm_login, cu_login, ct_login, sms_login, weixin, Sina

    public String getTitle(Context context);    // display title

    public Drawable getIcon(Context context);
}
