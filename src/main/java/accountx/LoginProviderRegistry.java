/*
 * Maps login type names to provider classes in one lazily built shared instance, starting with
 * weixin and Sina. create makes a fresh provider through the no-arg constructor on each call and
 * returns null for an unknown name or a failed instantiation.
 */
package accountx;

import java.util.LinkedHashMap;

public class LoginProviderRegistry
{
    /**
     * LinkedHashMap keeps registration order. Re-registering a name replaces its class but keeps
     * the name's original position.
     */
    private LinkedHashMap<String, Class<? extends LoginProvider>> providers;

    private LoginProviderRegistry() {
        registerDefaults();
    }

    public static LoginProviderRegistry getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * The holder class is first initialized when getInstance runs, and class initialization makes
     * the instance exactly once.
     */
    private static class Holder {
        public static final LoginProviderRegistry INSTANCE = new LoginProviderRegistry();
    }

    private void registerDefaults() {
        if (providers == null) providers = new LinkedHashMap<>(4);

        providers.put("weixin", WeixinLoginProvider.class);
        providers.put("Sina", SinaLoginProvider.class);
    }

    public void register(String name, Class<? extends LoginProvider> providerClass) {
        providers.put(name, providerClass);
    }

    public void unregister(String... names) {
        if (names != null && names.length > 0) {
            for (String name : names) {
                providers.remove(name);
            }
        }
    }

    public boolean isRegistered(String name) {
        return providers.containsKey(name);
    }

    public LoginProvider create(String name) {
        try {
            Class<? extends LoginProvider> providerClass = providers.get(name);
            if (providerClass == null) return null;
            // This needs an accessible no-arg constructor. Any failure is printed and ends in
            // null.
            return providerClass.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
