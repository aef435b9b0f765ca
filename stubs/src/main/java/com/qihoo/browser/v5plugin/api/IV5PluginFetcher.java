package com.qihoo.browser.v5plugin.api;

import com.qihoo.messenger.annotation.Keep;

/**
 * Stand-in for the host's interface to its V5 kernel plug-in fetcher, served over Messenger. The
 * plug-in only asks for it (PluginFetcherHolder) and calls none of its members.
 */
@Keep
public interface IV5PluginFetcher {
}
