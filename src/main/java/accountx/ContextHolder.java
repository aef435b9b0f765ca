/*
 * Static singleton access: getInstance returns the public instance field, which is null until
 * something assigns it.
 */
package accountx;

public class ContextHolder {

    private CoordinateSource sessionInfo;

    public static ContextHolder instance;

    public static ContextHolder getInstance() {
        return instance;
    }

    public CoordinateSource getSessionInfo() {
        return sessionInfo;
    }
}
