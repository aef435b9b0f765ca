/*
 * Helpers that set the task type on a request's builder, creating the builder if it is absent, and
 * return the same request for chaining.
 */
package accountx;

import kotlin.jvm.internal.Intrinsics;

public final class RequestModeKt {
    /**
     * Once a builder exists, Request3.execute may post tasks. Without one, every handle call runs
     * directly.
     */
    public static final <T extends Request3> T setLightMode(T request) {
        Intrinsics.checkParameterIsNotNull(request, "receiver$0");
        request.getOrCreateBuilder().setType(TaskSpec.TaskType.LIGHT);
        return request;
    }

    public static final <T extends Request3> T setMainMode(T request) {
        Intrinsics.checkParameterIsNotNull(request, "receiver$0");
        request.getOrCreateBuilder().setType(TaskSpec.TaskType.MAIN);
        return request;
    }

    public static final <T extends Request3> T setLogicMode(T request) {
        Intrinsics.checkParameterIsNotNull(request, "receiver$0");
        request.getOrCreateBuilder().setType(TaskSpec.TaskType.LOGIC);
        return request;
    }
}
