/*
 * Derives a visibility level for a target from up to three sources. The sources are an activity's
 * lifecycle (bits 63), a detail id's events (bits 8384512) and a view's window attachment (bits
 * 768). Each event overwrites only its source's bit group in currentFlags. The tracker then fires
 * stateCallback and recomputes state from three disjoint masks: a window-mask hit gives Full, a
 * detail-mask hit gives Partial, and view-mask hits on all attached sources give Idle.
 * combinedCallback receives the old and new state, and both callbacks fire only while listening.
 * Typical order: attachContext and attachView, start for the attach listener and a forced refresh,
 * update to resync from LifecycleTracker, stop to release the view.
 */
package accountx;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Build;
import android.view.View;

import java.lang.ref.WeakReference;

public final class ViewTracker {
    public static final Companion COMPANION;
    /**
     * The three masks are kept disjoint: each setter clears its bits from the other two.
     */
    private int viewMask;
    private int detailMask;
    private int windowMask;
    private Function1<? super EventMask, Unit> stateCallback;
    private Function3<? super EventMask, ? super ViewState, ? super ViewState, Unit> combinedCallback;
    private boolean listening;
    /**
     * Identity hash of the Activity found by attachContext, used as the LifecycleTracker key; 0
     * means no activity source. detailId likewise uses 0 for no source.
     */
    private int activityHash;
    private int detailId;
    private WeakReference<View> viewRef;
    private View.OnAttachStateChangeListener attachListener;
    /**
     * Latest bits per source, one group each: lifecycle 63, window 768, detail 8384512.
     */
    private int currentFlags;
    private ViewState state;

    public static final class Companion {

        public static final Activity findActivityFor(Companion companion, Context context) {
            return companion.findActivity(context);
        }

        private Companion() {

        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Walks the ContextWrapper chain through getBaseContext until it reaches an Activity.
         * Example: a ContextThemeWrapper around an Activity yields that Activity. A chain that
         * ends in a non-wrapper, non-Activity context yields null.
         */
        private final Activity findActivity(Context context) {
            Activity result = context instanceof Activity ? (Activity) context : null;

            if (result != null) return result;
            if (context instanceof ContextWrapper) {
                result = this.findActivity(((ContextWrapper) context).getBaseContext());
            }

            return result;
        }
    }

    /**
     * Example: a view mask of 4|256|131072 removes bits 4, 256 and 131072 from the detail and
     * window masks.
     */
    private void setViewMask(int mask) {
        this.viewMask = getAllMask() & mask;
        this.detailMask &= ~this.viewMask & getAllMask();
        this.windowMask &= ~this.viewMask & getAllMask();
    }

    /**
     * Runs when the bits changed or emit forces it. State is recomputed even while not listening,
     * so it is current when start runs. updateState gets emit false, so combinedCallback fires
     * only on a real state change.
     */
    private void updateFlags(int newFlags, EventMask source, boolean emit) {
        if (newFlags != this.currentFlags || emit) {
            this.currentFlags = newFlags;
            if (this.listening) {
                Function1<? super EventMask, Unit> callback = this.stateCallback;
                if (callback != null) {
                    callback.invoke(source);
                }
            }

            this.updateState(source, false);
        }
    }

    /**
     * Compares by equality on the singleton states; oldState is captured first so the callback
     * sees the transition.
     */
    private void updateState(EventMask source, boolean emit) {
        ViewState newState = this.resolveState();
        ViewState oldState = this.state;
        if (!Intrinsics.areEqual(newState, this.state) || emit) {
            this.state = newState;
            if (this.listening) {
                Function3<? super EventMask, ? super ViewState, ? super ViewState, Unit> callback = this.combinedCallback;
                if (callback != null) {
                    callback.invoke(source, oldState, newState);
                }
            }
        }
    }

    private void applyWindowEvent(WindowEvent event, boolean emit) {
        // -769 is ~768, so every non-window bit is kept and the window bits come from the event.
        // Example: Attached (256) on flags holding 512 clears 512 and sets 256.
        int newFlags = this.currentFlags & -769 | event.getBits() & 768;
        this.updateFlags(newFlags, event, emit);
    }

    /**
     * Bit 2 in flags forces emit off and marker is ignored; attachContext passes 2.
     */
    public static void applyViewEvent(ViewTracker tracker, LifecycleEvent event, boolean emit, int flags, Object marker) {
        if ((flags & 2) != 0) {
            emit = false;
        }

        tracker.applyViewEvent(event, emit);
    }

