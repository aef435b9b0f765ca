/*
 * Creates and caches one PlatformSession per key from class names registered by key, building each
 * by reflection through its no-argument constructor. getHandler is the normal entry: it creates
 * the session on first use, then calls init with the key's current config from
 * PlatformConfigRegistry on every lookup. Both maps are plain HashMaps with no locking.
 */
package accountx;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class HandlerManager {

    private Context context;
    private Map<String, PlatformSession> handlers = new HashMap<>();
    private Map<String, String> handlerClassNames = new HashMap<>();

    public HandlerManager(Context context) {
        this.context = context;
    }

    /**
     * Returns null, after logging, when the class cannot be loaded or instantiated; callers treat
     * null as no session for the key.
     */
    @SuppressWarnings("unchecked")
    private PlatformSession createHandler(String className) {
        PlatformSession handler = null;
        try {
            Class<? extends PlatformSession> cls =
                    (Class<? extends PlatformSession>) Class.forName(className);
            handler = cls.newInstance();
        } catch (Exception e) {
            Log.e("TAG", className + " not found");
            e.printStackTrace();
        }
        return handler;
    }

    public PlatformSession getHandler(String key) {
        PlatformSession handler = handlers.get(key);
        // A key that is not registered yet resolves to null and is not cached, so it is tried
        // again once registered.
        if (handler == null && handlerClassNames.containsKey(key)) {
            handler = createHandler(handlerClassNames.get(key));
        }
        if (handler != null) {
            PlatformConfig config = PlatformConfigRegistry.getConfig(key);
            // init runs on every lookup, not only after creation, so a config registered later
            // reaches an existing session; the config is null if none was registered for the key.
            handler.init(context, config);
            handlers.put(key, handler);
        }
        return handler;
    }

    public void preloadHandlers() {
        // Creates missing sessions without calling init; that happens on their first getHandler.
        for (Map.Entry<String, String> entry : handlerClassNames.entrySet()) {
            String key = entry.getKey();
            PlatformSession handler = handlers.get(key);
            if (handler == null) {
                handler = createHandler(entry.getValue());
            }
            handlers.put(key, handler);
        }
    }

    /**
     * An empty key or class name is ignored. A new class name replaces the stored one and, only
     * with createNew, a fresh instance replaces the cached one. The same class name with createNew
     * creates an instance only when none is cached.
     */
    public void registerHandler(String key, String clsName, boolean createNew) {
        if (!TextUtils.isEmpty(clsName) && !TextUtils.isEmpty(key)) {
            String old = this.handlerClassNames.get(key);
            if (!clsName.equals(old)) {
                this.handlerClassNames.put(key, clsName);
                if (!createNew) {
                    return;
                }
            } else {
                if (!createNew) {
                    return;
                }
                PlatformSession handler = this.handlers.get(key);
                if (handler != null) {
                    return;
                }
            }
            PlatformSession handler = this.createHandler(clsName);
            this.handlers.put(key, handler);
        }
    }

}
