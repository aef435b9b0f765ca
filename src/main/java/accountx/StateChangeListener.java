package accountx;

/**
 * Installed on a tracker when a task reaches state 2. It notifies BoxManager with the task's
 * serial number, then forwards to the callback it replaced.
 */
final class StateChangeListener extends ve implements uw {
    final uw $combinedCallback;
    final TaskSpec $taskSpec;
    final int $newState;

    StateChangeListener(uw $combinedCallback, TaskSpec $taskSpec, int $newState) {
        super(3);
        this.$combinedCallback = $combinedCallback;
        this.$taskSpec = $taskSpec;
        this.$newState = $newState;
    }

    @Override
    public Object a(Object obj, Object obj2, Object obj3) {
        onStateChanged((ViewTracker.EventMask) obj, (ViewTracker.ViewState) obj2, (ViewTracker.ViewState) obj3);
        return tv.a;
    }

    public final void onStateChanged(ViewTracker.EventMask event, ViewTracker.ViewState oldState, ViewTracker.ViewState newState) {
        // BoxManager runs before the previous callback. The previous callback is null when the
        // tracker had none.
        BoxManager.INSTANCE.handleEvent(this.$taskSpec.getSerialNumber());
        uw previousCallback = this.$combinedCallback;
        if (previousCallback != null) {
            previousCallback.a(event, oldState, newState);
        }
    }
}
