/*
 * Holds one messenger client bound to the host plugin name. The client is created when the holder
 * class is first used, and each getV5PluginFetcher call asks it for an IV5PluginFetcher again.
 */
package accountx;

import com.qihoo.browser.v5plugin.api.IV5PluginFetcher;
import com.qihoo.messenger.Client;
import com.qihoo.messenger.replugin.ReMessenger;

public class PluginFetcherHolder {

    private Client client = new ReMessenger().asClient(ReMessenger.getHostPluginName());

    private PluginFetcherHolder() {

    }

    public static PluginFetcherHolder getInstance() {
        return SingletonHolder.instance;
    }

    public static IV5PluginFetcher getV5PluginFetcher() {
        return getInstance().client.of(IV5PluginFetcher.class);
    }

    private static class SingletonHolder {
        private static PluginFetcherHolder instance = new PluginFetcherHolder();
    }
}
