/*
 * Singleton TaskExecutor2 that forwards posting, background execution and idle checks to an inner
 * handler, which is a DefaultTaskHandler. Two static Executor adapters route execute calls to the
 * singleton's background and post paths.
 */
package accountx;

import java.util.concurrent.Executor;

public class TaskExecutor extends TaskExecutor2 {

    /**
     * volatile so the double-checked creation in getInstance publishes a fully built object.
     */
    private static volatile TaskExecutor instance = null;

    private static final Executor backgroundExecutor = new Executor() {
        @Override
        public void execute(Runnable command) {
            TaskExecutor.getInstance().executeInBackground(command);
        }
    };

    private static final Executor mainExecutor = new Executor() {
        @Override
        public void execute(Runnable command) {
            TaskExecutor.getInstance().post(command);
        }
    };

    public static TaskExecutor getInstance() {
        if (instance != null)
            return instance;
        synchronized (TaskExecutor.class) {
            if (instance == null) {
                instance = new TaskExecutor();
            }
        }
        return instance;
    }

    private TaskExecutor2 defaultHandler = new DefaultTaskHandler();
    /**
     * Starts as the default handler, and every overridden method delegates through this field.
     */
    private TaskExecutor2 handler = defaultHandler;

    private TaskExecutor() {
    }

    @Override
    public void post(Runnable command) {
        handler.post(command);
    }

    @Override
    public void executeInBackground(Runnable command) {
        handler.executeInBackground(command);
    }

    @Override
    public boolean isIdle() {
        return handler.isIdle();
    }

}
