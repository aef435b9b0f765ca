/*
 * Stops a chain when its context is paused. proceed returns null and reports completion instead of
 * passing the input on, but only for ScopedFlow inputs with enabled set. Any other input goes to
 * ChainHandler as usual. createFlow returns ScopedFlow holders, so the pause check applies to the
 * flows this operator creates. spec builds TaskSpec settings from the builder.
 */
package accountx;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class StatefulOperator<T, R> extends ChainHandler<T, R> {
    public static final Companion COMPANION = new Companion(null);
    private T value;

    public static final class ScopedFlow<R> extends DataHolder<R> {
        /**
         * Set true in the constructor and never changed in this class.
         */
        private boolean enabled;

        public final boolean isEnabled() {
            return this.enabled;
        }

        public ScopedFlow(FlowContext data) {
            super(data);
            Intrinsics.checkNotNullParameter(data, "data");
            this.enabled = true;
        }
    }

    @Override
    protected ChainHandler<?, ?> proceed(DataHolder<R> input) {
        // All three conditions must hold. Returning null ends this path of the chain after
        // completion has been reported.
        if (input.getData().isPaused() && input instanceof ScopedFlow && ((ScopedFlow) input).isEnabled()) {
            input.getData().notifyCompletion();
            return null;
        } else {
            return super.proceed(input);
        }
    }

    @Override
    public DataHolder createFlow(FlowContext data) {
        return newScopedFlow(data);
    }

    protected ScopedFlow<R> newScopedFlow(FlowContext data) {
        Intrinsics.checkNotNullParameter(data, "data");
        return new ScopedFlow<>(data);
    }

    /**
     * The task settings this operator runs under, or null when it has no builder. ChainHandler
     * records them as the context's trace before dispatching to this operator.
     */
    public final TaskSpec spec() {
        TaskSpec.Builder builder = getBuilder();
        return builder != null ? builder.build() : null;
    }

    public final Object getValue() {
        return this.value;
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
