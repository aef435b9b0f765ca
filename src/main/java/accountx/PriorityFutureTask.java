/*
 * A FutureTask that carries its own scheduling order, a task type, an optional thread name and a
 * task id. It compares with other tasks by priority rank, then by a signed order value, then by
 * creation sequence. Three static counters shared by all instances supply these values: high tasks
 * draw orders 1, 0, -1 and so on, low tasks draw -1, -2 and so on, and every instance takes the
 * next sequence number when it is created. run renames the worker thread while the task runs, and
 * setException decides whether a failure only lands in the future or also escapes run.
 */
package accountx;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.MutablePropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.properties.Delegates;
import kotlin.properties.ReadWriteProperty;
import kotlin.reflect.KProperty;

import android.text.TextUtils;

import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicLong;

public class PriorityFutureTask<V> extends FutureTask<V> implements Comparable {
   /**
    * Property handle passed to the not-null delegate, so that getTaskId and setTaskId can read and
    * write the task id.
    */
   static final KProperty[] taskIdProperties = new KProperty[]{Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(PriorityFutureTask.class), "taskId", "getTaskId()I"))};
   public static final PriorityFutureTask.PriorityFutureTaskCompanion companion = new PriorityFutureTask.PriorityFutureTaskCompanion(null);
   /**
    * Both counters count down, so a later markHighPriority or markLowPriority call gets a smaller
    * order and sorts ahead of earlier tasks with the same rank.
    */
   private static final AtomicLong highCounter = new AtomicLong(1L);
   private static final AtomicLong lowCounter = new AtomicLong(-1L);
   private long priorityOrder;
   /**
    * Stays at normal priority with order 0 until a mark or setPriorityOrder call, so untouched
    * tasks fall back to creation order.
    */
   private PriorityFutureTask.Priority priority = PriorityFutureTask.Priority.NormalPriority.INSTANCE;
   /**
    * Taken at construction from the static counter declared below; all static fields are set
    * before any instance exists.
    */
   private final long sequence = sequenceCounter.getAndIncrement();
   private TaskSpec.TaskType taskType = TaskSpec.TaskType.LIGHT;
   /**
    * getTaskId throws until setTaskId has been called, because a notNull delegate has no initial
    * value.
    */
   private final ReadWriteProperty taskIdDelegate = Delegates.INSTANCE.notNull();
   private static final AtomicLong sequenceCounter = new AtomicLong(0L);
   private String threadName;
   private boolean catchErrors;

   public PriorityFutureTask(Runnable runnable, V result) {
      super(runnable, result);
   }

   // Orders by priority rank, then by priority order, then by creation sequence.
   public int comparePriority(PriorityFutureTask<?> other) {
      // A higher rank returns -1 at once, so high tasks run before normal and low ones. Order and
      // sequence then sort ascending: with equal rank and order, sequences 5 and 6 give -1 for
      // the task with 5. Zero is returned only when all three values match.
      int rank = this.priority.getRank();
      int otherRank = other.priority.getRank();
      int greater = 1;
      if (rank <= otherRank) {
         if (this.priority.getRank() < other.priority.getRank()) {
            return greater;
         }
         if (this.priorityOrder >= other.priorityOrder) {
            if (this.priorityOrder > other.priorityOrder) {
               return greater;
            }
            if (this.sequence >= other.sequence) {
               if (this.sequence > other.sequence) {
                  return greater;
               }
               return 0;
            }
         }
      }
      return -1;
   }

   public final TaskSpec.TaskType getTaskType() {
      return this.taskType;
   }

   public final void setTaskId(int taskId) {
      this.taskIdDelegate.setValue(this, taskIdProperties[0], Integer.valueOf(taskId));
   }

   public final void setPriorityOrder(long priorityOrder) {
      // Zero leaves both the priority and the order as they were. Any other value also resets the
      // rank to normal, which undoes an earlier high or low mark. Example: order -5 sorts before
      // default normal tasks with order 0, but after any high task because of its lower rank.
      if (priorityOrder != 0L) {
         this.priority = PriorityFutureTask.Priority.NormalPriority.INSTANCE;
         this.priorityOrder = priorityOrder;
      }
   }

   public final void setTaskType(TaskSpec.TaskType taskType) {
      this.taskType = taskType;
   }

   public final void setThreadName(String threadName) {
      this.threadName = threadName;
   }

   public final void setCatchErrors(boolean catchErrors) {
      this.catchErrors = catchErrors;
   }

   public final int getTaskId() {
      return ((Number) this.taskIdDelegate.getValue(this, taskIdProperties[0])).intValue();
   }

   public final void markLowPriority() {
      this.priority = PriorityFutureTask.Priority.LowPriority.INSTANCE;
      this.priorityOrder = lowCounter.getAndDecrement();
   }

   public int compareTo(Object other) {
      // The argument is cast without a check, so comparing with anything other than a
      // PriorityFutureTask throws ClassCastException.
      return this.comparePriority((PriorityFutureTask) other);
   }

   public final void markHighPriority() {
      this.priority = PriorityFutureTask.Priority.HighPriority.INSTANCE;
      this.priorityOrder = highCounter.getAndDecrement();
   }

   public final boolean isLogic() {
      return this.taskType == TaskSpec.TaskType.LOGIC;
   }

   public final boolean isMain() {
      return this.taskType == TaskSpec.TaskType.MAIN;
   }

   // Runs under the configured thread name and restores the previous one afterwards.
   @Override
   public void run() {
      String previousName = null;
      // The name is swapped only when one is set; an empty or null threadName leaves the thread
      // name untouched.
      if (!TextUtils.isEmpty(this.threadName)) {
         previousName = Thread.currentThread().getName();
         Thread.currentThread().setName(this.threadName);
      }
      super.run();
      if (!TextUtils.isEmpty(previousName)) {
         Thread.currentThread().setName(previousName);
      }
   }

   @Override
   protected void setException(Throwable t) {
      // The future records the failure first, so get() reports it. When catchErrors is false,
      // the throwable is then also thrown out of run on the executing thread.
      super.setException(t);
      if (!this.catchErrors) {
         // sneakyThrow never returns; its RuntimeException return type only lets this line be
         // written as a throw.
         throw PriorityFutureTask.<RuntimeException>sneakyThrow(t);
      }
   }

   // Rethrows a checked throwable without declaring it.
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }

   public static final class PriorityFutureTaskCompanion {
      private PriorityFutureTaskCompanion() {
      }

      public PriorityFutureTaskCompanion(DefaultConstructorMarker marker) {
         this();
      }
   }

   /**
    * Ranks are 1 for high, 0 for normal and -1 for low, and comparePriority puts the higher rank
    * first.
    */
   public abstract static class Priority {
      private final int rank;

      public final int getRank() {
         return this.rank;
      }

      private Priority(int rank) {
         this.rank = rank;
      }

      public Priority(int rank, DefaultConstructorMarker marker) {
         this(rank);
      }

      public static final class HighPriority extends PriorityFutureTask.Priority {
         public static final PriorityFutureTask.Priority.HighPriority INSTANCE = new PriorityFutureTask.Priority.HighPriority();

         private HighPriority() {
            super(1, null);
         }
      }

      public static final class LowPriority extends PriorityFutureTask.Priority {
         public static final PriorityFutureTask.Priority.LowPriority INSTANCE = new PriorityFutureTask.Priority.LowPriority();

         private LowPriority() {
            super(-1, null);
         }
      }

      public static final class NormalPriority extends PriorityFutureTask.Priority {
         public static final PriorityFutureTask.Priority.NormalPriority INSTANCE = new PriorityFutureTask.Priority.NormalPriority();

         private NormalPriority() {
            super(0, null);
         }
      }
   }
}
