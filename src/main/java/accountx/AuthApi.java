/*
 * Declares the third-party login contract: a platform is registered with its app id and key, then
 * verified from an activity with results routed back through onActivityResult, and later logged
 * out or released; init, onResume and setClientAuthKey cover shared setup.
 */
package accountx;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * 1、初始化
 * 2、登录第三方
 * 3、注销
 *
 * @Name: AuthApi
 */
public interface AuthApi {
    /**
     * 注册授权平台
     *
     * @param context      上下文
     * @param platform     平台名称
     */
    public boolean registerPlatform(Context context, String platform, String appId, String appKey, boolean createNew);

    /**
     * 三方登录平台授权
     */
    public void verify(Activity activity, String platform, Bundle bundle, LoginCallback4 callback);

    public void onActivityResult(Context context, int requestCode, int resultCode, Intent data);

    public void logout(Context context, String platform);

    public void setClientAuthKey(String clientId, String clientSecret);

    public void init(Context context);

    public void release(Context context);

    public void onResume(Context context);
}
