package accountx;

/**
 * Contract for posting a Runnable, running a Runnable in the background and querying isIdle.
 */
public abstract class TaskExecutor2 {

    public abstract void post(Runnable task);

    public abstract void executeInBackground(Runnable task);

    public abstract boolean isIdle();
}
