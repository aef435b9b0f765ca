/*
 * Records lifecycle state in two SparseArrays keyed by System.identityHashCode, one for activities
 * and one for support fragments, and calls TrackerRegistry.refresh after each change. Fragment
 * callbacks are attached recursively when each FragmentActivity is created, so child fragments are
 * tracked too. Entries are removed on destroy, so a missing entry looks the same as an object
 * never seen. Readers and writers lock the array they touch, and refresh runs after the lock is
 * released.
 */
package accountx;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.SparseArray;

/**
 * The last lifecycle event of every live activity, keyed by its identity hash as ViewTracker keys
 * it, and of the support fragments of FragmentActivities (started, stopped; a destroyed one is
 * forgotten, which ViewTracker reads as gone). Each move refreshes the registered trackers. The
 * plug-in's Application registers it.
 */
public final class LifecycleTracker implements Application.ActivityLifecycleCallbacks {
    /**
     * The only instance; the private constructor prevents others.
     */
    public static final LifecycleTracker INSTANCE = new LifecycleTracker();
    private final SparseArray<ViewTracker.LifecycleEvent> activities = new SparseArray<>();
    private final SparseArray<ViewTracker.DetailEvent> fragments = new SparseArray<>();

    private final FragmentManager.FragmentLifecycleCallbacks fragmentCallbacks = new FragmentManager.FragmentLifecycleCallbacks() {
        @Override
        public void onFragmentStarted(FragmentManager fm, Fragment f) {
            record(fragments, f, ViewTracker.DetailEvent.Zoom.INSTANCE);
        }

        @Override
        public void onFragmentStopped(FragmentManager fm, Fragment f) {
            record(fragments, f, ViewTracker.DetailEvent.Drag.INSTANCE);
        }

        @Override
        public void onFragmentDestroyed(FragmentManager fm, Fragment f) {
            record(fragments, f, null);
        }
    };

    private LifecycleTracker() {
    }

    public ViewTracker.LifecycleEvent getActivityState(int identityHash) {
        synchronized (activities) {
            return activities.get(identityHash);
        }
    }

    public ViewTracker.DetailEvent getFragmentState(int identityHash) {
        synchronized (fragments) {
            return fragments.get(identityHash);
        }
    }

    private static <E> void record(SparseArray<E> states, Object target, E event) {
        // The identity hash ignores any hashCode override, so every instance gets its own key.
        int key = System.identityHashCode(target);
        // SparseArray is not thread-safe, so each read and write locks the array itself.
        synchronized (states) {
            if (event != null) {
                states.put(key, event);
            } else {
                states.remove(key);
            }
        }
        // Runs after the lock is released, for every change including removals.
        TrackerRegistry.INSTANCE.refresh();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // The callbacks are registered before the activity's Create is recorded; passing true
        // makes them cover nested fragments.
        if (activity instanceof FragmentActivity) {
            ((FragmentActivity) activity).getSupportFragmentManager().registerFragmentLifecycleCallbacks(fragmentCallbacks, true);
        }
        record(activities, activity, ViewTracker.LifecycleEvent.Create.INSTANCE);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        record(activities, activity, ViewTracker.LifecycleEvent.Start.INSTANCE);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        record(activities, activity, ViewTracker.LifecycleEvent.Resume.INSTANCE);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        record(activities, activity, ViewTracker.LifecycleEvent.Pause.INSTANCE);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        record(activities, activity, ViewTracker.LifecycleEvent.Stop.INSTANCE);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Removing the entry keeps destroyed activities out of the array.
        record(activities, activity, null);
    }
}
