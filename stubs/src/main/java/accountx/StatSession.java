package accountx;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the host statistics SDK's session. It sends nothing: each event, action and page
 * visit (with its duration) is written to the log under the tag "StatSession", prefixed with the
 * plug-in key and channel it was opened with.
 */
public class StatSession {
    private static final String TAG = "StatSession";
    private final String prefix;
    private final boolean log;
    private final Map<String, Long> pageStarts = new HashMap<>();

    public StatSession(Context context, String pluginKey, String hostKey, String channel, String packageName,
                       String pluginName, String versionName, String versionCode, StatCallback callback,
                       boolean debug, boolean newDebug) {
        this.prefix = pluginKey + "/" + channel + ": ";
        this.log = debug || newDebug;
        if (log) {
            Log.d(TAG, prefix + "session " + packageName + " " + versionName + "(" + versionCode + ") host " + hostKey);
        }
        callback.onReady(this);
    }

    private void record(String line) {
        Log.i(TAG, prefix + line);
    }

    public void report(String eventId, Map<String, String> parameters) {
        record("event " + eventId + " " + parameters);
    }

    public void reportEvent(String eventId) {
        record("event " + eventId);
    }

    public void reportAction(String actionName) {
        record("action " + actionName);
    }

    public synchronized void onPageStart(String page) {
        pageStarts.put(page, SystemClock.elapsedRealtime());
    }

    /** A page end without its start is not a visit and is dropped. */
    public synchronized void onPageEnd(String page) {
        Long start = pageStarts.remove(page);
        if (start != null) {
            record("page " + page + " " + (SystemClock.elapsedRealtime() - start) + "ms");
        }
    }
}
