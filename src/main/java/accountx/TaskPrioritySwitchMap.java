/*
 * Two ordinal-to-case tables for TaskType. LIMIT_CASES gives HEAVY 1 and MEDIUM 2, and TYPE_CASES
 * gives LIGHT 1, MEDIUM 2 and HEAVY 3; every other type maps to 0.
 */
package accountx;

public final class TaskPrioritySwitchMap {
    public static final int[] LIMIT_CASES = new int[TaskSpec.TaskType.values().length];
    public static final int[] TYPE_CASES;

    static {
        LIMIT_CASES[TaskSpec.TaskType.HEAVY.ordinal()] = 1;
        LIMIT_CASES[TaskSpec.TaskType.MEDIUM.ordinal()] = 2;
        TYPE_CASES = new int[TaskSpec.TaskType.values().length];
        TYPE_CASES[TaskSpec.TaskType.LIGHT.ordinal()] = 1;
        TYPE_CASES[TaskSpec.TaskType.MEDIUM.ordinal()] = 2;
        TYPE_CASES[TaskSpec.TaskType.HEAVY.ordinal()] = 3;
    }
}
