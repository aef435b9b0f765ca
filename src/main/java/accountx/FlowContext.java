/*
 * Holds the shared state of one chain run: the ids to cancel, child contexts, a lazily created
 * extras map, and a one-shot completion callback. Cancellation is one-shot and is checked under
 * the lock on keys. The first cancel cancels every registered id through BoxManager, then cancels
 * and drops every child, then reports completion. Any id registered after that is cancelled at
 * once. applyOperators splices queued operators in front of a chain link. captureStack and
 * recordStack gather stack traces into the extras under stackKey, and captureStack only does so
 * while BoxHttpManager is enabled.
 */
package accountx;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import android.util.Log;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;

public final class FlowContext {
    /**
     * Both keys come from ChainLinker.nextId(); stackKey names the extras slot that holds recorded
     * stacks, and fallbackKey is the pending key used when applyOperators is given null.
     */
    private final int stackKey = ChainHandler.ChainLinker.nextId();
    private final int fallbackKey = ChainHandler.ChainLinker.nextId();
    /**
     * Maps a chain link's id to operators queued in front of it; applyOperators consumes and
     * removes an entry.
     */
    private SparseArray<ArrayList<ChainHandler<?, ?>>> pending = new SparseArray<>();
    /**
     * Ids to cancel when this context is cancelled; its lock also guards the flip of cancelled, so
     * register and cancel cannot interleave.
     */
    private final ArrayList<Integer> keys = new ArrayList<>();
    /**
     * Child contexts; cancel cancels each of them and then empties the map.
     */
    private final SparseArray<FlowContext> children = new SparseArray<>();
    private boolean cancelled;
    private Object payload;
    private ViewTracker tracker;
    private Function1<? super Boolean, Unit> callback;
    private Function0<Integer> idSource;
    private boolean paused;
    private HashMap<Integer, Object> extras;
    private TaskSpec trace;
    private boolean runInline;
    /**
     * Makes notifyCompletion fire the callback at most once, whether it is reached by cancel or
     * called directly.
     */
    private boolean completed;

    /**
     * Double-checked lazy creation under the lock on this; find reads the field without creating
     * it, so a lookup before any put yields null.
     */
    private HashMap<Integer, Object> ensureExtras() {
        HashMap<Integer, Object> map = this.extras;
        if (map == null) {
            synchronized (this) {
                if (this.extras == null) {
                    this.extras = new HashMap<Integer, Object>();
                }

                map = this.extras;
                if (map == null) {
                    Intrinsics.throwNpe();
                }
            }
        }

        return map;
    }

    /**
     * Example: pending holds [A, B] for the operator's id. Walking back to front,
     * B.setParent(operator) runs, then A.setParent(B), and A is returned, so the chain reads A, B,
     * operator. A null operator uses fallbackKey and returns null when nothing is queued.
     */
    public final ChainHandler<?, ?> applyOperators(ChainHandler<?, ?> operator) {
        ChainHandler link = operator;
        int key = operator != null ? operator.getId() : this.fallbackKey;
        ArrayList<ChainHandler<?, ?>> ops = pending.get(key);
        if (ops != null) {
            ArrayList<ChainHandler<?, ?>> it = ops.size() > 0 ? ops : null;
            // An empty list returns the operator unchanged and leaves the empty entry in pending.
            if (it == null) {
                return link;
            }

            List<ChainHandler<?, ?>> list = it;
            if (!list.isEmpty()) {
                // link the pending operators back to front, ending at the given one
                ListIterator<ChainHandler<?, ?>> iterator = list.listIterator(list.size());

                while (iterator.hasPrevious()) {
                    ChainHandler op = iterator.previous();

                    op.setParent(link);
                    link = op;
                }
            }

            // Removing the entry means a second call for the same id returns the operator as given
            // instead of relinking.
            pending.remove(key);
            return it.get(0);
        }

        return link;
    }

    public final Object getPayload() {
        return this.payload;
    }

    public final void setPayload(Object payload) {
        this.payload = payload;
    }

