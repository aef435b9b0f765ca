package accountx;

/**
 * Maps ExecutorType ordinals to switch case numbers 1 to 3. Types not listed stay 0 and fall to
 * the default branch.
 */
public final class ExecutorTypeSwitchMap {
    public static final int[] $SwitchMap$accountx$TaskSpec$ExecutorType = new int[TaskSpec.ExecutorType.values().length];

    static {
        $SwitchMap$accountx$TaskSpec$ExecutorType[TaskSpec.ExecutorType.ALONE_LIFE.ordinal()] = 1;
        $SwitchMap$accountx$TaskSpec$ExecutorType[TaskSpec.ExecutorType.ALONE_QUEUE.ordinal()] = 2;
        $SwitchMap$accountx$TaskSpec$ExecutorType[TaskSpec.ExecutorType.ALONE_QUEUE_NEW.ordinal()] = 3;
    }
}
