/*
 * Wraps the global AccountConfig header provider so that request parameters combine the wrapped
 * provider's map, a fixed ui_ver entry and each key of a Bundle.
 */
package accountx;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class UiParamInjector {

    static class ParamInjector implements HeaderProvider {
        private HeaderProvider delegate;
        private Bundle extras;

        public ParamInjector(HeaderProvider headerProvider, Bundle extras) {
            this.delegate = headerProvider;
            this.extras = extras;
        }

        @Override
        public Map<String, String> getExtraParams(String url) {
            Map<String, String> map = null;
            if (this.delegate != null) {
                map = this.delegate.getExtraParams(url);
            }
            // A missing delegate or a null map starts a new HashMap; a map the delegate returns is
            // modified in place.
            if (map == null) {
                map = new HashMap<>();
            }
            // ui_ver is written after the delegate's entries, and a Bundle key with the same name
            // overwrites it.
            map.put("ui_ver", "3.1.1-alert-ui");
            if (this.extras != null) {
                for (String key : this.extras.keySet()) {
                    try {
                        // A failure while reading one key skips only that key.
                        map.put(key, this.extras.getString(key));
                    } catch (Exception ignored) {
                    }
                }
            }
            return map;
        }
    }

    public static void injectParams(Bundle extras) {
        AccountConfig instance = AccountConfig.getInstance();
        HeaderProvider headerProvider = instance.getHeaderProvider();
        // The wrapper is installed once, around whatever provider is set (or none).
        if (headerProvider == null || !(headerProvider instanceof ParamInjector)) {
            // An existing ParamInjector is left in place, so extras from later calls are ignored
            // and the first Bundle stays in use.
            instance.setHeaderProvider(new ParamInjector(headerProvider, extras));
        }
    }
}
