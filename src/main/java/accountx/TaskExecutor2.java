package accountx;

/**
 * Contract for posting a Runnable, removing a posted Runnable and querying isIdle.
 */
public abstract class TaskExecutor2 {

    public abstract void post(Runnable task);

    public abstract void removeTask(Runnable task);

    public abstract boolean isIdle();
}
