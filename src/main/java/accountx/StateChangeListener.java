package accountx;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Lambda;

/**
 * Installed on a tracker when a task reaches state 2. It notifies BoxManager with the task's
 * serial number, then forwards to the callback it replaced.
 */
final class StateChangeListener extends Lambda implements Function3 {
    final Function3 $combinedCallback;
    final TaskSpec $taskSpec;
    final int $newState;

    StateChangeListener(Function3 $combinedCallback, TaskSpec $taskSpec, int $newState) {
        super(3);
        this.$combinedCallback = $combinedCallback;
        this.$taskSpec = $taskSpec;
        this.$newState = $newState;
    }

    @Override
    public Object invoke(Object obj, Object obj2, Object obj3) {
        onStateChanged((ViewTracker.EventMask) obj, (ViewTracker.ViewState) obj2, (ViewTracker.ViewState) obj3);
        return Unit.INSTANCE;
    }

    public final void onStateChanged(ViewTracker.EventMask event, ViewTracker.ViewState oldState, ViewTracker.ViewState newState) {
        // BoxManager runs before the previous callback. The previous callback is null when the
        // tracker had none.
        BoxManager.INSTANCE.handleEvent(this.$taskSpec.getSerialNumber());
        Function3 previousCallback = this.$combinedCallback;
        if (previousCallback != null) {
            previousCallback.invoke(event, oldState, newState);
        }
    }
}
