/*
 * Keeps, per login view name, the list of platform names offered on it, filled at construction
 * with weixin, qq and Sina for six view names. Callers may add or remove a platform per view.
 * getViews returns the stored list itself, so edits to it change the registry.
 */
package accountx;

import android.support.v4.util.ArrayMap;

import java.util.ArrayList;
import java.util.Map;

/**
 * @Name:       LoginViewRegistry
 *
 * @Describe:   登录视图注册表
 */
public class LoginViewRegistry {
    /**
     * Each list holds a platform at most once, in the order added.
     */
    private Map<String, ArrayList<String>> platformsByView = new ArrayMap<>();

    private static class SingletonHolder {
        private static final LoginViewRegistry INSTANCE = new LoginViewRegistry();
    }

    private LoginViewRegistry() {
        registerDefaultViews();
    }

    public static LoginViewRegistry getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * 将微信、新浪、QQ 与不同的类型添加到注册表
     */
    private void registerDefaultViews() {
        addPlatformViews("weixin");
        addPlatformViews("qq");
        addPlatformViews("Sina");
    }

    public void addPlatformViews(String platform) {
        addView("qihoo_account_login_view", platform);
        addView("qihoo_account_sms_phone_login_view", platform);
        addView("qihoo_account_phone_pwd_login_view", platform);
        addView("qihoo_account_umc_cm_login_view", platform);
        addView("qihoo_account_umc_cu_login_view", platform);
        addView("qihoo_account_umc_ct_login_view", platform);
    }

    public void addView(String viewName, String platform) {
        ArrayList<String> platforms = platformsByView.get(viewName);
        // The list is created on first use of a view name; adding a platform already there changes
        // nothing.
        if (platforms == null) {
            platforms = new ArrayList<>();
            platformsByView.put(viewName, platforms);
        }
        if (!platforms.contains(platform)) {
            platforms.add(platform);
        }
    }

    public ArrayList<String> getViews(String viewName) {
        // Null for a view name that never had a platform added.
        return platformsByView.get(viewName);
    }

    public void removeView(String viewName, String platform) {
        ArrayList<String> platforms = platformsByView.get(viewName);
        if (platforms != null) {
            platforms.remove(platform);
        }
    }
}