    public static void applyDetailEvent(ViewTracker tracker, DetailEvent event, boolean emit, int flags, Object marker) {
        if ((flags & 2) != 0) {
            emit = false;
        }

        tracker.applyDetailEvent(event, emit);
    }

    // Applies the current view, detail and activity events and reports the one whose resolved state ranks highest.
    private void refresh(boolean emit) {
        EventMask bestEvent = WindowEvent.Detached.INSTANCE;
        ViewState bestState = ViewState.Idle.INSTANCE;

        WeakReference<View> ref = this.viewRef;
        if (ref != null) {
            View view = ref.get();
            if (view != null) {
                // Re-reads attachment directly, in case the listener missed a change or start has
                // not added one yet.
                WindowEvent event = this.isAttachedView(view) ? WindowEvent.Attached.INSTANCE : WindowEvent.Detached.INSTANCE;
                this.applyWindowEvent(event, emit);

                ViewState resolved = this.resolveState();
                // The comparison is >=, so on equal rank a later source replaces an earlier one.
                if (resolved.getFlags() >= bestState.getFlags()) {
                    bestEvent = event;
                    bestState = resolved;
                }
            }
        }

        if (this.detailId != 0) {
            // An unknown fragment state falls back to Scroll, which with the default masks sits in
            // the window mask.
            DetailEvent event = LifecycleTracker.INSTANCE.getFragmentState(this.detailId);
            if (event != null) {
                this.applyDetailEvent(event, emit);
            } else {
                event = DetailEvent.Scroll.INSTANCE;
                this.applyDetailEvent(event, emit);
            }

            ViewState resolved = this.resolveState();
            if (resolved.getFlags() >= bestState.getFlags()) {
                bestEvent = event;
                bestState = resolved;
            }
        }

        if (this.activityHash != 0) {
            // An unknown activity falls back to Destroy, which with the default masks sits in the
            // window mask.
            LifecycleEvent event = LifecycleTracker.INSTANCE.getActivityState(this.activityHash);
            if (event != null) {
                this.applyViewEvent(event, emit);
            } else {
                event = LifecycleEvent.Destroy.INSTANCE;
                this.applyViewEvent(event, emit);
            }

            ViewState resolved = this.resolveState();
            if (resolved.getFlags() >= bestState.getFlags()) {
                bestEvent = event;
            }
        }

        this.updateState(bestEvent, emit);
    }

    private void setDetailMask(int mask) {
        this.detailMask = getAllMask() & mask;
        this.viewMask &= ~this.detailMask & getAllMask();
        this.windowMask &= ~this.detailMask & getAllMask();
    }

    /**
     * Before KITKAT isAttachedToWindow is unavailable, so a non-null window token is used instead.
     */
    private boolean isAttachedView(View view) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? view.isAttachedToWindow() : view.getWindowToken() != null;
    }

    private void setWindowMask(int mask) {
        this.windowMask = getAllMask() & mask;
        this.viewMask &= ~this.windowMask & getAllMask();
        this.detailMask &= ~this.windowMask & getAllMask();
    }

    /**
     * True only when a bit is in the argument, in currentFlags and in this group's mask.
     */
    private boolean matchesView(int mask) {
        return (mask & this.currentFlags & this.viewMask) != 0;
    }

    private boolean matchesDetail(int mask) {
        return (mask & this.currentFlags & this.detailMask) != 0;
    }

    private boolean matchesWindow(int mask) {
        return (mask & this.currentFlags & this.windowMask) != 0;
    }

    // lifecycle (63), window (768) and detail (8384512) bits together
    private int getAllMask() {
        return 8385343;
    }

    /**
     * Each attached source needs a current bit in viewMask; a source that is not attached counts
     * as satisfied.
     */
    private boolean allPresent() {
        return (this.activityHash == 0 || this.matchesView(63)) & (this.detailId == 0 || this.matchesView(8384512)) & (this.viewRef == null || this.matchesView(768));
    }

    /**
     * True when any attached source has a current bit in detailMask.
     */
    private boolean anyActive() {
        return (this.activityHash != 0 && this.matchesDetail(63)) | (this.detailId != 0 && this.matchesDetail(8384512)) | (this.viewRef != null && this.matchesDetail(768));
    }

    private boolean anyWindow() {
        return (this.activityHash != 0 && this.matchesWindow(63)) | (this.detailId != 0 && this.matchesWindow(8384512)) | (this.viewRef != null && this.matchesWindow(768));
    }

