package accountx;

/**
 * A chain step for failures: the normal path skips it, and a step that throws hands it the
 * Throwable as its payload.
 */
public class ErrorHandler<T, R> extends ChainHandler<T, R> {
}
