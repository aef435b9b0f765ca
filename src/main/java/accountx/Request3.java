/*
 * Decides for each call how a result reaches the subclass's run. handle asks execute for a
 * TaskSpec and submits it to BoxManager when one is built; otherwise it calls run at once on the
 * current thread. The builder is created on demand and shared by every call, so execute replaces
 * its action each time. Without a builder, nothing is ever posted.
 */
package accountx;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import java.util.Arrays;

/**
 * Base for requests whose results reach the callback either directly on the caller's thread or
 * through a TaskSpec submitted to BoxManager. The choice is made per call from the optional
 * builder.
 */
public abstract class Request3 {
    private TaskSpec.Builder builder;
    private boolean cancelled;

    public abstract void run(Object... obj);

    /**
     * Builds a task that runs {@link #run(Object...)} with the given arguments, or returns null
     * when the call can run directly on the current thread.
     */
    public final TaskSpec execute(TaskSpec.Builder taskBuilder, final Object... obj) {
        Intrinsics.checkParameterIsNotNull(obj, "obj");
        if (taskBuilder != null) {
            final class RunAction extends Lambda implements Function0 {
                RunAction() {
                    super(0);
                }

                @Override
                public Object invoke() {
                    runWithArgs();
                    return Unit.INSTANCE;
                }

                public final void runWithArgs() {
                    Request3.this.run(Arrays.copyOf(obj, obj.length));
                }
            }
            // The action is set on the shared builder even when this call then returns null and
            // runs directly.
            taskBuilder.setAction(new RunAction());
            boolean post = true;
            // A FlowContext in the first argument receives the built task as its trace, and later
            // calls compare against that trace.
            FlowContext context = obj.length == 0 ? null : obj[0] instanceof FlowContext ? (FlowContext) obj[0] : null;
            ViewTracker tracker = taskBuilder.getTracker();
            boolean isBlocked;
            // A tracker is stopped first. Any state other than Idle after stopping forces a posted
            // task.
            if (tracker != null) {
                tracker.stop();
                isBlocked = !Intrinsics.areEqual(tracker.getState(), ViewTracker.ViewState.Idle.INSTANCE);
            } else {
                isBlocked = false;
            }
            // A blocked or cancelled call, or any positive delay such as 100 ms, skips these
            // checks and always builds a task.
            if (!isBlocked && !cancelled && taskBuilder.getDelayMillis() <= 0L) {
                // true when the current thread does not fit the task's type
                boolean needsSwitch;
                // Any type other than MAIN or LOGIC falls to the default branch, which needs a
                // switch only on the main thread. For example, MAIN on the main thread needs no
                // switch.
                switch (taskBuilder.getType()) {
                    case MAIN:
                        needsSwitch = !BoxManager.INSTANCE.isMainThread();
                        break;
                    case LOGIC:
                        needsSwitch = !BoxManager.INSTANCE.isBusyThread();
                        break;
                    default:
                        needsSwitch = BoxManager.INSTANCE.isMainThread();
                        break;
                }
                if (!needsSwitch) {
                    // Even on a fitting thread, a nonzero msgCode posts for types other than MAIN
                    // and LOGIC. For example, LIGHT with msgCode 5 off the main thread builds a
                    // task, while MAIN with msgCode 5 on the main thread runs directly.
                    boolean mustPost = taskBuilder.getMsgCode() != 0 && (taskBuilder.getType() != TaskSpec.TaskType.MAIN || !BoxManager.INSTANCE.isMainThread()) && (taskBuilder.getType() != TaskSpec.TaskType.LOGIC || !BoxManager.INSTANCE.isBusyThread());
                    if (context != null) {
                        TaskSpec trace = context.getTrace();
                        if (trace != null && mustPost) {
                            // a task already traced with the same settings need not be posted again
                            mustPost = !(taskBuilder.getMsgCode() == trace.getMsgCode() && trace.getMaxThreads() <= taskBuilder.getMaxThreads() && trace.getExecutorType() == taskBuilder.getExecutorType());
                        }
                    }
                    if (!mustPost) {
                        post = false;
                    }
                }
            }
            if (post) {
                final TaskSpec taskSpec = taskBuilder.build();
                // Recording the trace lets a later call with the same msgCode and executor type,
                // and a thread limit no smaller than the trace's, skip posting.
                if (context != null) {
                    context.setTrace(taskSpec);
                }
                if (context != null) {
                    context.captureStack();
                }
                return taskSpec;
            }
        }
        return null;
    }

    public final int handle(Object... obj) {
        Intrinsics.checkParameterIsNotNull(obj, "obj");
        // Returns the value of BoxManager.submit when a task is built, and 0 when run is called
        // directly.
        TaskSpec taskSpec = execute(builder, Arrays.copyOf(obj, obj.length));
        int result;
        if (taskSpec != null) {
            result = BoxManager.INSTANCE.submit(taskSpec);
        } else {
            run(Arrays.copyOf(obj, obj.length));
            result = 0;
        }
        return result;
    }

    public final TaskSpec.Builder getBuilder() {
        return builder;
    }

    public final boolean hasNoBuilder() {
        return builder == null;
    }

    public final TaskSpec.Builder getOrCreateBuilder() {
        TaskSpec.Builder taskSpecBuilder = builder;
        if (taskSpecBuilder == null) {
            taskSpecBuilder = new TaskSpec.Builder();
            builder = taskSpecBuilder;
        }
        return taskSpecBuilder;
    }
}