    /**
     * Precedence is Full, then Partial, then Idle, otherwise the previous state is kept. With the
     * default masks, an activity reporting Stop (16) hits the detail mask and gives Partial, and
     * Destroy (32) hits the window mask and gives Full.
     */
    private ViewState resolveState() {
        if (this.anyWindow()) {
            return ViewState.Full.INSTANCE;
        } else if (this.anyActive()) {
            return ViewState.Partial.INSTANCE;
        } else {
            return this.allPresent() ? ViewState.Idle.INSTANCE : this.state;
        }
    }

    public final ViewState getState() {
        return this.state;
    }

    public final ViewTracker withViewMask(EventMask event) {
        this.setViewMask(event.getBits());
        return this;
    }

    public final ViewTracker attachContext(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        // Only the first activity found is kept. Its known state, or Destroy if LifecycleTracker
        // has none, is applied with emit forced off.
        if (this.activityHash == 0) {
            Activity activity = Companion.findActivityFor(COMPANION, context);
            if (activity != null) {
                this.activityHash = System.identityHashCode(activity);
                LifecycleEvent event = LifecycleTracker.INSTANCE.getActivityState(this.activityHash);
                if (event != null) {
                    applyViewEvent(this, event, false, 2, null);
                } else {
                    applyViewEvent(this, LifecycleEvent.Destroy.INSTANCE, false, 2, null);
                }
            }
        }

        return this;
    }

    /**
     * Only the first non-null view is kept, held weakly so the tracker does not keep it alive. The
     * window event is applied without emit.
     */
    public final ViewTracker attachView(View view) {
        if (view != null && this.viewRef == null) {
            this.viewRef = new WeakReference<>(view);
            WindowEvent event = this.isAttachedView(view) ? WindowEvent.Attached.INSTANCE : WindowEvent.Detached.INSTANCE;
            if (event instanceof WindowEvent.Attached) {
                this.applyWindowEvent(event, false);
            } else if (event instanceof WindowEvent.Detached) {
                this.applyWindowEvent(event, false);
            }
        }

        return this;
    }

    public final void applyViewEvent(LifecycleEvent event, boolean emit) {
        Intrinsics.checkNotNullParameter(event, "event");
        // ~63 keeps the window and detail bits and replaces only the lifecycle group.
        int newFlags = this.currentFlags & ~63 | event.getBits() & 63;
        this.updateFlags(newFlags, event, emit);
    }

    public final void applyDetailEvent(DetailEvent event, boolean emit) {
        Intrinsics.checkNotNullParameter(event, "event");
        // Same replacement for the detail group; other bits are untouched.
        int newFlags = this.currentFlags & ~8384512 | event.getBits() & 8384512;
        this.updateFlags(newFlags, event, emit);
    }

    public final void setCombinedCallback(Function3<? super EventMask, ? super ViewState, ? super ViewState, Unit> combinedCallback) {
        this.combinedCallback = combinedCallback;
    }

    public final int getActivityHash() {
        return this.activityHash;
    }

    public final ViewTracker withDetailMask(EventMask event) {
        this.setDetailMask(event.getBits());
        return this;
    }

    public final int getDetailId() {
        return this.detailId;
    }

    public final ViewTracker withWindowMask(EventMask event) {
        this.setWindowMask(event.getBits());
        return this;
    }

    public final Function3<EventMask, ViewState, ViewState, Unit> getCombinedCallback() {
        return (Function3<EventMask, ViewState, ViewState, Unit>) this.combinedCallback;
    }

    /**
     * A view reference whose view has been collected counts as no target.
     */
    public final boolean hasTarget() {
        if (this.activityHash == 0) {
            WeakReference<View> ref = this.viewRef;
            if ((ref != null ? ref.get() : null) == null && this.detailId == 0) {
                return false;
            }
        }

        return true;
    }

    /**
     * listening is set before the forced refresh, so the callbacks see the current state at once.
     * The attach listener is only added if the view is still alive.
     */
    public final void start() {
        this.listening = true;
        WeakReference<View> ref = this.viewRef;
        if (ref != null) {
            View view = ref.get();
            if (view != null) {
                this.attachListener = new View.OnAttachStateChangeListener() {
                    @Override
                    public void onViewAttachedToWindow(View v) {
                        applyWindowEvent(WindowEvent.Attached.INSTANCE, false);
                    }

                    @Override
                    public void onViewDetachedFromWindow(View v) {
                        applyWindowEvent(WindowEvent.Detached.INSTANCE, false);
                    }
                };
                view.addOnAttachStateChangeListener(this.attachListener);
            }
        }

        this.refresh(true);
    }

