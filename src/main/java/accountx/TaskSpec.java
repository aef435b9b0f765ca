/*
 * Describes one unit of scheduled work and its settings, and tracks its progress through numbered
 * states. All its fields are final except the runnable, the serial number and the state. The
 * nested Builder collects values, checks some of them and hands itself to the private constructor,
 * and toBuilder copies a spec back into a builder to derive a variant. updateState is the only
 * path that changes the state: it moves the state forward under the object's lock, hooks an
 * attached ViewTracker on entering states 2 and 7, and then notifies the optional state listener.
 */
package accountx;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.DefaultConstructorMarker;

import java.util.Collection;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public final class TaskSpec {
   public static final TaskSpec.TaskSpecCompanion companion = new TaskSpec.TaskSpecCompanion(null);
   /**
    * Hands out serial numbers 1, 2, 3 and so on to specs built without one.
    */
   private static final AtomicInteger idCounter = new AtomicInteger(0);
   private static final AtomicInteger uniqueCounter = new AtomicInteger(0);
   private final int priority;
   private Runnable runnable;
   private final AsyncTask2<?, ?, ?> asyncTask;
   private final Collection<Callable<?>> callables;
   private final long delayMillis;
   private final boolean waitForResult;
   private final boolean skipQueue;
   private final boolean retryOnFail;
   private final TaskSpec.TaskType type;
   private final boolean typeDefaulted;
   private final int msgCode;
   private final ExecutorType executorType;
   private final int maxThreads;
   /**
    * Not final: it comes from the builder or, when that value is 0, from idCounter in the
    * constructor.
    */
   private int serialNumber;
   private final ViewTracker tracker;
   private final String name;
   private final Function1<Integer, Unit> stateListener;
   /**
    * Current state; it starts at 1 and only ever increases through updateState.
    */
   private int state;

   public final int getPriority() {
      return this.priority;
   }

   /**
    * The only setter on a built spec; it replaces the work without touching the state or any other
    * setting.
    */
   public final void setRunnable(Runnable runnable) {
      this.runnable = runnable;
   }

   // Moves forward to a later state only; returns whether the state changed.
   public final boolean updateState(int newState) {
      synchronized (this) {
         // Equal or lower states are rejected, so repeating a state or going back returns false
         // with no side effects. Example: from state 3, updateState(2) and updateState(3) both
         // return false.
         if (newState <= this.state) {
            return false;
         }
         this.state = newState;
      }

      ViewTracker tracker = this.tracker;
      if (tracker != null) {
         // States only increase, so each TaskSpec enters state 2 and state 7 at most once.
         // Registering and unregistering the tracker each happen at most once.
         if (newState == 2) {
            Function3 previousCallback = tracker.getCombinedCallback();
            // Wraps the tracker's current callback instead of dropping it, so the earlier callback
            // keeps running after this task's handling.
            tracker.setCombinedCallback(new StateChangeListener(previousCallback, this, newState));
            // The wrapper is installed first, so the tracker already carries this task's callback
            // when it is handed to the registry.
            TrackerRegistry.INSTANCE.register(tracker);
         } else if (newState == 7) {
            TrackerRegistry.INSTANCE.unregister(tracker);
         }
      }

      // The state is read again outside the lock. If another thread has moved it further in the
      // meantime, this call reports false and skips the listener, although the tracker steps above
      // still ran.
      if (newState == this.state) {
         Function1<Integer, Unit> listener = this.stateListener;
         if (listener != null) {
            listener.invoke(newState);
         }
         return true;
      }
      return false;
   }

   private TaskSpec(Builder builder) {
      // Every spec begins in state 1, so the first accepted updateState call needs a value of at
      // least 2.
      this.state = 1;
      this.priority = builder.getPriority();
      this.runnable = builder.getRunnable();
      this.asyncTask = builder.getAsyncTask();
      this.callables = builder.getCallables();
      this.delayMillis = builder.getDelayMillis();
      this.waitForResult = builder.isWaitForResult();
      this.skipQueue = builder.isSkipQueue();
      this.retryOnFail = builder.isRetryOnFail();
      this.type = builder.getType();
      this.typeDefaulted = builder.isTypeDefaulted();
      this.msgCode = builder.getMsgCode();
      this.executorType = builder.getExecutorType();
      this.maxThreads = builder.getMaxThreads();
      this.tracker = builder.getTracker();
      this.name = builder.getName();
      this.stateListener = builder.getStateListener();
      this.serialNumber = builder.getSerialNumber();
      // Zero means no serial number was given, so the spec takes the next value from the shared
      // counter.
      if (this.serialNumber == 0) {
         this.serialNumber = idCounter.incrementAndGet();
      }

      if (this.serialNumber == 0) {
         this.serialNumber = idCounter.incrementAndGet();
      }

   }

   public TaskSpec(Builder builder, DefaultConstructorMarker marker) {
      this(builder);
   }

   public final Runnable getRunnable() {
      return this.runnable;
   }

   public final AsyncTask2<?, ?, ?> getAsyncTask() {
      return this.asyncTask;
   }

    public final long getDelayMillis() {
      return this.delayMillis;
   }

    public final boolean isWaitForResult() {
      return this.waitForResult;
   }

    public final boolean isSkipQueue() {
      return this.skipQueue;
   }

    public final boolean isRetryOnFail() {
      return this.retryOnFail;
   }

    public final TaskSpec.TaskType getType() {
      return this.type;
   }

    public final boolean isTypeDefaulted() {
      return this.typeDefaulted;
   }

    public final int getMsgCode() {
      return this.msgCode;
   }

    public final ExecutorType getExecutorType() {
      return this.executorType;
   }

    public final int getMaxThreads() {
      return this.maxThreads;
   }

   public final int getSerialNumber() {
      return this.serialNumber;
   }

   public final ViewTracker getTracker() {
      return this.tracker;
   }

   public final String getName() {
      return this.name;
   }

   public final Function1<Integer, Unit> getStateListener() {
      return this.stateListener;
   }

   public final int getState() {
      int current;
      // Locked like updateState, so a reader on another thread sees the latest state.
      synchronized (this) {
         current = this.state;
      }

      return current;
   }

   /**
    * Zero stands for no message code, and setMsgCode refuses to set it.
    */
   public final boolean hasMsgCode() {
      return this.msgCode != 0;
   }

   public final TaskSpec.Builder toBuilder() {
      return new TaskSpec.Builder(this);
   }

   public static enum TaskType {
      LIGHT,
      MEDIUM,
      HEAVY,
      LOGIC,
      MAIN;
   }

   public static enum ExecutorType {
      GROUP,
      ALONE_EXECUTE,
      ALONE_QUEUE,
      ALONE_QUEUE_NEW,
      ALONE_LIFE;
   }

   public static final class TaskSpecCompanion {
      private TaskSpecCompanion() {
      }

      public TaskSpecCompanion(DefaultConstructorMarker marker) {
         this();
      }
   }

   /**
    * Holds the settings for one TaskSpec. Each setter returns the builder for chaining, and build
    * can be called more than once, each time using the builder's current values.
    */
   public static final class Builder {
      private Runnable runnable;
      private Collection<? extends Callable<?>> callables;
      private AsyncTask2<?, ?, ?> asyncTask;
      private long delayMillis;
      private boolean waitForResult;
      private boolean skipQueue;
      private boolean retryOnFail;
      private TaskType type;
      private boolean typeDefaulted;
      private int msgCode;
      private ExecutorType executorType;
      private int maxThreads;
      private int serialNumber;
      private int priority;
      private ViewTracker tracker;
      private String name;
      private Function1<? super Integer, Unit> stateListener;

      public final int getPriority() {
         return this.priority;
      }

      public final TaskSpec.Builder setMsgCode(int msgCode) {
         this.msgCode = msgCode;
         // 0 is refused because hasMsgCode treats it as no code.
         if (this.msgCode == 0) {
            throw new IllegalArgumentException("msgCode can't be set to 0");
         } else {
            return this;
         }
      }

      public final TaskSpec.Builder setDelay(long time, TimeUnit timeUnit) {
         // Negative times throw, and zero keeps whatever delay was set before instead of clearing
         // it. Example: setDelay(2, TimeUnit.SECONDS) stores 2000 ms.
         if (time < 0L) {
            throw new IllegalArgumentException("time < 0: " + time);
         } else {
            if (time > 0L) {
               this.delayMillis = timeUnit.toMillis(time);
            }

            return this;
         }
      }

      public final TaskSpec.Builder setType(TaskType taskType) {
         // An explicit type, even LIGHT, clears the defaulted flag, so the spec can tell a chosen
         // LIGHT from the default one.
         this.typeDefaulted = false;
         this.type = taskType;
         return this;
      }

      /**
       * Among queued normal tasks a lower value runs earlier; 0 keeps the default order.
       */
      public final TaskSpec.Builder setPriority(int priority) {
         this.priority = priority;
         return this;
      }

      /**
       * A task that skips the queue runs before the queued normal tasks.
       */
      public final TaskSpec.Builder setSkipQueue(boolean skipQueue) {
         this.skipQueue = skipQueue;
         return this;
      }

      public final TaskSpec.Builder setTracker(ViewTracker tracker) {
         this.tracker = tracker;
         return this;
      }

      public final TaskSpec.Builder setAction(Function0 r) {
         // The function is wrapped in a BuilderRunnable, so it replaces any async task or
         // callables, just as setRunnable does.
         return this.setRunnable(new BuilderRunnable(r));
      }

      public final TaskSpec.Builder setStateListener(Function1<? super Integer, Unit> listener) {
         this.stateListener = listener;
         return this;
      }

      public final TaskSpec.Builder setRunnable(Runnable runnable) {
         this.runnable = runnable;
         // Only one kind of work is kept: setting a runnable drops any async task and callables
         // set before.
         this.asyncTask = null;
         this.callables = null;
         return this;
      }

      public final TaskSpec.Builder setMaxThreads(int maxThreads) {
         // A thread limit always switches the executor type back to GROUP. Values below 1 are
         // raised to 1, so setMaxThreads(0) and setMaxThreads(-3) both store 1.
         this.executorType = TaskSpec.ExecutorType.GROUP;
         this.maxThreads = Math.max(1, maxThreads);
         return this;
      }

      public final Runnable getRunnable() {
         return this.runnable;
      }

      public final AsyncTask2<?, ?, ?> getAsyncTask() {
         return this.asyncTask;
      }

      public final TaskSpec.Builder setSerialNumber(int serialNumber) {
         this.serialNumber = serialNumber;
         return this;
      }

      public final Collection<Callable<?>> getCallables() {
         // Unchecked cast that only changes the wildcard type; the same collection is returned.
         return (Collection<Callable<?>>) (Collection) this.callables;
      }

       public final long getDelayMillis() {
         return this.delayMillis;
      }

       public final boolean isWaitForResult() {
         return this.waitForResult;
      }

       public final boolean isSkipQueue() {
         return this.skipQueue;
      }

       public final boolean isRetryOnFail() {
         return this.retryOnFail;
      }

       public final TaskType getType() {
         return this.type;
      }

       public final boolean isTypeDefaulted() {
         return this.typeDefaulted;
      }

       public final int getMsgCode() {
         return this.msgCode;
      }

       public final ExecutorType getExecutorType() {
         return this.executorType;
      }

       public final int getMaxThreads() {
         return this.maxThreads;
      }

       public final int getSerialNumber() {
         return this.serialNumber;
      }

       public final ViewTracker getTracker() {
         return this.tracker;
      }

       public final String getName() {
         return this.name;
      }

       public final Function1<Integer, Unit> getStateListener() {
         return (Function1<Integer, Unit>) this.stateListener;
      }

      public final TaskSpec.Builder onMainThread() {
         // Shorthand for setType(TaskType.MAIN), so it also clears the defaulted flag.
         return this.setType(TaskType.MAIN);
      }

      public final TaskSpec build() {
         return new TaskSpec(this, null);
      }

      public Builder() {
         // Defaults are LIGHT marked as defaulted, the GROUP executor and Integer.MAX_VALUE
         // threads. Other numbers start at 0 and references at null.
         this.type = TaskType.LIGHT;
         this.typeDefaulted = true;
         this.executorType = ExecutorType.GROUP;
         this.maxThreads = Integer.MAX_VALUE;
      }

      public Builder(TaskSpec task) {
         // Starts from the same defaults as the plain constructor and then copies the task's
         // settings. The runnable, async task, callables and serial number are not copied, so the
         // built copy has no work until one is set, and it takes a new serial number.
         this.type = TaskType.LIGHT;
         this.typeDefaulted = true;
         this.executorType = ExecutorType.GROUP;
         this.maxThreads = Integer.MAX_VALUE;
         this.priority = task.getPriority();
         this.delayMillis = task.getDelayMillis();
         this.waitForResult = task.isWaitForResult();
         this.skipQueue = task.isSkipQueue();
         this.retryOnFail = task.isRetryOnFail();
         this.type = task.getType();
         this.typeDefaulted = task.isTypeDefaulted();
         this.msgCode = task.getMsgCode();
         this.executorType = task.getExecutorType();
         this.maxThreads = task.getMaxThreads();
         this.name = task.getName();
         // The listener object itself is shared with the source spec, not copied.
         this.stateListener = task.getStateListener();
         if (task.getTracker() != null) {
            // The tracker goes through copy(); a null tracker stays null.
            this.tracker = task.getTracker().copy();
         }

      }
   }
}
