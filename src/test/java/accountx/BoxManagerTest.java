/*
 * Exercises the shared BoxManager.INSTANCE and PriorityTaskQueue under Robolectric. Tasks built by
 * step block on a latch and then append their name to a shared list, so the list's order shows
 * which queued task the single slot ran next. A delayed task is timed against the main looper's
 * fake clock. A tracked task follows an Activity that is stopped, restarted and destroyed. drainTo
 * is checked against per-type limits.
 */
package accountx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import kotlin.Unit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class BoxManagerTest {

    /** Runs the main looper until the condition holds; the Busy threads run on their own. */
    static void await(BooleanSupplier condition) throws Exception {
        // A false check becomes null rather than false, so until keeps waiting; the first true
        // ends the wait.
        StandInServer.until(() -> condition.getAsBoolean() ? true : null);
    }

    /**
     * Every step shares one msg code and a limit of one thread, so steps submitted together run
     * one after another, each waiting on its latch before recording its name.
     */
    private static TaskSpec.Builder step(List<String> order, String name, CountDownLatch wait) {
        return new TaskSpec.Builder().setMsgCode(41).setMaxThreads(1).setRunnable(() -> {
            try {
                wait.await();
            } catch (InterruptedException e) {
                // A Runnable can't throw a checked exception, so an interrupt is rethrown
                // unchecked.
                throw new IllegalStateException(e);
            }
            order.add(name);
        });
    }

    @Test
    public void queuedTasksRunByPriorityAndCancelledOnesNever() throws Exception {
        List<String> order = Collections.synchronizedList(new ArrayList<>());
        // Holding first on this latch keeps the only slot busy until every other step is queued,
        // so the queue decides what runs next, not the order of submission.
        CountDownLatch hold = new CountDownLatch(1);
        CountDownLatch none = new CountDownLatch(0);
        BoxManager.INSTANCE.submit(step(order, "first", hold).build());
        BoxManager.INSTANCE.submit(step(order, "late", none).setPriority(5).build());
        BoxManager.INSTANCE.submit(step(order, "normal", none).build());
        // submit returns an id that cancel takes; dropped is cancelled while it still waits in the
        // queue.
        int dropped = BoxManager.INSTANCE.submit(step(order, "dropped", none).build());
        BoxManager.INSTANCE.submit(step(order, "soon", none).setPriority(1).build());
        BoxManager.INSTANCE.submit(step(order, "skip", none).setSkipQueue(true).build());
        BoxManager.INSTANCE.cancel(dropped);
        hold.countDown();
        await(() -> order.size() == 5);
        // Only five names are expected; the short pause gives a wrongly run dropped step time to
        // appear before the assertion.
        Thread.sleep(50);
        // The skip-queue step runs right after the held one, then the step with no priority set,
        // then priority 1, then 5; dropped never runs.
        assertEquals(Arrays.asList("first", "skip", "normal", "soon", "late"), order);
    }

    @Test
    public void delayedTaskRunsOnTheMainThreadAfterItsDelay() throws Exception {
        AtomicReference<Thread> ranOn = new AtomicReference<>();
        BoxManager.INSTANCE.submitDelayed(2000, null, () -> {
            ranOn.set(Thread.currentThread());
            return Unit.INSTANCE;
        });
        // The fake clock reaches 1500 of the 2000 ms delay; the real sleep and idle let any
        // hand-off from another thread land before checking that nothing ran.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, ranOn.get());
        // Another 600 ms puts the clock at 2100, past the delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        await(() -> ranOn.get() != null);
        assertSame(Looper.getMainLooper().getThread(), ranOn.get());
    }

    @Test
    public void activityTasksWaitWhileStoppedAndAreCancelledOnDestroy() throws Exception {
        // The tracker is tied to an Activity that is started and then stopped, so its task has to
        // wait.
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        controller.pause().stop();
        List<String> ran = Collections.synchronizedList(new ArrayList<>());
        TaskSpec waiting = new TaskSpec.Builder().setTracker(new ViewTracker().attachContext(controller.get()))
                .setRunnable(() -> ran.add("waiting")).build();
        BoxManager.INSTANCE.submit(waiting);
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ran.isEmpty());
        // restart brings the Activity back to started, which lets the waiting task run.
        controller.restart();
        await(() -> ran.contains("waiting"));

        controller.stop();
        TaskSpec doomed = new TaskSpec.Builder().setTracker(new ViewTracker().attachContext(controller.get()))
                .onMainThread().setRunnable(() -> ran.add("doomed")).build();
        BoxManager.INSTANCE.submit(doomed);
        // The main-thread task stays queued while the Activity is stopped; destroy moves it to the
        // state checked below without running it.
        assertEquals(3, doomed.getState());
        controller.destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(7, doomed.getState());
        assertFalse(ran.contains("doomed"));
    }

    @Test
    public void drainToStopsAtAHeadWhoseTypeIsFullAndCountsWhatItMoved() throws Exception {
        // Two queues: HEAVY goes to index 1 and every other type to 0, and each type may have one
        // task taken at a time.
        PriorityTaskQueue<PriorityFutureTask<?>> queue = new PriorityTaskQueue<>(new PriorityTaskQueue.QueueAdapter() {
            public int queueCount() {
                return 2;
            }

            public int queueIndexOf(TaskSpec.TaskType type) {
                return type == TaskSpec.TaskType.HEAVY ? 1 : 0;
            }

            public int limitFor(TaskSpec.TaskType type) {
                return 1;
            }
        });
        List<PriorityFutureTask<?>> tasks = new ArrayList<>();
        for (TaskSpec.TaskType type : Arrays.asList(TaskSpec.TaskType.HEAVY, TaskSpec.TaskType.HEAVY, TaskSpec.TaskType.LIGHT)) {
            PriorityFutureTask<Void> task = new PriorityFutureTask<>(() -> { }, null);
            task.setTaskType(type);
            tasks.add(task);
        }
        queue.offer(tasks.get(0));
        // A pool thread takes the first HEAVY task, so HEAVY is at its limit of one.
        Thread worker = new BoxManager.BusyThreadFactory().newThread(() -> {
            try {
                // A zero wait takes the queued HEAVY task at once, on a thread made by
                // BusyThreadFactory.
                queue.poll(0, TimeUnit.NANOSECONDS);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        });
        worker.start();
        // join makes sure the take has finished before the next tasks are offered.
        worker.join();
        queue.offer(tasks.get(1));
        queue.offer(tasks.get(2));
        List<PriorityFutureTask<?>> drained = new ArrayList<>();
        // The second HEAVY task stays at the head of queue 1 because its type is full, LIGHT moves
        // out of queue 0, drainTo returns 1, and one task remains.
        assertEquals(1, queue.drainTo(drained));
        assertEquals(Collections.singletonList(tasks.get(2)), drained);
        assertEquals(1, queue.size());
    }
}