    public final void update() {
        this.refresh(false);
    }

    /**
     * Only the view source is released; listening, activityHash and detailId stay as they were.
     */
    public final void stop() {
        WeakReference<View> ref = this.viewRef;
        if (ref != null) {
            View view = ref.get();
            if (view != null) {
                view.removeOnAttachStateChangeListener(this.attachListener);
            }
        }

        this.viewRef = null;
        this.attachListener = null;
    }

    /**
     * One bit each from 4096 to 4194304; together they make the 8384512 detail group.
     */
    public abstract static class DetailEvent extends EventMask {
        private DetailEvent(int flags) {
            super(flags);
        }

        public DetailEvent(int flags, DefaultConstructorMarker marker) {
            this(flags);
        }

        public static final class Tap extends DetailEvent {
            public static final Tap INSTANCE;

            private Tap() {
                super(4096);
            }

            static {
                Tap instance = new Tap();
                INSTANCE = instance;
            }
        }

        public static final class Press extends DetailEvent {
            public static final Press INSTANCE;

            private Press() {
                super(8192);
            }

            static {
                Press instance = new Press();
                INSTANCE = instance;
            }
        }

        public static final class Cancel extends DetailEvent {
            public static final Cancel INSTANCE;

            private Cancel() {
                super(16384);
            }

            static {
                Cancel instance = new Cancel();
                INSTANCE = instance;
            }
        }

        public static final class Fling extends DetailEvent {
            public static final Fling INSTANCE;

            private Fling() {
                super(32768);
            }

            static {
                Fling instance = new Fling();
                INSTANCE = instance;
            }
        }

        public static final class Hover extends DetailEvent {
            public static final Hover INSTANCE;

            private Hover() {
                super(65536);
            }

            static {
                Hover instance = new Hover();
                INSTANCE = instance;
            }
        }

        public static final class Zoom extends DetailEvent {
            public static final Zoom INSTANCE;

            private Zoom() {
                super(131072);
            }

            static {
                Zoom instance = new Zoom();
                INSTANCE = instance;
            }
        }

        public static final class Release extends DetailEvent {
            public static final Release INSTANCE;

            private Release() {
                super(262144);
            }

            static {
                Release instance = new Release();
                INSTANCE = instance;
            }
        }

        public static final class Drag extends DetailEvent {
            public static final Drag INSTANCE;

            private Drag() {
                super(524288);
            }

            static {
                Drag instance = new Drag();
                INSTANCE = instance;
            }
        }

        public static final class Swipe extends DetailEvent {
            public static final Swipe INSTANCE;

            private Swipe() {
                super(1048576);
            }

            static {
                Swipe instance = new Swipe();
                INSTANCE = instance;
            }
        }

        public static final class LongPress extends DetailEvent {
            public static final LongPress INSTANCE;

            private LongPress() {
                super(2097152);
            }

            static {
                LongPress instance = new LongPress();
                INSTANCE = instance;
            }
        }

        public static final class Scroll extends DetailEvent {
            public static final Scroll INSTANCE;

            private Scroll() {
                super(4194304);
            }

            static {
                Scroll instance = new Scroll();
                INSTANCE = instance;
            }
        }
    }

    /**
     * Attached 256 and Detached 512 make the 768 window group.
     */
    public abstract static class WindowEvent extends EventMask {
        private WindowEvent(int flags) {
            super(flags);
        }

        public WindowEvent(int flags, DefaultConstructorMarker marker) {
            this(flags);
        }

        public static final class Attached extends WindowEvent {
            public static final Attached INSTANCE;

            private Attached() {
                super(256);
            }

            static {
                Attached instance = new Attached();
                INSTANCE = instance;
            }
        }

        public static final class Detached extends WindowEvent {
            public static final Detached INSTANCE;

            private Detached() {
                super(512);
            }

            static {
                Detached instance = new Detached();
                INSTANCE = instance;
            }
        }
    }

    /**
     * combine ORs the bits into a new mask and leaves both inputs unchanged.
     */
    public static class EventMask {
        private final int bits;

        public final int getBits() {
            return this.bits;
        }

        public EventMask(int bits) {
            this.bits = bits;
        }

        public final EventMask combine(EventMask other) {
            Intrinsics.checkNotNullParameter(other, "other");
            return new EventMask(other.bits | this.bits);
        }
    }

