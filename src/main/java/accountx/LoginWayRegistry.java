/*
 * Keeps LoginInfo objects in a static map keyed by their key; register keeps the first entry for a
 * key unless force is set, and a null config or a null key list is ignored.
 */
package accountx;

import android.support.v4.util.ArrayMap;

import java.util.Map;

public class LoginWayRegistry {
    public static Map<String, LoginInfo> loginConfigs = new ArrayMap<String, LoginInfo>();

    public static void register(LoginInfo config, boolean force) {
        if (config != null) {
            LoginInfo old = loginConfigs.get(config.key);
            if (old == null || force) {
                loginConfigs.put(config.key, config);
            }
        }
    }

    public static void unregister(String ...keys) {
        if (keys != null && keys.length > 0) {
            for (String key : keys) {
                loginConfigs.remove(key);
            }
        }
    }
}
