/*
 * Runs tasks for TaskExecutor2: main-thread work goes through a Handler on the main Looper, and
 * background work goes to a two-thread pool.
 */
package accountx;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * TaskExecutor's default handler: post runs on the main thread, executeInBackground (the
 * background executor) on a small pool, and isIdle tells whether the caller is the main thread.
 */
final class DefaultTaskHandler extends TaskExecutor2 {
    /**
     * With only two threads, further tasks wait in the pool's unbounded queue and are not
     * rejected.
     */
    private final ExecutorService background = Executors.newFixedThreadPool(2);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public void post(Runnable task) {
        mainHandler.post(task);
    }

    @Override
    public void executeInBackground(Runnable task) {
        background.execute(task);
    }

    @Override
    public boolean isIdle() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }
}
