/*
 * Outcome of a background request: status starts at 1 for success with data, and a failure sets it
 * to 0 with the caught exception.
 */
package accountx;

public class Result<T> {
    public int status = 1;
    public T data;
    public Exception error;
}
