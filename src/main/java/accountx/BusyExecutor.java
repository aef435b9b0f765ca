/*
 * The pool has one entry point, executeTask, which routes each task by its kind. Pooled tasks go
 * into the shared priority queue, and a new worker thread is started only when the counted workers
 * allow one. Every path ends in runTask, which reads the state gate once and either skips the task
 * or runs it and then calls finish. workerCount is the only mutable state the threads share, and
 * it is changed only while holding the executor's lock. Workers above the core count end
 * themselves after an idle poll times out.
 */
package accountx;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * The Busy pool. LIGHT, MEDIUM and HEAVY tasks wait in a PriorityTaskQueue and run on threads of
 * the factory, up to maxPoolSize of them; threads above corePoolSize end after keepAlive idle.
 * MAIN tasks run on the main looper, LOGIC tasks one by one on the "Busy-Logic" thread. Before a
 * task runs, the state gate may hold it back (isHeldBack true: its tracker is not Idle, so it stays
 * registered for a later dispatch); after it ran, the gate hears of it (finish).
 */
public final class BusyExecutor {
    private final int corePoolSize;
    private final int maxPoolSize;
    private final long keepAliveNanos;
    private final ThreadFactory threadFactory;
    private final PriorityTaskQueue<PriorityFutureTask<?>> queue;
    /**
     * LOGIC tasks are ordered by PriorityFutureTask's own ordering and are taken one at a time by
     * the single logic thread.
     */
    private final PriorityBlockingQueue<PriorityFutureTask<?>> logicQueue = new PriorityBlockingQueue<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * This counts pooled workers, including ones still starting. It is raised under the lock
     * before the thread starts, so two concurrent executeTask calls cannot both pass the
     * maxPoolSize check for the same free slot.
     */
    private int workerCount;
    /**
     * The field is volatile so worker threads see a gate set after construction. While it is null,
     * every task runs and no finish is reported.
     */
    private volatile TaskStateGate stateGate;

