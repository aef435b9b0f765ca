package accountx;

/**
 * Two ordinal-to-case tables. The first maps only HEAVY to 1 and MEDIUM to 2. The second maps
 * LIGHT, MEDIUM and HEAVY to 1, 2 and 3. LOGIC and MAIN stay 0 in both.
 */
public final class TaskPrioritySwitchMap {
    public static final int[] $SwitchMap$accountx$TaskSpec$TaskType = new int[TaskSpec.TaskType.values().length];
    public static final int[] $SwitchMap$accountx$TaskSpec$TaskType$;

    static {
        $SwitchMap$accountx$TaskSpec$TaskType[TaskSpec.TaskType.HEAVY.ordinal()] = 1;
        $SwitchMap$accountx$TaskSpec$TaskType[TaskSpec.TaskType.MEDIUM.ordinal()] = 2;
        // The second table is final with no initializer, so it must be assigned exactly once here,
        // before its entries are written.
        $SwitchMap$accountx$TaskSpec$TaskType$ = new int[TaskSpec.TaskType.values().length];
        $SwitchMap$accountx$TaskSpec$TaskType$[TaskSpec.TaskType.LIGHT.ordinal()] = 1;
        $SwitchMap$accountx$TaskSpec$TaskType$[TaskSpec.TaskType.MEDIUM.ordinal()] = 2;
        $SwitchMap$accountx$TaskSpec$TaskType$[TaskSpec.TaskType.HEAVY.ordinal()] = 3;
    }
}
