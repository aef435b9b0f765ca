/*
 * Keeps a process-wide list of ViewTrackers behind the INSTANCE singleton. register and unregister
 * change the list under its lock and then start or stop the tracker after the lock is released.
 * refresh, which is package-private, updates every tracker from a snapshot.
 */
package accountx;

import java.util.ArrayList;
import java.util.List;

/**
 * The trackers of submitted tasks: TaskSpec registers a task's tracker when the task reaches state
 * 2 and unregisters it at state 7. A registered tracker listens, and LifecycleTracker refreshes
 * them all when an activity or fragment moves, so the task hears of its tracker's new state.
 */
public final class TrackerRegistry {
    public static final TrackerRegistry INSTANCE = new TrackerRegistry();
    private final List<ViewTracker> trackers = new ArrayList<>();

    private TrackerRegistry() {
    }

    public void register(ViewTracker tracker) {
        synchronized (trackers) {
            trackers.add(tracker);
        }
        tracker.start();
    }

    public void unregister(ViewTracker tracker) {
        synchronized (trackers) {
            // remove drops only the first equal entry, so a tracker registered twice stays listed
            // once after one unregister.
            trackers.remove(tracker);
        }
        tracker.stop();
    }

    void refresh() {
        ViewTracker[] current;
        synchronized (trackers) {
            // Copied under the lock and updated outside it, so an update that registers or
            // unregisters a tracker causes no ConcurrentModificationException and does not block
            // other callers on the lock.
            current = trackers.toArray(new ViewTracker[0]);
        }
        for (ViewTracker tracker : current) {
            tracker.update();
        }
    }
}
