/*
 * Static, unsynchronized map from key to PlatformConfig; register keeps an existing config unless
 * force is set, and getConfig gives null for an unknown key.
 */
package accountx;

import java.util.HashMap;
import java.util.Map;

public class PlatformConfigRegistry {

    public static Map<String, PlatformConfig> configs = new HashMap<>();

    public static PlatformConfig getConfig(String key) {
        return configs.get(key);
    }

    public static void register(String key, PlatformConfig config, boolean force) {
        PlatformConfig old = configs.get(key);
        if(old == null || force) {
            configs.put(key, config);
        }
    }
}
