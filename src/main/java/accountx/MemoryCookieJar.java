/*
 * Keeps OkHttp cookies in an in-memory map keyed by host name only, so every request to that host
 * gets them back regardless of path, and they are gone when the jar is discarded.
 */
package accountx;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public final class MemoryCookieJar implements CookieJar {


    private final HashMap<String, List<Cookie>> cookieStore;

    @Override
    public List<Cookie> loadForRequest(HttpUrl url) {
        List<Cookie> cookies = cookieStore.get(url.host());
        return cookies != null ? cookies : Collections.<Cookie>emptyList();
    }

    @Override
    public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        // Replaces the host's whole list rather than merging, so a response that sets one cookie
        // drops those saved earlier for that host.
        cookieStore.put(url.host(), cookies);
    }

    public MemoryCookieJar() {
        this.cookieStore = new HashMap<>();
    }
}
