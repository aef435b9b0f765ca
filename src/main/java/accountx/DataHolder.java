package accountx;

/**
 * Holds one FlowContext, which is required at construction and never replaced.
 */
public class DataHolder<R> {
    private final FlowContext data;

    public DataHolder(FlowContext data) {
        vd.b(data, "data");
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
