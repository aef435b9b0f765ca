package accountx;

public final class TaskTypeSwitchMap {
    public static final int[] CASES = new int[TaskSpec.TaskType.values().length];

    static {
        CASES[TaskSpec.TaskType.LIGHT.ordinal()] = 1;
        CASES[TaskSpec.TaskType.MEDIUM.ordinal()] = 2;
        CASES[TaskSpec.TaskType.HEAVY.ordinal()] = 3;
    }
}
