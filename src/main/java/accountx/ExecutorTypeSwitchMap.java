/*
 * Maps each ExecutorType ordinal to a case number: ALONE_LIFE 1, ALONE_QUEUE 2 and ALONE_QUEUE_NEW
 * 3. GROUP and ALONE_EXECUTE map to 0.
 */
package accountx;

public final class ExecutorTypeSwitchMap {
    public static final int[] CASES = new int[TaskSpec.ExecutorType.values().length];

    static {
        CASES[TaskSpec.ExecutorType.ALONE_LIFE.ordinal()] = 1;
        CASES[TaskSpec.ExecutorType.ALONE_QUEUE.ordinal()] = 2;
        CASES[TaskSpec.ExecutorType.ALONE_QUEUE_NEW.ordinal()] = 3;
    }
}
