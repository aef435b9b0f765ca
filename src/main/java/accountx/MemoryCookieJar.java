package accountx;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Cookies are kept in memory only, keyed by host alone.
 */
public final class MemoryCookieJar implements CookieJar {


    private final HashMap<String, List<Cookie>> cookieStore;

    @Override
    public List<Cookie> loadForRequest(CacheEntry url) {
        List<Cookie> cookies = cookieStore.get(url.getHost());
        // Unknown hosts get an empty list rather than null.
        return cookies != null ? cookies : CollectionUtils.emptyList();
    }

    @Override
    public void saveFromResponse(CacheEntry url, List<Cookie> cookies) {
        Map<String, List<Cookie>> store = cookieStore;
        String host = url.getHost();
        // Replaces any earlier list for the host with the given list object itself.
        store.put(host, cookies);
    }

    public MemoryCookieJar() {
        this.cookieStore = new HashMap<>();
    }
}
