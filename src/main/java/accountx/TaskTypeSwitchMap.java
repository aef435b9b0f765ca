package accountx;

public final class TaskTypeSwitchMap {
    public static final int[] $SwitchMap$accountx$TaskSpec$TaskType = new int[TaskSpec.TaskType.values().length];

    static {
        $SwitchMap$accountx$TaskSpec$TaskType[TaskSpec.TaskType.LIGHT.ordinal()] = 1;
        $SwitchMap$accountx$TaskSpec$TaskType[TaskSpec.TaskType.MEDIUM.ordinal()] = 2;
        $SwitchMap$accountx$TaskSpec$TaskType[TaskSpec.TaskType.HEAVY.ordinal()] = 3;
    }
}
