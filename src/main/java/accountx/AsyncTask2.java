/*
 * Base for a typed background task that holds a PriorityFutureTask, a volatile status and a cancel
 * flag. start sets the status to RUNNING and then calls the onPreExecute hook. cancel sets the
 * flag and then cancels the future.
 */
package accountx;

import kotlin.jvm.internal.DefaultConstructorMarker;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class AsyncTask2<Params, Progress, Result> {
   public static final AsyncTask2.AsyncTaskCompanion companion = new AsyncTask2.AsyncTaskCompanion(null);
   private static final String TAG = "BusyAsync";
   private PriorityFutureTask<Result> future;
   private volatile AsyncTask2.AsyncTaskStatus status;
   private AtomicBoolean cancelled;

   public final PriorityFutureTask<?> getFuture() {
      return this.future;
   }

   /**
    * The flag is set even when future.cancel returns false, for example when the future has
    * already completed.
    */
   public final boolean cancel(boolean mayInterruptIfRunning) {
      this.cancelled.set(true);
      return this.future.cancel(mayInterruptIfRunning);
   }

   public final void start() {
      this.status = AsyncTaskStatus.RUNNING;
      onPreExecute();
   }

   protected void onPreExecute() {
   }

   public static final class AsyncTaskCompanion {
      private AsyncTaskCompanion() {
      }

      public AsyncTaskCompanion(DefaultConstructorMarker marker) {
         this();
      }
   }

   public static enum AsyncTaskStatus {
      PENDING,
      RUNNING,
      FINISHED;
   }
}
