package accountx;

import kotlin.jvm.internal.Intrinsics;

/**
 * Holds one FlowContext, which is required at construction and never replaced.
 */
public class DataHolder<R> {
    private final FlowContext data;

    public DataHolder(FlowContext data) {
        Intrinsics.checkParameterIsNotNull(data, "data");
        this.data = data;
    }

    public final void start() {
        this.data.cancel();
    }

    public final boolean isActive() {
        return this.data.isCancelled();
    }

    public final FlowContext getData() {
        return this.data;
    }
}
