/*
 * Adapts a Kotlin no-argument function to Runnable; run invokes it and ignores its result.
 */
package accountx;

import kotlin.jvm.functions.Function0;

final class BuilderRunnable implements Runnable {
    final Function0 action;

    BuilderRunnable(Function0 action) {
        this.action = action;
    }

    @Override
    public final void run() {
        this.action.invoke();
    }
}
