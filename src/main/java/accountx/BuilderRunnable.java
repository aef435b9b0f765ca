package accountx;

/**
 * Adapts an action to Runnable for Builder.setAction; run only calls the action.
 */
final class BuilderRunnable implements Runnable {
    final ut action;

    BuilderRunnable(ut action) {
        this.action = action;
    }

    @Override
    public final void run() {
        this.action.a();
    }
}
