/*
 * Wraps a non-null FlowContext, forwards cancel and the cancellation check to it, and exposes it
 * through getData.
 */
package accountx;

import kotlin.jvm.internal.Intrinsics;

public class DataHolder<R> {
    private final FlowContext data;

    public DataHolder(FlowContext data) {
        Intrinsics.checkParameterIsNotNull(data, "data");
        this.data = data;
    }

    public final void cancel() {
        this.data.cancel();
    }

    public final boolean isCancelled() {
        return this.data.isCancelled();
    }

    public final FlowContext getData() {
        return this.data;
    }
}
