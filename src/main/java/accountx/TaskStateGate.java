package accountx;

/**
 * isHeldBack is asked before the task with taskId runs and keeps it from running when true; finish
 * is told after it ran.
 */
public interface TaskStateGate {

    boolean isHeldBack(int taskId);

    void finish(int taskId);
}
