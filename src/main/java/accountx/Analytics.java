/*
 * Wraps a single StatSession behind one process-wide instance so plugin code can report events,
 * actions and page starts and ends without holding the session itself. The session is built once,
 * by init or initWithPluginKey, from the current plugin's package info, the host channel and the
 * two app keys. Until that succeeds, every reporting method does nothing. Reporting calls forward
 * to the session and swallow any Throwable, so analytics failures never reach callers.
 */
package accountx;

import android.content.pm.PackageInfo;
import android.text.TextUtils;
import android.util.Log;

import com.qihoo.browser.Common;
import com.qihoo360.replugin.RePlugin;

import java.util.Map;

public class Analytics {

    /**
     * Log tag used only for the debug line written in init.
     */
    public static String logTag = "QDas";
    /**
     * Stays null until init succeeds; every report method checks it, so calls made before init are
     * silently dropped.
     */
    private StatSession delegate = null;
    /**
     * Passed by initWithPluginKey as the log flag, and always handed to StatSession as its own
     * debug argument, separate from the flag given to init.
     */
    public boolean debug = false;

    private Analytics() {
    }

    /**
     * The holder class delays creating the instance until getInstance first touches it, and class
     * initialization makes that creation thread-safe without explicit locking.
     */
    private static final class SingletonHolder {
        private static final Analytics instance = new Analytics();
    }

    public static Analytics getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Uses the key the host registered as the host app key and the current debug field as the log
     * flag.
     */
    public Analytics initWithPluginKey(String pluginAppKey) {
        return init(HostRegistry.getInstance().getHostQdasKey(), pluginAppKey, debug);
    }

    public Analytics init(String hostAppKey, String pluginAppKey, boolean newDebug) {
        // An empty plugin key leaves the object uninitialized, so a later call with a real key can
        // still set it up.
        if (TextUtils.isEmpty(pluginAppKey))
            return this;

        // Unlocked fast path; the check is repeated inside the lock because two threads can both
        // pass here before either assigns delegate.
        if (delegate != null)
            return this;

        synchronized (Analytics.class) {
            if (delegate != null)
                return this;

            try {
                PackageInfo packageInfo = PluginUtils.getCurrentPackageInfo();
                // Without package info there is nothing to describe the plugin with, so init
                // returns and leaves delegate null.
                if (packageInfo == null)
                    return this;
                String pluginName = PluginUtils.getCurrentPluginName();
                String packageName = packageInfo.packageName;
                String versionName = packageInfo.versionName;
                String versionCode = String.valueOf(packageInfo.versionCode);
                String channel = HostRegistry.getInstance().getChannel();
                if (TextUtils.isEmpty(channel))
                    channel = "ch0";


                // The ready notification is ignored; report calls go to the session whether or not
                // it has signalled ready.
                StatCallback callback = new StatCallback() {
                    @Override
                    public void onReady(StatSession statSession) {
                    }
                };
                if (newDebug) {
                    Log.d(logTag, String.format("%s(%s, %s, %s): channel = %s, pluginAppKey = %s, hostAppKey = %s",
                            pluginName, packageName, versionName, versionCode, channel, pluginAppKey, hostAppKey));
                }
                // Any exception here is swallowed and delegate stays null, so a failed init can be
                // retried by calling init again.
                delegate = new StatSession(RePlugin.getPluginContext(),
                        pluginAppKey, hostAppKey, channel, packageName, pluginName, versionName, versionCode, callback, debug, newDebug);
            } catch (Exception e) {
            }

            return this;
        }
    }

    public void report(String eventId, Map<String, String> parameters) {
        try {
            if (delegate != null) {
                delegate.report(eventId, parameters);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Read from the host on each call; CommonParamsProvider sends both this value and its MD5.
     */
    public String getAndroidId() {
        return Common.getHost().getAndroidId();
    }

    public void reportEvent(String pageId) {
        try {
            if (delegate != null) {
                delegate.reportEvent(pageId);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void onPageStart(String page) {
        try {
            if (delegate != null) {
                delegate.onPageStart(page);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void onPageEnd(String page) {
        try {
            if (delegate != null) {
                delegate.onPageEnd(page);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void reportAction(String actionName) {
        try {
            if (delegate != null) {
                delegate.reportAction(actionName);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

}
