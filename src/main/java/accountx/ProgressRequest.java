/*
 * Reports progress to a callback. reportProgress wraps the percent and byte count in a
 * ProgressResult, and deliver passes it to Request3.handle. handle either calls run directly or
 * posts a task that calls it, and run then invokes the callback. Unlike the other results,
 * ProgressResult carries no URL or headers.
 */
package accountx;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public class ProgressRequest extends Request3 {
    private Function1<ProgressResult, Unit> callback;

    public static final class ProgressResult {
        private final int percent;
        private final long bytesRead;

        public ProgressResult(int percent, long bytesRead) {
            this.percent = percent;
            this.bytesRead = bytesRead;
        }

        @Override
        public boolean equals(Object other) {
            if (this != other) {
                if (!(other instanceof ProgressResult)) {
                    return false;
                }
                ProgressResult result = (ProgressResult) other;
                if (this.percent != result.percent || this.bytesRead != result.bytesRead) {
                    return false;
                }
            }
            return true;
        }

        @Override
        public int hashCode() {
            // Computes percent*31 plus the long folded to an int by xoring its two halves. For
            // percent 50 and bytesRead 1024 this gives 1550+1024=2574.
            int i = this.percent * 31;
            long j = this.bytesRead;
            return i + ((int) (j ^ (j >>> 32)));
        }

        @Override
        public String toString() {
            return "Result(percent=" + this.percent + ", bytesRead=" + this.bytesRead + ")";
        }
    }

    public final void reportProgress(int percent, long bytesRead) {
        deliver(new ProgressResult(percent, bytesRead));
    }

    public final void deliver(ProgressResult result) {
        Intrinsics.checkParameterIsNotNull(result, "result");
        // Returns void, dropping the submit id or 0 that handle yields.
        super.handle(result);
    }

    public ProgressRequest(Function1<? super ProgressResult, Unit> block) {
        Intrinsics.checkParameterIsNotNull(block, "block");
        this.callback = (Function1<ProgressResult, Unit>) block;
    }

    @Override
    public void run(Object... obj) {
        Intrinsics.checkParameterIsNotNull(obj, "obj");
        ProgressResult progressResult;
        // Only a single ProgressResult argument reaches the callback. Anything else is ignored.
        Object[] args = obj.length == 1 ? obj : null;
        if (!(args == null || (progressResult = args[0] instanceof ProgressResult ? (ProgressResult) args[0] : null) == null)) {
            this.callback.invoke(progressResult);
        }
    }
}