    /**
     * One bit each from 1 to 32; together they make the 63 lifecycle group.
     */
    public abstract static class LifecycleEvent extends EventMask {
        private LifecycleEvent(int flags) {
            super(flags);
        }

        public LifecycleEvent(int flags, DefaultConstructorMarker marker) {
            this(flags);
        }

        public static final class Resume extends LifecycleEvent {
            public static final Resume INSTANCE;

            private Resume() {
                super(2);
            }

            static {
                Resume instance = new Resume();
                INSTANCE = instance;
            }
        }

        public static final class Start extends LifecycleEvent {
            public static final Start INSTANCE;

            private Start() {
                super(4);
            }

            static {
                Start instance = new Start();
                INSTANCE = instance;
            }
        }

        public static final class Stop extends LifecycleEvent {
            public static final Stop INSTANCE;

            private Stop() {
                super(16);
            }

            static {
                Stop instance = new Stop();
                INSTANCE = instance;
            }
        }

        public static final class Pause extends LifecycleEvent {
            public static final Pause INSTANCE;

            private Pause() {
                super(8);
            }

            static {
                Pause instance = new Pause();
                INSTANCE = instance;
            }
        }

        public static final class Destroy extends LifecycleEvent {
            public static final Destroy INSTANCE;

            private Destroy() {
                super(32);
            }

            static {
                Destroy instance = new Destroy();
                INSTANCE = instance;
            }
        }

        public static final class Create extends LifecycleEvent {
            public static final Create INSTANCE;

            private Create() {
                super(1);
            }

            static {
                Create instance = new Create();
                INSTANCE = instance;
            }
        }
    }

    /**
     * flags ranks the states, Idle 1, Partial 2 and Full 4, and refresh compares them.
     */
    public abstract static class ViewState {
        private final int flags;

        public final int getFlags() {
            return this.flags;
        }

        private ViewState(int flags) {
            this.flags = flags;
        }

        public ViewState(int flags, DefaultConstructorMarker marker) {
            this(flags);
        }

        public static final class Idle extends ViewState {
            public static final Idle INSTANCE;

            private Idle() {
                super(1);
            }

            static {
                Idle instance = new Idle();
                INSTANCE = instance;
            }
        }

        public static final class Full extends ViewState {
            public static final Full INSTANCE;

            private Full() {
                super(4);
            }

            static {
                Full instance = new Full();
                INSTANCE = instance;
            }
        }

        public static final class Partial extends ViewState {
            public static final Partial INSTANCE;

            private Partial() {
                super(2);
            }

            static {
                Partial instance = new Partial();
                INSTANCE = instance;
            }
        }
    }

    static {
        COMPANION = new Companion(null);
    }

    /**
     * The masks are set before currentFlags. currentFlags starts equal to the view-mask bits, so
     * allPresent holds and the state starts Idle.
     */
    public ViewTracker() {
        this.withViewMask(LifecycleEvent.Start.INSTANCE.combine(WindowEvent.Attached.INSTANCE).combine(DetailEvent.Zoom.INSTANCE));
        this.withDetailMask(LifecycleEvent.Stop.INSTANCE.combine(WindowEvent.Detached.INSTANCE).combine(DetailEvent.Drag.INSTANCE));
        this.withWindowMask(LifecycleEvent.Destroy.INSTANCE.combine(DetailEvent.LongPress.INSTANCE).combine(DetailEvent.Scroll.INSTANCE));
        this.currentFlags = LifecycleEvent.Start.INSTANCE.combine(WindowEvent.Attached.INSTANCE).combine(DetailEvent.Zoom.INSTANCE).getBits();
        this.state = ViewState.Idle.INSTANCE;
    }

    /**
     * Copies the sources, flags and masks but not the callbacks or listener. attachView re-reads
     * the view's attachment, and the new tracker is not listening, so update recomputes state
     * without firing anything.
     */
    public final ViewTracker copy() {
        ViewTracker fresh = new ViewTracker();
        fresh.activityHash = this.activityHash;
        fresh.detailId = this.detailId;
        fresh.currentFlags = this.currentFlags;
        fresh.viewMask = this.viewMask;
        fresh.detailMask = this.detailMask;
        fresh.windowMask = this.windowMask;
        WeakReference<View> ref = this.viewRef;
        if (ref != null) {
            View view = ref.get();
            if (view != null) {
                fresh.attachView(view);
            }
        }

        fresh.update();
        return fresh;
    }
}