    public BusyExecutor(int corePoolSize, int maxPoolSize, long keepAlive, TimeUnit unit, ThreadFactory threadFactory) {
        this.corePoolSize = corePoolSize;
        this.maxPoolSize = maxPoolSize;
        // The keep-alive is converted once. For example, 30 SECONDS becomes 30,000,000,000 ns for
        // each poll.
        this.keepAliveNanos = unit.toNanos(keepAlive);
        this.threadFactory = threadFactory;
        this.queue = new PriorityTaskQueue<>(new TypeAdapter(corePoolSize, maxPoolSize));
        // The logic thread starts inside the constructor and ends only when interrupted. A
        // Throwable from one task is reported and the loop takes the next one.
        Thread logic = threadFactory.newThread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    try {
                        runTask(logicQueue.take());
                    } catch (InterruptedException e) {
                        return;
                    } catch (Throwable t) {
                        report(t);
                    }
                }
            }
        });
        // BoxManager.isBusyThread knows the logic thread by this name.
        logic.setName("Busy-Logic");
        logic.start();
    }

    public void setStateGate(TaskStateGate stateGate) {
        this.stateGate = stateGate;
    }

    public void executeTask(final PriorityFutureTask<?> task) {
        if (task.isMain()) {
            // The task is the token, so removeFromPool finds the posted run.
            mainHandler.postAtTime(new Runnable() {
                @Override
                public void run() {
                    runTask(task);
                }
            }, task, SystemClock.uptimeMillis());
            return;
        }
        if (task.isLogic()) {
            logicQueue.offer(task);
            return;
        }
        boolean addWorker;
        synchronized (this) {
            // Below the core size a thread is always added; above it only while no idle thread
            // waits and the task's type allows one more.
            addWorker = workerCount < maxPoolSize
                    && (workerCount < corePoolSize || queue.canAdmit(workerCount, task.getTaskType()));
            if (addWorker) {
                workerCount++;
            }
        }
        // The offer happens outside the lock. A worker added just above, or any idle one, takes
        // the task from the queue, so a task never goes to a particular thread.
        queue.offer(task);
        if (addWorker) {
            threadFactory.newThread(new Runnable() {
                @Override
                public void run() {
                    work();
                }
            }).start();
        }
    }

    /**
     * Takes a task out before it runs; one that already runs is not stopped.
     */
    public void removeFromPool(PriorityFutureTask<?> task) {
        queue.remove(task);
        logicQueue.remove(task);
        mainHandler.removeCallbacksAndMessages(task);
    }

    private void work() {
        while (true) {
            PriorityFutureTask<?> task;
            try {
                // The poll returns null once keepAliveNanos pass with no task.
                task = queue.poll(keepAliveNanos, TimeUnit.NANOSECONDS);
            } catch (InterruptedException e) {
                // An interrupt ends the worker even when it is a core thread.
                synchronized (this) {
                    workerCount--;
                }
                return;
            }
            if (task == null) {
                synchronized (this) {
                    // Only a worker above the core size exits when it goes idle. For example, with
                    // core 2 and 3 workers, the first one to time out leaves and the count drops
                    // to 2. The remaining workers keep polling forever.
                    if (workerCount > corePoolSize) {
                        workerCount--;
                        return;
                    }
                }
                continue;
            }
            try {
                runTask(task);
            } catch (Throwable t) {
                report(t);
            }
        }
    }

    private void runTask(PriorityFutureTask<?> task) {
        // The gate is read once, so isHeldBack and finish go to the same gate even if setStateGate
        // runs in between.
        TaskStateGate gate = stateGate;
        int taskId = task.getTaskId();
        if (gate != null && gate.isHeldBack(taskId)) {
            // A held-back task returns without running and without a finish call.
            return;
        }
        try {
            task.run();
        } finally {
            if (gate != null) {
                // finish runs even when run throws. The Throwable still propagates to the caller,
                // which reports it.
                gate.finish(taskId);
            }
        }
    }

    // A task that fails without retryOnFail throws out of run; the thread reports it and goes on.
    private static void report(Throwable t) {
        Thread thread = Thread.currentThread();
        thread.getUncaughtExceptionHandler().uncaughtException(thread, t);
    }

    /**
     * One queue per pooled type: LIGHT, MEDIUM, HEAVY. LIGHT tasks may use every thread, MEDIUM
     * half of them and HEAVY the core threads, so short tasks still find a thread.
     */
    private static final class TypeAdapter extends PriorityTaskQueue.QueueAdapter {
        private final int corePoolSize;
        private final int maxPoolSize;

        TypeAdapter(int corePoolSize, int maxPoolSize) {
            this.corePoolSize = corePoolSize;
            this.maxPoolSize = maxPoolSize;
        }

        @Override
        public int queueCount() {
            // There are three queues, at indexes 0 to 2, matching the -1 offset in queueIndexOf.
            return 3;
        }

        @Override
        public int queueIndexOf(TaskSpec.TaskType taskType) {
            // LIGHT, MEDIUM and HEAVY map to 1, 2 and 3; MAIN and LOGIC to 0, so -1 here.
            return TaskTypeSwitchMap.CASES[taskType.ordinal()] - 1;
        }

        @Override
        public int limitFor(TaskSpec.TaskType taskType) {
            // A case of 1 gives corePoolSize, and a case of 2 gives half of maxPoolSize rounded
            // down; both are at least 1. For example, max 5 gives 2 and max 1 gives 1. Any other
            // case gives maxPoolSize.
            switch (TaskPrioritySwitchMap.LIMIT_CASES[taskType.ordinal()]) {
                case 1:
                    return Math.max(1, corePoolSize);
                case 2:
                    return Math.max(1, maxPoolSize / 2);
                default:
                    return maxPoolSize;
            }
        }
    }
}
