/*
 * Tracker callback that TaskSpec.updateState installs when a task reaches state 2. Each event
 * first passes the task's serial number to BoxManager.handleEvent and then forwards the same
 * arguments to the callback it replaced. When several tasks share a tracker, the newest wrapper
 * therefore runs first.
 */
package accountx;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Lambda;

final class StateChangeListener extends Lambda implements Function3 {
    final Function3 previousCallback;
    final TaskSpec taskSpec;
    final int taskState;

    StateChangeListener(Function3 previousCallback, TaskSpec taskSpec, int taskState) {
        super(3);
        this.previousCallback = previousCallback;
        this.taskSpec = taskSpec;
        this.taskState = taskState;
    }

    @Override
    public Object invoke(Object event, Object oldState, Object newState) {
        // The casts throw ClassCastException if the tracker passes arguments of other types.
        onStateChanged((ViewTracker.EventMask) event, (ViewTracker.ViewState) oldState, (ViewTracker.ViewState) newState);
        return Unit.INSTANCE;
    }

    public final void onStateChanged(ViewTracker.EventMask event, ViewTracker.ViewState oldState, ViewTracker.ViewState newState) {
        BoxManager.INSTANCE.handleEvent(this.taskSpec.getSerialNumber());
        Function3 previousCallback = this.previousCallback;
        if (previousCallback != null) {
            previousCallback.invoke(event, oldState, newState);
        }
    }
}