    /**
     * Adds are skipped once cancelled or when the id is already present. The cancel call runs
     * outside the lock, so an id registered too late is still cancelled rather than kept.
     */
    public final void register(int id) {
        boolean cancelledNow;
        synchronized (this.keys) {

            if (!cancelled && !keys.contains(id)) {
                keys.add(id);
            }

            // Read inside the same lock as the add, so the flag agrees with whether the id was
            // stored.
            cancelledNow = this.cancelled;
        }

        if (cancelledNow) {
            BoxManager.INSTANCE.cancel(id);
        }

    }

    /**
     * Writes lock the map itself, the same lock find takes for reads.
     */
    public final <V> void put(int key, V value) {
        HashMap<Integer, Object> map = this.ensureExtras();
        synchronized (map) {
            map.put(key, value);
        }
    }

    public final void setTrace(TaskSpec trace) {
        this.trace = trace;
    }

    public final void setTracker(ViewTracker tracker) {
        this.tracker = tracker;
    }

    public final void setIdSource(Function0<Integer> idSource) {
        this.idSource = idSource;
    }

    /**
     * All stacks collect in one list kept in the extras under stackKey, created and appended to
     * under the lock on this, so racing callers share one list.
     */
    public final synchronized void recordStack(String stack) {
        Intrinsics.checkNotNullParameter(stack, "stack");

        List list = (List) this.find(stackKey);
        if (list == null) {
            list = new ArrayList();
            this.put(stackKey, list);
        }

        list.add(stack);
    }

    public final void setRunInline(boolean runInline) {
        this.runInline = runInline;
    }

    public final ViewTracker getTracker() {
        return this.tracker;
    }

    /**
     * The Object cast selects remove-by-value; remove(int) would treat the id as a list index.
     */
    public final void unregister(int id) {
        synchronized (this.keys) {

            keys.remove((Object) id);
        }
    }

    /**
     * Returns null when the extras map was never created or the key is absent; the cast is
     * unchecked, so a wrong V only fails where the caller uses the value.
     */
    public final <V> V find(int key) {
        HashMap<Integer, Object> map = this.extras;
        Object value;
        if (map != null) {
            synchronized (map) {
                Object found = map.get(key);
                if (found instanceof Object) {
                    value = found;
                } else {
                    value = null;
                }
            }
        } else {
            value = null;
        }

        return (V) value;
    }

    public final boolean isPaused() {
        return this.paused;
    }

    public final TaskSpec getTrace() {
        return this.trace;
    }

    public final boolean getRunInline() {
        return this.runInline;
    }

    public final boolean isCancelled() {
        return this.cancelled;
    }

    /**
     * The unlocked check is a fast path; the second check under the lock lets one caller win. Ids
     * are copied and cancelled after the lock is released, children are cancelled recursively, and
     * completion is reported last.
     */
    public final void cancel() {
        if (this.cancelled) {
            return;
        }

        ArrayList<Integer> pendingKeys = null;
        synchronized (this.keys) {
            if (this.cancelled) {
                return;
            }

            this.cancelled = true;
            if (!keys.isEmpty()) {
                pendingKeys = new ArrayList<>(keys);
            }
            this.keys.clear();
        }

        if (pendingKeys != null) {
            for (Integer id : pendingKeys) {
                BoxManager.INSTANCE.cancel(id);
            }
        }

        synchronized (this.children) {
            for (int index = 0, size = children.size(); index < size; ++index) {
                this.children.valueAt(index).cancel();
            }

            this.children.clear();
        }

        this.notifyCompletion();
    }

    /**
     * The callback receives true when reached through cancel; StatefulOperator also calls this
     * when it stops a paused flow.
     */
    public final void notifyCompletion() {
        if (this.completed) {
            return;
        }

        this.completed = true;
        Function1<? super Boolean, Unit> callback = this.callback;
        if (callback != null) {
            callback.invoke(this.isCancelled());
        }

    }

    /**
     * The Throwable is created here, so the recorded trace starts at this call.
     */
    public final void captureStack() {
        if (BoxHttpManager.INSTANCE.isEnabled()) {
            String stackTrace = Log.getStackTraceString(new Throwable());
            Intrinsics.checkNotNullExpressionValue(stackTrace, "Log.getStackTraceString(Throwable())");
            this.recordStack(stackTrace);
        }
    }
}
